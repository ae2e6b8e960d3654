/*
 * Walks Home's directory tab in a single test: the store list narrows as search text is typed, the
 * banner hides while a filter is active, a tap opens that store's detail screen, and its map
 * button starts a geo: VIEW intent. Each step uses the state left by the step before it, so the
 * order matters.
 */
package com.weltelin;

import static com.weltelin.TestSupport.click;
import static com.weltelin.TestSupport.row;
import static com.weltelin.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

    @Test
    public void homesSearchNarrowsTheStoresAndATapShowsOneOnTheMap() {
        HomeActivity home = TestSupport.home();
        TestSupport.showTab(home, "directory");
        // The store list exists only after the tab has loaded it, so the test waits for it before
        // looking it up.
        TestSupport.waitFor(() -> home.findViewById(R.id.storesList) != null);
        ListView stores = home.findViewById(R.id.storesList);
        // With no search text, all four stores are listed and the first is the cebu branch.
        assertEquals(4, stores.getCount());
        assertEquals("welte lin cebu", text(row(stores, 0), R.id.storeName));

        ((EditText) home.findViewById(R.id.searchText)).setText("gateway");
        // The filter applies right away on the text change with no wait: "gateway" leaves one
        // store, and the banner is hidden while a filter is active.
        assertEquals(1, stores.getCount());
        assertEquals(View.GONE, home.findViewById(R.id.bannerImage).getVisibility());

        // Position 0 here is a position in the filtered list, so the tap opens the cubao store and
        // not the first store of the full list.
        shadowOf(stores).performItemClick(0);
        StoreDetailsActivity store = TestSupport.start(home, StoreDetailsActivity.class);
        // StoreDetailsActivity exposes its text views as fields, which the test reads directly.
        assertEquals("welte lin cubao", store.nameStore.getText().toString());
        assertEquals("Gateway Mall, Cubao, Quezon City", store.addressStore.getText().toString());
        assertEquals("phone: (02) 8000-0001", store.phoneStore.getText().toString());
        assertEquals("mobile: 09170000001", store.mobileStore.getText().toString());
        assertEquals("store hours: 10:00 AM - 9:00 PM", store.hourStore.getText().toString());

        click(store, "show on the map");
        Intent maps = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The geo URI puts the coordinates in the path and repeats them in q, followed by the
        // store name in parentheses with its spaces encoded as %20.
        assertEquals("geo:14.6203,121.0530?q=14.6203,121.0530(welte%20lin%20cubao)", maps.getDataString());

        ((EditText) home.findViewById(R.id.searchText)).setText("");
        // Clearing the search restores all four stores and shows the banner again.
        assertEquals(4, stores.getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bannerImage).getVisibility());
    }
}
