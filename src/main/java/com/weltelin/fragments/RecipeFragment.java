/*
 * Shows the recipe section. When the fragment becomes visible to the user, it reads the stored
 * login from shared preferences, makes sure a Volley request queue exists, and posts a request for
 * all recipes and categories. The response handler parses the JSON, and on success layoutItems
 * fills the recipe, search and category lists and binds adapters to the category and search list
 * views. Tapping a category opens CategoryRecipeActivity with the full recipe and category lists.
 * The views and lists must already exist from onCreateView before a response arrives, and the
 * queue is cancelled and stopped when the fragment is destroyed.
 */
package com.weltelin.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;
import com.weltelin.CategoryRecipeActivity;
import com.weltelin.R;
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

public class RecipeFragment extends Fragment{
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    Bitmap bm_breakfast;
    Bitmap bm_mains;
    Bitmap bm_desserts;
    Bitmap bm_sides;
    
    /**
     * Progress dialog shown while the recipe request runs; every response path dismisses it.
     */
    private ProgressHUD mProgressHUD;
    /**
     * Created lazily by initializeNetworkQueue the first time the fragment becomes visible, reused
     * for later requests, and torn down in onDestroy.
     */
    private RequestQueue requestQueue;
    Functions f;
    
    ImageView back,search;
    TextView cancel;
    FrameLayout headerLayout,searchBox;
    
    TextView header;
    ImageView home;
    
    EditText searchText;
    
    Typeface fontContent,fontDropdownContent;
    
    double screenWidth,screenHeight;
    
    ExpandableGridView gridCategoryRecipe;
    ListView categoryList;
    
    private FeaturedRecipePagerAdapter mAdapter;
    ViewPager featuredRecipe;
    
    /**
     * Holds the recipes whose Highlight field is "1"; like the two lists below, it is cleared and
     * refilled on each layoutItems call.
     */
    ArrayList<FeaturedRecipeItem> FeaturedRecipeItem;
    ArrayList<RecipeCategoryItem> RecipeCategoryItem;
    ArrayList<RecipeItem> RecipeItem;
    
    /**
     * Raw arrays from the last parsed response, kept in fields so layoutItems can read them after
     * onResponse stores them.
     */
    JSONArray resultArrayRecipe, resultArrayCategory;
    
    RecipeAdapter searchRecipe;
    ListView searchList;
    /**
     * Holds its own RecipeItem objects, built separately from those in RecipeItem, and is bound to
     * the search list adapter.
     */
    ArrayList<RecipeItem> SearchRecipeItem;
    
    ImageView articleBanner;
    LinearLayout pageIndicator;
    
    ImageView imageBreakfast,imageMains,imageDesserts,imageSide;
    TextView breakfastTxt,mainsTxt,dessertsTxt,sideTxt;
    TextView articleName1,articleName2,articleName3,articleName4,articleName5,articleName6;
    TextView bannerTxt;
    
    /**
     * Filled from shared preferences by getData and sent with each recipe request; they are empty
     * strings when nothing is stored.
     */
    String authTicket,authUsername;
    
    private ImageView[] dots;
    private int dotsCount;
    
    private String[] mImageResources = {
            
            "http://www.store.example/images/recipes/uploads/recipe1-banner.jpg",
            "http://www.store.example/images/recipes/uploads/recipe2-banner.jpg",
            "http://www.store.example/images/recipes/uploads/recipe3-banner.jpg",
            "http://www.store.example/images/recipes/uploads/recipe5-banner.jpg",
            "http://www.store.example/images/recipes/uploads/recipe6-banner.jpg",
            
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View v = inflater.inflate(R.layout.fragment_recipes, container, false);
        
        f = new Functions();
        
        fontContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
        fontDropdownContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");
        
        // The display size in pixels is read once here and kept in screenWidth and screenHeight.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        
        screenWidth = size.x;
        screenHeight = size.y;
        
        // Must run before any recipe response is handled, because layoutItems clears these lists
        // and sets adapters on the list views looked up here.
        initializeObjects(v);
        
        return v;
    }
    
    /**
     * Creates the four empty item lists and looks up the category and search list views from the
     * inflated layout.
     */
    public void initializeObjects(View v){
        
        FeaturedRecipeItem = new ArrayList<FeaturedRecipeItem>();
        RecipeCategoryItem = new ArrayList<RecipeCategoryItem>();
        RecipeItem = new ArrayList<RecipeItem>();
        SearchRecipeItem = new ArrayList<RecipeItem>();
        
        
        categoryList = (ListView) v.findViewById(R.id.categoryList);
        searchList = (ListView) v.findViewById(R.id.searchList);


    }
    
