/*
 * Hosts two swipeable tabs, a health-topics fragment and a store-stock fragment, under a header
 * set in a bundled font. onCreate reads the concern ID and default tab from the launching intent,
 * starts a Volley queue and builds the views. setupViewPager decides whether the health-topics
 * fragment receives the concern ID, the TabLayout takes its tab titles from the pager adapter, and
 * changeTabsFont then restyles the tab labels. The queue is stopped in onDestroy.
 */
package com.weltelin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.android.material.tabs.TabLayout;
import com.weltelin.fragments.AztecInventoryFragment;
import com.weltelin.fragments.HealthConcernsFragment;
import com.weltelin.utilities.Functions;
import com.weltelin.utilities.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ProductsActivityv2 extends FragmentActivity {
    ImageView back, search, home, overlay;
    TabLayout tabLayout;
    TextView header, cancel, close;
    EditText searchText;
    Typeface fontContent, fontDropdownContent;
    ViewPager viewPager;
    JSONArray resutlArrayArticles, resultArrayCovers;
    FrameLayout headerLayout;
    ImageView articleBanner;
    Functions f;
    String selectedCategory = "0";
    String authTicket, authUsername, ConcernID, defaultTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_v2);

        fontContent = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
        fontDropdownContent = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

        ConcernID = getIntent().getStringExtra("ConcernID");
        // In setupViewPager, defaultTab decides whether ConcernID reaches the health-topics
        // fragment.
        defaultTab = getIntent().getStringExtra("defaultTab");
        f = new Functions();

        initializeNetworkQueue();
        initializeObjects();
    }

    public void initializeObjects() {
        back = (ImageView) findViewById(R.id.back);
        header = (TextView) findViewById(R.id.header);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The pager adapter must be set before setupWithViewPager, because the tabs are created
        // from its page titles.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager because the tab views it restyles exist only once the tabs
        // are built.
        changeTabsFont();

        header.setTypeface(fontDropdownContent);

        clickListeners();
    }

    private void changeTabsFont() {

        // Child 0 of the TabLayout is taken as the strip holding one view group per tab; each
        // TextView inside a tab gets the medium font and keeps its mixed-case title, e.g. "health
        // topics" rather than all capitals.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(fontDropdownContent);
                    ((TextView) tabViewChild).setAllCaps(false);
                }
            }
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        HealthConcernsFragment tabTopHealthConcerns = new HealthConcernsFragment();
        AztecInventoryFragment tabAztec = new AztecInventoryFragment();

        Bundle args = new Bundle();
        // Only a default tab of "tophealthconcerns" forwards ConcernID; any other value passes an
        // empty string, so the fragment has no preselected concern.
        if(defaultTab.equals("tophealthconcerns")){
            args.putString("ConcernID", ConcernID);
        }
        else{
            args.putString("ConcernID", "");
        }
        tabTopHealthConcerns.setArguments(args);

        // Fragments are added in tab order: position 0 is health topics and position 1 is store
        // stock.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(tabTopHealthConcerns, "health topics");
        adapter.addFragment(tabAztec, "store stock");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists; addFragment appends to both, so index i of
     * each list describes the same page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager; FragmentPagerAdapter asks for it only
            // when the fragment manager holds no fragment for that position.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    public void clickListeners() {

    }

    /**
     * Needs a focused view for its window token; with nothing focused it returns without touching
     * the keyboard.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        if (focused == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(
                focused.getWindowToken(), 0);
    }

    //creates a WelteLin PHP request queue for all data calls in this activity
    private RequestQueue requestQueue;
    private ProgressHUD mProgressHUD;

    //initializes the WelteLin PHP request queue
    private void initializeNetworkQueue() {
        //set the cache location to the application cache directory
        Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap

        //sets up the network to use with HttpURLConnection as the HTTP client
        Network network = new BasicNetwork(new HurlStack());

        //instantiate the request queue with the cache and the network
        requestQueue = new RequestQueue(cache, network);

        //starts processing requests in the queue
        requestQueue.start();
    }

    /**
     * Finishes the activity, returning to whichever screen lies below it in the back stack.
     */
    public void closeClicked(View view) {
        finish();
    }

    public void getData() {
        SharedPreferences sp = getSharedPreferences("WelteLin", MODE_PRIVATE);
        sp.getString("UserData", "0");

        authTicket = sp.getString("userTicket", "");
        authUsername = sp.getString("userUsername", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads started in initializeNetworkQueue so they do not outlive
        // the activity.
        if (requestQueue != null)
            requestQueue.stop();
    }
}
