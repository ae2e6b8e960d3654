package com.weltelin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.weltelin.stubs.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/**
 * What the tests share: the app's prefs, a member's way in (the launcher or the login form hands on to
 * Home, whose menu opens the other screens), waiting for Volley's answers, views by text, the alert shown last.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("WelteLin", Context.MODE_PRIVATE);
    }

    /** Maria, logged in (her member id and card in UserData too), starts the app and lands on Home. */
    public static HomeActivity home() {
        // Maria's member id, plus a UserData that holds only Card_No. Screens that read other
        // profile fields find none.
        prefs().edit().putString("userMemberID", "1001").putString("UserData", "[{\"Card_No\":\"V100200300\"}]").apply();
        return home("maria.santos@mail.example", "seed-ticket-1001");
    }

    /** (Re)seeds the stand-in, then a member whose login the prefs hold starts the app: the launcher hands on to Home. */
    public static HomeActivity home(String email, String ticket) {
        ApiServer.start();
        // These must be stored before LoginActivity is built, because it reads them at setup to
        // decide whether to hand on to Home.
        prefs().edit().putBoolean("freshInstalled", false).putBoolean("login", true)
                .putString("userUsername", email).putString("userTicket", ticket).apply();
        return start(Robolectric.buildActivity(LoginActivity.class).setup().get(), HomeActivity.class);
    }

    /** Starts the app past the tutorial, fills in LoginActivity's form and taps login (the stand-in must be running). */
    public static LoginActivity submitLogin(String email, String password) {
        // Keeps the launcher on its form instead of the tutorial.
        prefs().edit().putBoolean("freshInstalled", false).apply();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Logs in through LoginActivity's form and sets up the Home it starts. */
    public static HomeActivity logIn(String email, String password) {
        LoginActivity login = submitLogin(email, password);
        // The login screen finishes only once ApiServer has answered and Home was started.
        waitFor(login::isFinishing);
        return start(login, HomeActivity.class);
    }

    /** Taps Home's menu button, then the entry, and sets up the screen it starts. */
    public static <T extends Activity> ActivityController<T> menu(HomeActivity home, String entry, Class<T> type) {
        home.findViewById(R.id.menu).performClick();
        click(home.findViewById(R.id.menuLayout), entry);
        // Returns the controller, so the caller can drive the screen's lifecycle further.
        return Robolectric.buildActivity(type, started(home, type)).setup();
    }

    /** Sets up the screen that `from` started last, which must be of this type. */
    public static <T extends Activity> T start(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    private static Intent started(Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Consumes the started intent, so a second call reads the next one.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Runs the main looper until the condition holds (Volley posts its answers there), 15 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        // Volley answers on its own threads and posts the result to the main looper. Idling runs
        // those posts, and the sleep gives the network threads time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever was posted along with the answer that met the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the stand-in answer what is still in flight, then runs what Volley posted to the main looper. */
    public static void settle() {
        try {
            // A fixed 1.5 s with no condition, so an answer slower than that is missed.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Volley dispatcher threads alive now: a started RequestQueue holds five until it is stopped. */
    public static long volleyThreads() {
        // Counts threads across the whole process, including queues left running by earlier tests,
        // so compare counts taken before and after.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && (t instanceof NetworkDispatcher || t instanceof CacheDispatcher)).count();
    }

    /** Shows Home's tab of that title, as a tap on the tab does. */
    public static void showTab(HomeActivity home, String title) {
        for (int i = 0; i < home.tabLayout.getTabCount(); i++) {
            // Every tab whose title matches is selected, so the last match wins. With no match
            // nothing happens and nothing fails.
            if (title.contentEquals(home.tabLayout.getTabAt(i).getText())) {
                home.tabLayout.getTabAt(i).select();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root that shows exactly this text, or null. */
    public static View find(View root, String text) {
        // Depth-first, and an exact match only. Hidden views are searched too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view under root that shows exactly this text. */
    public static void click(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("no view shows \"" + text + "\"");
        }
        found.performClick();
    }

    public static void click(Activity screen, String text) {
        click(screen.getWindow().getDecorView(), text);
    }

    /** The text of the TextView with this id under root. */
    public static String text(View root, int id) {
        // Throws if no view has this id, or if the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The row view at this position of a list or grid, laid out. */
    public static View row(AbsListView list, int position) {
        // Lays out the adapter's rows. The position is a child index, which equals the adapter
        // position only while the list is not scrolled.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** The message of the alert shown last, trimmed, or null when none is showing. */
    public static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        if (alert == null || !alert.isShowing()) {
            return null;
        }
        // android.R.id.message is the platform AlertDialog's message view.
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString().trim();
    }
}
