/*
 * Builds the home screen: eight fragments in a FragmentPagerAdapter, with a TabLayout bound to the
 * pager and showing their titles. The search box and its cancel button forward to the fragment on
 * the current page, but only when it is NewsDigestFragment or BlogFragment2. The menu panel is
 * toggled from the header, and each of its entries hides the panel and starts another activity
 * with a slide-up animation. Back closes an open menu before it leaves the screen.
 */
package com.weltelin;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.weltelin.fragments.BlogFragment2;
import com.weltelin.fragments.CategoryFragment;
import com.weltelin.fragments.DirectoryFragment;
import com.weltelin.fragments.FoodFactsFragment;
import com.weltelin.fragments.NewsDigestFragment;
import com.weltelin.fragments.ShopFragment;
import com.weltelin.fragments.ShopOnlineFragment;
import com.weltelin.fragments.WishlistFragment;
import com.weltelin.utilities.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

/**
 * The hub: a header with the search box, the pager of sections, and the menu that opens the
 * other screens.
 */
public class HomeActivity extends FragmentActivity {

    /**
     * The bold face is used for the menu entries; the medium face is used for the search box, the
     * cancel button and the tab labels.
     */
    Typeface fontContent, fontDropdownContent;

    ImageView menu;
    LinearLayout menuLayout;
    EditText searchText;
    TextView cancel;
    ViewPager viewPager;
    TabLayout tabLayout;
    ViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        fontContent = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
        fontDropdownContent = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

        initializeObjects();
    }

    public void initializeObjects() {
        menu = (ImageView) findViewById(R.id.menu);
        menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
        searchText = (EditText) findViewById(R.id.searchText);
        cancel = (TextView) findViewById(R.id.cancel);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        searchText.setTypeface(fontDropdownContent);
        cancel.setTypeface(fontDropdownContent);
        // Every child of menuLayout is cast to TextView, so the panel must hold only TextViews, or
        // this cast throws.
        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            ((TextView) menuLayout.getChildAt(i)).setTypeface(fontContent);
        }

        // The adapter must be set before setupWithViewPager so the tabs take their titles from it.
        // changeTabsFont runs after that, because the tab views only exist once the tabs are
        // created.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        changeTabsFont();

        // the search box serves the page that shows
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Send action runs a search. Any other action returns false
                // and is left to the default handling.
                if (actionId != EditorInfo.IME_ACTION_SEND)
                    return false;
                // getItem returns the instance stored by addFragment, not a new fragment, so the
                // call reaches the fragment the pager holds.
                Fragment shown = adapter.getItem(viewPager.getCurrentItem());
                String keyword = searchText.getText().toString();
                // NewsDigestFragment is handed a progress HUD shown here. Pages other than these
                // two ignore the search, but the event is still consumed by the return of true.
                if (shown instanceof NewsDigestFragment)
                    ((NewsDigestFragment) shown).doSearch(keyword, ProgressHUD.show(HomeActivity.this, " Please wait...", true, false));
                else if (shown instanceof BlogFragment2)
                    ((BlogFragment2) shown).doSearch(keyword);
                return true;
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
                // The text is cleared first, then the shown fragment is told to close its search.
                Fragment shown = adapter.getItem(viewPager.getCurrentItem());
                if (shown instanceof NewsDigestFragment)
                    ((NewsDigestFragment) shown).clickedClosed();
                else if (shown instanceof BlogFragment2)
                    ((BlogFragment2) shown).clickedClosed();
            }
        });
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ShopFragment(), "gift boxes");
        adapter.addFragment(new NewsDigestFragment(), "news digest");
        adapter.addFragment(new BlogFragment2(), "blogs");
        adapter.addFragment(new DirectoryFragment(), "directory");
        adapter.addFragment(new CategoryFragment(), "categories");
        adapter.addFragment(new WishlistFragment(), "wishlist");
        adapter.addFragment(new FoodFactsFragment(), "food facts");
        adapter.addFragment(new ShopOnlineFragment(), "shop online");

        // Keeps one page on each side of the current page alive, in addition to the current page.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
    }

    private void changeTabsFont() {
        // Relies on the TabLayout's first child being the strip that holds one ViewGroup per tab.
        // The TextViews inside each tab get the medium face and mixed-case text.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        for (int j = 0; j < vg.getChildCount(); j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            for (int i = 0; i < vgTab.getChildCount(); i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(fontDropdownContent);
                    ((TextView) tabViewChild).setAllCaps(false);
                }
            }
        }
    }

    public void menuClicked(View view) {
        // Each press flips the panel between VISIBLE and GONE.
        menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void recipesClicked(View view) { open(RecipeActivityv2.class); }

    /**
     * Opens ProductsActivityv2 on its "tophealthconcerns" tab, with an empty ConcernID.
     */
    public void healthTopicsClicked(View view) {
        menuLayout.setVisibility(View.GONE);
        Intent intent = new Intent(HomeActivity.this, ProductsActivityv2.class);
        intent.putExtra("ConcernID", "");
        intent.putExtra("defaultTab", "tophealthconcerns");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);
    }

    public void shoppingListsClicked(View view) { open(ShoppingListActivity.class); }

    public void notificationsClicked(View view) { open(NotificationActivity.class); }

    public void christmasClicked(View view) { open(ChristmasActivity2018.class); }

    public void membershipClicked(View view) { open(MembershipActivity.class); }

    /**
     * Shared by the menu entries: it hides the panel, starts the screen, then slides the new
     * screen up while the current one stays in place.
     */
    private void open(Class<?> screen) {
        menuLayout.setVisibility(View.GONE);
        startActivity(new Intent(HomeActivity.this, screen));
        overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);
    }

    @Override
    public void onBackPressed() {
        if (menuLayout.getVisibility() == View.VISIBLE)
            menuLayout.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }

    /**
     * Keeps two parallel lists, in which index i of each describes page i. addFragment appends to
     * both, which keeps them aligned for getItem and getPageTitle.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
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
