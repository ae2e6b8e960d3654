/*
 * Robolectric tests of the recipes screen, opened from Home's "recipes" entry after login. Setup
 * waits for the category list to load. The tests cover filtering the search list by recipe name
 * and cancelling it, a route override that sends an empty Categories value, and the category pager
 * reached by tapping a category. The last test covers a recipe's details with its ingredients and
 * procedure tabs.
 */
package com.weltelin;

import static com.weltelin.TestSupport.row;
import static com.weltelin.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.weltelin.stubs.Api;
import com.weltelin.stubs.ApiServer;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecipesTest {

    /**
     * The recipes screen opened by setup, shared by each test.
     */
    RecipeActivityv2 recipes;
    ListView categoryList;

    /** Logged in as maria, Home's menu entry "recipes" opens the screen, which loads the categories. */
    @Before
    public void openRecipesFromHome() {
        recipes = TestSupport.menu(TestSupport.home(), "recipes", RecipeActivityv2.class).get();
        categoryList = recipes.findViewById(R.id.categoryList);
        TestSupport.waitFor(() -> categoryList.getAdapter() != null);
    }

    /**
     * Sends a real down/up touch at (1,1) instead of performClick, since performClick delivers no
     * MotionEvent to a touch listener.
     */
    private static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void categoriesListAndSearchFiltersThenCancelRestores() {
        // The seeded store has four categories, with "sides" at position 3, which openSides relies
        // on.
        assertEquals(4, categoryList.getAdapter().getCount());
        assertEquals("breakfast", text(row(categoryList, 0), R.id.categoryName));
        assertEquals("sides", text(row(categoryList, 3), R.id.categoryName));

        touch(recipes.findViewById(R.id.search));
        assertEquals(View.VISIBLE, recipes.findViewById(R.id.searchBox).getVisibility());
        assertEquals(View.GONE, categoryList.getVisibility());

        ((EditText) recipes.findViewById(R.id.searchText)).setText("rice");
        ListView searchList = recipes.findViewById(R.id.searchList);
        assertEquals(View.VISIBLE, searchList.getVisibility());
        assertEquals(1, searchList.getAdapter().getCount());
        assertEquals("garlic fried rice", text(row(searchList, 0), R.id.recipeName));
        ((EditText) recipes.findViewById(R.id.searchText)).setText("MANGO");
        // "MANGO" matches "mango sago", so the filter ignores case.
        assertEquals("mango sago", text(row(searchList, 0), R.id.recipeName));
        ((EditText) recipes.findViewById(R.id.searchText)).setText("");
        // Empty text shows all five recipes rather than none.
        assertEquals(5, searchList.getAdapter().getCount());

        recipes.findViewById(R.id.cancel).performClick();
        assertEquals(View.VISIBLE, categoryList.getVisibility());
        assertEquals(View.GONE, searchList.getVisibility());
        assertEquals(View.VISIBLE, recipes.findViewById(R.id.search).getVisibility());
        // Cancel brings back the category list and the search icon and also clears the typed text.
        assertEquals("", ((EditText) recipes.findViewById(R.id.searchText)).getText().toString());
    }

    /** A store with no recipe categories answers Categories as an empty string: no categories, the recipes still search. */
    @Test
    @SuppressWarnings("unchecked")
    public void noCategoriesStillLetsTheRecipesBeSearched() throws Exception {
        // Home is opened before the route is swapped, so login uses the normal server answers.
        HomeActivity home = TestSupport.home();
        Field field = ApiServer.class.getDeclaredField("ROUTES");
        field.setAccessible(true);
        // ApiServer's private static route table maps a path to its handler, so replacing an entry
        // changes what the stub server answers.
        Map<String, Api> routes = (Map<String, Api>) field.get(null);
        Api recipesApi = routes.get("recipes_enc.php");
        // Wraps the existing handler so the recipes answer stays intact except that Categories
        // becomes an empty string.
        routes.put("recipes_enc.php", p -> new JSONObject(recipesApi.handle(p)).put("Categories", "").toString());

        RecipeActivityv2 screen = TestSupport.menu(home, "recipes", RecipeActivityv2.class).get();
        ListView searchList = screen.findViewById(R.id.searchList);
        // Waits on the search list because the category list has no rows to wait for.
        TestSupport.waitFor(() -> searchList.getAdapter() != null);
        assertEquals(0, ((ListView) screen.findViewById(R.id.categoryList)).getAdapter().getCount());
        ((EditText) screen.findViewById(R.id.searchText)).setText("rice");
        assertEquals("garlic fried rice", text(row(searchList, 0), R.id.recipeName));
    }

    /** Tapping "sides" opens the category pager at that page, listing the recipes of that category. */
    private CategoryRecipeActivity openSides() {
        categoryList.performItemClick(row(categoryList, 3), 3, 3);
        return TestSupport.start(recipes, CategoryRecipeActivity.class);
    }

    /**
     * ViewPager keeps only the pages near the current one, in no fixed order, so this finds the
     * child whose holder tag equals the position. Integer.equals also copes with a null tag.
     */
    private static ListView page(CategoryRecipeActivity category, int position) {
        ViewPager pager = category.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (Integer.valueOf(position).equals(pager.getChildAt(i).findViewById(R.id.holder).getTag()))
                return pager.getChildAt(i).findViewById(R.id.listRecipes);
        // Fails the test when the page at that position has not been created.
        throw new AssertionError("no page " + position);
    }

    @Test
    public void aCategoryOpensAtTheTappedCategory() {
        CategoryRecipeActivity category = openSides();
        // The pager opens on the tapped category's index.
        assertEquals(3, ((ViewPager) category.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("sides", text(category, R.id.header));
        ListView list = page(category, 3);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("garlic fried rice", text(row(list, 0), R.id.recipeName));
        assertEquals("ginisang monggo", text(row(list, 1), R.id.recipeName));
    }

    @Test
    public void aRecipeShowsItsNameIngredientsAndProcedure() {
        CategoryRecipeActivity category = openSides();
        ListView list = page(category, 3);
        row(list, 1).findViewById(R.id.recipeCell).performClick();
        RecipeDetailsActivity details = TestSupport.start(category, RecipeDetailsActivity.class);

        assertEquals("ginisang monggo", text(details, R.id.recipeName));
        WebView part = details.findViewById(R.id.webViewLayout);
        String shown = shadowOf(part).getLastLoadDataWithBaseURL().data;
        // The ingredients tab is shown first: list items in HTML with a reference to recipes.css.
        assertTrue(shown, shown.contains("<li>1 cup mung beans</li>") && shown.contains("recipes.css"));

        details.findViewById(R.id.procedure_tab).performClick();
        // The procedure tab puts a new WebView in place of the old one, so the test waits until
        // the view at that ID has changed.
        TestSupport.waitFor(() -> details.findViewById(R.id.webViewLayout) != part);
        shown = shadowOf((WebView) details.findViewById(R.id.webViewLayout)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("Boil the beans until soft."));
    }
}
