/*
 * Shows a news digest screen: a category banner, a list of articles, three recent issue tiles, a
 * "more issues" tile, a grid of all issues and a keyword search. onCreate loads the stored
 * credentials and sets up a Volley queue and the views, then getFeed posts a feed request for
 * selectedCategory. A successful reply stores the returned category, articles and covers in
 * fields, and layoutItems turns those fields into adapters, images and click handlers. Picking an
 * issue tile or grid cell changes selectedCategory and calls getFeed again, so the whole screen is
 * rebuilt from each reply. doSearch posts a keyword query and shows its results in a separate list
 * that takes the place of the main scroll view.
 */
package com.weltelin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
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

public class ArticlesActivity extends Activity {

	/**
	 * Holds the articles behind listArticles. The field shares its name with its element type.
	 * getFeed clears it and layoutItems refills it, so list positions match the current feed.
	 */
	ArrayList<ArticlesItem> ArticlesItem;
	/**
	 * Holds one entry for every cover in the last feed reply; it is cleared and refilled the same
	 * way and backs gridArchives.
	 */
	ArrayList<ArchivesItem> ArchivesItem;
	
	ImageView back, search, articleBanner, archivesImage1, archivesImage2, archivesImage3, moreIssueImage, overlay;
	FrameLayout archive1, archive2, archive3, archive4, headerLayout, searchBox;
	TextView cancel, close, archivePublished1, archivePublished2, archivePublished3, monthlyIssuHeader, header, month;
	
	GridView gridArchives;
	ListView listArticles, searchResults;
	
	LinearLayout mainLayout, cell1, cell2, cell3, cell4, cell5, cell6, layoutMoreIssues;
	private static int time_out = 1000;
	
	ExpandableGridView gridArticles;
	ScrollView scrollArticles;
	EditText searchText;
	
	double screenHeight, screenWidth;

	Typeface fontContent, fontDropdownContent;
	
	Functions f;
	
	private RequestQueue requestQueue;
	
	String authTicket, authUsername, banner;
	/**
	 * Starts as an empty array so the search result click handler can loop over the covers before
	 * any feed reply arrives. The articles array stays null until the first successful reply.
	 */
	JSONArray resultArrayCovers = new JSONArray(), resutlArrayArticles;
	/**
	 * Sent as the Category parameter of the first feed request. After that it is replaced by the
	 * category in each reply, or by the issue the user picks.
	 */
	String selectedCategory = "0";
	
	int imageViewHeight;
	Bitmap bm_logo;
	String categorySEO;
	boolean isLogin;
	
	private ProgressHUD mProgressHUD;
	
