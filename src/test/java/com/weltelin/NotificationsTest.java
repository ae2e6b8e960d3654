package com.weltelin;

import static com.weltelin.TestSupport.click;
import static com.weltelin.TestSupport.row;
import static com.weltelin.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static NotificationActivity inbox(String email, String ticket) {
        NotificationActivity inbox = TestSupport.menu(TestSupport.home(email, ticket), "notifications", NotificationActivity.class).get();
        TestSupport.waitFor(() -> inbox.listNotification.getAdapter() != null);
        return inbox;
    }

    private static TextView title(NotificationActivity inbox, int position) {
        return row(inbox.listNotification, position).findViewById(R.id.messageTitle);
    }

    @Test
    public void theInboxShowsUnreadOnesBoldAndDeletesTheTickedOnes() {
        NotificationActivity inbox = inbox("maria.santos@mail.example", "seed-ticket-1001");
        assertEquals(5, inbox.listNotification.getCount());
        assertEquals(View.GONE, inbox.messageLabel.getVisibility());
        View first = row(inbox.listNotification, 0);
        assertEquals("our cubao branch has moved", text(first, R.id.messageTitle));
        assertEquals("announcement", text(first, R.id.categoryName));
        assertEquals("Dec 05, 2026", text(first, R.id.timeNotified));
        assertEquals(R.drawable.notif_icon_announcement,
                shadowOf(((ImageView) first.findViewById(R.id.iconNamme)).getDrawable()).getCreatedFromResId());
        assertNotEquals(title(inbox, 2).getTypeface(), title(inbox, 0).getTypeface());
        assertEquals(title(inbox, 2).getTypeface(), title(inbox, 3).getTypeface());

        click(inbox, "delete");
        row(inbox.listNotification, 2).findViewById(R.id.deleteCheckBox).performClick();
        row(inbox.listNotification, 3).findViewById(R.id.deleteCheckBox).performClick();
        click(inbox, "delete");
        TestSupport.waitFor(() -> inbox.listNotification.getCount() == 3);
        assertEquals("2001 2002 2005", inbox.NotificationList.get(0).MessageID + " "
                + inbox.NotificationList.get(1).MessageID + " " + inbox.NotificationList.get(2).MessageID);
    }

    @Test
    public void openingAnUnreadMessageMarksItRead() {
        NotificationActivity inbox = inbox("jose.reyes@mail.example", "seed-ticket-1002");
        assertNotEquals(title(inbox, 1).getTypeface(), title(inbox, 0).getTypeface());

        row(inbox.listNotification, 0).findViewById(R.id.cellNotification).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(inbox).getNextStartedActivityForResult();
        ViewNotificationDetailsActivity message =
                Robolectric.buildActivity(ViewNotificationDetailsActivity.class, opened.intent).setup().get();
        assertEquals("membership", message.header.getText().toString());
        assertEquals("activate your gold card", message.messageTitle.getText().toString());
        TestSupport.waitFor(() -> message.resultCode == 2);
        click(message, "close");
        shadowOf(inbox).receiveResult(opened.intent, shadowOf(message).getResultCode(), shadowOf(message).getResultIntent());

        TestSupport.waitFor(() -> inbox.NotificationList.size() == 2
                && !inbox.NotificationList.get(0).DateRead.startsWith("0000"));
        assertEquals(title(inbox, 1).getTypeface(), title(inbox, 0).getTypeface());
    }
}
