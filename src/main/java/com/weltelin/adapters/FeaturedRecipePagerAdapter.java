package com.weltelin.adapters;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

/**
 * The featured-recipes carousel's pager. RecipeActivityv2 and RecipeFragment declare it, but the
 * carousel is never built, so it has no pages.
 */
public class FeaturedRecipePagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