	/**
	 * The order of calls matters here. Screen size and fonts must be ready before
	 * initializeObjects sizes views and sets the header font. The queue and the two lists must
	 * exist before getFeed clears the lists and adds its request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_articles);
		
		Display display = getWindowManager().getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    screenWidth = size.x;
	    screenHeight = size.y;
	    
	    f = new Functions();
	    
	    fontContent = Typeface.createFromAsset(this.getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
		fontDropdownContent = Typeface.createFromAsset(this.getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");
	    
		// Reads the credentials first, because every request body built later uses authUsername
		// and authTicket.
		getData();
		
	    //networking
	    initializeNetworkQueue();
	    
		initializeObjects();
		
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Section", "Content");
		FlurryAgent.logEvent("View Section", articleParams, false);
	    
	    getFeed();
	}
	
	public void initializeObjects() {
		ArticlesItem = new ArrayList<ArticlesItem>();
		ArchivesItem = new ArrayList<ArchivesItem>();
		
		back = (ImageView) findViewById(R.id.back);
		search = (ImageView) findViewById(R.id.search);
		cancel = (TextView) findViewById(R.id.cancel);
		header = (TextView) findViewById(R.id.header);
		
		scrollArticles = (ScrollView) findViewById(R.id.scrollArticles);	
		headerLayout = (FrameLayout) findViewById(R.id.headerLayout);
		searchBox = (FrameLayout) findViewById(R.id.searchBox);
		articleBanner = (ImageView) findViewById(R.id.articleBanner);
		close = (TextView) findViewById(R.id.close);
		archivesImage1 = (ImageView) findViewById(R.id.archivesImage1);
		archivesImage2 = (ImageView) findViewById(R.id.archivesImage2);
		archivesImage3 = (ImageView) findViewById(R.id.archivesImage3);
		moreIssueImage = (ImageView) findViewById(R.id.moreIssueImage);
		archive1 = (FrameLayout) findViewById(R.id.archive1);
		archive2 = (FrameLayout) findViewById(R.id.archive2);
		archive3 = (FrameLayout) findViewById(R.id.archive3);
		archive4 = (FrameLayout) findViewById(R.id.archive4);
		archivePublished1 = (TextView) findViewById(R.id.archivePublished1);
		archivePublished2 = (TextView) findViewById(R.id.archivePublished2);
		archivePublished3 = (TextView) findViewById(R.id.archivePublished3);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		layoutMoreIssues = (LinearLayout) findViewById(R.id.layoutMoreIssues);
		gridArchives = (GridView) findViewById(R.id.gridArchives);
		listArticles = (ListView) findViewById(R.id.listArticles);
		searchResults = (ListView) findViewById(R.id.searchResults);
		
		searchText = (EditText) findViewById(R.id.searchText);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			 @Override
			 public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			        boolean handled = false;
			        if (actionId == EditorInfo.IME_ACTION_SEND) {
			            doSearch();
			            handled = true;
			        }
			        return handled;
			    }
			});
		
		header.setTypeface(fontDropdownContent);
		
		setListeners();
		
		// Makes the banner full width, with its height equal to the width divided by the fixed
		// ratio. For example, a width of 1080 gives 1080 / 1.7778 = 607.5, which is truncated to
		// 607 pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)screenWidth, (int)(screenWidth/1.777777777777778));
		articleBanner.setLayoutParams(params);
		articleBanner.setScaleType(ImageView.ScaleType.FIT_XY);
	    
	    // Each of the four issue tiles is a quarter of the screen wide and taller than it is wide.
	    // For example, a width of 1080 gives tiles 270 wide and 270 / 0.7771 = 347.45, truncated
	    // to 347 pixels high.
	    LinearLayout.LayoutParams imagesParams = new LinearLayout.LayoutParams((int)(screenWidth/4), (int)((screenWidth/4)/0.77708006279434850));
	    archive1.setLayoutParams(imagesParams);
	    archive2.setLayoutParams(imagesParams);
	    archive3.setLayoutParams(imagesParams);
	    archive4.setLayoutParams(imagesParams);
	    
	    // The first tile starts highlighted in the accent colour, the same colour the tile click
	    // handlers use for the selected issue.
	    archivePublished1.setTextColor(Color.parseColor("#90c840"));
	}
	
	private void initializeNetworkQueue() {
	    // Uses a disk cache of 1024 × 1024 = 1,048,576 bytes in the app's cache directory, and the
	    // platform's HttpURLConnection through HurlStack for transport.
	    Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024);
	    Network network = new BasicNetwork(new HurlStack());
	    requestQueue = new RequestQueue(cache, network);
	    // The queue has to be started before its dispatchers will process anything passed to
	    // add().
	    requestQueue.start();
	}
	
	/**
	 * Loads the credentials from the private "WelteLin" preferences. authUsername takes its final
	 * value from the "userUsername" key, and both fields default to an empty string when nothing
	 * is stored.
	 */
	public void getData() {
		String userEmail, userTicket;
		SharedPreferences prefLoginData = getSharedPreferences("WelteLin", MODE_PRIVATE);
		userEmail = prefLoginData.getString("UserData", "0");
		userTicket = prefLoginData.getString("userTicket", "");
		userEmail = prefLoginData.getString("userUsername", "");
		
		authTicket = userTicket;
		authUsername = userEmail;
	}
	
	/**
	 * Adds or clears the window flag that lets content draw beneath a translucent status bar.
	 */
	protected void setStatusBarTranslucent(boolean makeTranslucent) {
	    if (makeTranslucent) {
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    }
	    else {
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    }
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);

