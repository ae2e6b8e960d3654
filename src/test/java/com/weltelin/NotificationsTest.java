/*
 * Robolectric tests of the notifications inbox. Each test logs in through TestSupport with an
 * account whose seeded messages it relies on, then opens the inbox from Home's menu. The tests
 * check how rows are drawn, that ticked messages are deleted, that opening a message marks it
 * read, and that closed screens stop their request threads and ignore answers that arrive late.
 * Read state is seen only through the title typeface: an unread row's typeface differs from a read
 * row's.
 */
package com.weltelin;

import static com.weltelin.TestSupport.click;
import static com.weltelin.TestSupport.row;
import static com.weltelin.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Opens the inbox as the given account and returns only once the messages have arrived and an
     * adapter is set, so callers can read rows at once.
     */
    private static NotificationActivity inbox(String email, String ticket) {
        NotificationActivity inbox = TestSupport.menu(TestSupport.home(email, ticket), "notifications", NotificationActivity.class).get();
        TestSupport.waitFor(() -> inbox.listNotification.getAdapter() != null);
        return inbox;
    }

    /**
     * Title view of the row at a position, used to compare read and unread typefaces.
     */
    private static TextView title(NotificationActivity inbox, int position) {
        return row(inbox.listNotification, position).findViewById(R.id.messageTitle);
    }

    @Test
    public void theInboxShowsUnreadOnesBoldAndDeletesTheTickedOnes() {
        NotificationActivity inbox = inbox("maria.santos@mail.example", "seed-ticket-1001");
        // The first account's inbox is seeded with five messages, so the hidden message label
        // means "not empty".
        assertEquals(5, inbox.listNotification.getCount());
        assertEquals(View.GONE, inbox.messageLabel.getVisibility());
        View first = row(inbox.listNotification, 0);
        assertEquals("our cubao branch has moved", text(first, R.id.messageTitle));
        assertEquals("announcement", text(first, R.id.categoryName));
        assertEquals("Dec 05, 2026", text(first, R.id.timeNotified));
        assertEquals(R.drawable.notif_icon_announcement,
                shadowOf(((ImageView) first.findViewById(R.id.iconNamme)).getDrawable()).getCreatedFromResId());
        // Rows 2 and 3 share a typeface that row 0 lacks, so row 0 is drawn as unread and rows 2
        // and 3 as read.
        assertNotEquals(title(inbox, 2).getTypeface(), title(inbox, 0).getTypeface());
        assertEquals(title(inbox, 2).getTypeface(), title(inbox, 3).getTypeface());

        // The first "delete" click comes before the boxes are ticked, and the second one deletes
        // the ticked rows, so both clicks and their order are needed.
        click(inbox, "delete");
        row(inbox.listNotification, 2).findViewById(R.id.deleteCheckBox).performClick();
        row(inbox.listNotification, 3).findViewById(R.id.deleteCheckBox).performClick();
        click(inbox, "delete");
        // Deletion finishes after a server answer, so the test waits: five rows minus the two
        // ticked ones leaves three.
        TestSupport.waitFor(() -> inbox.listNotification.getCount() == 3);
        // The remaining IDs must stay in list order with the two ticked messages gone.
        assertEquals("2001 2002 2005", inbox.NotificationList.get(0).MessageID + " "
                + inbox.NotificationList.get(1).MessageID + " " + inbox.NotificationList.get(2).MessageID);
    }

    @Test
    public void aRowViewTakenOverByAnotherMessageShowsThatMessagesFaceAndTick() {
        NotificationActivity inbox = inbox("maria.santos@mail.example", "seed-ticket-1001");
        // The list is as tall as its five rows, so no scroll recycles one: the adapter is handed
        // another row's view, as the list does when it recycles.
        View unread = inbox.adapter.getView(0, null, inbox.listNotification);
        // Row 0 is drawn unread, so getting position 2 from row 0's view shows whether the adapter
        // resets the typeface rather than keeping the unread one.
        TextView reused = inbox.adapter.getView(2, unread, inbox.listNotification).findViewById(R.id.messageTitle);
        assertEquals(title(inbox, 2).getTypeface(), reused.getTypeface());

        click(inbox, "delete");
        row(inbox.listNotification, 2).findViewById(R.id.deleteCheckBox).performClick();
        View ticked = row(inbox.listNotification, 2);
        // Position 3 was never ticked, so row 2's ticked view, reused for it, must drop the tick
        // and show checkbox_shopping.
        ImageView box = inbox.adapter.getView(3, ticked, inbox.listNotification).findViewById(R.id.deleteCheckBox);
        assertEquals(R.drawable.checkbox_shopping, shadowOf(box.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aClosedInboxOrMessageStopsItsQueueAndTakesNoLateAnswer() {
        HomeActivity home = TestSupport.home("jose.reyes@mail.example", "seed-ticket-1002");
        // Baseline of live Volley threads, so the test can tell whether the screens below stop
        // their queues.
        long before = TestSupport.volleyThreads();
        // Closed before its messages come: the late answer must not fill the closed inbox.
        NotificationActivity left = TestSupport.menu(home, "notifications", NotificationActivity.class).destroy().get();
        ListAdapter atClose = left.listNotification.getAdapter();
        TestSupport.settle();
        // The adapter object must be unchanged after pending work settles: the answer that arrived
        // after destroy was dropped.
        assertSame(atClose, left.listNotification.getAdapter());

        ActivityController<NotificationActivity> inbox = TestSupport.menu(home, "notifications", NotificationActivity.class);
        TestSupport.waitFor(() -> inbox.get().listNotification.getAdapter() != null);
        row(inbox.get().listNotification, 0).findViewById(R.id.cellNotification).performClick();
        ActivityController<ViewNotificationDetailsActivity> message = Robolectric.buildActivity(
                ViewNotificationDetailsActivity.class, shadowOf(inbox.get()).getNextStartedActivityForResult().intent).setup();
        // The message screen sets result code 2 once its own request has been answered, so
        // destroying it after that point tests that both queues still shut down.
        TestSupport.waitFor(() -> message.get().resultCode == 2);
        message.destroy();
        inbox.destroy();
        // The thread count can only fall back to the baseline if both destroyed screens stopped
        // their queues.
        TestSupport.waitFor(() -> TestSupport.volleyThreads() <= before);
    }

    @Test
    public void openingAnUnreadMessageMarksItRead() {
        NotificationActivity inbox = inbox("jose.reyes@mail.example", "seed-ticket-1002");
        // For the second account, row 0 starts unread (its typeface differs from read row 1).
        assertNotEquals(title(inbox, 1).getTypeface(), title(inbox, 0).getTypeface());

        row(inbox.listNotification, 0).findViewById(R.id.cellNotification).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(inbox).getNextStartedActivityForResult();
        ViewNotificationDetailsActivity message =
                Robolectric.buildActivity(ViewNotificationDetailsActivity.class, opened.intent).setup().get();
        assertEquals("membership", message.header.getText().toString());
        assertEquals("activate your gold card", message.messageTitle.getText().toString());
        TestSupport.waitFor(() -> message.resultCode == 2);
        click(message, "close");
        // Feeds the message screen's result back to the inbox by hand, as the system would on
        // return, which makes the inbox reload its list.
        shadowOf(inbox).receiveResult(opened.intent, shadowOf(message).getResultCode(), shadowOf(message).getResultIntent());

        // A DateRead that starts with "0000" marks an unread message, so waiting for that prefix
        // to go away shows the reload saw the read mark.
        TestSupport.waitFor(() -> inbox.NotificationList.size() == 2
                && !inbox.NotificationList.get(0).DateRead.startsWith("0000"));
        assertEquals(title(inbox, 1).getTypeface(), title(inbox, 0).getTypeface());
    }
}
