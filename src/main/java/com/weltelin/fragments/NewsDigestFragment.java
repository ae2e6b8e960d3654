/*
 * Shows a news digest of articles for one selected issue, the covers of past issues, and keyword
 * search results, all fetched by POST from one server endpoint through a private Volley queue. The
 * first time the fragment becomes visible, setUserVisibleHint loads the stored credentials, builds
 * the queue and calls getFeed. Each feed response updates selectedCategory and the covers array,
 * then layoutItems rebuilds the article list and the cover tiles. Tile, grid and swipe actions
 * write selectedCategory and call getFeed again. doSearch fills a separate results list, and
 * clickedClosed hides it. The flags isloaded and flag decide whether a first feed load is still
 * owed.
 */
package com.weltelin.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.weltelin.ArticlesDetailsActivityv2;
import com.weltelin.R;
import com.weltelin.adapters.ArchivesGridViewAdapter;
import com.weltelin.adapters.ArticlesListViewAdapter;
import com.weltelin.items.ArchivesItem;
import com.weltelin.items.ArticlesItem;
import com.weltelin.utilities.ExpandableGridView;
import com.weltelin.utilities.Functions;
import com.weltelin.utilities.ProgressHUD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDigestFragment extends Fragment {
	Functions f;
	private static int time_out = 1000;
	private RequestQueue requestQueue;
	boolean isLogin;
	String authTicket, authUsername;
	/**
	 * Sent as the Category parameter of every feed request. The first request sends "0", and
	 * afterwards it holds the Category the server returned or the ID of the issue the user picked.
	 */
	String selectedCategory = "0";
	/**
	 * Only resultArrayCovers starts as an empty array. resutlArrayArticles stays null until the
	 * first successful feed response assigns it, so layoutItems must not run before that.
	 */
	JSONArray resutlArrayArticles , resultArrayCovers = new JSONArray();
	
	ExpandableGridView gridArticles;
	GridView gridArchives;
	ScrollView scrollArticles;
	FrameLayout archive1, archive2, archive3 ,archive4;
	FrameLayout headerLayout;
	SwipeRefreshLayout swipeRefresh;
	ImageView archivesImage1 , archivesImage2 ,archivesImage3 , overlay ,moreIssueImage ,back,home ,articleBanner;
	LinearLayout cell1, cell2, cell3, cell4,  cell5 ,cell6 ,mainLayout ,layoutMoreIssues;
	TextView header, month ,cancel ,close ,monthlyIssuHeader;

	ListView listArticles;
	ArrayList<ArticlesItem> ArticlesItem;
	ArrayList<ArchivesItem> ArchivesItem;
	Bitmap bm_logo;
	/**
	 * Becomes true once a feed response without an Error arrives, or once doSearch has set up
	 * credentials and the queue. While it is false, setUserVisibleHint still triggers the first
	 * load.
	 */
	boolean isloaded = false;
	
	Typeface fontContent, fontDropdownContent;
	double screenWidth ,screenHeight ;
	String banner , categorySEO;
	int imageViewHeight ;

	//searchFeatures
	FrameLayout searchBox;
	ListView searchResults;
	EditText searchText;
	ImageView search ;
	TextView archivePublished1 , archivePublished2 , archivePublished3 ;

	
	/**
	 * Set to 1 once a feed load has been started from setUserVisibleHint or clickedClosed.
	 * clickedClosed reads it to fetch the feed only when none was started before, for example when
	 * a search ran first.
	 */
	int flag = 0;

	private ProgressHUD mProgressHUD;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_news_digest, container, false);

		// The screen size has to be known before initializeObjects runs, because the banner and
		// archive tiles are sized from screenWidth there.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;

		f = new Functions();
		fontContent = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/HelveticaNeueLTStd-Bd_0.otf");
		fontDropdownContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");


		initializeObjects(rootView);

		return rootView;

	}