    /**
     * Posts the get_recipes request on requestQueue, so the queue must already exist and
     * authUsername must be non-null, since getParams lowercases it. The %f format prints six
     * decimals, so a random value of 417.3829114 gives r=417.382911.
     */
    public void getRecipe(){
        
        // random query value keeps responses from being served from cache
        String url = String.format("https://www.store.example/API-beta/recipes.php?r=%f",Math.random() * 1000);
        
        mProgressHUD = ProgressHUD.show(getActivity(), " Please wait...", true, false);
        
        StringRequest stringGetRecipe = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener < String > () {
            @Override
            public void onResponse(String result) {
                Log.e("WelteLin", result);
                try
                {
                    // The dialog is dismissed before parsing so it disappears even when parsing
                    // fails.
                    if(mProgressHUD != null){
                        mProgressHUD.dismiss();
                    }
                    
                    JSONObject jsonObject = new JSONObject(result);
                    
                    // A top-level Error key means the server refused the request, and its text is
                    // shown as the alert message.
                    if (!(jsonObject.has("Error"))) {
                        
                        // get throws JSONException if either key is missing, which lands in the
                        // catch block and shows the generic server error.
                        Object checkJsonRecipe = jsonObject.get("Recipes");
                        Object checkJsonCategory = jsonObject.get("Categories");
                        
                        // A Categories value that is not an array, such as null or a string,
                        // becomes an empty array, so recipes can still be laid out with an empty
                        // category list.
                        if(checkJsonCategory instanceof JSONArray){
                            
                            resultArrayCategory = jsonObject.getJSONArray("Categories");
                        }
                        else{
                            resultArrayCategory = new JSONArray();
                        }
                        
                        // If Recipes is not an array, layoutItems is skipped and the lists keep
                        // whatever an earlier response put in them.
                        if (checkJsonRecipe instanceof JSONArray) {
                            resultArrayRecipe = jsonObject.getJSONArray("Recipes");
                            
                            layoutItems();
                        }
                        
                    }
                    else{
                        
                        f.showSimpleAlert(getActivity(), "", jsonObject.getString("Error"));
                    }
                    
                }
                catch (JSONException e)
                {
                    if(mProgressHUD != null){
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
                if(mProgressHUD != null){
                    mProgressHUD.dismiss();
                }
                f.showSimpleAlert(getActivity(), "" , "Unable to open recipes");
                
                
            }
        }
        ) {
            @Override
            protected Map<String,String> getParams(){
                
                
                // Sent as form fields in the POST body; Email and authUsername carry the same
                // value.
                Map<String,String> params = new HashMap<String,String>();
                
                params.put("action", "get_recipes");
                params.put("Email", authUsername);
                params.put("authUsername", authUsername);
                params.put("authTicket", authTicket);
                params.put("hash", f.md5(authUsername.toLowerCase() + "HASH_SALT_PLACEHOLDER"));
                
                
                // Only the key names are logged, not the values.
                Log.i("WelteLin", "GET_RECIPE: PARAMS = " + params.keySet().toString());
                
                return params;
            }
        };
        
        // Sets a 30-second timeout; with a retry count of -1, Volley makes no retry after the
        // first attempt times out.
        stringGetRecipe.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagging with the fragment lets its requests be cancelled with cancelAll(this).
        stringGetRecipe.setTag(this);
        requestQueue.add(stringGetRecipe);
        
    }

    /**
     * Rebuilds all four lists from the stored arrays and rebinds the adapters. Each recipe goes
     * into RecipeItem and SearchRecipeItem, and also into FeaturedRecipeItem when highlighted, so
     * 10 recipes with 3 highlighted give lists of 10, 10 and 3.
     */
    public void layoutItems(){
        
        try {

            // Clearing first keeps a repeated visit from appending duplicates of the same recipes.
            FeaturedRecipeItem.clear();
            RecipeItem.clear();
            SearchRecipeItem.clear();
            RecipeCategoryItem.clear();

            for(int i = 0; i < resultArrayRecipe.length(); i++){
                
                JSONObject jsonObject = resultArrayRecipe.getJSONObject(i);
                
                // Highlight is compared as text, so only the exact string "1" counts. A missing
                // field throws and stops the rest of the layout, and the catch below only logs it.
                if(jsonObject.getString("Highlight").equals("1")){
                    
                    FeaturedRecipeItem.add(new FeaturedRecipeItem(jsonObject.getString("RecipeID"),
                            jsonObject.getString("RecipeName"),
                            jsonObject.getString("Categories"),
                            jsonObject.getString("Summary"),
                            jsonObject.getString("Video"),
                            jsonObject.getString("Ingredients"),
                            jsonObject.getString("Procedure")));
                }
                
                RecipeItem.add(new RecipeItem(jsonObject.getString("RecipeID"),
                        jsonObject.getString("RecipeName"),
                        jsonObject.getString("Categories"),
                        jsonObject.getString("Summary"),
                        jsonObject.getString("Video"),
                        jsonObject.getString("Ingredients"),
                        jsonObject.getString("Procedure")));
                
                SearchRecipeItem.add(new RecipeItem(jsonObject.getString("RecipeID"),
                        jsonObject.getString("RecipeName"),
                        jsonObject.getString("Categories"),
                        jsonObject.getString("Summary"),
                        jsonObject.getString("Video"),
                        jsonObject.getString("Ingredients"),
                        jsonObject.getString("Procedure")));
                
            }
            
            
            for(int i = 0; i < resultArrayCategory.length(); i++){
                
                JSONObject jsonObject = resultArrayCategory.getJSONObject(i);
                
                RecipeCategoryItem.add(new RecipeCategoryItem(jsonObject.getString("CategoryID"),
                        jsonObject.getString("CategoryName")));
            }

            // Adapters are created anew on every call, bound to the freshly filled lists.
            CategoryRecipeAdapterv2 categoryRecipe = new CategoryRecipeAdapterv2(getActivity(), 0, RecipeCategoryItem);
            categoryList.setAdapter(categoryRecipe);
            
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    
                    // Both full lists are passed as parcelable extras, with the tapped row index
                    // as categoryID. Tapping the third row sends 2, which is an index into
                    // RecipeCategoryItem rather than its CategoryID string.
                    Intent i = new Intent(getActivity(), CategoryRecipeActivity.class);
                    i.putParcelableArrayListExtra("RecipeItem", RecipeItem);
                    i.putParcelableArrayListExtra("RecipeCategoryItem", RecipeCategoryItem);
                    i.putExtra("categoryID", position);
                    startActivity(i);
                }
            });

