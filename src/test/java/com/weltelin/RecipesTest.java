package com.weltelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.weltelin.stubs.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecipesTest {

    RecipeActivityv2 recipes;
    ListView categoryList;

    /** Logged in as maria, Home's menu entry "recipes" opens the screen, which loads the categories. */
    @Before
    public void openRecipesFromHome() {
        ApiServer.start();
        TestSupport.prefs().edit().putBoolean("freshInstalled", false).putBoolean("login", true)
                .putString("userUsername", "maria.santos@mail.example").putString("userTicket", "seed-ticket-1001")
                .putString("userMemberID", "1001").putString("UserData", "[{}]").apply();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        recipes = (RecipeActivityv2) start(home, menuEntry(home, "recipes"));
        categoryList = recipes.findViewById(R.id.categoryList);
        TestSupport.waitFor(() -> categoryList.getAdapter() != null);
    }

    static View menuEntry(HomeActivity home, String text) {
        home.findViewById(R.id.menu).performClick();
        ViewGroup menu = home.findViewById(R.id.menuLayout);
        for (int i = 0; i < menu.getChildCount(); i++)
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(text)) return menu.getChildAt(i);
        throw new AssertionError("no menu entry " + text);
    }

    /** Clicks the view and builds the screen its activity starts. */
    static Activity start(Activity from, View clicked) {
        clicked.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void categoriesListAndSearchFiltersThenCancelRestores() {
        ListAdapter categories = categoryList.getAdapter();
        assertEquals(4, categories.getCount());
        assertEquals("breakfast", text(categories.getView(0, null, categoryList), R.id.categoryName));
        assertEquals("sides", text(categories.getView(3, null, categoryList), R.id.categoryName));

        touch(recipes.findViewById(R.id.search));
        assertEquals(View.VISIBLE, recipes.findViewById(R.id.searchBox).getVisibility());
        assertEquals(View.GONE, categoryList.getVisibility());

        ((EditText) recipes.findViewById(R.id.searchText)).setText("rice");
        ListView searchList = recipes.findViewById(R.id.searchList);
        assertEquals(View.VISIBLE, searchList.getVisibility());
        assertEquals(1, searchList.getAdapter().getCount());
        assertEquals("garlic fried rice", text(searchList.getAdapter().getView(0, null, searchList), R.id.recipeName));
        ((EditText) recipes.findViewById(R.id.searchText)).setText("MANGO");
        assertEquals("mango sago", text(searchList.getAdapter().getView(0, null, searchList), R.id.recipeName));

        recipes.findViewById(R.id.cancel).performClick();
        assertEquals(View.VISIBLE, categoryList.getVisibility());
        assertEquals(View.GONE, searchList.getVisibility());
        assertEquals(View.VISIBLE, recipes.findViewById(R.id.search).getVisibility());
        assertEquals("", ((EditText) recipes.findViewById(R.id.searchText)).getText().toString());
    }

    /** Tapping "sides" opens the category pager at that page, listing the recipes of that category. */
    private CategoryRecipeActivity openSides() {
        categoryList.performItemClick(categoryList.getAdapter().getView(3, null, categoryList), 3, 3);
        Intent next = shadowOf(recipes).getNextStartedActivity();
        return Robolectric.buildActivity(CategoryRecipeActivity.class, next).setup().get();
    }

    private static ListView page(CategoryRecipeActivity category, int position) {
        ViewPager pager = category.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (Integer.valueOf(position).equals(pager.getChildAt(i).findViewById(R.id.holder).getTag()))
                return pager.getChildAt(i).findViewById(R.id.listRecipes);
        throw new AssertionError("no page " + position);
    }

    @Test
    public void aCategoryOpensAtTheTappedCategory() {
        CategoryRecipeActivity category = openSides();
        assertEquals(3, ((ViewPager) category.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("sides", ((TextView) category.findViewById(R.id.header)).getText().toString());
        ListView list = page(category, 3);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("garlic fried rice", text(list.getAdapter().getView(0, null, list), R.id.recipeName));
        assertEquals("ginisang monggo", text(list.getAdapter().getView(1, null, list), R.id.recipeName));
    }

    @Test
    public void aRecipeShowsItsNameIngredientsAndProcedure() {
        CategoryRecipeActivity category = openSides();
        ListView list = page(category, 3);
        LinearLayout row = (LinearLayout) list.getAdapter().getView(1, null, list);
        RecipeDetailsActivity details = (RecipeDetailsActivity) start(category, row.findViewById(R.id.recipeCell));

        assertEquals("ginisang monggo", ((TextView) details.findViewById(R.id.recipeName)).getText().toString());
        WebView part = details.findViewById(R.id.webViewLayout);
        String shown = shadowOf(part).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("<li>1 cup mung beans</li>") && shown.contains("recipes.css"));

        details.findViewById(R.id.procedure_tab).performClick();
        TestSupport.waitFor(() -> details.findViewById(R.id.webViewLayout) != part);
        shown = shadowOf((WebView) details.findViewById(R.id.webViewLayout)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("Boil the beans until soft."));
    }
}
