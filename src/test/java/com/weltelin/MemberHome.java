package com.weltelin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.weltelin.stubs.ApiServer;

import org.robolectric.Robolectric;

/** A logged-in member's way in: the launcher hands on to Home, whose menu opens the other screens. */
final class MemberHome {

    private MemberHome() {
    }

    static HomeActivity open(String email, String ticket) {
        ApiServer.start();
        TestSupport.prefs().edit().putBoolean("freshInstalled", false).putBoolean("login", true)
                .putString("userUsername", email).putString("userTicket", ticket).apply();
        return start(Robolectric.buildActivity(LoginActivity.class).setup().get(), HomeActivity.class);
    }

    /** Taps Home's menu button, then the entry, and sets up the screen it starts. */
    static <T extends Activity> T menu(HomeActivity home, String entry, Class<T> type) {
        home.findViewById(R.id.menu).performClick();
        click(home.findViewById(R.id.menuLayout), entry);
        return start(home, type);
    }

    /** Sets up the screen that `from` started last, which must be of this type. */
    static <T extends Activity> T start(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Taps the view under root that shows exactly this text. */
    static void click(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("no view shows \"" + text + "\"");
        }
        found.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row views of a list, laid out. */
    static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
