/*
 * Checks LoginActivity's two launch paths by the intent it starts. On a first run it starts
 * TutorialActivity, whose continue button is hidden at first and shows after moving to page index
 * 3; tapping it clears freshInstalled and starts a LoginActivity that stays open with its form.
 * With freshInstalled false and login true, LoginActivity finishes at once and starts
 * HomeActivity.
 */
package com.weltelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsTheTutorialThenTheLoginForm() {
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
        View btnContinue = tutorial.findViewById(R.id.btnContinue);
        assertEquals(View.GONE, btnContinue.getVisibility());
        ((ViewPager) tutorial.findViewById(R.id.vpSwipe)).setCurrentItem(3);
        assertEquals(View.VISIBLE, btnContinue.getVisibility());
        btnContinue.performClick();

        // Continue writes freshInstalled false, so later launches skip the tutorial.
        assertFalse(TestSupport.prefs().getBoolean("freshInstalled", true));
        next = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertFalse(login.isFinishing());
        // An empty form is refused locally with the required-fields alert; this test starts no
        // ApiServer.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please fill-up the required fields in red to proceed", TestSupport.alertMessage());
    }

    @Test
    public void aLoggedInMemberGoesStraightHome() {
        // Both flags are set directly, so no login request is made.
        TestSupport.prefs().edit().putBoolean("freshInstalled", false).putBoolean("login", true).apply();

        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.searchText).getVisibility());
    }
}