public void initializeObjects(View v){
	ArticlesItem = new ArrayList<ArticlesItem>();
	ArchivesItem = new ArrayList<ArchivesItem>();
	scrollArticles = v.findViewById(R.id.scrollArticles);

	articleBanner = v.findViewById(R.id.articleBanner);
	searchResults = v.findViewById(R.id.searchResults);
	close = v.findViewById(R.id.close);

	archivesImage1 = v.findViewById(R.id.archivesImage1);
	archivesImage2 = v.findViewById(R.id.archivesImage2);
	archivesImage3 = v.findViewById(R.id.archivesImage3);
	moreIssueImage = v.findViewById(R.id.moreIssueImage);

	archive1 = v.findViewById(R.id.archive1);
	archive2 = v.findViewById(R.id.archive2);
	archive3 = v.findViewById(R.id.archive3);
	archive4 = v.findViewById(R.id.archive4);

	archivePublished1 = v.findViewById(R.id.archivePublished1);
	archivePublished2 = v.findViewById(R.id.archivePublished2);
	archivePublished3 = v.findViewById(R.id.archivePublished3);

	mainLayout = v.findViewById(R.id.mainLayout);
	layoutMoreIssues = v.findViewById(R.id.layoutMoreIssues);
	gridArchives = v.findViewById(R.id.gridArchives);
	listArticles = v.findViewById(R.id.listArticles);


	swipeRefresh =(SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);

	// Slides the more-issues panel out and hides it. The grid item listener does the same before
	// it loads the chosen issue.
	close.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),  R.anim.slide_top_to_bottom);
			layoutMoreIssues.startAnimation(animation);
			layoutMoreIssues.setVisibility(View.GONE);
		}
	});

	// Image Sizing
	//ImageView Setup
	LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams((int)screenWidth, (int) (screenWidth / 1.777777777777778));
	// The banner spans the full width, and its height is width divided by about 1.7778. On a
	// 1080-pixel-wide screen that gives 1080 x 607, with FIT_XY stretching the image to fill it.
	articleBanner.setLayoutParams(imgParams);
	articleBanner.setScaleType(ImageView.ScaleType.FIT_XY);

	// Each of the four archive tiles takes a quarter of the width, and its height is that width
	// divided by about 0.777. For 1080 pixels this gives 270 x 347.
	LinearLayout.LayoutParams archiveParams = new LinearLayout.LayoutParams((int)(screenWidth/4), (int) ((screenWidth / 4) / 0.7770800627943485));
	archive1.setLayoutParams(archiveParams);
	archive2.setLayoutParams(archiveParams);
	archive3.setLayoutParams(archiveParams);
	archive4.setLayoutParams(archiveParams);


	//Default
	archivePublished1.setTextColor(Color.parseColor("#90c840"));

	// A pull to refresh reloads the current selectedCategory. getFeed adds to requestQueue, so
	// this only works after initializeNetworkQueue has run.
	swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		@Override public void onRefresh() {

			getFeed();

		}
	});

	


}

	/**
	 * Idempotent, so repeated calls from setUserVisibleHint and doSearch build and start at most
	 * one queue.
	 */
	private void initializeNetworkQueue() {
		if (requestQueue != null)
			return;
		Cache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024); // 1MB cap
		Network network = new BasicNetwork(new HurlStack());
		requestQueue = new RequestQueue(cache, network);
		requestQueue.start();
	}

	/**
	 * Must run before any request is built, because getParams calls authUsername.toLowerCase().
	 * Missing preferences become empty strings, not null.
	 */
	public void getData(){
		SharedPreferences sp = getActivity().getSharedPreferences("WelteLin", Context.MODE_PRIVATE);
		sp.getString("UserData", "0");
		
		authTicket = sp.getString("userTicket", "");
		authUsername = sp.getString("userUsername", "");
	}
	
	/**
	 * Clears both item lists at once, before the response arrives. If the request then fails, the
	 * list adapters still point at the now-empty lists until layoutItems runs again.
	 */
	public void getFeed(){
		ArticlesItem.clear();
		ArchivesItem.clear();
		// The random r value gives each request a different URL.
		String url = String.format("https://www.wellstore.example/API-beta/newsdigest.php?r=%f", Math.random() * 1000);
		mProgressHUD = ProgressHUD.show(getActivity(), " Please wait...", true, false);
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("WelteLin", response);
				try {
					// The refresh spinner and the progress overlay are stopped on every outcome:
					// here, in the JSON catch, and in the error listener.
					swipeRefresh.setRefreshing(false);
					if (mProgressHUD != null) {
						mProgressHUD.dismiss();
					}
					JSONObject result = new JSONObject(response);
					// A response with an Error key only shows its message. selectedCategory, the
					// arrays and the views keep their previous state.
					if(result.has("Error")){
						f.showSimpleAlert(getActivity(), "", result.getString("Error"));

					}else{
						isloaded = true;
						String category = result.getString("Category");
						resutlArrayArticles = result.getJSONArray("Articles");
						Log.e("Category" , category+"-");
						// The server's Category replaces the requested one, so the next refresh
						// asks for the issue that was actually returned.
						selectedCategory = category;

						// If Covers is not a JSON array, the covers from the previous response are
						// kept and reused by layoutItems and by search clicks.
						if(result.get("Covers") instanceof JSONArray){
							resultArrayCovers = result.getJSONArray("Covers");

						}


						layoutItems();
						// Scrolls back to the top, so a newly chosen issue is shown from its
						// banner.
						scrollArticles.scrollTo(0,0);

					}
				} catch (JSONException e) {
					swipeRefresh.setRefreshing(false);
					if (mProgressHUD != null) {
						mProgressHUD.dismiss();
					}
					Log.e("WelteLin", e.toString());
					f.showSimpleAlert(getActivity(), "", "A server error has occurred. Please try again.");

				}

			}
		},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("ERROR: ", error.toString());
						swipeRefresh.setRefreshing(false);
						if (mProgressHUD != null) {
							mProgressHUD.dismiss();
						}			
						f.showSimpleAlert(getActivity(), "", "Unable to open the news digest");
					}
				}
		) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String>  params = new HashMap<String, String>();  
				params.put("action", "get_feed");
				params.put("Email", authUsername);
				params.put("authUsername", authUsername);
				params.put("authTicket", authTicket);
				params.put("Category",selectedCategory);
				// The hash is the MD5 of the lowercased username joined with a fixed string. The
				// server receives it next to the ticket.
				params.put("hash", Functions.md5(authUsername.toLowerCase() + "HASH_SALT_PLACEHOLDER"));

				// only the parameter names are logged, the values carry credentials
				Log.i("WelteLin", "GET_POINTS: PARAMS = " + params.keySet().toString());

				return params;  
			}
		};

		int socketTimeout = 30000;//30 seconds
		// Gives a 30-second timeout. With a negative retry count, DefaultRetryPolicy allows no
		// retry, so a request fails after a single attempt.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		postRequest.setRetryPolicy(policy);
		// Tagging with the fragment identifies these requests in the queue. onDestroy cancels
		// every request regardless of tag.
		postRequest.setTag(this);
		requestQueue.add(postRequest);

	}
	/**
	 * Refills ArchivesItem and ArticlesItem from the two JSON arrays, then rebinds adapters and
	 * click listeners. A JSONException anywhere stops the remaining steps, and it is only logged.
	 */
	public void layoutItems(){


		try {
			for(int x = 0 ; x < resultArrayCovers.length() ; x++){
				JSONObject object = resultArrayCovers.getJSONObject(x);
				// The cover whose ID equals selectedCategory supplies the banner image,
				// categorySEO and banner. If several match, the last one wins, and if none match,
				// the previous values stay.
				if(object.getString("ID").equals(selectedCategory)) {
					Glide.with(getActivity()).load("https://www.wellstore.example/images/newsdigest-new/category-banner/" + object.getString("banner")).into(articleBanner);
					categorySEO = object.getString("SeoURL");
					banner = object.getString("banner");
				}

				// Every cover, including the selected one, goes into the archive grid list.
				ArchivesItem.add(new ArchivesItem(object.getString("ID"), object.getString("Title"), object.getString("image"),
							object.getString("DatePublished"), object.getString("img_url")));
			}

			for(int x = 0; x < resutlArrayArticles.length(); x++) {
				JSONObject article = resutlArrayArticles.getJSONObject(x);
				ArticlesItem.add(new ArticlesItem(article.getString("ID"), article.getString("Title"), article.getString("image"),
						article.getString("Category"), article.getString("Text"), article.getString("SeoURL") ,article.getString("Author")));
			}

			ArticlesListViewAdapter listviewAdapter = new ArticlesListViewAdapter(getActivity(), 0, ArticlesItem);
			listArticles.setAdapter(listviewAdapter);
			Functions.setListViewHeightBasedOnChildren(listArticles);

			// The position indexes ArticlesItem directly, which works because that list is the one
			// the adapter was built on.
			listArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getActivity(), ArticlesDetailsActivityv2.class);
					intent.putExtra("articleContent" , ArticlesItem.get(position).Content);
					intent.putExtra("articleImage", ArticlesItem.get(position).image);

					intent.putExtra("seoUrl",categorySEO +"/"+ ArticlesItem.get(position).SeoURL);
					intent.putExtra("articleTitle", ArticlesItem.get(position).Title);
					intent.putExtra("bannerImage" , banner);
					intent.putExtra("Author" ,ArticlesItem.get(position).Author);
					intent.putExtra("type" , "newsdigest");
					startActivity(intent);

				}
			});

			// The first three covers feed the three dated tiles. With fewer than three covers,
			// getJSONObject throws, and the tile, archive4 and grid listeners below are not set on
			// this pass.
			final JSONObject object1 = resultArrayCovers.getJSONObject(0);
			final JSONObject object2 = resultArrayCovers.getJSONObject(1);
			final JSONObject object3 = resultArrayCovers.getJSONObject(2);

			Glide.with(getActivity()).load("https://www.wellstore.example/" +object1.getString("img_url")).into(archivesImage1);
			Glide.with(getActivity()).load("https://www.wellstore.example/" +object2.getString("img_url")).into(archivesImage2);
			Glide.with(getActivity()).load("https://www.wellstore.example/" +object3.getString("img_url")).into(archivesImage3);

			// dateFormat reduces a yyyy-MM-dd string to its month name, which is then lowercased
			// for the tile label.
			archivePublished1.setText(dateFormat(object1.getString("DatePublished")).toLowerCase());
			archivePublished2.setText(dateFormat(object2.getString("DatePublished")).toLowerCase());
			archivePublished3.setText(dateFormat(object3.getString("DatePublished")).toLowerCase());



			// Each tile listener captures its cover object from this response. It highlights its
			// own label, sets selectedCategory to that cover's ID, reloads and logs the chosen
			// issue.
			archive1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try {
						archivePublished1.setTextColor(Color.parseColor("#90c840"));
						archivePublished2.setTextColor(Color.parseColor("#FFFFFF"));
						archivePublished3.setTextColor(Color.parseColor("#FFFFFF"));

						selectedCategory =object1.getString("ID");
						getFeed();

						Map<String, String> articleParams = new HashMap<String, String>();
						articleParams.put("Issue", selectedCategory);
						FlurryAgent.logEvent("View News Digest Issue", articleParams, false);
					}catch (JSONException e){
						Log.e("WelteLin" , e.toString());
					}

				}
			});

			archive2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
					archivePublished1.setTextColor(Color.parseColor("#FFFFFF"));
					archivePublished2.setTextColor(Color.parseColor("#90c840"));
					archivePublished3.setTextColor(Color.parseColor("#FFFFFF"));
					selectedCategory = object2.getString("ID");
					getFeed();


						Map<String, String> articleParams = new HashMap<String, String>();
						articleParams.put("Issue", selectedCategory);
						FlurryAgent.logEvent("View News Digest Issue", articleParams, false);
					}catch (JSONException e){
						Log.e("WelteLin" , e.toString());
					}
				}
			});

			archive3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
					archivePublished1.setTextColor(Color.parseColor("#FFFFFF"));
					archivePublished2.setTextColor(Color.parseColor("#FFFFFF"));
					archivePublished3.setTextColor(Color.parseColor("#90c840"));
					selectedCategory = object3.getString("ID");
					getFeed();

						Map<String, String> articleParams = new HashMap<String, String>();
						articleParams.put("Issue", selectedCategory);
						FlurryAgent.logEvent("View News Digest Issue", articleParams, false);
					}catch (JSONException e){
						Log.e("WelteLin" , e.toString());
					}
				}
			});

			// The fourth tile has no issue of its own. It only logs the section view and slides
			// the full archive grid into view.
			archive4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),  R.anim.slide_bottom_to_top);

					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("Section", "News Digest Archives");
					FlurryAgent.logEvent("View Section", articleParams, false);

					layoutMoreIssues.startAnimation(animation);
					layoutMoreIssues.setVisibility(View.VISIBLE);
				}
			});

			// The grid shares the ArchivesItem list, so the next getFeed empties it until
			// layoutItems adds the new covers.
			ArchivesGridViewAdapter gridviewAdapter = new ArchivesGridViewAdapter(getActivity() , ArchivesItem );
			gridArchives.setAdapter(gridviewAdapter);

			gridArchives.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),  R.anim.slide_top_to_bottom);
					layoutMoreIssues.startAnimation(animation);
					layoutMoreIssues.setVisibility(View.GONE);
					archivePublished1.setTextColor(Color.parseColor("#FFFFFF"));
					archivePublished2.setTextColor(Color.parseColor("#FFFFFF"));
					archivePublished3.setTextColor(Color.parseColor("#FFFFFF"));
					// The picked issue may not be one of the top three, so all three tile labels
					// were reset to white above.
					selectedCategory = ArchivesItem.get(position).ID;
					getFeed();
				}
			});

		}catch (JSONException e) {
			Log.e("WelteLin", e.toString());
		}

	}

	/**
	 * Sends the keyword search to the same endpoint and shows matches in searchResults. The passed
	 * progress HUD is the one dismissed, and it shadows the field.
	 */
	public void doSearch(final String stringToBeSearch , ProgressHUD mProgressHUD){
		// A search can come before the fragment was ever visible. In that case credentials and the
		// queue are set up here, and isloaded is set without loading the feed, which leaves flag
		// at 0 so clickedClosed loads it later.
		if(!isloaded){
			getData();
			initializeNetworkQueue();
			isloaded = true;
		}

		String url = String.format("https://www.wellstore.example/API-beta/newsdigest.php?r=%f", Math.random() * 1000);
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("WelteLin", response);
				try {

					if (mProgressHUD != null) {
						mProgressHUD.dismiss();
					}
					JSONObject result = new JSONObject(response);
					// When the response has an Error key, the HUD is dismissed and the results
					// list is left unchanged and not shown.
					if(!result.has("Error")){
						JSONArray resultArray = result.getJSONArray("Articles");
						final ArrayList<ArticlesItem> ai = new ArrayList<>();

						searchResults.setVisibility(View.VISIBLE);
						for (int i = 0; i < resultArray.length(); i++)
						{
							JSONObject object = resultArray.getJSONObject(i);
							ai.add(new ArticlesItem(object.getString("ID"),object.getString("Title"), object.getString("image"),
									object.getString("Category"), object.getString("Text") ,object.getString("SeoURL"),object.getString("Author")));
						}
						ArticlesListViewAdapter listviewAdapter = new ArticlesListViewAdapter(getActivity(), 0, ai);
						searchResults.setAdapter(listviewAdapter);

						searchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent intent = new Intent(getActivity(), ArticlesDetailsActivityv2.class);
								intent.putExtra("articleContent" , ai.get(position).Content);
								intent.putExtra("articleImage", ai.get(position).image);
								intent.putExtra("articleTitle", ai.get(position).Title);
								intent.putExtra("type" , "newsdigest");
								String bannerImageFull = "";
								String seoFull = "";
								try {
									Log.e("arrayCoverSize", resultArrayCovers.length() + "--");
									// Search hits can belong to any issue, so the banner and SEO
									// prefix come from the cover whose ID equals the hit's
									// Category. If no cover matches, both stay empty and seoUrl
									// starts with a slash.
									for (int x = 0; x < resultArrayCovers.length(); x++) {
										JSONObject object = resultArrayCovers.getJSONObject(x);
										if (ai.get(position).Category.equals(object.getString("ID"))) {
											Log.e("Check", ai.get(position).Category + " = " + object.getString("ID"));
											Log.e("Banner", object.getString("banner"));
											bannerImageFull = object.getString("banner");
											seoFull = object.getString("SeoURL");
										}
									}
								}catch (JSONException e) {
									e.toString();
								}
								intent.putExtra("seoUrl" ,seoFull+"/"+ ai.get(position).SeoURL);
								intent.putExtra("bannerImage" , bannerImageFull);
								intent.putExtra("Author" ,ai.get(position).Author);
								startActivity(intent);
							}
						});

					}
				} catch (JSONException e) {
					if (mProgressHUD != null) {
						mProgressHUD.dismiss();
					}
					Log.e("WelteLin", e.toString());
					f.showSimpleAlert(getActivity(), "", "A server error has occurred. Please try again.");

				}

			}
		},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("ERROR: ", error.toString());

						if (mProgressHUD != null) {
							mProgressHUD.dismiss();
						}

						f.showSimpleAlert(getActivity(), "", "Unable to open the newsfeed");
					}
				}
		) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String>  params = new HashMap<String, String>();  
				params.put("action", "search");
				params.put("Email", authUsername);
				params.put("authUsername", authUsername);
				params.put("authTicket", authTicket);
				params.put("Keyword",stringToBeSearch);
				params.put("hash", Functions.md5(authUsername.toLowerCase() + "HASH_SALT_PLACEHOLDER"));

				// only the parameter names are logged, the values carry credentials
				Log.i("WelteLin", "SEARCH: PARAMS = " + params.keySet().toString());

				return params;  
			}
		};

		int socketTimeout = 30000;//30 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		postRequest.setRetryPolicy(policy);
		postRequest.setTag(this);
		requestQueue.add(postRequest);

		// The keyword is logged when the request is queued, before any response.
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Keyword", stringToBeSearch);
		FlurryAgent.logEvent("Search News Digest", articleParams, false);

	}

	/**
	 * Only acts while search results are showing. Hiding them either loads the feed for the first
	 * time or returns the feed to its top.
	 */
	public void clickedClosed(){

		if(searchResults.getVisibility() == View.VISIBLE){
			searchResults.setVisibility(View.GONE);

			if(flag == 0){
				getFeed();
				flag = 1;
			}else{
				scrollArticles.scrollTo(0,0);
			}

		}
	}

	/**
	 * Returns only the full month name in the default locale, not the day or year. Text that does
	 * not start with a parseable yyyy-MM-dd date gives the fixed fallback string instead of a
	 * month.
	 */
	public String dateFormat(String strDate){
		SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = fromFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return "January 01, 1980";
		}
		SimpleDateFormat formatter = new SimpleDateFormat("MMMM");
		return formatter.format(date);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The analytics session follows the fragment's start and stop, so the logEvent calls in
		// between belong to an open session.
		FlurryAgent.onStartSession(getActivity());

	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (requestQueue != null) {
			// Cancelling with an always-true filter drops every pending request, so no response
			// listener runs after the fragment is gone. Stopping the queue ends its dispatcher
			// threads.
			requestQueue.cancelAll(request -> true);
			requestQueue.stop();
		}
	}

	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);

		// Runs its body only for the first visible call before anything has loaded. The order
		// matters: credentials, then the queue, then the feed request that uses both.
		if (visible && !isloaded) {
			flag =1;
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("Section", "News Digest");
			FlurryAgent.logEvent("View Section", articleParams, false);
			getData();
			initializeNetworkQueue();
			getFeed();
		}
	}

}
