/*
 * Runs a swipeable tutorial of four image pages with a row of dot indicators, and on leaving
 * records that the tutorial has been seen before opening the login screen. onCreate inflates the
 * layout, then initializeObjects binds the views, attaches the page adapter built from the
 * drawable array, registers the page-change listener and finally builds the dots. The listener and
 * setUiPageViewController share the dots array and dotsCount, and the listener reads them only
 * after a page change, by which time the dots exist. continueClicked takes a View, matching the
 * signature of a layout click handler.
 */
package com.weltelin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.weltelin.adapters.TutorialPageAdapter;

public class TutorialActivity extends Activity {

    ViewPager vpSwipe;
    LinearLayout pageIndicator;
    Button btnContinue;

    private ImageView[] dots;
    private int dotsCount;
    /**
     * One drawable per tutorial page, handed to the adapter; the number of dots comes from the
     * adapter's getCount rather than directly from this array.
     */
    private int[] mImageResources = {
            R.drawable.splash_page_1,
            R.drawable.splash_page_2,
            R.drawable.splash_page_3,
            R.drawable.splash_page_4,
    };

    private TutorialPageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        initializeObjects();
    }

    public void initializeObjects()
    {
        vpSwipe = (ViewPager) findViewById(R.id.vpSwipe);
        pageIndicator = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        btnContinue = (Button) findViewById(R.id.btnContinue);

        mAdapter = new TutorialPageAdapter(TutorialActivity.this, mImageResources);
        vpSwipe.setAdapter(mAdapter);
        // Page 0 is selected first, which matches the dot highlighted at the end of
        // setUiPageViewController.
        vpSwipe.setCurrentItem(0);

        vpSwipe.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {

                // The last page shows the continue button instead of the dots
                if (i == 3) {
                    pageIndicator.setVisibility(View.GONE);
                    btnContinue.setVisibility(View.VISIBLE);
                }else{
                    // For pages 0 to 2, every dot is reset to the unselected drawable before the
                    // current one is highlighted, so only one dot stays selected; moving from page
                    // 2 to page 1 clears dot 2 and then marks dot 1.
                    pageIndicator.setVisibility(View.VISIBLE);
                    btnContinue.setVisibility(View.GONE);

                    for (int ii = 0; ii < dotsCount; ii++) {
                        dots[ii].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
                    }
                    dots[i].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        setUiPageViewController();
    }

    /**
     * Creates one ImageView per adapter page, adds each to the indicator row in page order and
     * then highlights dot 0, so page i is always shown by dots[i].
     */
    private void setUiPageViewController() {
        dotsCount = mAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixels, so the gap between dots is 8 pixels whatever the screen
            // density.
            params.setMargins(4, 0, 4, 0);

            pageIndicator.addView(dots[i], params);
        }

        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    /**
     * Stores freshInstalled as false with apply, which writes asynchronously, then finishes this
     * activity before opening LoginActivity, so Back from the login screen does not return to the
     * tutorial.
     */
    public  void continueClicked(View view)
    {
        SharedPreferences sharedPreferences = getSharedPreferences("WelteLin", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("freshInstalled", false);
        editor.apply();

        Intent intent = new Intent(TutorialActivity.this, LoginActivity.class);
        finish();
        startActivity(intent);
    }
}
