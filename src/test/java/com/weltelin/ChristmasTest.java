/*
 * Checks the Christmas 2018 catalogue screen after a full login through Home's menu. Each test
 * logs in first, opens the screen, and then checks one of three things: the UserData JSON in
 * shared preferences, the VIEW intents the buttons start, or the alert shown when UserData is
 * malformed. The tests and the app read and write the same preferences store, and the tests rely
 * on that.
 */
package com.weltelin;

import static com.weltelin.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ScrollView;

import com.weltelin.stubs.ApiServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import java.time.Duration;
import org.robolectric.RobolectricTestRunner;

/** The Christmas 2018 catalogue, opened from Home's menu after logging in. */
@RunWith(RobolectricTestRunner.class)
public class ChristmasTest {

    /**
     * Set by the login in logIn and used by each test to open the catalogue through the menu.
     */
    HomeActivity home;

    @Before
    public void logIn() {
        // ApiServer must be running before TestSupport.logIn submits the credentials, or the login
        // has nothing to answer it.
        ApiServer.start();
        home = TestSupport.logIn("maria.santos@mail.example", "green123");
    }

    ChristmasActivity2018 openFromMenu() {
        // TestSupport.menu gives back a controller, and get() returns the activity it built.
        return TestSupport.menu(home, "christmas 2018", ChristmasActivity2018.class).get();
    }

    String points() throws Exception {
        // UserData holds a JSON array as text, and the points are read from its first object. If
        // no UserData is stored, the default "0" is not an array, so the JSONArray constructor
        // throws.
        return new JSONArray(TestSupport.prefs().getString("UserData", "0")).getJSONObject(0).getString("Accumulated_Points");
    }

    @Test
    public void getPointsRefreshesTheStoredUserData() throws Exception {
        JSONArray stale = new JSONArray(TestSupport.prefs().getString("UserData", "0"));
        // The points are set to 7 so that a later value of 1250 can only have come from the
        // screen's refresh.
        stale.getJSONObject(0).put("Accumulated_Points", "7");
        TestSupport.prefs().edit().putString("UserData", stale.toString()).apply();

        openFromMenu();
        // This waits until the stored text contains the quoted 1250, which shows that the screen's
        // request rewrote UserData. The next line checks the field itself.
        TestSupport.waitFor(() -> TestSupport.prefs().getString("UserData", "").contains("\"1250\""));
        assertEquals("1250", points());
        // No alert means the refresh request succeeded.
        assertEquals(null, TestSupport.alertMessage());
    }

    @Test
    public void packagesOpenTheirRedirectsUpScrollsAndBackCloses() {
        ChristmasActivity2018 xmas = openFromMenu();

        // A product view starts a browser VIEW intent. Its URL carries the package number, then
        // the card number and surname taken from UserData.
        xmas.findViewById(R.id.product1).performClick();
        Intent link = shadowOf(xmas).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.giftshop.example/christmas/redirect.php?package=63&Card_No=V100200300&Surname=Santos", link.getDataString());
        // The package numbers do not follow the view numbers: product1 gives package 63 and
        // product13 gives 81.
        xmas.findViewById(R.id.product13).performClick();
        assertEquals("https://www.giftshop.example/christmas/redirect.php?package=81&Card_No=V100200300&Surname=Santos",
                shadowOf(xmas).getNextStartedActivity().getDataString());
        // The ask button sends package=faq. Only the end of its URL is checked.
        xmas.findViewById(R.id.ask).performClick();
        assertTrue(shadowOf(xmas).getNextStartedActivity().getDataString().endsWith("package=faq&Card_No=V100200300&Surname=Santos"));

        ScrollView scroll = (ScrollView) xmas.findViewById(R.id.scroll);
        // The view is first scrolled 600 px down so that "up" has something to undo. The assert
        // shows the content is tall enough to scroll.
        scroll.scrollTo(0, 600);
        assertTrue(scroll.getScrollY() > 0);
        click(xmas, "up");
        // Runs one second of main-looper time so the smooth scroll started by "up" can play out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        scroll.computeScroll(); // the frame drawn once the smooth scroll has run
        assertEquals(0, scroll.getScrollY());

        click(xmas, "back");
        assertTrue(xmas.isFinishing());
    }

    @Test
    public void userDataNotStoredAsAnArrayShowsTheAlertWithoutFailing() {
        // Stores UserData as a bare JSON object instead of the array the screen expects.
        TestSupport.prefs().edit().putString("UserData", "{\"Card_No\":\"V100200300\"}").apply();
        ChristmasActivity2018 xmas = openFromMenu();
        // The bad data shows up as the connection alert, and the screen stays open.
        assertEquals("Unable to connect to the server.", TestSupport.alertMessage());
        assertFalse(xmas.isFinishing());
    }
}
