/*
 * Robolectric tests of the products screen, ProductsActivityv2, which Home's "health topics" entry
 * opens. Its first tab lists health topics, which lead to a details screen with a web body and a
 * product grid. Its second tab shows store stock per region and offers a mailing-list sign-up
 * dialog. Helpers open each tab and wait for its first load, fill the dialog, and fire pull to
 * refresh. The remaining tests check late answers, request-queue shutdown, a deep link by concern
 * ID, and the dialog's validation and links.
 */
package com.weltelin;

import static com.weltelin.TestSupport.row;
import static com.weltelin.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    /**
     * Logged-in Home screen, rebuilt before each test. A test may replace it to log in as another
     * account before opening the products screen.
     */
    HomeActivity home;

    @Before
    public void loggedIn() {
        home = TestSupport.home();
    }

    /** Home's menu entry "health topics" opens ProductsActivityv2 on its first tab, which loads the topics. */
    private ProductsActivityv2 openHealthTopics() {
        ProductsActivityv2 products = TestSupport.menu(home, "health topics", ProductsActivityv2.class).get();
        ListView topics = products.findViewById(R.id.listHealthConcerns);
        TestSupport.waitFor(() -> topics.getAdapter() != null);
        return products;
    }

    /** Selects the tab "store stock", which loads the stock per region once it shows. */
    private ProductsActivityv2 openStoreStock() {
        ProductsActivityv2 products = openHealthTopics();
        // Tab 1 loads only once it is selected, so the wait for Luzon rows covers the stock
        // request.
        products.tabLayout.getTabAt(1).select();
        LinearLayout luzon = products.findViewById(R.id.listForLuzon);
        TestSupport.waitFor(() -> luzon.getChildCount() > 0);
        return products;
    }

    /** Fills in the mailing-list dialog, ticks the agreement and submits. */
    private static Dialog signUp(String name, String email) {
        // The dialog must already be showing, which the tests arrange by opening the store stock
        // tab first.
        Dialog dialog = signUpDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        // The agreement box is ticked before submitting, so only the name and email decide whether
        // the sign-up goes through.
        dialog.findViewById(R.id.checkAgree).performClick();
        dialog.findViewById(R.id.btnSubmit).performClick();
        return dialog;
    }

    private static Dialog signUpDialog() {
        // Robolectric keeps every dialog ever shown, so only one that is still showing and has a
        // submit button counts. The method returns null when no sign-up dialog is up.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.btnSubmit) != null) return d;
        return null;
    }

    /** Pull to refresh: the gesture's end, which Robolectric can't animate, calls the listener the fragment set. */
    private static void pullToRefresh(SwipeRefreshLayout swipeRefresh) throws Exception {
        // The listener is read from SwipeRefreshLayout's private field because setRefreshing(true)
        // does not call onRefresh by itself.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Sets the spinner on first, as a real pull leaves it, so tests can wait for the fragment
        // to turn it off when the reload finishes.
        swipeRefresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeRefresh)).onRefresh();
    }

    @Test
    public void healthTopicsListAndATopicsDetailsWithItsProducts() {
        ProductsActivityv2 products = openHealthTopics();
        // The sign-up dialog belongs to the stock tab, so none may show on the health topics tab.
        assertNull(signUpDialog());
        ListView topics = products.findViewById(R.id.listHealthConcerns);
        assertEquals(3, topics.getAdapter().getCount());
        assertEquals("digestion", text(row(topics, 1), R.id.concernName));

        // The arguments are the row view, position 1 and ID 1, which the list's item click
        // listener receives.
        topics.performItemClick(row(topics, 1), 1, 1);
        HealthConcernsDetailsActivity details = TestSupport.start(products, HealthConcernsDetailsActivity.class);
        assertEquals("digestion", text(details, R.id.header));
        // The details screen loads its body with loadDataWithBaseURL, which Robolectric's shadow
        // records for reading back.
        String body = shadowOf((WebView) details.findViewById(R.id.webViewBody)).getLastLoadDataWithBaseURL().data;
        assertTrue(body, body.contains("Fibre and fermented foods"));
        GridView grid = details.findViewById(R.id.gridProducts);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("natural yogurt", text(row(grid, 2), R.id.productName));
    }

    @Test
    public void aTopicTappedWhileTheTopicsRefreshOpensThatTopic() throws Exception {
        ProductsActivityv2 products = openHealthTopics();
        ListView topics = products.findViewById(R.id.listHealthConcerns);
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) topics.getParent();
        pullToRefresh(swipeRefresh);
        // The tap comes while the reload is still pending, so it must resolve against the rows
        // already shown: position 1 is still "digestion".
        topics.performItemClick(row(topics, 1), 1, 1);
        assertEquals("digestion", shadowOf(products).getNextStartedActivity().getStringExtra("ConcernName"));
        TestSupport.waitFor(() -> !swipeRefresh.isRefreshing());
        // After the refresh the list holds the same three topics, not an emptied or doubled list.
        assertEquals(3, topics.getAdapter().getCount());
    }

    /** Leaving the screen stops the request queues of the screen and of both tabs. */
    @Test
    public void leavingTheHealthTopicsStopsTheirRequestQueues() {
        // Thread baseline taken before the screen opens, so the wait below passes only when every
        // queue the screen and its tabs started has stopped.
        long before = TestSupport.volleyThreads();
        ActivityController<ProductsActivityv2> screen = TestSupport.menu(home, "health topics", ProductsActivityv2.class);
        ListView topics = screen.get().findViewById(R.id.listHealthConcerns);
        TestSupport.waitFor(() -> topics.getAdapter() != null);
        screen.pause().stop().destroy();
        TestSupport.waitFor(() -> TestSupport.volleyThreads() <= before);
    }

    /** An answer that arrives once the screen is gone (the topics pulled to refresh, then a mailing-list sign-up) is dropped. */
    @Test
    public void leavingBeforeAnAnswerArrivesDoesNotFail() throws Exception {
        ActivityController<ProductsActivityv2> screen = TestSupport.menu(home, "health topics", ProductsActivityv2.class);
        ListView topics = screen.get().findViewById(R.id.listHealthConcerns);
        TestSupport.waitFor(() -> topics.getAdapter() != null);
        // Leaves a topics reload pending, so its answer arrives after the destroy below.
        pullToRefresh((SwipeRefreshLayout) topics.getParent());
        screen.pause().stop().destroy();
        // Lets the late answer be delivered. The test passes if handling it throws nothing.
        TestSupport.settle();

        screen = TestSupport.menu(home, "health topics", ProductsActivityv2.class);
        screen.get().tabLayout.getTabAt(1).select();
        LinearLayout luzon = screen.get().findViewById(R.id.listForLuzon);
        TestSupport.waitFor(() -> luzon.getChildCount() > 0);
        // Submits a sign-up that is still pending when the screen is destroyed, so its answer also
        // arrives late.
        signUp("Maria Santos", "maria.santos@mail.example");
        screen.pause().stop().destroy();
        TestSupport.settle();
    }

    @Test
    public void aGivenConcernIdOpensThatTopic() {
        // A ConcernID extra together with the topics tab as default makes the screen open that
        // topic's details by itself.
        Intent intent = new Intent(home, ProductsActivityv2.class).putExtra("ConcernID", "3").putExtra("defaultTab", "tophealthconcerns");
        ProductsActivityv2 products = Robolectric.buildActivity(ProductsActivityv2.class, intent).setup().get();
        // The details screen opens only after the topics load, so the test waits, and peek leaves
        // the intent for the next line to take.
        TestSupport.waitFor(() -> shadowOf(products).peekNextStartedActivity() != null);
        Intent next = shadowOf(products).getNextStartedActivity();
        assertEquals(HealthConcernsDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("skin care", next.getStringExtra("ConcernName"));
    }

    @Test
    public void storeStockListsEachRegionWithTheUpdateDate() throws Exception {
        ProductsActivityv2 products = openStoreStock();
        LinearLayout luzon = products.findViewById(R.id.listForLuzon);
        LinearLayout visayas = products.findViewById(R.id.listForVisayas);
        LinearLayout mindanao = products.findViewById(R.id.listForMindanao);
        assertEquals(4, luzon.getChildCount()); // row, separator, row, separator
        assertEquals(2, visayas.getChildCount());
        assertEquals(2, mindanao.getChildCount());
        // With the separator after each row, child 2 is Luzon's second row. Each row holds a name
        // view followed by a count view.
        LinearLayout row = (LinearLayout) luzon.getChildAt(2);
        assertEquals("Makati", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("8", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals("Davao", ((TextView) ((LinearLayout) mindanao.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, products.findViewById(R.id.visayasHeader).getVisibility());
        TextView stockUpdated = products.findViewById(R.id.stockUpdated);
        // The update line is the label, a line break, then the date and time from the stock
        // answer.
        assertEquals("stock update as of\nDecember 01, 2026 09:30 AM", stockUpdated.getText().toString());

        // The refresh layout is three parents above the update label.
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) stockUpdated.getParent().getParent().getParent();
        pullToRefresh(swipeRefresh);
        TestSupport.waitFor(() -> !swipeRefresh.isRefreshing());
        // Still four children after the refresh, so a reload replaces the Luzon rows rather than
        // appending to them.
        assertEquals(4, luzon.getChildCount());
    }

    @Test
    public void mailingListSignUpMakesTheMemberAListMember() {
        openStoreStock();
        Dialog dialog = signUp("Maria Santos", "maria.santos@mail.example");
        TestSupport.waitFor(() -> !dialog.isShowing());
        // A successful sign-up records listMember in the shared preferences and shows no alert.
        assertTrue(TestSupport.prefs().getBoolean("listMember", false));
        assertNull(TestSupport.alertMessage());
    }

    @Test
    public void aMemberAlreadyOnTheListSignsUpAgainOnAFreshInstall() {
        // Logs in again as the second account, whose email the sign-up server already has on its
        // list.
        home = TestSupport.home("jose.reyes@mail.example", "seed-ticket-1002");
        ProductsActivityv2 products = openStoreStock();
        Dialog dialog = signUp("Jose Reyes", "jose.reyes@mail.example");
        TestSupport.waitFor(() -> !dialog.isShowing());
        // Even though the email is already on the list, the preference is set and no alert is
        // shown.
        assertTrue(TestSupport.prefs().getBoolean("listMember", false));
        assertNull(TestSupport.alertMessage());
        // Visayas keeps its one row and separator, so the sign-up leaves the stock rows as they
        // were.
        assertEquals(2, ((LinearLayout) products.findViewById(R.id.listForVisayas)).getChildCount());
    }

    @Test
    public void anInvalidEmailIsRefused() {
        openStoreStock();
        Dialog dialog = signUp("Maria Santos", "maria.santos@");
        // The email is checked in the app before anything is sent: an alert is shown, the dialog
        // stays open and the preference stays unset.
        assertEquals("please enter a valid email address", TestSupport.alertMessage());
        assertTrue(dialog.isShowing());
        assertFalse(TestSupport.prefs().getBoolean("listMember", false));
    }

    @Test
    public void theTermsAndPrivacyLinksOpenTheirText() {
        ProductsActivityv2 products = openStoreStock();
        TextView agreement = signUpDialog().findViewById(R.id.mailingListAgreement);
        // The agreement text carries two clickable spans, terms first and privacy second, matching
        // the headers array below.
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.getText().length(), ClickableSpan.class);
        String[] headers = {"terms & conditions", "privacy policy"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(agreement);
            // Each link click must start its own TermsActivity, which the header and a non-empty
            // text confirm.
            TermsActivity terms = TestSupport.start(products, TermsActivity.class);
            assertEquals(headers[i], text(terms, R.id.header));
            assertFalse(text(terms, R.id.termsText).isEmpty());
        }
    }
}
