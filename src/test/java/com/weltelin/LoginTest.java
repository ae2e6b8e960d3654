/*
 * Drives the login screen against ApiServer. On a successful login, Home is started and the
 * session details are saved to shared preferences. On a wrong password, the server's error appears
 * in an alert, the screen stays open and the login flag stays unset.
 */
package com.weltelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.weltelin.stubs.ApiServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void startServer() {
        // Each test submits credentials, so ApiServer is started before each one.
        ApiServer.start();
    }

    @Test
    public void aMemberLogsInAndReachesHome() throws Exception {
        LoginActivity login = TestSupport.submitLogin("maria.santos@mail.example", "green123");
        // The login screen finishes itself once login succeeds, so the test waits for that before
        // reading preferences.
        TestSupport.waitFor(() -> login.isFinishing());

        // Home must be the next activity the login screen started.
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TestSupport.prefs().getBoolean("login", false));
        assertEquals("maria.santos@mail.example", TestSupport.prefs().getString("userUsername", ""));
        assertEquals("1001", TestSupport.prefs().getString("userMemberID", ""));
        // Only the presence of a ticket is checked, not its value.
        assertFalse(TestSupport.prefs().getString("userTicket", "").isEmpty());
        // UserData is stored as a JSON array, and the card number sits in its first object.
        JSONArray userData = new JSONArray(TestSupport.prefs().getString("UserData", "0"));
        assertEquals("V100200300", userData.getJSONObject(0).getString("Card_No"));
    }

    @Test
    public void aWrongPasswordShowsTheServersError() {
        LoginActivity login = TestSupport.submitLogin("maria.santos@mail.example", "wrong1");
        // The server's error arrives as an alert, so the test waits for an alert before checking
        // it.
        TestSupport.waitFor(() -> TestSupport.alertMessage() != null);

        assertEquals("Invalid email or password.", TestSupport.alertMessage());
        assertFalse(login.isFinishing());
        // A failed login leaves the login flag false.
        assertFalse(TestSupport.prefs().getBoolean("login", false));
    }
}
