/*
 * Drives the registration screen under Robolectric, with ApiServer started and the first-run flag
 * cleared before each test. Register-mode tests go through validate, which reaches
 * RegistrationActivity from LoginActivity's register button and submits the card, last name and
 * both e-mail fields. preRegistered then runs the main looper until either the full form shows or
 * an alert appears. Edit-mode tests log in first so the stored UserData JSON fills the form, and
 * they read results back from that same prefs entry through userData. Picker fields are set
 * through their AlertDialog's NumberPicker by the value it displays.
 */
package com.weltelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.google.android.material.tabs.TabLayout;
import com.weltelin.stubs.ApiServer;
import com.weltelin.utilities.Singleton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Pre-register, register, edit profile and the membership terms. The stand-in has one card that can be
 * pre-registered (300500700, Cruz); each test starts from the stand-in's seed.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * EMAIL goes into both e-mail fields so they match, and after registering it is also the new
     * member's stored userUsername and login name.
     */
    static final String CARD = "300500700", EMAIL = "ana.cruz@mail.example";

    @Before
    public void startApp() {
        ApiServer.start();
        // With freshInstalled false, LoginActivity does not hand on to the tutorial, so validate
        // finds the register button on the login screen.
        TestSupport.prefs().edit().putBoolean("freshInstalled", false).apply();
    }

    /**
     * Replaces the field's whole text; the cast fails if the id is not an EditText.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A form field's text, trimmed (the shown birthday's format ends in a space). */
    private static String text(Activity screen, int id) {
        return TestSupport.text(screen, id).trim();
    }

    /** LoginActivity's register entry, then the card's details and validate. */
    private RegistrationActivity validate(String card, String email, String retype) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        // Robolectric only records the start, so the recorded intent, carrying mode "register", is
        // built into a real RegistrationActivity below.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals("register", intent.getStringExtra("mode"));
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        type(reg, R.id.editMemberNumber, card);
        type(reg, R.id.editLastName, "Cruz");
        type(reg, R.id.editEmail, email);
        type(reg, R.id.editEmailRetype, retype);
        // Empty or mismatched fields raise an alert at once, while a well-formed pair is sent to
        // the server, whose answer arrives later on the main looper, so callers do their own
        // waiting.
        reg.findViewById(R.id.btnValidate).performClick();
        return reg;
    }

    private RegistrationActivity preRegistered() {
        RegistrationActivity reg = validate(CARD, EMAIL, EMAIL);
        // Waiting for either outcome means a rejected card ends the wait at once, and assertNull
        // then fails with no alert expected, instead of the wait running to its 15 s timeout.
        TestSupport.waitFor(() -> reg.findViewById(R.id.svRegForm).getVisibility() == View.VISIBLE || TestSupport.alertMessage() != null);
        assertNull(TestSupport.alertMessage());
        return reg;
    }

    /** Taps a picker field and picks the shown value. */
    private static void pick(Activity screen, int id, String value) {
        screen.findViewById(id).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = dialog.findViewById(R.id.numberPicker);
        // The value's index among the displayed values is used as the picker value, so the value
        // must be one the picker shows.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(value));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the OK button posted, so the field shows the choice before the next
        // pick, which a later picker such as the city may depend on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject userData() throws Exception {
        // UserData holds a JSON array whose first object is the profile; if the key is missing,
        // the "0" default is not a JSON array and the parse throws, failing the test.
        return new JSONArray(TestSupport.prefs().getString("UserData", "0")).getJSONObject(0);
    }

    @Test
    public void agreeAndTermsOpenTheMembershipTermsWhichCloseSlidingDown() {
        // Tapping agree both ticks the box, whose tag then holds the checked drawable, and starts
        // the terms screen, so that start is taken off before the terms link is checked to start
        // the same screen.
        RegistrationActivity reg = preRegistered();
        reg.findViewById(R.id.agree).performClick();
        assertEquals(R.drawable.checkbox_checked, (int) reg.findViewById(R.id.agree).getTag());
        Intent terms = shadowOf(reg).getNextStartedActivity();
        assertEquals(MembershipTermsActivity.class.getName(), terms.getComponent().getClassName());
        reg.findViewById(R.id.terms).performClick();
        assertEquals(MembershipTermsActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

        // The terms screen is built from the intent the agree tap started, so it receives whatever
        // extras the registration screen put on it.
        MembershipTermsActivity screen = Robolectric.buildActivity(MembershipTermsActivity.class, terms).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("green card", tabs.getTabAt(0).getText().toString());
        assertEquals("gold card", tabs.getTabAt(1).getText().toString());
        WebView page = screen.findViewById(R.id.termsWV);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("membership terms and conditions"));

        // Close finishes the screen and sets slide_top_to_bottom as the exit animation.
        screen.findViewById(R.id.close).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(R.anim.slide_top_to_bottom, shadowOf(screen).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void editModeUpdatesTheProfileAndTheSuccessDialogClosesIt() throws Exception {
        // Logging in stores the member's profile in UserData, which edit mode reads to fill the
        // form with no pre-registration step.
        TestSupport.logIn("maria.santos@mail.example", "green123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class).putExtra("mode", "edit");
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        assertEquals("update profile", text(reg, R.id.header));
        assertEquals(View.VISIBLE, reg.findViewById(R.id.svRegForm).getVisibility());
        assertEquals("Maria", text(reg, R.id.editFirstName));

        type(reg, R.id.editAddress, "88 Rizal Avenue");
        reg.findViewById(R.id.btnRegister).performClick();
        // The update goes to the server, so the success alert is awaited on the main looper.
        TestSupport.waitFor(() -> TestSupport.alertMessage() != null);
        assertEquals("Successfully updated", TestSupport.alertMessage());
        // Only the address was changed, so the stored profile holds the new address while
        // untouched fields such as the first name keep their values.
        assertEquals("88 Rizal Avenue", userData().getString("Address"));
        assertEquals("Maria", userData().getString("First_Name"));

        // The negative button closes the screen; after it the Singleton instance's hardReload flag
        // must be set.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(reg::isFinishing);
        assertTrue(Singleton.getInstance(reg).hardReload);
    }

    @Test
    public void editModeShowsAStoredProfileThatLacksAField() throws Exception {
        TestSupport.logIn("maria.santos@mail.example", "green123");
        JSONObject stored = userData();
        // With Middle_Name removed from the stored profile, edit mode still opens: the missing
        // field is blank, and the fields that are present fill, the birthday shown as a month
        // name, day and year.
        stored.remove("Middle_Name");
        TestSupport.prefs().edit().putString("UserData", new JSONArray().put(stored).toString()).apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class).putExtra("mode", "edit");
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        assertEquals("", text(reg, R.id.editMiddleName));
        assertEquals("Santos", text(reg, R.id.editLastNameReg));
        assertEquals("March 14, 1985", text(reg, R.id.editBirthday));
        assertEquals("QUEZON CITY", text(reg, R.id.editCity));
    }

    @Test
    public void emptyFieldsTurnRedThenMismatchedEmailsAlert() {
        // With every field empty, the alert comes without a server round trip, and the required
        // hints turn to #f53333.
        RegistrationActivity reg = validate("", "", "");
        assertEquals("Please fill-up the required fields in red to proceed", TestSupport.alertMessage());
        assertEquals(Color.parseColor("#f53333"), ((EditText) reg.findViewById(R.id.editMemberNumber)).getCurrentHintTextColor());

        // A retype one character shorter is caught before any request, and the pre-registration
        // panel stays visible.
        reg = validate(CARD, EMAIL, "ana.cruz@mail.exampl");
        assertEquals("Email address fields did not match", TestSupport.alertMessage());
        assertEquals(View.VISIBLE, reg.findViewById(R.id.pre_reg).getVisibility());
    }

    @Test
    public void preRegisterFillsTheFormFromTheCard() {
        // After a successful check the pre-registration panel is gone and the form fields come
        // from the card's record on the server.
        RegistrationActivity reg = preRegistered();
        assertEquals(View.GONE, reg.findViewById(R.id.pre_reg).getVisibility());
        assertEquals("Ana", text(reg, R.id.editFirstName));
        assertEquals("Cruz", text(reg, R.id.editLastNameReg));
        assertEquals(EMAIL, text(reg, R.id.editEmailReg));
        assertEquals("QUEZON CITY", text(reg, R.id.editCity));
        assertEquals("November 20, 2001", text(reg, R.id.editBirthday));
    }

    @Test
    @Config(qualifiers = "fr") // a device set to French: the date picker still writes US month names
    public void registerLandsOnHomeAndTheNewMemberCanLogIn() throws Exception {
        RegistrationActivity reg = preRegistered();
        pick(reg, R.id.editProvince, "METRO MANILA");
        // Picking a province empties the city that came from the card, so a city is picked again
        // after it.
        assertEquals("", text(reg, R.id.editCity));
        pick(reg, R.id.editCity, "MAKATI CITY");
        pick(reg, R.id.editBarangay, "POBLACION");
        pick(reg, R.id.editGender, "Female");
        pick(reg, R.id.editProfession, "SCIENCES");
        reg.findViewById(R.id.editBirthday).performClick();
        // The birthday field opens a DatePickerDialog rather than an AlertDialog, so it is fetched
        // through ShadowDialog.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, Calendar.MAY, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Even with the French qualifier the field reads "May 17, 1990", and the stored Birthday
        // later reads "1990-05-17 00:00:00".
        assertEquals("May 17, 1990", text(reg, R.id.editBirthday));
        type(reg, R.id.editPassword, "secret1");
        type(reg, R.id.editRetypePassword, "secret1");
        reg.findViewById(R.id.showPassword).performClick();
        // Show password switches to HideReturnsTransformationMethod, so the typed text is visible.
        assertTrue(((EditText) reg.findViewById(R.id.editPassword)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        reg.findViewById(R.id.checkboxEmail).performClick();
        reg.findViewById(R.id.agree).performClick();
        shadowOf(reg).getNextStartedActivity(); // the terms the agree box opens

        reg.findViewById(R.id.btnRegister).performClick();
        // Registering ends either by finishing the screen and starting Home, or with an alert;
        // waiting for both lets assertNull report the alert's message when one shows.
        TestSupport.waitFor(() -> reg.isFinishing() || TestSupport.alertMessage() != null);
        assertNull(TestSupport.alertMessage());
        Intent home = shadowOf(reg).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is set up before the prefs are checked for the login flag, the username and the
        // stored profile.
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        assertTrue(TestSupport.prefs().getBoolean("login", false));
        assertEquals(EMAIL, TestSupport.prefs().getString("userUsername", ""));
        assertEquals("MAKATI CITY", userData().getString("Address3"));
        assertEquals("1990-05-17 00:00:00", userData().getString("Birthday"));

        // Clearing every pref except the first-run flag drops the saved login, so the next logIn
        // goes through the form with the new password; the server then gives back member id 1003.
        TestSupport.prefs().edit().clear().putBoolean("freshInstalled", false).apply();
        TestSupport.logIn(EMAIL, "secret1");
        assertEquals("1003", TestSupport.prefs().getString("userMemberID", ""));
    }

    @Test
    public void enterInTheAddressFieldMovesOnToTheProvincePicker() {
        RegistrationActivity reg = preRegistered();
        EditText address = reg.findViewById(R.id.editAddress);
        address.requestFocus();
        // Enter in the address field opens the province picker, which is identified by its dialog
        // title.
        address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Select a province", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void unknownCardGetsTheServersError() {
        // A card number the server does not know brings back the server's own error text as an
        // alert, and the pre-registration panel stays visible.
        RegistrationActivity reg = validate("999999999", EMAIL, EMAIL);
        TestSupport.waitFor(() -> TestSupport.alertMessage() != null);
        assertEquals("The membership number and last name do not match our records.", TestSupport.alertMessage());
        assertEquals(View.VISIBLE, reg.findViewById(R.id.pre_reg).getVisibility());
    }
}
