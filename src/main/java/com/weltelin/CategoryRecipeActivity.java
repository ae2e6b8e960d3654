/*
 * Shows recipes grouped by category in a swipeable pager. RecipePagerAdapter builds the pages from
 * the two parcelable lists in the intent, and the header is kept in step with the selected page.
 * The header looks up the category by page position, so categoryID and every page index are used
 * as indices into RecipeCategoryItem.
 */
package com.weltelin;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.weltelin.adapters.RecipePagerAdapter;
import com.weltelin.items.RecipeCategoryItem;
import com.weltelin.items.RecipeItem;

import java.util.ArrayList;

/**
 * The recipes by category, one page each, opened at the category tapped in RecipeActivityv2
 * (extra "categoryID" is that list position); the header names the page's category.
 */
public class CategoryRecipeActivity extends Activity {

    TextView header;
    ViewPager viewPager;
    Typeface fontDropdownContent;
    ArrayList<RecipeItem> RecipeItem;
    ArrayList<RecipeCategoryItem> RecipeCategoryItem;
    int categoryID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_recipe);

        fontDropdownContent = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

        RecipeItem = getIntent().getParcelableArrayListExtra("RecipeItem");
        RecipeCategoryItem = getIntent().getParcelableArrayListExtra("RecipeCategoryItem");
        // When the extra is missing, this defaults to 0, the first category.
        categoryID = getIntent().getIntExtra("categoryID", 0);

        initializeObjects();
    }

    public void initializeObjects() {
        header = (TextView) findViewById(R.id.header);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        header.setTypeface(fontDropdownContent);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                header.setText(RecipeCategoryItem.get(position).CategoryName);
            }
        });
        viewPager.setAdapter(new RecipePagerAdapter(this, RecipeItem, RecipeCategoryItem));
        // When categoryID is 0 the pager is already on page 0, so no page-selected callback fires.
        // Setting the header directly on the next line covers that case and every other starting
        // page.
        viewPager.setCurrentItem(categoryID);
        header.setText(RecipeCategoryItem.get(categoryID).CategoryName);
    }

    public void closeClicked(View view) {
        finish();
    }
}
