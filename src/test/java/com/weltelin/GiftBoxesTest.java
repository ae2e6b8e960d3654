/*
 * Exercises Home's showcase tabs. A helper selects each tab as a user would, and widgets are read
 * by resource name. Taps are then followed into ViewProductActivity and on to its order-online
 * intent. Because the helpers resolve ids through Resources.getIdentifier, numbered ids such as
 * productName1 to productName10 can be checked in a loop. The shop-online test drives the
 * WebView's client and key listener directly, because the test WebView does not deliver keys
 * itself.
 */
package com.weltelin;

import static com.weltelin.TestSupport.click;
import static com.weltelin.TestSupport.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Home's showcase tabs: gift boxes and a box's details, categories, wishlist, food facts, shop online. */
@RunWith(RobolectricTestRunner.class)
public class GiftBoxesTest {

    /** Selects Home's tab, as a user taps it, and returns that page's view. */
    static View tab(HomeActivity home, String title) {
        // After the tab is shown, the pager's current position points to the fragment just
        // selected, so the adapter item at that position yields the page's view.
        TestSupport.showTab(home, title);
        return home.adapter.getItem(home.viewPager.getCurrentItem()).getView();
    }

    static View view(View root, String name) {
        // Resolves the id from its name within the app's package, so callers can build names such
        // as "image" + i at run time.
        return root.findViewById(root.getResources().getIdentifier(name, "id", "com.weltelin"));
    }

    static String text(View root, String name) {
        // Any view looked up through this helper must be a TextView, or the cast throws.
        return ((TextView) view(root, name)).getText().toString();
    }

    @Test
    public void giftBoxesShowAndATapOpensThatBoxWithItsOnlineOrder() {
        HomeActivity home = home();
        View page = tab(home, "gift boxes");
        // All ten cells must show an image and a non-empty name.
        for (int i = 1; i <= 10; i++) {
            assertNotNull(((ImageView) view(page, "image" + i)).getDrawable());
            assertFalse(text(page, "productName" + i).isEmpty());
        }
        assertEquals("PURE RADIANCE", text(page, "productName7"));

        // The extra is one less than the cell number here: cell7 gives "product-6".
        view(page, "cell7").performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("product-6", next.getStringExtra("product"));
        // Robolectric only records the started intent, so the test builds the product screen from
        // that intent by hand.
        ViewProductActivity product = Robolectric.buildActivity(ViewProductActivity.class, next).setup().get();
        View screen = product.getWindow().getDecorView();
        assertEquals("PURE RADIANCE", text(screen, "productName"));
        // The price is shown with a "P" prefix, a thousands comma and two decimals.
        assertEquals("P1,195.00", text(screen, "productPrice"));
        assertTrue(text(screen, "productDescription").startsWith("Radiate your pure inner light"));
        assertTrue(text(screen, "productDetails").contains("Mandarin Vanilla Vitalizing Shower Gel"));
        assertNotNull(((ImageView) view(screen, "productPhoto")).getDrawable());

        // The button is found by its label, "order online".
        click(screen, "order online");
        Intent order = shadowOf(product).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, order.getAction());
        assertEquals("https://www.giftshop.example/christmas/", order.getDataString());
    }

    @Test
    public void categoryAndWishlistTapsOpenTheProductScreen() {
        HomeActivity home = home();
        View categories = tab(home, "categories");
        assertEquals("GLISTEN", text(categories, "productName4"));
        view(categories, "cell4").performClick();
        // Here TestSupport.start produces the product screen that the category tap opened.
        ViewProductActivity product = TestSupport.start(home, ViewProductActivity.class);
        assertEquals("GLISTEN", text(product.getWindow().getDecorView(), "productName"));

        View wishlist = tab(home, "wishlist");
        assertNotNull(((ImageView) view(wishlist, "image9")).getDrawable());
        // A wishlist cell starts the product screen with no product extra. The screen then shows
        // an empty name and stays open instead of finishing.
        view(wishlist, "cell2").performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNull(next.getStringExtra("product"));
        product = Robolectric.buildActivity(ViewProductActivity.class, next).setup().get();
        assertEquals("", text(product.getWindow().getDecorView(), "productName"));
        assertFalse(product.isFinishing());
    }

    @Test
    public void foodFactsShowTheirSeventeenPairs() {
        View page = tab(home(), "food facts");
        // The food facts page has seventeen numbered pairs of name and details, and every one of
        // them must be filled.
        for (int i = 1; i <= 17; i++) {
            assertFalse(text(page, "foodName" + i).isEmpty());
            assertFalse(text(page, "foodDetails" + i).isEmpty());
        }
    }

    @Test
    public void shopOnlineLoadsTheStorePageKeepsLinksAndGoesBack() {
        WebView web = (WebView) view(tab(home(), "shop online"), "webView");
        ShadowWebView shadow = shadowOf(web);
        // The tab loads the store's Christmas page as soon as it is shown.
        assertEquals("https://www.store.example/christmas/", shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl()); // the page has loaded

        // The client returns true, meaning it handles the link itself. The next line confirms the
        // link was loaded in this same WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.store.example/christmas/hampers"));
        assertEquals("https://www.store.example/christmas/hampers", shadow.getLastLoadedUrl());
        // Records the second page so that history now holds two entries for going back.
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());

        // Robolectric's WebView hands no key to its View listeners, so the back key goes to the listener as the real one does
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        // The same back-key event is sent twice, first with history to go back through and then
        // with none.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With two entries in history, the listener goes back, consumes the key, and the URL
        // returns to the first page.
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
        assertEquals("https://www.store.example/christmas/", web.getUrl());
        assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, back)); // no history left: back goes on to the activity
    }
}
