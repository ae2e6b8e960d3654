package com.weltelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** What the tests share: the app's prefs, waiting for Volley's answers, and the alert shown last. */
public final class TestSupport {

    private TestSupport() {
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("WelteLin", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (Volley posts its answers there), 15 s at most. */
    public static void waitFor(BooleanSupplier condition) {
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows Home's tab of that title, as a tap on the tab does. */
    public static void showTab(HomeActivity home, String title) {
        for (int i = 0; i < home.tabLayout.getTabCount(); i++) {
            if (title.contentEquals(home.tabLayout.getTabAt(i).getText())) {
                home.tabLayout.getTabAt(i).select();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the alert shown last, trimmed, or null when none is showing. */
    public static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        if (alert == null || !alert.isShowing()) {
            return null;
        }
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString().trim();
    }
}
