/*
 * Shows a blog feed made of a banner flipper with one slide per category, three category tiles
 * plus a "more" tile, a paged article list and a keyword search list. onCreateView reads the
 * stored credentials, builds a private Volley queue, binds the views and then posts getFeed.
 * getFeed POSTs to the blog endpoint, and its response fills resultArrayBlogs and
 * resultArrayCategories and calls layoutItems to rebuild the slides, tiles, grid and first page of
 * articles. Scrolling to the bottom calls getMoreBlogs, which appends the next page from the same
 * stored array using the shared counter and dataTobeLoad, while choosing a category sets
 * selectedCategory and calls getFeed again. doSearch sends a separate request whose results fill
 * their own list and open the details screen on tap.
 */
package com.weltelin.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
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

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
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
import com.weltelin.adapters.BlogArticleAdapter;
import com.weltelin.adapters.BlogCategoryAdapter;
import com.weltelin.items.ArticlesItem;
import com.weltelin.items.CategoryItems;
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

/**
 * Keeps the view references, the parsed server arrays and the paging state in fields so that the
 * network callbacks, click listeners and scroll listener, all created later, can share them.
 */
public class BlogFragment2 extends Fragment {
    BlogArticleAdapter blogsAdapter;
    ArticlesListViewAdapter articlesAdapter;
    GridView gridCategories;
    Functions f;
    ImageView categoryImage1, categoryImage2, categoryImage3, moreIssueImage;
    TextView categoryName1, categoryName2, categoryName3,monthlyIssuHeader, relatedBlogs, header, month, close, cancel;
    /**
     * Article rows for the blog RecyclerView: getFeed clears this list, layoutItems and
     * getMoreBlogs append to it, and the same list object is handed to the adapter built in
     * layoutItems before getMoreBlogs calls notifyDataSetChanged.
     */
    ArrayList<ArticlesItem> ArticlesItem;
    /**
     * Category rows for the category grid and the blog adapter; layoutItems rebuilds them from
     * resultArrayCategories in array order, and a grid click looks one up by position.
     */
    ArrayList<CategoryItems> CategoryItems;
    /**
     * Highest article index, inclusive, that the paging loop may load; it is reset to 10 for each
     * feed and raised by 10 on each bottom scroll, so the first page holds 11 rows.
     */
    int dataTobeLoad = 10;
    /**
     * Category ID sent as the Category parameter of get_feed; it starts at "0" and is replaced by
     * the ID of whichever tile or grid item is tapped.
     */
    String selectedCategory = "0";
    /**
     * Slide path and SEO URL of the category whose ID matches selectedCategory, passed to the blog
     * adapter; both keep their last values when no category matches.
     */
    String banner = "";
    String categorySEO = "";
    Bitmap bm_logo;
    ImageView home, back, search, overlay;
    FrameLayout headerLayout;
    boolean isLogin;
    ListView searchResults;
    /**
     * resultArrayCategories starts as an empty array, so loops over it do nothing before the first
     * response; resultArrayBlogs stays null until then, which getMoreBlogs checks.
     */
    JSONArray resultArrayBlogs, resultArrayCategories = new JSONArray();
    private static int time_out = 1000;
    private ProgressHUD mProgressHUD;
    ViewFlipper viewFlipper;
    Typeface fontContent, fontDropdownContent;
    EditText searchText;
    LinearLayout mainLayout, layoutMoreIssues;
    FrameLayout category1, category2, category3, category4, searchBox;
    NestedScrollView scrollBlogs;
    RecyclerView listBlogs;
    LinearLayoutManager linearLayoutManager;
    /**
     * Private queue created in initializeNetworkQueue and stopped in onDestroyView; every request
     * in this class goes through it.
     */
    private RequestQueue requestQueue; // Request Queues
    /**
     * Index of the next entry of resultArrayBlogs still to be copied into ArticlesItem; it is
     * reset to 0 for each feed.
     */
    int counter = 0;
    ExpandableGridView gridArticles;
    double screenWidth;
    double screenHeight;
    int imageViewHeight;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Read from shared preferences in getData and sent with every request; the empty-string
     * defaults keep them non-null for the toLowerCase call in getParams.
     */
    String authTicket,authUsername;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.fragment_blogs2, container, false);

        // Screen size in pixels, kept as doubles so that the banner and tile sizes can be derived
        // by division before being truncated to int.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;


        f = new Functions();
        fontContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
        fontDropdownContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

        // Order matters: the credentials and the queue must exist before getFeed builds and queues
        // a request, and initializeObjects must create the lists and find swipeRefresh before the
        // posted runnable below uses them.
        getData();
        initializeNetworkQueue();
        initializeObjects(v);
        // Posting defers the first load until the view is attached, so the refresh indicator can
        // be shown while the initial feed request is in flight.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                getFeed();
            }
        });

        // A pull-to-refresh re-runs the same feed request with the current selectedCategory.
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getFeed();
                    }
                }
        );

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling every request stops Volley from delivering pending responses to listeners
        // that would touch the views of a destroyed layout; stop then halts the queue's
        // dispatchers.
        if (requestQueue != null) {
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }
    }

    /**
     * Binds the view fields, sizes the banner and the category tiles from the screen width,
     * creates the empty article and category lists, and attaches the close and bottom-of-scroll
     * listeners; it must run before getFeed, which clears those lists.
     */
    public void initializeObjects(View v) {
        // Initialize objects

        viewFlipper = (ViewFlipper) v.findViewById(R.id.viewFlipper);

        // Scaling Item
        double ratio = 0.7770800627943485;

        // 16:9 banner
        double resultHeight = screenWidth / 1.777777777777778;
        // Banner height follows the 16:9 comment above: a 1080-pixel-wide screen gives 1080 /
        // 1.7778 = 607.5, truncated to 607.
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams((int) screenWidth, (int) resultHeight);
        viewFlipper.setLayoutParams(parms);


        // New lists are made here for each created view; getFeed later clears them rather than
        // replacing them.
        ArticlesItem = new ArrayList<ArticlesItem>();
        CategoryItems = new ArrayList<CategoryItems>();

        scrollBlogs = (NestedScrollView) v.findViewById(R.id.scrollBlogs);
        close = (TextView) v.findViewById(R.id.close);
        categoryImage1 = (ImageView) v.findViewById(R.id.categoryImage1);
        categoryImage2 = (ImageView) v.findViewById(R.id.categoryImage2);
        categoryImage3 = (ImageView) v.findViewById(R.id.categoryImage3);
        category1 = (FrameLayout) v.findViewById(R.id.category1);
        category2 = (FrameLayout) v.findViewById(R.id.category2);
        category3 = (FrameLayout) v.findViewById(R.id.category3);
        category4 = (FrameLayout) v.findViewById(R.id.category4);
        categoryName1 = (TextView) v.findViewById(R.id.categoryName1);
        categoryName2 = (TextView) v.findViewById(R.id.categoryName2);
        categoryName3 = (TextView) v.findViewById(R.id.categoryName3);

        relatedBlogs = (TextView) v.findViewById(R.id.relatedBlogs);

        mainLayout = (LinearLayout) v.findViewById(R.id.mainLayout);
        layoutMoreIssues = (LinearLayout) v.findViewById(R.id.layoutMoreIssues);
        gridCategories = (GridView) v.findViewById(R.id.gridCategories);
        listBlogs = (RecyclerView) v.findViewById(R.id.listBlogs);
        searchResults = (ListView) v.findViewById(R.id.searchResults);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);

        // Hides the more-issues panel with a slide-down animation; a grid item click hides it the
        // same way.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation a = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_top_to_bottom);
                layoutMoreIssues.startAnimation(a);
                layoutMoreIssues.setVisibility(View.GONE);
            }
        });

        // Each of the four tiles gets a quarter of the width and a height of that width divided by
        // ratio; on a 1080-pixel screen that is 270 wide and 270 / 0.77708 ≈ 347.45, so 347 high.
        double resultImageHeight = screenWidth / 4 / ratio;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (screenWidth/4), (int) resultImageHeight);
        category1.setLayoutParams(params);
        category2.setLayoutParams(params);
        category3.setLayoutParams(params);
        category4.setLayoutParams(params);


        // Created here but attached to listBlogs only in layoutItems, together with the adapter.
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listBlogs.setHasFixedSize(true);

        // getMoreBlogs fires only when scrollY equals the content height minus the viewport
        // height, that is, when the view sits exactly at the bottom; once the array is used up,
        // further calls add no rows.
        scrollBlogs.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // on scroll change we are checking when users scroll as bottom.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    getMoreBlogs();
                }
            }
        });

    }

    /**
     * Builds a queue with a 1 MiB disk cache in the app cache directory and an
     * HttpURLConnection-based network stack, then starts its dispatcher threads; requests can only
     * be added after requestQueue is assigned here.
     */
    private void initializeNetworkQueue() {
        DiskBasedCache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024);
        BasicNetwork network = new BasicNetwork(new HurlStack());
        requestQueue = new RequestQueue(cache, network);
        requestQueue.start();
    }

    public void getData() {
        // Reads the credentials saved in the "WelteLin" preferences file; missing keys yield empty
        // strings.
        SharedPreferences sp = getActivity().getSharedPreferences("WelteLin", Activity.MODE_PRIVATE);
        sp.getString("UserData", "0");
        authTicket = sp.getString("userTicket","");
        authUsername = sp.getString("userUsername","");
    }

    /**
     * Clears both lists, shows a blocking progress HUD and POSTs get_feed for selectedCategory. On
     * success it stores the Articles and Categories arrays and calls layoutItems. On a server
     * Error key, malformed JSON or a network failure it stops both indicators and shows an alert
     * instead.
     */
    public void getFeed() {
        ArticlesItem.clear();
        CategoryItems.clear();

        // The random query value gives each request a different URL, for example r=523.184729 from
        // the six decimals of %f, so a response is not matched by URL to an earlier one in the
        // disk cache.
        double rand = Math.random() * 1000;
        String url = String.format("https://www.store.example/API-beta/blog.php?r=%f", rand);
        mProgressHUD = ProgressHUD.show(getActivity(), " Please wait...", true, false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("WelteLin", response);
                        try {
                            // Both loading indicators are cleared before parsing so they disappear
                            // whatever the outcome; the catch below clears them again on the
                            // failure path.
                            swipeRefresh.setRefreshing(false);
                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }
                            JSONObject jObj = new JSONObject(response);
                            // A top-level Error key carries a server message that is shown as is,
                            // and the lists stay empty.
                            if (jObj.has("Error")) {
                                f.showSimpleAlert(getActivity(), "", jObj.getString("Error"));
                            } else {
                                resultArrayBlogs = jObj.getJSONArray("Articles");
                                // Only an array replaces the stored categories, and any other
                                // value keeps the previous array; a missing Categories key makes
                                // get throw, which lands in the catch.
                                if (jObj.get("Categories") instanceof JSONArray) {
                                    resultArrayCategories = jObj.getJSONArray("Categories");
                                }

                                // layoutItems rebuilds everything from the two stored arrays and
                                // resets paging, and then the scroll view jumps back to the top
                                // for the new feed.
                                layoutItems();
                                scrollBlogs.scrollTo(0, 0);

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
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ERROR: ", error.toString());
                swipeRefresh.setRefreshing(false);
                if (mProgressHUD != null) {
                    mProgressHUD.dismiss();
                }
                f.showSimpleAlert(getActivity(), "", "Unable to open the blogs");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so authUsername, authTicket and
                // selectedCategory are read at send time, not when getFeed ran.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "get_feed");
                params.put("Email", authUsername);
                params.put("authUsername", authUsername);
                params.put("authTicket", authTicket);
                params.put("Category", selectedCategory);
                // hash is the lowercased username plus a fixed suffix passed to f.md5, so
                // usernames that differ only in case give the same value.
                params.put("hash", f.md5(authUsername.toLowerCase() + "YOUR_HASH_SALT"));




                // Only the parameter names are logged, not their values.
                Log.i("WelteLin", "GET_POINTS: PARAMS = " + params.keySet().toString());
                return params;
            }
        };
        // 30-second initial timeout. With a maximum retry count of -1, Volley's check that the
        // retry count has not passed the maximum already fails on the first retry, so a timeout is
        // reported at once instead of being retried.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag marks the fragment's requests, but onDestroyView cancels every request
        // regardless of tag.
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);

    }

    /**
     * Rebuilds the UI from resultArrayBlogs and resultArrayCategories: one flipper slide and one
     * CategoryItems row per category, the first page of articles, a new blog adapter, and the
     * first three categories on the tiles with their click handlers. Any JSONException, including
     * one from having fewer than three categories, jumps to the catch at the end and leaves the
     * remaining steps undone.
     */
    public void layoutItems() {
        // Items Properties
        dataTobeLoad = 10;
        // Paging restarts at index 0 with a limit of 10 for every new feed.
        counter = 0;
        // All slides share one 16:9 size, for example 1080 × 607 on a 1080-pixel screen.
        double resultImageHeight = (screenWidth / 1.777777777777778);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) screenWidth, (int) resultImageHeight);



        try {
            // Separate logics for trending viewpager and blogs
            //// Trending
            viewFlipper.removeAllViews();
            // The flipper is emptied just above so a refresh does not add a second set of slides;
            // this loop then adds one image per category in array order.
            for (int i = 0; i < resultArrayCategories.length(); i++) {
                JSONObject jObj = resultArrayCategories.getJSONObject(i);
                ImageView slides = new ImageView(getActivity().getApplicationContext());
                slides.setLayoutParams(params);
                slides.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(getActivity())
                        .load("https://www.store.example/" + jObj.getString("slide_url"))

                        .into(slides);
                viewFlipper.addView(slides); // add the created ImageView to the flipper

                // A match with the selected ID sets the banner, the SEO URL and the heading for
                // the adapter; with the default "0" and no category of that ID, they keep their
                // earlier values, which are empty strings on the first load.
                if (jObj.getString("CategoryID").equals(selectedCategory)) {
                    categorySEO = jObj.getString("CategoryUrl");
                    //setting category to the banner
                    banner = jObj.getString("slide_url");
                    relatedBlogs.setText("blogs " + "("+jObj.getString("CategoryName").toLowerCase()+")");

                }
                // CategoryItems is rebuilt in the same order as the array, so grid positions map
                // to array indices.
                CategoryItems.add(new CategoryItems(
                        jObj.getString("CategoryID"),
                        jObj.getString("CategoryName"),
                        jObj.getString("CategoryImage"),
                        jObj.getString("CategoryUrl"),
                        jObj.getString("slide_url"),
                        jObj.getString("img_url")

                ));
            }

            //// Blogs
            while (counter <= dataTobeLoad) {

                // The loop runs while counter ≤ dataTobeLoad, so indices 0 to 10 load, giving 11
                // rows; with only 7 articles this break stops it when counter reaches 7.
                if (counter == resultArrayBlogs.length()){
                    break;
                }
                JSONObject jObj = resultArrayBlogs.getJSONObject(counter);
                    ArticlesItem.add(new ArticlesItem(
                            jObj.getString("BlogID"),
                            jObj.getString("Title"),
                            jObj.getString("image"),
                            jObj.getString("CategoryID"),
                            jObj.getString("Text"),
                            jObj.getString("SeoURL"),
                            jObj.getString("Author")));


                counter++;
            }

            // The adapter receives the current lists plus the banner and SEO values chosen in the
            // category loop, so those values must be set before this line.
            blogsAdapter = new BlogArticleAdapter(getActivity(),ArticlesItem, CategoryItems, categorySEO, banner);
            listBlogs.setAdapter(blogsAdapter);
            listBlogs.setLayoutManager(linearLayoutManager);

            // The three objects are final so the click listeners below can capture them; each
            // listener uses the category IDs from the response that was current when layoutItems
            // last ran.
            final JSONObject obj1 = resultArrayCategories.getJSONObject(0);
            final JSONObject obj2 = resultArrayCategories.getJSONObject(1);
            final JSONObject obj3 = resultArrayCategories.getJSONObject(2);


            // Image paths in the response are relative and get the site root prefixed before Glide
            // loads them.
            Glide.with(getActivity())
                    .load("https://www.store.example/" + obj1.getString("img_url"))

                    .into(categoryImage1);

            Glide.with(getActivity())
                    .load("https://www.store.example/" + obj2.getString("img_url"))

                    .into(categoryImage2);

            Glide.with(getActivity())
                    .load("https://www.store.example/" + obj3.getString("img_url"))

                    .into(categoryImage3);


            // Names are lowercased for display, matching the lowercase blogs heading set in the
            // category loop.
            categoryName1.setText(obj1.getString("CategoryName").toLowerCase());
            categoryName2.setText(obj2.getString("CategoryName").toLowerCase());
            categoryName3.setText(obj3.getString("CategoryName").toLowerCase());


            // A tile tap shows its name in the highlight colour, whitens the other two, stores its
            // category ID and refetches; the response runs layoutItems again, which attaches new
            // listeners holding the new objects.
            category1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    try {
                        categoryName1.setTextColor(Color.parseColor("#90c840"));
                        categoryName2.setTextColor(Color.parseColor("#FFFFFF"));
                        categoryName3.setTextColor(Color.parseColor("#FFFFFF"));
                        selectedCategory = obj1.getString("CategoryID");
                        getFeed();
                    } catch (JSONException e) {
                        Log.e("WelteLin", e.toString());
                    }

                }
            });

            // Same as the first tile, with the second name highlighted and the second category's
            // ID.
            category2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                                    categoryName1.setTextColor(Color.parseColor("#FFFFFF"));
                                    categoryName2.setTextColor(Color.parseColor("#90c840"));
                                    categoryName3.setTextColor(Color.parseColor("#FFFFFF"));
                                    selectedCategory = obj2.getString("CategoryID");
                                    getFeed();
                                } catch (JSONException e) {
                                    Log.e("WelteLin", e.toString());
                                }


                }
            });

            // Same as the first tile, with the third name highlighted and the third category's ID.
            category3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                                    categoryName1.setTextColor(Color.parseColor("#FFFFFF"));
                                    categoryName2.setTextColor(Color.parseColor("#FFFFFF"));
                                    categoryName3.setTextColor(Color.parseColor("#90c840"));
                                    selectedCategory = obj3.getString("CategoryID");
                                    getFeed();
                                } catch (JSONException e) {
                                    Log.e("WelteLin", e.toString());
                                }


                }
            });




            // The fourth tile opens the more-issues panel with a slide-up animation and logs a
            // View Section analytics event; it does not change the category.
            category4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation a = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_bottom_to_top);
                    Map<String, String> params = new HashMap<>();
                    params.put("Section", "News Digest Archives");
                    FlurryAgent.logEvent("View Section", params, false);
                    layoutMoreIssues.startAnimation(a);
                    layoutMoreIssues.setVisibility(View.VISIBLE);

                }
            });

            // The grid lists every category from the response, not only the first three.
            BlogCategoryAdapter categoryAdapter = new BlogCategoryAdapter(getActivity(), CategoryItems);
            gridCategories.setAdapter(categoryAdapter);
            gridCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Animation a = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_top_to_bottom);
                    layoutMoreIssues.startAnimation(a);
                    layoutMoreIssues.setVisibility(View.GONE);
                    // The grid can pick any category, including one with no tile, so all three
                    // tile names are reset and none stays highlighted.
                    categoryName1.setTextColor(Color.parseColor("#FFFFFF"));
                    categoryName2.setTextColor(Color.parseColor("#FFFFFF"));
                    categoryName3.setTextColor(Color.parseColor("#FFFFFF"));
                    // The grid position indexes CategoryItems, which layoutItems fills in array
                    // order.
                    selectedCategory = CategoryItems.get(position).CategoryID;
                    getFeed();

                }
            });

        } catch (JSONException e) {
            Log.e("WelteLin", e.toString());
        }

    }



    /**
     * POSTs a search for the keyword. When the response has no Error key, it fills a new local
     * list, shows searchResults and binds a tap handler that opens the article details screen;
     * failures are only logged, and the feed underneath stays as it is.
     */
    public void doSearch(final String stringToBeSearch){

        double rand = Math.random() * 1000;
        String url = String.format("https://www.store.example/API-beta/blog.php?r=%f", rand);
        // Each search gets its own list, captured by the tap handler below, so result rows stay
        // separate from the paged ArticlesItem list.
        final ArrayList<ArticlesItem> ai = new ArrayList<ArticlesItem>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("WelteLin", response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (!jObj.has("Error")) {
                                JSONArray resultArticle = jObj.getJSONArray("Articles");
                                searchResults.setVisibility(View.VISIBLE);
                                for (int i = 0; i < resultArticle.length(); i++) {
                                    JSONObject rObj = resultArticle.getJSONObject(i);
                                    ai.add(new ArticlesItem(
                                            rObj.getString("BlogID"),
                                            rObj.getString("Title"),
                                            rObj.getString("image"),
                                            rObj.getString("CategoryID"),
                                            rObj.getString("Text"),
                                            rObj.getString("SeoURL"),
                                            rObj.getString("Author")
                                    ));
                                }
                                articlesAdapter = new ArticlesListViewAdapter(getActivity(), 0, ai);
                                searchResults.setAdapter(articlesAdapter);
                                searchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        Intent intent = new Intent(getActivity(), ArticlesDetailsActivityv2.class);
                                        intent.putExtra("articleContent", ai.get(i).Content);
                                        intent.putExtra("articleImage", ai.get(i).image);
                                        intent.putExtra("articleTitle", ai.get(i).Title);
                                        intent.putExtra("type", "blogs");


                                        String bannerImage = "";
                                        String categorySEOUrl = "";

                                        try {
                                            for (int j = 0; j < resultArrayCategories.length(); j++) {
                                                JSONObject jObj = resultArrayCategories.getJSONObject(j);
                                                if (ai.get(i).Category.equals(jObj.getString("CategoryID"))) {
                                                    bannerImage = jObj.getString("slide_url");
                                                    categorySEOUrl = jObj.getString("CategoryUrl");
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.toString();
                                        }

                                        intent.putExtra("seoUrl", ai.get(i).SeoURL);
                                        intent.putExtra("bannerImage", bannerImage);
                                        intent.putExtra("Author", ai.get(i).Author);
                                        startActivity(intent);


                                    }
                                });
                            }

                        } catch (JSONException e) {
                            Log.e("WelteLin", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ERROR: ", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "search");
                params.put("Email", authUsername);
                params.put("authUsername",authUsername);
                params.put("authTicket",authTicket);
                params.put("Keyword", stringToBeSearch);
                params.put("hash", f.md5(authUsername.toLowerCase() + "YOUR_HASH_SALT"));

                Log.i("WelteLin", "SEARCH: PARAMS = " + params.keySet().toString());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);

        // The analytics event is logged as soon as the request is queued, before any response
        // arrives.
        Map<String, String> params = new HashMap<>();
        params.put("Keyword", stringToBeSearch);
        FlurryAgent.logEvent("Search Blogs", params, false);

    }

    /**
     * Hides the search list and returns the feed to the top; it does nothing when the list is
     * already hidden.
     */
    public void clickedClosed(){
        if (searchResults.getVisibility() == View.VISIBLE) {
            searchResults.setVisibility(View.GONE);
            scrollBlogs.scrollTo(0, 0);
        }

    }

    /**
     * Parses a yyyy-MM-dd string and returns only the full month name in the default locale, so
     * 2021-03-15 gives March; text that fails to parse returns the fixed fallback string.
     */
    public String dateFormat(String stringToBeFormat){
        String dateFormat = "yyyy-MM-dd";
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        try {
            date = sdf.parse(stringToBeFormat);
        } catch (ParseException e) {
            e.printStackTrace();
            return "January 01, 1980";
        }
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");
        return monthFormat.format(date);

    }


    /**
     * Appends the next page from the already downloaded resultArrayBlogs without a new request,
     * and returns early if no feed has arrived yet. The limit rises by 10 and the loop continues
     * from counter: with 15 articles, the first page loads indices 0 to 10, this call loads 11 to
     * 14 and stops at the length check, and later calls add nothing but still notify the adapter.
     */
    public void getMoreBlogs(){
        if (resultArrayBlogs == null) {
            return;
        }
        dataTobeLoad += 10;
        try {
            while (counter <= dataTobeLoad) {

                if (counter == resultArrayBlogs.length()){
                    break;
                }
                JSONObject jObj = resultArrayBlogs.getJSONObject(counter);
                ArticlesItem.add(new ArticlesItem(
                        jObj.getString("BlogID"),
                        jObj.getString("Title"),
                        jObj.getString("image"),
                        jObj.getString("CategoryID"),
                        jObj.getString("Text"),
                        jObj.getString("SeoURL"),
                        jObj.getString("Author")));


                counter++;
            }
        } catch (JSONException e) {
            Log.e("WelteLin", e.toString());
        }
        blogsAdapter.notifyDataSetChanged();
    }







    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Async Tasks


    private class AsyncListViewLoader extends AsyncTask<String, Void, ArrayList<ArticlesItem>> {
        /**
         * The dialog is created with the fragment's activity when the task object is built; it is
         * shown in onPreExecute and dismissed in onPostExecute.
         */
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


        /**
         * Fetches args[0] with a plain GET, reads the body in 1024-byte chunks, decodes it with
         * the platform default charset and stores the Articles and Categories arrays in the shared
         * fields as getFeed does. It then appends every article to ArticlesItem, with no paging.
         * Any Throwable yields a null result, and onPostExecute only dismisses the dialog in
         * either case.
         */
        @Override
        protected ArrayList<ArticlesItem> doInBackground(String... args) {

            String response = null;
            try {
                URL url = new URL(args[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                InputStream inStream = urlConnection.getInputStream();
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int read;
                while((read = inStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, read);
                }

                response = new String(bos.toByteArray());

                JSONObject jObj = new JSONObject(response);
                resultArrayBlogs = jObj.getJSONArray("Articles");

                if (jObj.get("Categories") instanceof  JSONArray){
                    resultArrayCategories = jObj.getJSONArray("Categories");
                }


                for (int i = 0; i < resultArrayBlogs.length(); i++) {
                    JSONObject jObj2 = resultArrayBlogs.getJSONObject(i);
                    ArticlesItem.add(new ArticlesItem(jObj2.getString("BlogID"),
                            jObj2.getString("Title"),
                            jObj2.getString("image"),
                            jObj2.getString("CategoryID"),
                            jObj2.getString("Text"),
                            jObj2.getString("SeoURL"),
                            jObj2.getString("Author")));
                }



            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            }
            return ArticlesItem;
        }

    }


    private class GetWeatherTask extends AsyncTask<String, Void, String> {

        private TextView textView;

        public GetWeatherTask(TextView textView) {
            this.textView = textView;
        }

        @Override
        protected String doInBackground(String... args) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            textView.setText("Current Weather: " + result);
        }
    }


    /**
     * Shows the progress HUD, appends every entry of resultArrayBlogs to ArticlesItem on a worker
     * thread and builds an ArticlesListViewAdapter over that list, then dismisses the HUD. Only
     * JSONException is caught, so resultArrayBlogs must be set before the task runs.
     */
    private class TestTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(getActivity(), " Please wait...", true, false);
        }

        @Override
        protected Void doInBackground(String... args) {
            Log.i("MPTV2", "UpdateFinishedTambayanTask");

            try {
                for (int i = 0; i < resultArrayBlogs.length(); i++) {
                    JSONObject jObj2 = resultArrayBlogs.getJSONObject(i);
                    ArticlesItem.add(new ArticlesItem(jObj2.getString("BlogID"),
                            jObj2.getString("Title"),
                            jObj2.getString("image"),
                            jObj2.getString("CategoryID"),
                            jObj2.getString("Text"),
                            jObj2.getString("SeoURL"),
                            jObj2.getString("Author")));
                }


                articlesAdapter = new ArticlesListViewAdapter(getActivity(), 0, ArticlesItem);


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mProgressHUD != null) {
                mProgressHUD.dismiss();
            }


        }
    }

}
