/*
 * Shows membership terms as two swipeable tabs, one fragment per card type. onCreate loads two
 * typefaces from assets and then calls initializeObjects, which gives the ViewPager its adapter,
 * binds the TabLayout to the pager and restyles the tab labels. The typefaces must exist before
 * initializeObjects runs, because the header and tab labels use them. The close button and the
 * back key both finish the screen with a slide-down exit animation.
 */
package com.weltelin;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.google.android.material.tabs.TabLayout;
import com.weltelin.database.DatabaseAdapter;
import com.weltelin.fragments.GoldCardTermsFragment;
import com.weltelin.fragments.GreenCardTermsFragment;
import com.weltelin.utilities.Functions;
import com.weltelin.utilities.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class MembershipTermsActivity extends FragmentActivity {

    TextView header;
    TabLayout tabLayout;
    ViewPager viewPager;

    Typeface fontContent, fontDropdownContent;
    DatabaseAdapter mDbHelper;
    String authTicket, authUsername;
    FrameLayout headerLayout;
    ImageView overlay, articleBanner;
    Functions f;
    boolean ingredients, procedure;

    ImageView back, home;
    TextView ingredients_tab, procedure_tab;
    private ProgressHUD mProgressHUD;
    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memberterms);
        Log.i("HO", "MembershipTermsActivity: onCreate");
        // Both typefaces are created before initializeObjects, which applies fontDropdownContent
        // to the header and to every tab label.
        fontContent = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
        fontDropdownContent = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

        initializeObjects();


    }

    public void initializeObjects() {
        header = findViewById(R.id.header);
        header.setTypeface(fontDropdownContent);
        viewPager = findViewById(R.id.viewpager);
        // The pager must have its adapter before setupWithViewPager, so that the tab layout can
        // build one tab per page with titles from getPageTitle.
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The font change must come after setupWithViewPager, because the tab views only exist
        // once the tab layout has been bound to the pager.
        changeTabsFont();


    }

    /**
     * Assumes the tab layout's first child is a ViewGroup holding one ViewGroup per tab. For every
     * TextView directly inside a tab, it sets fontDropdownContent and turns off all-caps so titles
     * keep their given case.
     */
    private void changeTabsFont() {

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
        Log.i("HO", "MembershipTermsActivity: setupViewPager");

        // The order of addFragment calls fixes the tab order: green card at position 0 and gold
        // card at position 1.
        MembershipTermsActivity.ViewPagerAdapter adapter = new MembershipTermsActivity.ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new GreenCardTermsFragment(), "green card");
        adapter.addFragment(new GoldCardTermsFragment(), "gold card");
        viewPager.setAdapter(adapter);
    }

    public void closeClicked(View view){
        finish();
        // stay keeps the screen underneath still while this one slides out toward the bottom.
        overridePendingTransition(R.anim.stay,R.anim.slide_top_to_bottom);

    }

    @Override
    public void onBackPressed() {
        // Does the same as closeClicked instead of calling super, so the back key also uses the
        // slide-down exit.
        finish();
        overridePendingTransition(R.anim.stay,R.anim.slide_top_to_bottom);
    }



    /**
     * Keeps fragments and titles in two parallel lists that addFragment appends to together, so
     * index i in one always matches index i in the other.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Valid positions run from 0 to getCount() - 1, which is 0 to 1 for the two pages
            // added in setupViewPager.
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


}
