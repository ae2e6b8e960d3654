/*
 * Loads a blog feed from one POST endpoint and shows it in three ways: the returned categories as
 * a flipping banner strip, as three category tiles and as a full category grid, with the articles
 * listed in pages that grow as the user scrolls to the bottom. onCreateView reads the stored
 * credentials, builds a private Volley queue and wires the views. getFeed then posts the selected
 * category and hands the parsed JSON to layoutItems, which fills the shared ArticlesItem and
 * CategoryItems lists that the adapters and click handlers read. Choosing a category sets
 * selectedCategory and calls getFeed again, which first clears both lists and resets the paging
 * counters. doSearch posts a keyword to the same endpoint and fills a separate result list, and
 * tapping any article opens ArticlesDetailsActivityv2 with its fields and a banner image path.
 */
package com.weltelin.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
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
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.weltelin.ArticlesDetailsActivityv2;
import com.weltelin.R;
import com.weltelin.adapters.ArticlesListViewAdapter;
import com.weltelin.adapters.BlogCategoryAdapter;
import com.weltelin.items.ArticlesItem;
import com.weltelin.items.CategoryItems;
import com.weltelin.items.ScrollViewExt;
import com.weltelin.items.ScrollViewListener;
import com.weltelin.utilities.ExpandableGridView;
import com.weltelin.utilities.Functions;
import com.weltelin.utilities.ProgressHUD;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogFragment extends Fragment{

    GridView gridCategories;
    ListView listBlogs,searchResults;
    /**
     * Parsed categories in server order; positions match gridCategories, and the list is searched
     * by CategoryID when an article from the main list is opened.
     */
    ArrayList<CategoryItems> CategoryItems;
    /**
     * Backing list of articlesAdapter; it is changed in place and the adapter is then notified, so
     * item clicks index it by list position.
     */
    ArrayList<ArticlesItem> ArticlesItem;
    ArticlesListViewAdapter articlesAdapter;
    private RequestQueue requestQueue;
    /**
     * resultArrayCategories starts as an empty array, so loops over it before the first response
     * run zero times; resultArrayBlogs stays null until a feed arrives, which getMoreBlogs checks
     * before paging.
     */
    JSONArray resultArrayCategories=new JSONArray(),resultArrayBlogs;
    boolean isLogin;
    /**
     * Category ID sent with every get_feed request; "0" is the value sent until a tile or grid
     * item is chosen.
     */
    String selectedCategory="0";
    TextView cancel,close,header,relatedBlogs,monthlyIssuHeader;
    EditText searchText;
    FrameLayout headerLayout,searchBox,category1,category2,category3,category4;
    ImageView back,overlay,categoryImage1,categoryImage2,categoryImage3,moreIssueImage,search,home;
    TextView month,categoryName1,categoryName2,categoryName3;
    int imageViewHeight;
    Bitmap bm_logo;
    LinearLayout mainLayout,layoutMoreIssues;
    private static int time_out=1000;
    Functions f;
    String authUsername,authTicket;
    private ProgressHUD mProgressHUD;
    ViewFlipper viewFlipper;
    double screenHeight,screenWidth;
    ScrollViewExt scrollBlogs;
    Typeface fontContent,fontDropdownContent;
    /**
     * Set by layoutItems from the category whose CategoryID equals selectedCategory; while both
     * are empty, an opened article takes its banner from its own category instead.
     */
    String banner="", categorySEO="";
    /**
     * counter is the index of the next article in resultArrayBlogs to copy into ArticlesItem;
     * dataTobeLoad is the highest index allowed in the current pass and grows by 10 for each extra
     * page.
     */
    int counter=0,dataTobeLoad=10;
    SwipeRefreshLayout swipeRefresh;
    ExpandableGridView gridArticles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_blogs, container, false);
        // Screen size in pixels drives every dynamic layout size below, so it must be read before
        // initializeObjects and layoutItems run.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        f = new Functions();
        fontContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
        fontDropdownContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

        // Loads the username and ticket that getParams sends with every request.
        getData();

        // The queue must exist before the first getFeed, and initializeObjects creates the lists
        // and finds swipeRefresh, so both run before the posted Runnable that starts the first
        // load.
        initializeNetworkQueue();
        initializeObjects(rootView);
        // Posting defers the first load until the view is attached, so the refresh spinner can be
        // shown while the initial feed is requested.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {

                swipeRefresh.setRefreshing(true);
                getFeed();
            }
        });
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull to refresh reloads the currently selected category from scratch,
                        // including the paging counters.
                        getFeed();
                    }
                }
        );
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling with an always-true filter drops every pending request, so no response
        // callback touches views that are gone; stop() ends the dispatcher threads, and
        // onCreateView builds a fresh queue the next time.
        if (requestQueue != null) {
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }
    }

    public void initializeObjects(View view)
    {
        viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
        // Each of the four category tiles is a quarter of the screen wide and 637/495 times as
        // tall as it is wide: on a 1080 px screen that is 270 / (495/637) ≈ 347 px high.
        double sampleCategoryHeight=screenWidth/4;
        double ratio1=495 /637.0;
        double categoryHeight=sampleCategoryHeight / ratio1;
        // The banner flipper is full width with a 16:9 height; on a 1080 px wide screen that is
        // 1080 / 1.7778 ≈ 607 px.
        LinearLayout.LayoutParams dynamic1=new LinearLayout.LayoutParams((int)screenWidth,(int)(screenWidth/1.777777777777778));

        viewFlipper.setLayoutParams(dynamic1);
        // Fresh lists each time the view is created; the adapters set up below hold these exact
        // objects.
        ArticlesItem=new ArrayList<>();
        CategoryItems=new ArrayList<>();

        scrollBlogs = (ScrollViewExt) view.findViewById(R.id.scrollBlogs);
        close = (TextView) view.findViewById(R.id.close);

        categoryImage1 = (ImageView) view.findViewById(R.id.categoryImage1);
        categoryImage2 = (ImageView) view.findViewById(R.id.categoryImage2);
        categoryImage3 = (ImageView) view.findViewById(R.id.categoryImage3);

        category1 = (FrameLayout) view.findViewById(R.id.category1);
        category2 = (FrameLayout) view.findViewById(R.id.category2);
        category3 = (FrameLayout) view.findViewById(R.id.category3);
        category4 = (FrameLayout) view.findViewById(R.id.category4);

        categoryName1 = (TextView) view.findViewById(R.id.categoryName1);
        categoryName2 = (TextView) view.findViewById(R.id.categoryName2);
        categoryName3 = (TextView) view.findViewById(R.id.categoryName3);

        relatedBlogs = (TextView) view.findViewById(R.id.relatedBlogs);

        mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
        layoutMoreIssues = (LinearLayout) view.findViewById(R.id.layoutMoreIssues);
        gridCategories = (GridView) view.findViewById(R.id.gridCategories);
        listBlogs = (ListView) view.findViewById(R.id.listBlogs);

        searchResults = (ListView) view.findViewById(R.id.searchResults);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);

        // Hides the category panel that the fourth tile slides in.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation hide = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_top_to_bottom);
                layoutMoreIssues.startAnimation(hide);
                layoutMoreIssues.setVisibility(View.GONE);
            }
        });

        // One LayoutParams object shared by all four tiles, so they all get the same size.
        LinearLayout.LayoutParams dynamic2=new LinearLayout.LayoutParams((int)(screenWidth/4),(int)categoryHeight);

        category1.setLayoutParams(dynamic2);
        category2.setLayoutParams(dynamic2);
        category3.setLayoutParams(dynamic2);
        category4.setLayoutParams(dynamic2);
        articlesAdapter = new ArticlesListViewAdapter(getActivity(), 0, ArticlesItem);
        listBlogs.setAdapter(articlesAdapter);

        // Position indexes ArticlesItem directly because articlesAdapter is backed by that list.
        listBlogs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Intent articleDetails = new Intent(getActivity(), ArticlesDetailsActivityv2.class);
                articleDetails.putExtra("articleContent", ArticlesItem.get(position).Content);
                articleDetails.putExtra("articleImage", ArticlesItem.get(position).image);
                articleDetails.putExtra("type", "blogs");
                // With no banner from a selected category, the banner comes from the category
                // whose ID matches the article's; if several match, the last wins, and if none
                // match, no seoUrl or bannerImage extra is added.
                if (categorySEO.equals("")&& banner.equals("")) {

                    for (int e=0; e < CategoryItems.size();e++) {
                        if (CategoryItems.get(e).CategoryID.equals(ArticlesItem.get(position).Category)) {
                            articleDetails.putExtra("seoUrl", ArticlesItem.get(position).SeoURL);
                            articleDetails.putExtra("bannerImage", CategoryItems.get(e).slide_url);
                        }
                    }
                } else {
                    // A category matched in layoutItems supplies the banner for every article
                    // opened from the list.
                    articleDetails.putExtra("seoUrl", ArticlesItem.get(position).SeoURL);
                    articleDetails.putExtra("bannerImage", banner);
                }
                articleDetails.putExtra("articleTitle", ArticlesItem.get(position).Title);
                articleDetails.putExtra("Author", ArticlesItem.get(position).Author);

                startActivity(articleDetails);
            }
        });

        this.scrollBlogs.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewExt scrollViewExt, int x, int y, int oldx, int oldy) {

                // Load the next page once the bottom of the scroll content is reached
                View view = scrollViewExt.getChildAt(scrollViewExt.getChildCount() - 1);
                // diff is how far the last child's bottom lies below the visible bottom edge, so
                // zero or less means the end is in view; this fires on every scroll change there,
                // and once counter reaches the article count getMoreBlogs adds nothing.
                int diff = (view.getBottom() - (scrollViewExt.getHeight() + scrollViewExt.getScrollY()));
                if(diff <= 0){
                    getMoreBlogs();
                }
            }
        });
    }



    private void initializeNetworkQueue() {
        // A 1 MiB on-disk response cache in the app's cache directory, paired with HurlStack for
        // HTTP.
        final int MAX_CACHE_SIZE = 1 * 1024 * 1024;
        Cache cache = new DiskBasedCache(getActivity().getCacheDir(), MAX_CACHE_SIZE);
        Network network = new BasicNetwork(new HurlStack());
        requestQueue = new RequestQueue(cache, network);
        // start() launches the cache and network dispatcher threads; requests added before this
        // would only wait.
        requestQueue.start();
    }

    public void getData(){
        // Reads from the private "WelteLin" preferences; missing keys give empty strings, so
        // getParams never works on null credentials.
        SharedPreferences pref = getActivity().getSharedPreferences("WelteLin", Context.MODE_PRIVATE);
        pref.getString("UserData","0");
        authTicket = pref.getString("userTicket","");
        authUsername = pref.getString("userUsername","");
    }

    public void getFeed(){

        // Clearing first and resetting counter and dataTobeLoad makes the next layoutItems start
        // paging from index 0 of the new response.
        ArticlesItem.clear();
        CategoryItems.clear();
        counter=0;
        dataTobeLoad=10;
        // The random r parameter gives each request a distinct URL, for example r=523.417000,
        // since %f prints six decimals.
        final String url = String.format("https://www.store.example/API-beta/blog.php?r=%f",Math.random()*1000);
        // The HUD is dismissed in the success path, the JSON failure path and the error listener
        // below.
        mProgressHUD=ProgressHUD.show(getActivity(), " Please wait...", true, false);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        Log.e("StoreApp", response);
                        try {
                            // Stopping the spinner and HUD before parsing means a reply that fails
                            // below still leaves the screen unblocked.
                            swipeRefresh.setRefreshing(false);

                            if (mProgressHUD != null)
                                mProgressHUD.dismiss();


                            JSONObject firstResult = new JSONObject(response);
                            // An "Error" key in the reply is shown to the user as is and leaves
                            // the cleared lists empty.
                            if(firstResult.has("Error")){
                                f.showSimpleAlert(getActivity(), "", firstResult.getString("Error"));
                            }
                            else {
                                resultArrayBlogs = firstResult.getJSONArray("Articles");
                                // "Categories" must be present, as get throws JSONException when
                                // it is missing, which lands in the catch below; when it is
                                // present but not an array, the categories from the last reply are
                                // kept.
                                if(firstResult.get("Categories") instanceof JSONArray) {
                                    resultArrayCategories = firstResult.getJSONArray("Categories");
                                }

                                layoutItems();
                                // Returns to the top so the first page of the new feed is in view.
                                scrollBlogs.scrollTo(0, 0);
                            }
                        }
                        catch (JSONException ex) {
                            swipeRefresh.setRefreshing(false);
                            if (mProgressHUD != null)
                                mProgressHUD.dismiss();

                            Log.e("StoreApp", ex.toString());
                            f.showSimpleAlert(getActivity(),"","A server error has occurred. Please try again.");
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("ERROR: ", error.toString());
                        swipeRefresh.setRefreshing(false);
                        if (mProgressHUD != null)
                            mProgressHUD.dismiss();

                        f.showSimpleAlert(getActivity(),"","unable to open blogs.");
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley sends these as form fields of the POST body; only the key set is logged,
                // not the values.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "get_feed");
                params.put("Email", authUsername);
                params.put("authUsername", authUsername);
                params.put("authTicket",authTicket);
                params.put("Category", selectedCategory);
                // f.md5 over the lowercased username followed by a fixed suffix, so the usernames
                // "Reader" and "reader" give the same hash.
                params.put("hash", f.md5(authUsername.toLowerCase() + "HASH_SALT_PLACEHOLDER"));
                Log.i("StoreApp", "GET_POINTS: " + "PARAMS = " + params.keySet().toString());
                return params;
            }
        };
        // 30 s timeout; with a negative max retry count DefaultRetryPolicy allows no retry, so a
        // timeout goes straight to onErrorResponse.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );

        // Tagging with the fragment lets its requests be cancelled by tag; onDestroyView cancels
        // every request in the queue regardless.
        postRequest.setTag(this);
        requestQueue.add(postRequest);
    }

    public void layoutItems(){

        // Banner images use the same 16:9 size as the flipper itself.
        double adHeight = screenWidth / 1.777777777777778;
        LinearLayout.LayoutParams adSizesDynamicMeasure = new LinearLayout.LayoutParams((int) screenWidth, (int) adHeight);

        /** Set Banner images **/
        try {

            JSONObject bannerItem;
            // Removing the old views first keeps the flipper from piling up banners across
            // reloads.
            viewFlipper.removeAllViews();
            for (int bannerArticleCounter = 0; bannerArticleCounter < resultArrayCategories.length(); bannerArticleCounter++) {

                bannerItem = resultArrayCategories.getJSONObject(bannerArticleCounter);

                ImageView imageView1 = new ImageView(getActivity().getApplicationContext());
                imageView1.setLayoutParams(adSizesDynamicMeasure);
                imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(getActivity())
                        .load("https://www.store.example/" + bannerItem.getString("slide_url"))
                        .into(imageView1);

                viewFlipper.addView(imageView1);

                // The selected category supplies the banner path, the SEO URL and the lower-cased
                // heading over the article list.
                if(bannerItem.getString("CategoryID").equals(selectedCategory)){
                    categorySEO=bannerItem.getString("CategoryUrl");
                    banner=bannerItem.getString("slide_url");
                    relatedBlogs.setText("blogs (" + bannerItem.getString("CategoryName").toLowerCase() + ")");

                }


                // CategoryItems is rebuilt from this response in server order, after getFeed
                // cleared it.
                CategoryItems.add(new CategoryItems(bannerItem.getString("CategoryID"),
                        bannerItem.getString("CategoryName"), bannerItem.getString("CategoryImage"),
                        bannerItem.getString("CategoryUrl"), bannerItem.getString("slide_url"),
                        bannerItem.getString("img_url")));

            }

            JSONObject articleItem;
            // Copies articles from counter while counter ≤ dataTobeLoad, stopping at the array
            // end: with counter 0 and dataTobeLoad 10 this copies indices 0 to 10, which is 11
            // articles, and with only 6 articles it stops once counter equals 6.
            while(counter <= dataTobeLoad && counter!=resultArrayBlogs.length()){
                articleItem = resultArrayBlogs.getJSONObject(counter);
                ArticlesItem.add(new ArticlesItem(articleItem.getString("BlogID"),
                        articleItem.getString("Title"), articleItem.getString("image"), articleItem.getString("CategoryID"),
                        articleItem.getString("Text"), articleItem.getString("SeoURL"),
                        articleItem.getString("Author")));
                counter++;
            }


            // The adapter holds ArticlesItem itself, so notifying is enough to show the rows just
            // appended.
            articlesAdapter.notifyDataSetChanged();
            Functions.setListViewHeightBasedOnChildren(listBlogs);


            // The three tiles take the first three categories; with fewer than three,
            // getJSONObject throws, the catch at the end logs it, and the tile images, names,
            // click listeners and grid adapter below are not set on this pass.
            final JSONObject firstCategory = resultArrayCategories.getJSONObject(0);
            final JSONObject secondCategory = resultArrayCategories.getJSONObject(1);
            final JSONObject thirdCategory = resultArrayCategories.getJSONObject(2);

            Glide.with(getActivity())
                    .load("https://www.store.example/" + firstCategory.getString("img_url"))
                    .into(categoryImage1);

            Glide.with(getActivity())
                    .load("https://www.store.example/" + secondCategory.getString("img_url"))
                    .into(categoryImage2);

            Glide.with(getActivity())
                    .load("https://www.store.example/" + thirdCategory.getString("img_url"))
                    .into(categoryImage3);

            categoryName1.setText(firstCategory.getString("CategoryName").toLowerCase());
            categoryName2.setText(secondCategory.getString("CategoryName").toLowerCase());
            categoryName3.setText(thirdCategory.getString("CategoryName").toLowerCase());


            // Each tile colours its own name green, turns the other two white and reloads the feed
            // for its category; the category objects are final so the click reads this response's
            // values.
            category1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        categoryName1.setTextColor(Color.parseColor("#90c840"));
                        categoryName2.setTextColor(Color.parseColor("#FFFFFF"));
                        categoryName3.setTextColor(Color.parseColor("#FFFFFF"));

                        selectedCategory = firstCategory.getString("CategoryID");
                        getFeed();
                    } catch (JSONException e) {
                        Log.e("StoreApp", e.toString());
                    }
                }
            });

            category2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        categoryName1.setTextColor(Color.parseColor("#FFFFFF"));
                        categoryName2.setTextColor(Color.parseColor("#90c840"));
                        categoryName3.setTextColor(Color.parseColor("#FFFFFF"));

                        selectedCategory = secondCategory.getString("CategoryID");
                        getFeed();
                    } catch (JSONException e) {
                        Log.e("StoreApp", e.toString());
                    }
                }
            });

            category3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        categoryName1.setTextColor(Color.parseColor("#FFFFFF"));
                        categoryName2.setTextColor(Color.parseColor("#FFFFFF"));
                        categoryName3.setTextColor(Color.parseColor("#90c840"));

                        selectedCategory = thirdCategory.getString("CategoryID");
                        getFeed();
                    } catch (JSONException e) {
                        Log.e("StoreApp", e.toString());
                    }
                }
            });

            // The fourth tile slides the full category panel up and logs a section view to Flurry.
            category4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation show = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_bottom_to_top);

                    //Log PAGE VIEW event
                    Map<String, String> eventParams = new HashMap<String, String>();
                    eventParams.put("Section", "News Digest Archives");
                    FlurryAgent.logEvent("View Section",eventParams, false);

                    layoutMoreIssues.startAnimation(show);
                    layoutMoreIssues.setVisibility(View.VISIBLE);
                }
            });

            BlogCategoryAdapter adapter1 = new BlogCategoryAdapter(getActivity(), CategoryItems);
            gridCategories.setAdapter(adapter1);
            // A grid choice can be any category, not just one of the three tiles, so all three
            // tile names go white before the panel closes and the feed reloads.
            gridCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                    Animation hide = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_top_to_bottom);
                    layoutMoreIssues.startAnimation(hide);
                    layoutMoreIssues.setVisibility(View.GONE);

                    categoryName1.setTextColor(Color.parseColor("#FFFFFF"));
                    categoryName2.setTextColor(Color.parseColor("#FFFFFF"));
                    categoryName3.setTextColor(Color.parseColor("#FFFFFF"));

                    selectedCategory = CategoryItems.get(position).CategoryID;
                    getFeed();

                }
            });



        } catch (JSONException e) {
            Log.e("StoreApp", e.toString());
        }

    }

    public void doSearch(final String stringToBeSearch){
        // Same endpoint and random URL parameter as getFeed; only the action and the keyword
        // differ.
        final String url = String.format("https://www.store.example/API-beta/blog.php?r=%f",Math.random()*1000);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        Log.e("StoreApp", response);
                        try {
                            JSONObject firstResult = new JSONObject(response);
                            // Replies with an "Error" key are ignored, as are JSON failures and
                            // network errors, leaving any earlier results on screen.
                            if (!firstResult.has("Error")) {

                                JSONArray resultArray2 = firstResult.getJSONArray("Articles");

                                // Each search builds its own list and adapter, so ArticlesItem and
                                // its paging counters stay untouched.
                                final ArrayList<ArticlesItem> searchItems = new ArrayList<>();
                                searchResults.setVisibility(View.VISIBLE);
                                JSONObject jsonObject;


                                for (int i = 0; i < resultArray2.length(); i++) {

                                    jsonObject = resultArray2.getJSONObject(i);

                                    searchItems.add(new ArticlesItem(jsonObject.getString("BlogID"), jsonObject.getString("Title"),
                                            jsonObject.getString("image"), jsonObject.getString("CategoryID"), jsonObject.getString("Text"),
                                            jsonObject.getString("SeoURL"), jsonObject.getString("Author")));
                                }

                                ArticlesListViewAdapter searchAdapter = new ArticlesListViewAdapter(getActivity(), 0, searchItems);
                                searchResults.setAdapter(searchAdapter);
                                searchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


                                        Intent articleDetails = new Intent(getActivity(), ArticlesDetailsActivityv2.class);
                                        articleDetails.putExtra("articleContent", searchItems.get(position).Content);
                                        articleDetails.putExtra("articleImage", searchItems.get(position).image);
                                        articleDetails.putExtra("articleTitle", searchItems.get(position).Title);
                                        articleDetails.putExtra("type", "blogs");


                                        // Banner path of the article's category from the last
                                        // feed; the last match wins, and it stays empty if nothing
                                        // matches or the JSON fails.
                                        String bannerImageSearch="";
                                        try {
                                            for(int f=0;f < resultArrayCategories.length();f++) {
                                                JSONObject bannerItem;
                                                bannerItem=resultArrayCategories.getJSONObject(f);
                                                if(searchItems.get(position).Category.equals(bannerItem.getString("CategoryID"))) {
                                                    bannerImageSearch = bannerItem.getString("slide_url");
                                                    bannerItem.getString("CategoryUrl");
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.toString();
                                        }

                                        articleDetails.putExtra("seoUrl", searchItems.get(position).SeoURL);
                                        articleDetails.putExtra("bannerImage", bannerImageSearch);
                                        articleDetails.putExtra("Author", searchItems.get(position).Author);

                                        startActivity(articleDetails);
                                    }
                                });



                            }
                        } catch (JSONException ex) {
                            Log.e("StoreApp", ex.toString());
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("ERROR: ", error.toString());
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "search");
                params.put("Email", authUsername);
                params.put("authUsername", authUsername);
                params.put("authTicket",authTicket);
                // The keyword is sent as given, with no trimming or case change.
                params.put("Keyword",stringToBeSearch);
                params.put("hash", f.md5(authUsername.toLowerCase() + "HASH_SALT_PLACEHOLDER"));
                Log.i("StoreApp", "SEARCH: " + "PARAMS = " + params.keySet().toString());
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );

        postRequest.setTag(this);
        requestQueue.add(postRequest);

        //Log PAGE VIEW event
        Map<String, String> eventParams = new HashMap<String, String>();
        // The keyword is logged to Flurry as soon as the request is queued, whether or not the
        // search later succeeds.
        eventParams.put("Keyword", stringToBeSearch);
        FlurryAgent.logEvent("Search Blogs", eventParams, false);
    }

    public void clickedClosed(){
        // Acts only while search results show: it hides them and returns the main scroll view to
        // the top.
        if(searchResults.getVisibility()==View.VISIBLE) {
            searchResults.setVisibility(View.GONE);
            scrollBlogs.scrollTo(0,0);

        }
    }

    /**
     * Parses yyyy-MM-dd and returns only the full month name in the default locale, so an input
     * with month 03 gives "March"; unparseable input returns the fixed string below.
     */
    public String dateFormat(String thisDate) {
        String inputFormat = "yyyy-MM-dd";
        SimpleDateFormat inputSDF = new SimpleDateFormat(inputFormat);
        Date myDate = new Date();

        try {
            myDate = inputSDF.parse(thisDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
            return "January 01, 1980";
        }

        SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM");

        return sdf2.format(myDate);
    }

    /**
     * Holds a TextView and, after doInBackground, writes its result there after a "Current
     * Weather: " prefix.
     */
    private class GetWeatherTask extends AsyncTask<String, Void, String> {

        private TextView textView = null;

        public GetWeatherTask(TextView textView) {
            this.textView = textView;
        }

        @Override
        protected String doInBackground(String... args) {
            return null;
        }

        @Override
        protected void onPostExecute(String weather) {
            textView.setText("Current Weather: " + weather);
        }
    }


    /**
     * Downloads JSON by GET from the URL in args[0] while a progress dialog shows, stores its
     * Articles and Categories in the fragment's fields and appends every article to ArticlesItem;
     * any failure is printed and yields null.
     */
    private class AsyncListViewLoader extends AsyncTask<String, Void, ArrayList<ArticlesItem>> {
        private final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPostExecute(ArrayList<ArticlesItem> result) {
            super.onPostExecute(result);
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog.setMessage("Downloading contacts...");
            this.dialog.show();
        }

        @Override
        protected ArrayList<ArticlesItem> doInBackground(final String ... args) {
            try {
                // The whole body is read into memory in 1 KB chunks before any parsing starts.
                HttpURLConnection conn = (HttpURLConnection) new URL(args[0]).openConnection();
                conn.setRequestMethod("GET");
                conn.connect();

                InputStream in = conn.getInputStream();
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int read;
                while ((read = in.read(buffer)) != -1)
                    baos.write(buffer, 0, read);     //read into the byte array output stream

                // The bytes are decoded with the platform default charset.
                String contactJSON = new String(baos.toByteArray());
                JSONObject firstResult = new JSONObject(contactJSON);

                resultArrayBlogs = firstResult.getJSONArray("Articles");

                // As in getFeed, categories are only replaced when the reply holds an array under
                // that key.
                if(firstResult.get("Categories") instanceof JSONArray) {
                    resultArrayCategories = firstResult.getJSONArray("Categories");

                }
                JSONObject contact;
                for (int c = 0; c < resultArrayBlogs.length(); c++) {
                    contact = resultArrayBlogs.getJSONObject(c);

                    ArticlesItem.add(new ArticlesItem(contact.getString("BlogID"),
                            contact.getString("Title"), contact.getString("image"), contact.getString("CategoryID"),
                            contact.getString("Text"), contact.getString("SeoURL"), contact.getString("Author")));
                }
                return ArticlesItem;

            } catch (Throwable t) {
                t.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Shows the HUD, appends every article of resultArrayBlogs to ArticlesItem, assigns a new
     * adapter over that list to articlesAdapter, then dismisses the HUD.
     */
    private class TestTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            mProgressHUD=ProgressHUD.show(getActivity(), " Please wait...", true, false);
        }

        @Override
        protected Void doInBackground(String... params) {

            Log.i("MPTV2","UpdateFinishedTambayanTask");
            JSONObject articleItem;
            try {
                for (int articleCounter = 0; articleCounter < resultArrayBlogs.length(); articleCounter++) {
                    articleItem = resultArrayBlogs.getJSONObject(articleCounter);
                    ArticlesItem.add(new ArticlesItem(articleItem.getString("BlogID"), articleItem.getString("Title"), articleItem.getString("image"), articleItem.getString("CategoryID"), articleItem.getString("Text"), articleItem.getString("SeoURL"), articleItem.getString("Author")));
                }
                articlesAdapter = new ArticlesListViewAdapter(getActivity(), 0, ArticlesItem);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mProgressHUD != null)
                mProgressHUD.dismiss();
        }
    }
    /**
     * Returns at once when no feed has arrived yet; each call raises the bound by 10 and copies
     * from counter on, so after the first page (indices 0 to 10) a call with dataTobeLoad 20
     * copies indices 11 to 20.
     */
    public void getMoreBlogs(){
        if(resultArrayBlogs == null)
            return;
        dataTobeLoad=dataTobeLoad+10;
        JSONObject articleItem;
        try {
            while(counter <= dataTobeLoad && counter!=resultArrayBlogs.length()){
                articleItem = resultArrayBlogs.getJSONObject(counter);
                ArticlesItem.add(new ArticlesItem(articleItem.getString("BlogID"),
                               articleItem.getString("Title"), articleItem.getString("image"), articleItem.getString("CategoryID"),
                               articleItem.getString("Text"), articleItem.getString("SeoURL"),
                               articleItem.getString("Author")));
                counter++;
            }
        } catch (JSONException e) {
            Log.e("StoreApp", e.toString());
        }

        // Runs even when the loop stopped on a JSON error, so any articles copied before the
        // failure still show.
        articlesAdapter.notifyDataSetChanged();
        Functions.setListViewHeightBasedOnChildren(listBlogs);
    }



}