            searchRecipe = new RecipeAdapter(getActivity(), 0, SearchRecipeItem);
            searchList.setAdapter(searchRecipe);
            
            
            
        } catch (JSONException e){
            
            Log.e("WelteLin", e.toString());
        }
        
    }

    /**
     * Builds a queue backed by a disk cache in the activity's cache directory and a HurlStack
     * network. start launches the dispatcher threads that process queued requests.
     */
    private void initializeNetworkQueue() {
        DiskBasedCache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024); // 1MB cap
        
        BasicNetwork network = new BasicNetwork(new HurlStack());
        
        requestQueue = new RequestQueue(cache, network);
        
        requestQueue.start();
    }
    
    /**
     * Runs the whole load each time the fragment becomes visible, in the order getData, queue
     * setup, getRecipe, because getRecipe reads the auth fields and needs the queue. The
     * getActivity check skips calls made while the fragment is not attached.
     */
    @Override 
    public void setUserVisibleHint(boolean isVisibleToUser) { 
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) { 
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("Section", "Recipes");
            // Logs a View Section analytics event with Section set to Recipes each time the
            // section is shown.
            FlurryAgent.logEvent("View Section", articleParams, false);
            
            getData();
            
            if (requestQueue == null)
                initializeNetworkQueue();
            
            getRecipe();
            
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // The predicate accepts every request, so all pending requests are cancelled; stop
            // then ends the queue's threads.
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }
    }
    
    /**
     * Reads the stored login from the WelteLin preferences file into authTicket and authUsername.
     * Missing keys fall back to empty strings, which getRecipe then sends as they are.
     */
    public void getData(){
        
        SharedPreferences sp = getActivity().getSharedPreferences("WelteLin", Context.MODE_PRIVATE);
        sp.getString("UserData","0");
        
        authTicket = sp.getString("userTicket", "");
        authUsername = sp.getString("userUsername", "");

    }
}