	    // Measured here rather than in onCreate because view heights stay zero until layout has
	    // run. For example, a 607 pixel banner under a 150 pixel header gives 457.
	    this.imageViewHeight = articleBanner.getHeight() - headerLayout.getHeight();
	    Log.e("imageViewHeight", imageViewHeight + "");
	}

	public void setListeners() {
		// Returning true consumes the whole gesture, so no click listener would fire.
		// ACTION_CANCEL only clears the pressed tint; a completed tap (ACTION_UP) finishes.
		back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ImageView view = (ImageView) v;
					view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					view.invalidate();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					ImageView view1 = (ImageView) v;
					view1.getDrawable().clearColorFilter();
					view1.invalidate();
					if (event.getAction() == MotionEvent.ACTION_CANCEL)
						break;
					
					finish();
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				}
	
				return true;
			}
		});
		
		// Undoes the search mode. It slides the search box out, fades the search icon and header
		// back in, and empties the query field.
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				expandOrCollapse(searchBox, "collapse");
				Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
				search.startAnimation(myFadeInAnimation);
				search.setVisibility(View.VISIBLE);
				header.startAnimation(myFadeInAnimation);
				header.setVisibility(View.VISIBLE);
				searchText.setText("");
				
				// A hidden scroll view means search results are on screen, so the method swaps
				// back to the feed and scrolls it to the top.
				if(scrollArticles.getVisibility() == View.GONE) {
					scrollArticles.setVisibility(View.VISIBLE);
					searchResults.setVisibility(View.GONE);
					scrollArticles.scrollTo(0, 0);
				}
			}
		});
		
		// Works like the back button's touch handling: a completed tap runs the action and a
		// cancelled gesture only clears the tint.
		search.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ImageView view = (ImageView) v;
					view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					view.invalidate();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					ImageView view1 = (ImageView) v;
					view1.getDrawable().clearColorFilter();
					view1.invalidate();
					if (event.getAction() == MotionEvent.ACTION_CANCEL)
						break;

					// Toggles the search box. Opening it also fades out the search icon and
					// header. Closing it from here only slides the box away, and the cancel
					// handler is what restores the icon and header.
					if(searchBox.getVisibility() == View.VISIBLE) {
						expandOrCollapse(searchBox, "collapse");
					} else {
						expandOrCollapse(searchBox, "expand");
						Animation myFadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
						search.startAnimation(myFadeOutAnimation);
						search.setVisibility(View.GONE);
						header.startAnimation(myFadeOutAnimation);
						header.setVisibility(View.GONE);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				}

				return true;
			}
		});
		
		// Slides the "more issues" panel down and hides it, the same way a grid pick does.
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_top_to_bottom);
				layoutMoreIssues.startAnimation(myFadeInAnimation);
				layoutMoreIssues.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Posts a keyword search to the same endpoint as getFeed, with action "search", and shows any
	 * matches in searchResults.
	 */
	public void doSearch() {
		// Puts a random value from 0 to 1000 into the r query parameter so that successive
		// requests rarely share a URL.
		double tick = Math.random() * 1000;
		
	    String url = String.format("https://www.store.example/API-beta/newsdigest.php?r=%f",tick);
	    
	    mProgressHUD = ProgressHUD.show(ArticlesActivity.this, " Please wait...", true,false);

	    StringRequest myReq = new StringRequest(Method.POST,
	            url,
	            new Response.Listener<String>() {
	                @Override
	                public void onResponse(String response) {
	                	Log.e("NewsDigestApp", response);
	                	
	                	try{
	                		// Dismisses the progress dialog before parsing, so it closes whether
	                		// the reply is an error message, a result list or unparsable text.
	                		if(mProgressHUD != null) {
	        	    			mProgressHUD.dismiss();
	        	    		}
	                		
	                		JSONObject resultObject = new JSONObject(response);
	                		
	                		// An "Error" key takes precedence: its text is shown as the alert
	                		// message and no results are displayed.
	                		if(resultObject.has("Error")) {
	                			f.showSimpleAlert(ArticlesActivity.this, "", resultObject.getString("Error"));
	                		} else {
	                			JSONArray resultArray = resultObject.getJSONArray("Articles");
	                			ArrayList<ArticlesItem> ai = new ArrayList<ArticlesItem>();
				    			// The views are swapped to the results list before the loop runs.
				    			// If an item is missing a field, getString throws, the catch below
				    			// shows the generic alert, and the list keeps its previous
				    			// adapter.
				    			scrollArticles.setVisibility(View.GONE);
				    			searchResults.setVisibility(View.VISIBLE);
				    			for(int a = 0; a < resultArray.length(); a++) {
				    				JSONObject innerObject = resultArray.getJSONObject(a);
				    				
				    				ai.add(new ArticlesItem(
				    						innerObject.getString("ID"),
				    						innerObject.getString("Title"),
				    						innerObject.getString("image"),
				    						innerObject.getString("Category"),
				    						innerObject.getString("Text"),
				    						innerObject.getString("SeoURL"),
				    						innerObject.getString("Author")));
				    			}
				    			
				    			ArticlesListViewAdapter articlesAdapter = new ArticlesListViewAdapter(ArticlesActivity.this, 0, ai);
				    			searchResults.setAdapter(articlesAdapter);
				    			
				    			// The handler reads ai from this reply, so each new search
				    			// attaches a handler tied to its own result list.
				    			searchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> arg0,
											View arg1, int arg2, long arg3) {
										Intent intent = new Intent(ArticlesActivity.this, ArticlesDetailsActivityv2.class);
										intent.putExtra("articleContent", ai.get(arg2).Content);
										intent.putExtra("articleImage", ai.get(arg2).image);
										intent.putExtra("articleTitle", ai.get(arg2).Title);
										
										// These stay empty when no cover ID matches the article's
										// Category. In that case the detail screen gets an empty
										// banner name and a seoUrl that starts with "/".
										String imagePlot = "";
										String categoryUrl = "";
										try{
											Log.e("arrayCoverSize", resultArrayCovers.length()  + "--");
											for(int i = 0; i < resultArrayCovers.length(); i++) {
												JSONObject innerObject = resultArrayCovers.getJSONObject(i);
												
												// Looks up the article's category among the covers
												// stored by the last feed reply. If several covers
												// match, the last one wins.
												if(ai.get(arg2).Category.equals(innerObject.getString("ID"))) {
													Log.e("Check", ai.get(arg2).Category+ " = " + innerObject.getString("ID"));
													Log.e("Banner", innerObject.getString("banner"));
													imagePlot = innerObject.getString("banner");
													categoryUrl = innerObject.getString("SeoURL");
												}
											}	
										} catch(JSONException e) {
											e.toString();
										}
										
										intent.putExtra("seoUrl", categoryUrl + "/" + ai.get(arg2).SeoURL);
										intent.putExtra("bannerImage", imagePlot);
										intent.putExtra("Author", ai.get(arg2).Author);
										startActivity(intent);
									}
				    			});
	                		}
	                	} catch(JSONException e) {
	                		if(mProgressHUD != null) {
    	    					mProgressHUD.dismiss();
    	    					
    	    				}
    	    				
	                		Log.e("NewsDigestApp", e.toString());
	                		f.showSimpleAlert(ArticlesActivity.this, "", "A server error has occurred. Please try again.");
	                	}
	                }
	            }, new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                	Log.e("ERROR: ", error.toString());
	                	
	                	if(mProgressHUD != null) {
	    					mProgressHUD.dismiss();
	    					
	    				}
	                	
	                	f.showSimpleAlert(ArticlesActivity.this, "", "Unable to open the newsfeed");
	                	
	                	
	                }
	            }
	    ) {

	        // Volley calls getParams when it builds the POST body, so the keyword is the text in
	        // the field at that moment, not when doSearch started.
	        @Override
	        protected Map<String, String> getParams()
	        {
	            Map<String, String> params = new HashMap<String, String>();
	           
	            params.put("action", "search");
	            params.put("Email", authUsername);
	            params.put("authUsername", authUsername);
	            params.put("authTicket", authTicket);
	            params.put("Keyword", searchText.getText().toString());
	            // The hash is the MD5 of the lowercased username followed by a fixed suffix.
	            // Because of the lowercasing, usernames that differ only in case produce the same
	            // hash.
	            params.put("hash", f.md5(authUsername.toLowerCase() + "HASH_SALT_PLACEHOLDER"));
	            
	            Log.i("NewsDigestApp", "SEARCH: PARAMS = " + params.keySet());

	            return params;
	        }

	    };
	    
	    // A 30 s timeout; -1 retries means the request is never retried.
	    myReq.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

	    // Tags the request with this activity, so it can be cancelled by tag.
	    myReq.setTag(this);
	    requestQueue.add(myReq);
	    
	    // The analytics event takes the keyword straight away, separately from the request body
	    // built later on a queue thread.
	    Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Keyword", searchText.getText().toString());
		FlurryAgent.logEvent("Search Content", articleParams, false);
	}
	
	/**
	 * Rebuilds the whole screen from the server. Each call clears both lists and posts action
	 * "get_feed" for selectedCategory, and a successful reply ends in layoutItems.
	 */
	public void getFeed() {
		// Clearing here is required because layoutItems only appends. Without it, each new feed
		// would add its items to the old ones.
		ArticlesItem.clear();
		ArchivesItem.clear();
		
		double tick = Math.random() * 1000;
		
	    String url = String.format("https://www.store.example/API-beta/newsdigest.php?r=%f",tick);
	    
	    mProgressHUD = ProgressHUD.show(ArticlesActivity.this, " Please wait...", true,false);

	    StringRequest myReq = new StringRequest(Method.POST,
	            url,
	            new Response.Listener<String>() {
	                @Override
	                public void onResponse(String response) {
	                	Log.e("NewsDigestApp", response);
	                	
	                	try{
	                		if(mProgressHUD != null) {
	        	    			mProgressHUD.dismiss();
	        	    		}
	                		
	                		JSONObject resultObject = new JSONObject(response);
	                		
	                		if(resultObject.has("Error")) {
	                			f.showSimpleAlert(ArticlesActivity.this, "", resultObject.getString("Error"));
	                		} else {
	                			// getString and getJSONArray throw when "Category" or "Articles"
	                			// is missing, which leads to the generic server error alert.
	                			String category = resultObject.getString("Category");
	                			resutlArrayArticles = resultObject.getJSONArray("Articles");
	                			
	                			Log.e("Category", category + "-");
	                			selectedCategory = category;
	                			
	                			// Covers are replaced only when the reply holds an array. Any
	                			// other value keeps the covers from the previous reply. A missing
	                			// "Covers" key makes get() throw, which ends in the generic alert.
	                			if(resultObject.get("Covers") instanceof JSONArray) {
	                				resultArrayCovers = resultObject.getJSONArray("Covers");
	                			}
	                			
	                			// Runs after the three fields above are set, because layoutItems
	                			// reads only those fields.
	                			layoutItems();
	                			scrollArticles.scrollTo(0, 0);
	                		}
	                	} catch(JSONException e) {
	                		if(mProgressHUD != null) {
    	    					mProgressHUD.dismiss();
    	    					
    	    				}
    	    				
	                		Log.e("NewsDigestApp", e.toString());
	                		f.showSimpleAlert(ArticlesActivity.this, "", "A server error has occurred. Please try again.");
	                	}
	                }
	            }, new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                	Log.e("ERROR: ", error.toString());
	                	
	                	if(mProgressHUD != null) {
	    					mProgressHUD.dismiss();
	    					
	    				}
	                	
	                	f.showSimpleAlert(ArticlesActivity.this, "", "Unable to open the news digest");
	                	
	                	
	                }
	            }
	    ) {

	        @Override
	        protected Map<String, String> getParams()
	        {
	            Map<String, String> params = new HashMap<String, String>();
	           
	            params.put("action", "get_feed");
	            params.put("Email", authUsername);
	            params.put("authUsername", authUsername);
	            params.put("authTicket", authTicket);
	            params.put("Category", selectedCategory);
	            params.put("hash", f.md5(authUsername.toLowerCase() + "HASH_SALT_PLACEHOLDER"));
	            
	            Log.i("NewsDigestApp", "GET_POINTS: PARAMS = " + params.keySet());

	            return params;
	        }

	    };
	    
	    // Same policy as the search request: a 30 second timeout and no retries.
	    myReq.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

	    myReq.setTag(this);
	    requestQueue.add(myReq);
	}

	/**
	 * Turns the stored feed fields into UI. Every cover is added to the archive grid, and the
	 * cover whose ID equals selectedCategory supplies the banner image, categorySEO and banner.
	 * The articles fill the main list, and the first three covers fill the issue tiles. Any
	 * JSONException stops the method at that point and is only logged, so the steps after it are
	 * skipped.
	 */
	public void layoutItems() {
		try{
			for(int i = 0; i < resultArrayCovers.length(); i++) {
				final JSONObject innerObject = resultArrayCovers.getJSONObject(i);
				
				// IDs are compared as strings. If no cover matches, the banner image, categorySEO
				// and banner keep their values from an earlier feed.
				if(innerObject.getString("ID").equals(selectedCategory)) {
					String imageURL = "https://www.store.example/images/newsdigest-new/category-banner/"+innerObject.getString("banner");
					Glide.with(ArticlesActivity.this).load(imageURL).into(articleBanner);
					
					categorySEO = innerObject.getString("SeoURL");
					banner = innerObject.getString("banner");
				}
				
				// Each cover needs all five fields; one missing field throws and stops everything
				// that follows.
				ArchivesItem.add(new ArchivesItem(
						innerObject.getString("ID"),
						innerObject.getString("Title"),
						innerObject.getString("image"),
						innerObject.getString("DatePublished"),
						innerObject.getString("img_url")
						));
			}
			
			for(int i = 0; i < resutlArrayArticles.length(); i++) {
				final JSONObject innerObject = resutlArrayArticles.getJSONObject(i);
				
				ArticlesItem.add(new ArticlesItem(
	    				innerObject.getString("ID"),
	    				innerObject.getString("Title"),
	    				innerObject.getString("image"),
	    				innerObject.getString("Category"),
	    				innerObject.getString("Text"),
	    				innerObject.getString("SeoURL"),
	    				innerObject.getString("Author")
	    				));
			}
			
			ArticlesListViewAdapter articlesAdapter = new ArticlesListViewAdapter(this, 0, ArticlesItem);
			listArticles.setAdapter(articlesAdapter);
			
			// A ListView inside a ScrollView does not size itself to its rows, so the helper is
			// called to set its height from its children.
			Functions.setListViewHeightBasedOnChildren(listArticles);
			
			listArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent intent = new Intent(ArticlesActivity.this, ArticlesDetailsActivityv2.class);
					intent.putExtra("articleContent", ArticlesItem.get(arg2).Content);
					intent.putExtra("articleImage", ArticlesItem.get(arg2).image);
					// Builds the article path from the matched category's SEO segment and the
					// article's own segment. For example, "world" and "story-1" give
					// "world/story-1".
					intent.putExtra("seoUrl", categorySEO + "/" + ArticlesItem.get(arg2).SeoURL);
					intent.putExtra("articleTitle", ArticlesItem.get(arg2).Title);
					intent.putExtra("bannerImage", banner);
					intent.putExtra("Author", ArticlesItem.get(arg2).Author);
					startActivity(intent);
				}
			});
			
			// Needs at least three covers. With fewer, getJSONObject throws, and the tiles, their
			// listeners and the grid below are not set up for this feed.
			final JSONObject innerObject1 = resultArrayCovers.getJSONObject(0);
			final JSONObject innerObject2 = resultArrayCovers.getJSONObject(1);
			final JSONObject innerObject3 = resultArrayCovers.getJSONObject(2);
			
			String imageURL1 = "https://www.store.example/"+innerObject1.getString("img_url");
			String imageURL2 = "https://www.store.example/"+innerObject2.getString("img_url");
			String imageURL3 = "https://www.store.example/"+innerObject3.getString("img_url");
			
			Glide.with(ArticlesActivity.this).load(imageURL1).into(archivesImage1);
			Glide.with(ArticlesActivity.this).load(imageURL2).into(archivesImage2);
			Glide.with(ArticlesActivity.this).load(imageURL3).into(archivesImage3);
			
			
			// Each tile shows the month of its cover's date in lowercase, for example "march".
			archivePublished1.setText(dateFormat(innerObject1.getString("DatePublished")).toLowerCase());
			archivePublished2.setText(dateFormat(innerObject2.getString("DatePublished")).toLowerCase());
			archivePublished3.setText(dateFormat(innerObject3.getString("DatePublished")).toLowerCase());
			
			// Each of the three tiles colours its own date in the accent colour and the other two
			// white. It then makes its cover's ID the selected category and reloads the feed.
			archive1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					try{
						archivePublished1.setTextColor(Color.parseColor("#90c840"));
						archivePublished2.setTextColor(Color.parseColor("#FFFFFF"));
						archivePublished3.setTextColor(Color.parseColor("#FFFFFF"));
						
						selectedCategory = innerObject1.getString("ID");
						getFeed();
						
						Map<String, String> articleParams = new HashMap<String, String>();
						articleParams.put("Issue", selectedCategory);
						FlurryAgent.logEvent("View News Digest Issue", articleParams, false);
					} catch(JSONException e) {
						Log.e("NewsDigestApp", e.toString());
					}
				}
			});
			
			archive2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					try{
						archivePublished1.setTextColor(Color.parseColor("#FFFFFF"));
						archivePublished2.setTextColor(Color.parseColor("#90c840"));
						archivePublished3.setTextColor(Color.parseColor("#FFFFFF"));
						
						selectedCategory = innerObject2.getString("ID");
						getFeed();
						
						Map<String, String> articleParams = new HashMap<String, String>();
						articleParams.put("Issue", selectedCategory);
						FlurryAgent.logEvent("View News Digest Issue", articleParams, false);
					} catch(JSONException e) {
						Log.e("NewsDigestApp", e.toString());
					}
				}
			});
			
			archive3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					try{
						archivePublished1.setTextColor(Color.parseColor("#FFFFFF"));
						archivePublished2.setTextColor(Color.parseColor("#FFFFFF"));
						archivePublished3.setTextColor(Color.parseColor("#90c840"));
						
						selectedCategory = innerObject3.getString("ID");
						getFeed();
						
						Map<String, String> articleParams = new HashMap<String, String>();
						articleParams.put("Issue", selectedCategory);
						FlurryAgent.logEvent("View News Digest Issue", articleParams, false);
					} catch(JSONException e) {
						Log.e("NewsDigestApp", e.toString());
					}
				}
			});
			
			// The fourth tile does not change the issue. It logs the archive section view and
			// slides the full issue grid up into view.
			archive4.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_bottom_to_top);
					
					Map<String, String> params = new HashMap<String, String>();
					params.put("Section", "News Digest Archives");
					FlurryAgent.logEvent("View Section", params, false);
					
					layoutMoreIssues.startAnimation(myFadeInAnimation);
					layoutMoreIssues.setVisibility(View.VISIBLE);
				}
			});
			
			ArchivesGridViewAdapter adapter = new ArchivesGridViewAdapter(this, ArchivesItem);
			gridArchives.setAdapter(adapter);
			
			// Picking from the grid closes the panel and sets all three tile dates to white,
			// because the chosen issue may not be one of the tiles. It then loads that issue's
			// feed.
			gridArchives.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_top_to_bottom);
					layoutMoreIssues.startAnimation(myFadeInAnimation);
					layoutMoreIssues.setVisibility(View.GONE);
					
					archivePublished1.setTextColor(Color.parseColor("#FFFFFF"));
					archivePublished2.setTextColor(Color.parseColor("#FFFFFF"));
					archivePublished3.setTextColor(Color.parseColor("#FFFFFF"));
					
					// The position indexes ArchivesItem, which has the same order as the covers
					// array the grid adapter was built from.
					selectedCategory = ArchivesItem.get(arg2).ID;
					getFeed();
				}
			});
		} catch(JSONException e) {
			Log.e("NewsDigestApp", e.toString());
		}
	}
	
	/**
	 * Any value other than "expand" collapses the view. Both directions take 300 ms and use an
	 * accelerating curve.
	 */
	public void expandOrCollapse(final View v, String exp_or_colpse) {
        TranslateAnimation anim = null;
        if (exp_or_colpse.equals("expand")) {
            // Starts the view two widths to the right and slides it back into place. For example,
            // a 300 pixel box starts offset by 600 pixels.
            anim = new TranslateAnimation(v.getWidth()+ v.getWidth(), 0.0f, 0.0f, 0.0f);
            // Made visible before the animation starts so the view is drawn while it slides in.
            v.setVisibility(View.VISIBLE);
        } else {
        	// Slides the view two widths to the right. The listener hides it only once the
        	// animation ends, so it stays visible while it moves out.
        	anim = new TranslateAnimation(0.0f, v.getWidth()+ v.getWidth(), 0.0f, 0.0f);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hide view after animation is done
                    v.setVisibility(View.GONE);
                }
            });
        }
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateInterpolator(0.5f));
        v.startAnimation(anim);
    }
	
	/**
	 * Parses the text as year-month-day and returns only the full month name, for example "March"
	 * for a month field of 03.
	 */
	public String dateFormat(String strDate) {
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    Date mDate;
		try {
			mDate = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			// Unparsable input, including an empty string, returns this fixed string instead of a
			// month name.
			return "January 01, 1980";
		}
	    return new SimpleDateFormat("MMMM").format(mDate);
	}
	
	@Override
	public void onStart()
	{
	    super.onStart();
	    // Starts an analytics session while the screen is visible; onStop ends it.
	    FlurryAgent.onStartSession(this);
	}

	@Override
	public void onStop()
	{
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}

	/**
	 * Stops the network work when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if (requestQueue != null) {
	        // The predicate accepts every request, so all pending requests are cancelled whatever
	        // their tag, and Volley does not deliver responses for cancelled requests.
	        requestQueue.cancelAll(request -> true);
	        requestQueue.stop();
	    }
	}
}
