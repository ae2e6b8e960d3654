/*
 * Shows a recipe screen that loads every recipe and category in one Volley POST and then fills a
 * category list and a search list from the reply. onCreate reads the stored session, builds a
 * private request queue and the views, then calls getRecipe, whose response handler parses the
 * JSON into item lists and hands them to adapters in layoutItems. The search icon and the cancel
 * label slide a search box in or out, and typing filters the search list through its adapter.
 * Picking a category starts CategoryRecipeActivity with the full recipe and category lists. Flurry
 * gets a section view, each search submitted from the keyboard, and a session tied to onStart and
 * onStop.
 */
package com.weltelin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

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
import com.flurry.android.FlurryAgent;
import com.weltelin.adapters.CategoryRecipeAdapterv2;
import com.weltelin.adapters.FeaturedRecipePagerAdapter;
import com.weltelin.adapters.RecipeAdapter;
import com.weltelin.items.FeaturedRecipeItem;
import com.weltelin.items.RecipeCategoryItem;
import com.weltelin.items.RecipeItem;
import com.weltelin.utilities.ExpandableGridView;
import com.weltelin.utilities.Functions;
import com.weltelin.utilities.ProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeActivityv2 extends Activity {

    FrameLayout headerLayout;
    TextView cancel, header;
    ImageView articleBanner;
    ImageView imageSide,imageBreakfast,imageDesserts,imageMains;
    ImageView back, search;
    ListView categoryList, searchList;
    EditText searchText;//search bar

    RecipeAdapter searchRecipe;
    FrameLayout searchBox;// search box container

    ViewPager featuredRecipe;
    LinearLayout pageIndicator;
    TextView articleName1, articleName2, articleName3, articleName4,articleName5, articleName6;//for article titles
    private FeaturedRecipePagerAdapter mAdapter;
    /**
     * One indicator dot per featured page, built by setUiPageViewController; dotsCount holds the
     * array length.
     */
    private ImageView[] dots;//image for dot indicator

    private int dotsCount;

    private String[] mImageResources = {
            "http://www.store.example/images/recipes/uploads/recipe1-banner.jpg",
            "http://www.store.example/images/recipes/uploads/recipe2-banner.jpg",
            "http://www.store.example/images/recipes/uploads/recipe3-banner.jpg",
            "http://www.store.example/images/recipes/uploads/recipe5-banner.jpg",
            "http://www.store.example/images/recipes/uploads/recipe6-banner.jpg"
    };

    TextView sideTxt,breakfastTxt,dessertsTxt,mainsTxt;
    TextView bannerTxt;
    private RequestQueue requestQueue;
    Bitmap bm_breakfast,bm_sides,bm_mains,bm_desserts;

    /**
     * Read from shared preferences in getData and sent with every recipe request in getParams.
     */
    String authTicket, authUsername;// user session
    private ProgressHUD mProgressHUD;
    Functions f;
    JSONArray resultArrayCategory;
    JSONArray resultArrayRecipe;

    /**
     * Filled in layoutItems from recipe rows whose Highlight value is "1"; RecipeItem gets every
     * row, and SearchRecipeItem gets a separate set of items built from the same rows for the
     * search adapter.
     */
    ArrayList<FeaturedRecipeItem> FeaturedRecipeItem;
    ArrayList<RecipeCategoryItem> RecipeCategoryItem ;
    ArrayList<RecipeItem> RecipeItem ;
    ArrayList<RecipeItem> SearchRecipeItem;

    ExpandableGridView gridCategoryRecipe;
    Typeface fontContent, fontDropdownContent;
    double screenWidth, screenHeight;
    /**
     * The order of calls matters. The fonts must exist before initializeObjects sets the header
     * typeface. getData must run before getRecipe because getParams reads the session strings.
     * initializeNetworkQueue must run before getRecipe because the request is added to
     * requestQueue. initializeObjects must run before the response arrives because layoutItems
     * writes into the lists and views it sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe);
        f=new Functions();
        //get and store font for global use in activity
        fontContent = Typeface.createFromAsset(getAssets(),
                "fonts/HelveticaNeueLTStd-Bd_0.otf");
        fontDropdownContent = Typeface.createFromAsset(getAssets(),
                "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");


        Display display = getWindowManager().getDefaultDisplay(); // get screen size
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        getData();
        initializeNetworkQueue(); //initialize volley
        initializeObjects(); //initialize
        Map<String,String> articleParams = new HashMap<>();
        articleParams.put("Section","Recipes");//send section view to flurry
        FlurryAgent.logEvent("View Section",articleParams, false);
        getRecipe();
    }

    /**
     * Builds a queue owned by this activity instead of a shared one, with a disk cache in the app
     * cache directory; onDestroy stops it.
     */
    private void initializeNetworkQueue(){
        // Instantiate the cache
        Cache cache = new DiskBasedCache(getCacheDir(), 1024*1024); // 1MB cap
        // Set up the network to use HttpURLConnection as the HTTP client.
        Network network = new BasicNetwork(new HurlStack());
        // Instantiate the RequestQueue with the cache and network.
        requestQueue = new RequestQueue(cache, network);
        // Start the queue
        requestQueue.start();
    }

    /*
    * Get user session and store it on global
    * */
    public void getData(){
        // Missing keys fall back to empty strings, so getParams can call toLowerCase and build its
        // map without null checks.
        SharedPreferences getPrefs = this.getSharedPreferences("WelteLin", MODE_PRIVATE);
        String session = getPrefs.getString("UserData", "0");
        authTicket = getPrefs.getString("userTicket", "");
        authUsername = getPrefs.getString("userUsername", "");
    }

    /*
    *Initialize Views and layout
    */
    public void initializeObjects(){
        // The lists start empty here and are only appended to in layoutItems, so they stay empty
        // if the request fails.
        FeaturedRecipeItem = new ArrayList();
        RecipeCategoryItem = new ArrayList();
        RecipeItem = new ArrayList();
        SearchRecipeItem = new ArrayList();
        back = (ImageView)findViewById(R.id.back);
        search = (ImageView)findViewById(R.id.search);
        cancel = (TextView)findViewById(R.id.cancel);
        searchBox = (FrameLayout)findViewById(R.id.searchBox);
        searchText=(EditText)findViewById(R.id.searchText);
        searchList=(ListView)findViewById(R.id.searchList);
        header = (TextView) findViewById(R.id.header);
        categoryList = (ListView)findViewById(R.id.categoryList);

        searchList=(ListView)findViewById(R.id.searchList);
        searchText=(EditText)findViewById(R.id.searchText);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // The text is upper-cased before filtering, so RecipeAdapter.filter receives, for
            // example, "PASTA" when "pasta" is typed. The results list is made visible only for
            // non-empty text. Clearing the field does not hide it; the cancel handler does that.
            @Override
            public void afterTextChanged(Editable editable) {
                String text = searchText.getText().toString().toUpperCase();
                // adapter exists only after recipes have loaded
                if (searchRecipe != null) {
                    searchRecipe.filter(text);
                }
                if(!text.equals("")){
                    searchList.setVisibility(View.VISIBLE);
                }
            }
        });

        header.setTypeface(fontDropdownContent);
        //click listeners and decoration initialization
        clickListeners();
    }

    /*
      initialize indicator of viewpager
    * */
    private void setUiPageViewController() {

        dotsCount = mAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);

            pageIndicator.addView(dots[i], params);
        }

        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

    }
    /*
    * Click listeners and decorations
    * */
    public void clickListeners(){
        // Returning true consumes the ACTION_DOWN, so the same listener also gets the matching up
        // or cancel event. Down tints the icon with a translucent black filter. Up or cancel
        // clears the tint and closes the activity.
        back.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        finish();
                        break;
                    }
                }

                return true;
            }
        });

        // Uses the same press tint as the back button. On release, a visible box is collapsed.
        // Otherwise the box slides in, the search icon and header fade out, and the category list
        // is hidden, so the search UI takes the place of the normal header.
        search.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        view.getDrawable().clearColorFilter();
                        view.invalidate();

                        //expand search box and animate
                        if (searchBox.getVisibility() == View.VISIBLE) {
                            expandOrCollapse(searchBox, "collapse");
                        } else {
                            expandOrCollapse(searchBox, "expand");
                            Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                            search.startAnimation(fadeOut);
                            search.setVisibility(View.GONE);
                            header.startAnimation(fadeOut);
                            header.setVisibility(View.GONE);
                            categoryList.setVisibility(View.GONE);
                        }
                        break;
                    }
                }

                return true;
            }
        });
        // Reverses the expand branch of the search touch handler. It also empties the search text,
        // which runs afterTextChanged with "" so the adapter filter is reset, and then hides the
        // results list.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //collapse and animate layout to normal
                expandOrCollapse(searchBox, "collapse");
                Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                search.startAnimation(fadeIn);
                search.setVisibility(View.VISIBLE);
                header.startAnimation(fadeIn);
                header.setVisibility(View.VISIBLE);
                hideSoftKeyboard(RecipeActivityv2.this);
                searchText.setText("");
                categoryList.setVisibility(View.VISIBLE);
                searchList.setVisibility(View.GONE);
            }

        });

        // Only the IME send action is handled and logged. Returning false for other actions lets
        // the EditText apply its default behaviour. The event map holds two entries: the typed
        // text as a key with "Keyword" as its value, and "Keyword" mapped to the typed text.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    Map<String,String> recipeParams = new HashMap<>();
                    recipeParams.put(searchText.getText().toString(),"Keyword");//send search keyword to flurry
                    recipeParams.put("Keyword", searchText.getText().toString());
                    FlurryAgent.logEvent("Search Recipes",recipeParams, false);
                    handled = true;
                    hideSoftKeyboard(RecipeActivityv2.this);
                }
                return handled;
            }

        });
    }


    /*
    * Fetch recipes and categories from the server
    * */
    public void getRecipe(){
        // %f prints the random number with six decimals, for example r=512.345678, so each call
        // produces a different query string.
        String url = String.format("https://www.store.example/API-beta/recipes_enc.php?r=%f", Math.random() * 1000);
        Log.e("url", url);
        // The HUD is dismissed on every path of both listeners: success, server "Error" reply,
        // JSON failure and network failure.
        mProgressHUD = ProgressHUD.show(RecipeActivityv2.this, " Please wait...", true, false);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("WelteLin se", response);
                response.toString();

                //hide progress dialog
                try {
                    if (mProgressHUD != null) {
                        mProgressHUD.dismiss();
                    }
                    JSONObject jObj = null;

                        jObj = new JSONObject(response);

                        // A reply with an "Error" key shows the server text and fills nothing.
                        // Otherwise jObj.get throws JSONException if either key is absent, which
                        // leads to the generic alert in the catch block.
                        if (jObj.has("Error")) {
                            //get message from server
                            f.showSimpleAlert(RecipeActivityv2.this, "",jObj.getString("Error"));
                        } else {
                            Object checkJsonCategory = jObj.get("Categories");
                            Object checkJsonRecipe = jObj.get("Recipes");
                            // A non-array Categories value becomes an empty array, so the category
                            // loop in layoutItems runs zero times. A non-array Recipes value skips
                            // layoutItems altogether, so neither list gets an adapter.
                            if (checkJsonCategory instanceof JSONArray) {
                                resultArrayCategory = jObj.getJSONArray("Categories");

                            } else {
                                resultArrayCategory = new JSONArray();
                            }
                            if (checkJsonRecipe instanceof JSONArray) {
                                resultArrayRecipe = jObj.getJSONArray("Recipes");

                                layoutItems();

                            }
                        }

                } catch (JSONException e) {
                    //hide progress dialog
                    if (mProgressHUD != null) {
                        mProgressHUD.dismiss();
                    }
                    Log.e("WelteLin",e.toString());
                    f.showSimpleAlert(RecipeActivityv2.this, "", "A server error has occurred. Please try again.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("ERROR: ", error.toString());
                if (mProgressHUD != null) {
                    mProgressHUD.dismiss();
                }
                f.showSimpleAlert(RecipeActivityv2.this, "", "Unable to open recipes");

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("action", "get_recipes");
                map.put("Email", authUsername);
                map.put("authUsername", authUsername);
                map.put("authTicket", authTicket);
                map.put("hash", f.md5(authUsername.toLowerCase() + "HASH_SALT_PLACEHOLDER"));
                Log.e("WelteLin", "GET_RECIPE: PARAMS = " + map.keySet().toString());
                return map;
            }

        };

        // Uses a 30000 ms timeout. With a maximum retry count of -1, Volley's attempt check fails
        // on the first timeout, so the error listener runs instead of a retry.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Set the tag on the request.
        request.setTag(this);
        // Add the request to the RequestQueue.
        requestQueue.add(request);
    }





    /**
     * Must run after resultArrayRecipe and resultArrayCategory are set by the response handler.
     * Any row without one of the read keys throws JSONException, which is only logged. Items added
     * before that row remain, but the adapters and the click listener are not set, so the lists
     * stay blank.
     */
    public void layoutItems(){
        try {

            for(int i = 0;resultArrayRecipe.length()>i;i++) {
                JSONObject row = resultArrayRecipe.getJSONObject(i);
                if(row.getString("Highlight").equals("1")) {
                    FeaturedRecipeItem.add(new FeaturedRecipeItem(row.getString("RecipeID"), row.getString("RecipeName"), row.getString("Categories"), row.getString("Summary"), row.getString("Video"), row.getString("Ingredients"), row.getString("Procedure")));
                    Log.e("Count",row.getString("RecipeID"));
                }
                RecipeItem.add(new RecipeItem(row.getString("RecipeID"), row.getString("RecipeName"), row.getString("Categories"), row.getString("Summary"), row.getString("Video"), row.getString("Ingredients"), row.getString("Procedure")));
                SearchRecipeItem.add(new RecipeItem(row.getString("RecipeID"), row.getString("RecipeName"), row.getString("Categories"), row.getString("Summary"), row.getString("Video"), row.getString("Ingredients"), row.getString("Procedure")));



            }

            // Categories are kept in server order, and that order is what the list position in the
            // click handler refers to.
            for(int j = 0;resultArrayCategory.length()>j;j++) {
                JSONObject categoryRow = resultArrayCategory.getJSONObject(j);
                RecipeCategoryItem.add(new RecipeCategoryItem(categoryRow.getString("CategoryID"), categoryRow.getString("CategoryName")));
            }
            CategoryRecipeAdapterv2 categoryAdapter = new CategoryRecipeAdapterv2(this, 0, RecipeCategoryItem);



            categoryList.setAdapter(categoryAdapter);
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // The extra "categoryID" holds the clicked list position, for example 2 for the
                // third row, not the server's CategoryID string. It is passed along with the full
                // recipe and category lists, so the next screen must interpret it as an index.
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    Intent i = new Intent (RecipeActivityv2.this, CategoryRecipeActivity.class);
                    i.putParcelableArrayListExtra("RecipeItem", RecipeItem);
                    i.putParcelableArrayListExtra("RecipeCategoryItem",RecipeCategoryItem);
                    i.putExtra("categoryID",position);
                    startActivity(i);
                }
            });

            // Assigning searchRecipe here is what enables filtering in afterTextChanged; text
            // typed before the response arrives is not filtered.
            searchRecipe = new RecipeAdapter(this, 0, SearchRecipeItem);

            searchList.setAdapter(searchRecipe);


        }catch (JSONException e) {

            Log.e("WelteLin",e.toString());
        }

    }



    /*
    * expand/collapse search box
    * */
    public void expandOrCollapse(final View v,String exp_or_colp) {

        TranslateAnimation anim = null;
        if (exp_or_colp.equals("expand")) {
            anim = new TranslateAnimation((float) (v.getWidth() + v.getWidth()), 0.0f, 0.0f, 0.0f);
            // The view must be visible before the animation starts, or the slide-in would not be
            // drawn.
            v.setVisibility(View.VISIBLE);
        } else {
            anim = new TranslateAnimation(0.0f, (float) (v.getWidth() + v.getWidth()), 0.0f, 0.0f);
            // GONE is set only when the animation ends; setting it right away would hide the box
            // before it slides out.
            anim.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation arg0) {
                    v.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationStart(Animation animation) {}

            });
        }


        // Both directions take 300 ms. The accelerate interpolator with factor 0.5 starts slowly
        // and speeds up toward the end.
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateInterpolator(0.5f));
        v.startAnimation(anim);


    }


    /*
    * hide keyboard
    * */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // The keyboard is closed through the focused view's window token, so nothing happens when
        // no view has focus.
        View focused = activity.getCurrentFocus();
        if (focused == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(
                focused.getWindowToken(), 0);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Flurry sessions follow the visible lifetime: started in onStart and ended in the
        // matching onStop.
        FlurryAgent.onStartSession(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("ONRESUME","ONRESUME");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatcher threads, so responses for requests still in
        // flight do not reach the listeners after the activity is gone.
        if (requestQueue != null)
            requestQueue.stop();
    }
}
