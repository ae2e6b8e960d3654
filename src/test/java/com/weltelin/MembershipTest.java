/*
 * Covers the membership screen for several ApiServer accounts, and each account leads to a
 * different branch: a verified member's points and profile tabs, a prompt for new terms, card
 * activation, an unverified email, an invalid membership number, a card not yet activated, and an
 * expired session. pointsTab logs in, opens membership through Home's menu, and waits until the
 * pager holds the points fragment. tab finds a fragment's view by its class, dialog returns the
 * latest dialog, and vouchersStored counts the vouchers in the local database. The tests share
 * state through shared preferences, the voucher table and the Singleton's flags, which @Before
 * resets.
 */
package com.weltelin;

import static com.weltelin.TestSupport.row;
import static com.weltelin.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.weltelin.database.DatabaseAdapter;
import com.weltelin.fragments.MyPointsFinalFragment;
import com.weltelin.fragments.MyProfileFragment;
import com.weltelin.stubs.ApiServer;
import com.weltelin.utilities.CameraActivity;
import com.weltelin.utilities.Singleton;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.time.Duration;

/** The membership hub, opened as a member does: log in, Home's menu, "membership". */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {

    /**
     * Home screen from the latest login, used as the place membership is opened from.
     */
    HomeActivity home;
    /**
     * Kept so that tests can drive the screen's lifecycle with pause, resume, stop and destroy.
     */
    ActivityController<MembershipActivity> controller;
    /**
     * The activity built by the controller. openMembership replaces it each time it is called.
     */
    MembershipActivity membership;

    @Before
    public void startServer() {
        // Every test logs in, so ApiServer starts first.
        ApiServer.start();
        // The Singleton is reset before each test so that each one starts with hardReload false
        // and an empty deniedAccessTo.
        Singleton singleton = Singleton.getInstance(RuntimeEnvironment.getApplication());
        singleton.hardReload = false;
        singleton.deniedAccessTo = "";
    }

    private void openMembership() {
        // Opens the screen the way a member does, from Home's menu, and keeps both the controller
        // and the activity.
        controller = TestSupport.menu(home, "membership", MembershipActivity.class);
        membership = controller.get();
    }

    /** Logs in, opens membership and waits for the verified member's tabs. */
    private View pointsTab(String email, String password) {
        home = TestSupport.logIn(email, password);
        openMembership();
        ViewPager pager = membership.findViewById(R.id.viewpager);
        // The adapter and the points fragment appear only after the membership check has answered.
        // tab returns null until then, so the wait covers both.
        TestSupport.waitFor(() -> pager.getAdapter() != null && tab(MyPointsFinalFragment.class) != null);
        return tab(MyPointsFinalFragment.class);
    }

    private View tab(Class<? extends Fragment> type) {
        // Searches every fragment held by the activity's manager. The first fragment of the given
        // class wins, and the method returns null if none has been added.
        for (Fragment f : membership.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        return null;
    }

    private static Dialog dialog() {
        // Returns the most recent dialog even if it has been dismissed, so tests check isShowing
        // where that matters.
        return ShadowDialog.getLatestDialog();
    }

    private static int vouchersStored() {
        // Opens the app's database on the application context and counts the rows that getVouchers
        // returns.
        DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
        db.open();
        return db.getVouchers().getCount();
    }

    @Test
    public void aVerifiedMemberGetsTheCardAndPointsTabs() {
        View points = pointsTab("maria.santos@mail.example", "green123");

        ViewPager pager = membership.findViewById(R.id.viewpager);
        // "my points" is page 0 and "my profile" is page 1.
        assertEquals("my points", pager.getAdapter().getPageTitle(0));
        assertEquals("my profile", pager.getAdapter().getPageTitle(1));
        assertEquals("maria santos", text(points, R.id.memberName));
        assertEquals("V100200300", text(points, R.id.cardNumber));
        assertEquals("green card member", text(points, R.id.cardType));
        assertEquals("1250", text(points, R.id.totalPoints));
        assertEquals("750", text(points, R.id.pointsRemaining));
        // An activated card hides the validation layout.
        assertEquals(View.GONE, points.findViewById(R.id.validationLayout).getVisibility());
        // The app marks the member data as synced with "Y" once it has loaded.
        assertEquals("Y", TestSupport.prefs().getString("isSynced", ""));

        ImageView qr = points.findViewById(R.id.qrCodeContainer), qr2 = points.findViewById(R.id.qrCodeContainer2);
        assertNotNull(qr.getDrawable());
        assertEquals(View.VISIBLE, qr.getVisibility());
        // After three seconds of main-looper time, the second QR view replaces the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, qr2.getVisibility());
        assertEquals(View.GONE, qr.getVisibility());
    }

    @Test
    public void refreshReloadsThePointsAndTheVouchers() {
        View points = pointsTab("maria.santos@mail.example", "green123");
        // The login stored two vouchers. Deleting them and blanking the total means only the
        // refresh can bring both back.
        assertEquals(2, vouchersStored());
        DatabaseAdapter db = new DatabaseAdapter(membership);
        db.open();
        db.deleteVouchers();
        ((TextView) points.findViewById(R.id.totalPoints)).setText("");

        points.findViewById(R.id.refresh).performClick();
        // Waits on the voucher count, because the reload finishes after the click returns.
        TestSupport.waitFor(() -> vouchersStored() == 2);
        assertEquals("1250", text(points, R.id.totalPoints));
    }

    @Test
    public void thePointsTabKeepsOneRequestQueueAndReleasesItWithTheScreen() {
        View points = pointsTab("maria.santos@mail.example", "green123");
        // The number of Volley threads while the tab is shown, used as the baseline for both
        // checks below.
        long shown = TestSupport.volleyThreads();
        ViewPager pager = membership.findViewById(R.id.viewpager);
        // the member turns to "my profile" and back, three times
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(1, false);
            pager.setCurrentItem(0, false);
        }
        assertTrue(TestSupport.volleyThreads() <= shown);

        // the member refreshes and leaves before the answer: it is dropped, and the tab's queue stops
        points.findViewById(R.id.refresh).performClick();
        // The screen is destroyed while the refresh is still in flight.
        controller.pause().stop().destroy();
        TestSupport.settle();
        // A Volley RequestQueue starts one cache thread and four network threads by default.
        // Stopping the tab's queue should therefore leave at least five fewer threads than the
        // baseline.
        TestSupport.waitFor(() -> TestSupport.volleyThreads() <= shown - 5);
    }

    @Test
    public void newTermsArePromptedAndAccepted() {
        // This account has new terms to accept, so the prompt appears after the tabs load.
        pointsTab("jose.reyes@mail.example", "gold456");
        Dialog prompt = dialog();
        ImageView check = prompt.findViewById(R.id.checkAgree);

        // The first tap opens the terms screen, and the box still counts as unticked, as the
        // refusal on Accept shows. The second tap lets Accept go through.
        check.performClick();
        assertEquals(MembershipTermsActivity.class.getName(), shadowOf(membership).getNextStartedActivity().getComponent().getClassName());
        prompt.findViewById(R.id.btnAccept).performClick();
        assertEquals("please agree to the terms & conditions", TestSupport.alertMessage());
        check.performClick();
        prompt.findViewById(R.id.btnAccept).performClick();

        // The prompt closes once the server accepts, and AgreeToTerms is then stored as "Y".
        TestSupport.waitFor(() -> !prompt.isShowing());
        assertEquals("Y", TestSupport.prefs().getString("AgreeToTerms", ""));
    }

    @Test
    public void aMemberActivatesTheDigitalCard() {
        // This account's card still needs activating, so the validation layout is visible.
        View points = pointsTab("jose.reyes@mail.example", "gold456");
        assertEquals("gold card member", text(points, R.id.cardType));
        assertEquals("V200400600", text(points, R.id.cardNumber));
        assertEquals(View.VISIBLE, points.findViewById(R.id.validationLayout).getVisibility());

        points.findViewById(R.id.btnValidate).performClick();
        Dialog activation = dialog();
        assertEquals("card activation", text(activation.getWindow().getDecorView(), R.id.headerModal));
        // Closing the modal dismisses it without activating the card. The button then opens a new
        // dialog, and that one's btnVerified sends the activation.
        activation.findViewById(R.id.closeModal).performClick();
        assertFalse(activation.isShowing());
        points.findViewById(R.id.btnValidate).performClick();
        dialog().findViewById(R.id.btnVerified).performClick();

        TestSupport.waitFor(() -> TestSupport.alertMessage() != null);
        assertEquals("card is successfully activated", TestSupport.alertMessage());
        assertEquals(View.GONE, points.findViewById(R.id.validationLayout).getVisibility());
        // A successful activation hides both the validation layout and the dimming overlay.
        assertEquals(View.GONE, points.findViewById(R.id.bg_dim).getVisibility());
    }

    @Test
    public void aMemberUploadsAProfilePhotoOnlyOnceAndMayRetryAFailedUpload() {
        View points = pointsTab("maria.santos@mail.example", "green123");
        ImageView photo = points.findViewById(R.id.profilePicture);
        // the tap does nothing until the photo check (profilePics/1001.jpg) has answered
        TestSupport.waitFor(() -> {
            photo.performClick();
            return dialog() != null && dialog().findViewById(R.id.btnOkay) != null;
        });
        dialog().findViewById(R.id.btnOkay).performClick();
        // Okay opens the photo menu as an AlertDialog, and idling the looper lets it appear.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0); // "Take Photo"

        Intent camera = shadowOf(membership).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("Take Photo", camera.getStringExtra("camera"));
        // Camera permission is granted before the camera screen is built, so it goes on to request
        // the capture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity cameraActivity = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        // A plain 240x320 bitmap stands in for the capture. It is returned in the "data" extra of
        // the result.
        Bitmap taken = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        taken.eraseColor(Color.rgb(200, 120, 90));
        // Hands the bitmap back to the request the camera screen started, after which that screen
        // finishes.
        shadowOf(cameraActivity).receiveResult(shadowOf(cameraActivity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("data", taken));
        assertTrue(cameraActivity.isFinishing());

        // the first upload meets no network (every connection goes to a closed port): the photo may be tapped again
        ProxySelector network = ProxySelector.getDefault();
        // The default proxy selector is restored in the finally block, so later steps and tests
        // reach ApiServer again.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
        try {
            // Resuming the screen sends the pending photo. The test waits until the latest dialog
            // has closed.
            controller.pause().resume();
            TestSupport.waitFor(() -> !dialog().isShowing());
        } finally {
            ProxySelector.setDefault(network);
        }
        // After the failed upload, the photo offers the upload dialog again. Cancelling it leaves
        // the photo pending.
        photo.performClick();
        assertNotNull(dialog().findViewById(R.id.btnOkay));
        dialog().cancel();

        // With the network back, the next resume uploads the photo successfully.
        controller.pause().resume();
        TestSupport.waitFor(() -> TestSupport.alertMessage() != null);
        assertEquals("Photo successfully uploaded", TestSupport.alertMessage());
        // The uploaded photo is shown as a rounded drawable.
        assertTrue(photo.getDrawable() instanceof RoundedBitmapDrawable);

        // Dismisses the success alert. A further tap is then refused because only one upload is
        // allowed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        photo.performClick();
        assertTrue(TestSupport.alertMessage().startsWith("You may only upload a photo once."));
    }

    @Test
    public void theProfileTabShowsTheProfileItsEditEntryAndTheVouchers() {
        pointsTab("maria.santos@mail.example", "green123");
        View profile = tab(MyProfileFragment.class);
        // The profile tab shows the full name, including a middle name.
        assertEquals("maria lopez santos", text(profile, R.id.profileName));
        assertTrue(text(profile, R.id.profileDetails).contains("maria.santos@mail.example"));

        ListView vouchers = profile.findViewById(R.id.vouchersList);
        assertEquals(2, vouchers.getAdapter().getCount());
        View freebie = null;
        // The freebie's row is found by its text, so the test does not depend on row order.
        for (int i = 0; i < 2; i++) {
            View row = row(vouchers, i);
            if (text(row, R.id.points).equals("Free green tea")) freebie = row;
        }
        freebie.findViewById(R.id.termsCondition).performClick();
        // The terms dialog shows the voucher's details text.
        assertTrue(text(dialog().getWindow().getDecorView(), R.id.noticeText).startsWith("Claim at any branch counter."));

        profile.findViewById(R.id.btnEdit).performClick();
        Intent edit = shadowOf(membership).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), edit.getComponent().getClassName());
        // The profile's edit button opens registration in "edit" mode.
        assertEquals("edit", edit.getStringExtra("mode"));

        RegistrationActivity editing = Robolectric.buildActivity(RegistrationActivity.class, edit).setup().get();
        ((EditText) editing.findViewById(R.id.editAddress)).setText("88 Maginhawa Street");
        // Saves the changed address. The test then waits for the success alert and closes it with
        // its negative button.
        editing.findViewById(R.id.btnRegister).performClick();
        TestSupport.waitFor(() -> "Successfully updated".equals(TestSupport.alertMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing and resuming makes the profile tab reload, and the new address appears in lower
        // case. hardReload stays false after the edit.
        controller.pause().resume();
        assertTrue(text(profile, R.id.profileDetails).contains("88 maginhawa street"));
        assertFalse(Singleton.getInstance(membership).hardReload);
    }

    @Test
    public void aRecycledVoucherRowOpensItsOwnTerms() {
        pointsTab("maria.santos@mail.example", "green123");
        ListView vouchers = tab(MyProfileFragment.class).findViewById(R.id.vouchersList);
        // two rows never scroll, so the rebate's row is handed back for the freebie as a scroll would
        View row = vouchers.getAdapter().getView(0, null, vouchers);
        assertEquals("₱ -50", text(row, R.id.points));
        row = vouchers.getAdapter().getView(1, row, vouchers);
        assertEquals("Free green tea", text(row, R.id.points));
        row.findViewById(R.id.termsCondition).performClick();
        assertTrue(text(dialog().getWindow().getDecorView(), R.id.noticeText).startsWith("Claim at any branch counter."));
    }

    @Test
    public void aVoucherSentWithoutItsDateAddedStillOpensItsTerms() throws Exception {
        // The test only logs in here, so the voucher can be stored before membership opens.
        home = TestSupport.logIn("maria.santos@mail.example", "green123");
        // stored as the app stores the server's vouchers: a freebie sent with no DateAdded (the seed has none)
        DatabaseAdapter db = new DatabaseAdapter(home);
        db.open();
        // Stored with updateVouchers, the method the app uses for the server's vouchers. DateAdded
        // is blank.
        db.updateVouchers(new JSONArray("[{\"Entry_No\": \"5009\", \"Document_No\": \"FB-5009\", \"Points\": \"0\", \"Freebie\": \"Free tote bag\","
                + " \"Subtitle\": \"\", \"Details\": \"<p>One per member.</p>\", \"ExpirationDate\": \"2027-05-31\", \"DateAdded\": \"\", \"DateRedeemed\": \"0000-00-00\"}]"));
        openMembership();
        TestSupport.waitFor(() -> tab(MyProfileFragment.class) != null);
        ListView vouchers = tab(MyProfileFragment.class).findViewById(R.id.vouchersList);
        // Opens the terms of the tote-bag row, wherever that row sits in the list.
        for (int i = 0; i < vouchers.getAdapter().getCount(); i++) {
            View row = row(vouchers, i);
            if (text(row, R.id.points).equals("Free tote bag")) row.findViewById(R.id.termsCondition).performClick();
        }
        // The HTML paragraph in Details is shown as plain text in the terms dialog.
        assertTrue(text(dialog().getWindow().getDecorView(), R.id.noticeText).startsWith("One per member."));
    }

    @Test
    public void anUnverifiedMemberGetsTheVerificationModalAndResendsTheLink() {
        // This account has not verified its email.
        home = TestSupport.logIn("lea.garcia@mail.example", "lea789");
        openMembership();
        // Waits until a dialog with a header is showing, because the modal appears only after the
        // membership check.
        TestSupport.waitFor(() -> dialog() != null && dialog().findViewById(R.id.headerModal) != null);
        Dialog modal = dialog();
        assertEquals("Please verify your email", text(modal.getWindow().getDecorView(), R.id.headerModal));
        // The modal also offers a resend-by-SMS button.
        assertEquals(View.VISIBLE, modal.findViewById(R.id.btnResendSMS).getVisibility());

        modal.findViewById(R.id.btnResend).performClick();
        TestSupport.waitFor(() -> TestSupport.alertMessage() != null);
        assertEquals("Kindly check your email for the activation link", TestSupport.alertMessage());
        // No points tab is added for an unverified member.
        assertNull(tab(MyPointsFinalFragment.class));
    }

    @Test
    public void anInvalidMembershipNumberIsReEnteredAndTheMemberMovesOntoTheCorrectedCard() throws Exception {
        // This account's membership number is invalid.
        home = TestSupport.logIn("ben.torres@mail.example", "ben789");
        openMembership();
        TestSupport.waitFor(() -> dialog() != null && dialog().findViewById(R.id.headerModal) != null);
        Dialog invalidModal = dialog();
        Button verify = invalidModal.findViewById(R.id.btnVerified);
        assertEquals("re-enter details", verify.getText().toString());
        // "re-enter details" closes membership and opens registration in "invalid" mode.
        verify.performClick();
        assertTrue(membership.isFinishing());
        Intent next = shadowOf(membership).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("invalid", next.getStringExtra("mode"));
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        ((EditText) reg.findViewById(R.id.editMemberNumber)).setText("500300400");
        ((EditText) reg.findViewById(R.id.editLastName)).setText("Reyes");
        // Validating with a last name that does not match is refused with the server's message.
        reg.findViewById(R.id.btnValidate).performClick();
        TestSupport.waitFor(() -> TestSupport.alertMessage() != null);
        assertEquals("The membership number and last name do not match our records.", TestSupport.alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((EditText) reg.findViewById(R.id.editLastName)).setText("Torres");
        reg.findViewById(R.id.btnValidate).performClick();
        // The correct last name reveals the registration form.
        TestSupport.waitFor(() -> reg.findViewById(R.id.svRegForm).getVisibility() == View.VISIBLE);
        ((EditText) reg.findViewById(R.id.editPassword)).setText("ben789");
        ((EditText) reg.findViewById(R.id.editRetypePassword)).setText("ben789");
        reg.findViewById(R.id.checkboxEmail).performClick();
        reg.findViewById(R.id.agree).performClick();
        reg.findViewById(R.id.btnRegister).performClick();
        // The wait ends when registration either finishes or shows an alert. The assert that
        // follows shows there was no alert.
        TestSupport.waitFor(() -> reg.isFinishing() || TestSupport.alertMessage() != null);
        assertNull(TestSupport.alertMessage());
        // UserData now carries the corrected card number.
        assertEquals("500300400", new JSONArray(TestSupport.prefs().getString("UserData", "")).getJSONObject(0).getString("Card_No"));

        openMembership();
        // A new dialog, not the old modal, must appear. This time it asks the member to verify
        // their email.
        TestSupport.waitFor(() -> dialog() != invalidModal && dialog().findViewById(R.id.headerModal) != null);
        assertEquals("Please verify your email", text(dialog().getWindow().getDecorView(), R.id.headerModal));
    }

    @Test
    public void aCardNotYetActivatedGetsTheActivationModal() {
        // This account's card has not been activated yet.
        home = TestSupport.logIn("ria.mendoza@mail.example", "ria789");
        openMembership();
        TestSupport.waitFor(() -> dialog() != null && dialog().findViewById(R.id.headerModal) != null);
        assertEquals("Account activation", text(dialog().getWindow().getDecorView(), R.id.headerModal));
        // On this modal the btnVerified button reads "retry".
        assertEquals("retry", text(dialog().getWindow().getDecorView(), R.id.btnVerified));
        assertNull(tab(MyPointsFinalFragment.class));
    }

    @Test
    public void anExpiredSessionLogsTheMemberOut() {
        pointsTab("maria.santos@mail.example", "green123");
        assertEquals(2, vouchersStored());
        // The first visit is fully destroyed before the session changes.
        controller.pause().stop().destroy();
        // the session ends on the server before the member's next visit
        TestSupport.prefs().edit().putString("userTicket", "expired-ticket").apply();
        openMembership();
        TestSupport.waitFor(() -> TestSupport.alertMessage() != null);
        assertEquals("Your session has expired. Please log in again.", TestSupport.alertMessage());

        // The positive button logs the member out. It clears the ticket, UserData, the login flag
        // and the stored vouchers, starts the login screen and finishes membership.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(membership).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(TestSupport.prefs().contains("userTicket"));
        assertFalse(TestSupport.prefs().contains("UserData"));
        assertFalse(TestSupport.prefs().getBoolean("login", false));
        assertEquals(0, vouchersStored());
        assertTrue(membership.isFinishing());
    }
}
