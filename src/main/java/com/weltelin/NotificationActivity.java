/*
 * Shows the user's messages fetched from a server, lets the user tick several for deletion, and
 * opens a message's detail screen when launched from a notification. onCreate reads credentials
 * from shared preferences, starts a private Volley queue and then calls initializeObjects, which
 * triggers getMessages. getMessages and deleteMessages POST to the same endpoint with different
 * actions. Each response's message list is parsed into NotificationList, and layoutItemsMessages
 * rebuilds the list adapter from it. deleteNotif is a two-tap toggle: the first tap shows
 * selection, the second sends the ticked IDs. onDestroy cancels and stops the queue.
 */
package com.weltelin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ListView;

import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.weltelin.adapters.NotificationsAdapter;
import com.weltelin.items.MessageItem;
import com.weltelin.utilities.Functions;
import com.weltelin.utilities.ProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends Activity {
    /**
     * Appended to the lowercased username before hashing to produce the hash parameter that both
     * requests send.
     */
    private static final String HASH_SALT = "HASH_SALT_PLACEHOLDER";

    double screenHeight, screenWidth;
    /**
     * Shared by the adapter and both request callbacks, and cleared at the start of each request
     * so every response replaces the previous rows.
     */
    ArrayList<MessageItem> NotificationList;
    ListView listNotification;
    NotificationsAdapter adapter;
    Functions f;
    String authTicket, authUsername;
    /**
     * False shows the list normally. deleteNotif flips it and uses its value to decide whether a
     * tap starts selection or submits the deletion.
     */
    boolean deleteMode = false;
    CardView messageLabel, mainLayout;
    Typeface fontContent, fontDropdownContent;
    private ProgressHUD mProgressHUD;
    private RequestQueue requestQueue;
    Intent intent;
    /**
     * Filled from the launching intent while parsing messages in getMessages.
     */
    String notif, scheduleID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // The order matters: f and the credentials are used by getParams and the callbacks, and
        // the queue must exist before getMessages adds its request.
        f = new Functions();
        getData();
        initializeNetworkQueue();
        initializeObjects();


    }

    public void getData() {
        SharedPreferences pref = getSharedPreferences("WelteLin", MODE_PRIVATE);
        pref.getString("UserData", "0");
        // Missing keys give empty strings, so getParams can call toLowerCase on authUsername
        // without a null.
        authTicket = pref.getString("userTicket", "");
        authUsername = pref.getString("userUsername", "");
    }

    private void initializeNetworkQueue() {
        // The disk cache lives in the app's cache directory and is capped at 1024 * 1024 bytes.
        // The queue is started here and stopped in onDestroy.
        DiskBasedCache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap
        BasicNetwork network = new BasicNetwork(new HurlStack());
        requestQueue = new RequestQueue(cache, network);
        requestQueue.start();
    }

    public void initializeObjects() {
        NotificationList = new ArrayList<MessageItem>();
        listNotification = (ListView) findViewById(R.id.listNotification);
        messageLabel = (CardView) findViewById(R.id.messageLabel);
        mainLayout = (CardView) findViewById(R.id.mainLayout);

        getMessages();
    }

    public void closeClicked(View view) {
        // Returns result code 100 to the caller on both the close button and back.
        setResult(100, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(100, new Intent());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Cancels every pending request, since the predicate matches all, so Volley delivers
            // no callbacks to the finished activity.
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }
    }

    public void getMessages() {


        NotificationList.clear();

        // Adds a random r query value between 0 and 1000, formatted with six decimals such as
        // r=512.345678, so the URL differs on each call.
        String url = String.format("https://www.api-host.example/API-beta/messages_enc.php?r=%f", Math.random() * 1000);

        // The progress HUD is dismissed in every response path: success, server error, JSON
        // failure and network error.
        mProgressHUD = ProgressHUD.show(NotificationActivity.this, " Please wait...", true, false);

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("WelteLin", response);

                        try {
                            JSONObject mainObj;
                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }
                            mainObj = new JSONObject(response);

                            // A server-reported error is shown as an alert, and the list is still
                            // laid out, which shows the empty label because the list was cleared.
                            if (mainObj.has("Error")) {
                                f.showSimpleAlert(NotificationActivity.this, "", mainObj.getString("Error"));
                                layoutItemsMessages();
                            } else {


                                // Rows are parsed only when Messages is an array; otherwise the
                                // list stays empty. A missing Messages key throws JSONException,
                                // which the outer catch handles.
                                if (mainObj.get("Messages") instanceof JSONArray) {
                                    JSONArray messagesArray = mainObj.getJSONArray("Messages");

                                    for (int j = 0; j < messagesArray.length(); j++) {

                                        JSONObject messagesObj = messagesArray.getJSONObject(j);
                                        String scheduleId = messagesObj.getString("ScheduleID");
                                        NotificationList.add(new MessageItem(
                                                messagesObj.getString("MessageID"),
                                                messagesObj.getString("Category"),
                                                messagesObj.getString("Intro"),
                                                messagesObj.getString("Body"),
                                                messagesObj.getString("StartDate"),
                                                messagesObj.getString("EndDate"),
                                                messagesObj.getString("DateRead"),
                                                false,
                                                false));

                                        // When the activity was not opened from a notification,
                                        // notif is null and equals throws. The exception is caught
                                        // and logged here, so parsing continues with the next
                                        // message.
                                        try {
                                            intent = getIntent();
                                            notif = intent.getStringExtra("notif");
                                            scheduleID = intent.getStringExtra("scheduleID");

                                            if (notif.equals("notif")) {
                                                Log.e("NOTIF ACT", scheduleID + "- - - - " + "NOTIF ACT" +"------- - - - - - - - -- - ");
                                                Log.e("SCHEDULE IDSSSS:", scheduleID + "- - - - " + scheduleId +"------- - - - - - - - -- - ");

                                                // Every message whose ScheduleID matches the
                                                // intent's scheduleID extra opens its own detail
                                                // activity. Section carries the lowercased category.
                                                if (scheduleId.equals(scheduleID)) {
                                                    Log.e("SCHEDULE ID:", scheduleID + "- - - - " + scheduleId + "------- - - - - - - - -- - ");
                                                    Intent intent = new Intent(NotificationActivity.this, ViewNotificationDetailsActivity.class);
                                                    intent.putExtra("notif", "notif");
                                                    intent.putExtra("MessageID", messagesObj.getString("MessageID"));
                                                    intent.putExtra("CategoryName", messagesObj.getString("Category"));
                                                    intent.putExtra("Intro", messagesObj.getString("Intro"));
                                                    intent.putExtra("Body", messagesObj.getString("Body"));
                                                    intent.putExtra("StartDate", messagesObj.getString("StartDate"));
                                                    intent.putExtra("EndDate", messagesObj.getString("EndDate"));
                                                    intent.putExtra("DateRead", messagesObj.getString("DateRead"));
                                                    intent.putExtra("Section", messagesObj.getString("Category").toLowerCase());
                                                    startActivity(intent);
                                                }
                                            }

                                        } catch (Exception e) {
                                            Log.e("NOTIF", e.toString() );
                                            Log.e("NOTIF", "n u l l  notif.Act" );
                                        }
                                    }
                                }
                                // Runs after the loop whether or not Messages was an array, so the
                                // view always reflects the current list.
                                layoutItemsMessages();
                            }
                        } catch (JSONException e) {


                            // On a JSON failure the HUD is dismissed here, because the failure may
                            // occur before the dismiss at the top of the try block.
                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }


                            Log.e("WelteLin", e.toString());
                            f.showSimpleAlert(NotificationActivity.this, "", "A server error has occurred. Please try again.");
                            // Lays out any rows added before the parse failed, or shows the empty
                            // label if there are none.
                            layoutItemsMessages();
                        }
                    }


                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures land here. The list was already cleared, so
                        // the empty label appears behind the alert.
                        Log.e("ERRORRRRRRRRR: " , error.toString());
                        if (mProgressHUD != null) {
                            mProgressHUD.dismiss();
                        }
                        layoutItemsMessages();
                        f.showSimpleAlert(NotificationActivity.this, "", "Unable to open the messages");
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "get_messages");
                params.put("Email", authUsername);
                params.put("authUsername", authUsername);
                params.put("authTicket", authTicket);
                params.put("hash", f.md5(authUsername.toLowerCase() + HASH_SALT));


                // Logs only the parameter names, not their values.
                Log.i("WelteLin", "GET_MESSAGES: PARAMS = " + params.keySet().toString());

                return params;
            }
        };


        // Sets a 30000 ms timeout. With DefaultRetryPolicy, a maximum retry count of -1 leaves no
        // retry attempts, so one timeout fails the request.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tags the request with this activity, although onDestroy cancels every request regardless
        // of tag.
        req.setTag(NotificationActivity.this);

        requestQueue.add(req);


    }

    /**
     * Takes a comma-separated ID string such as "4,9", built by deleteNotif. The response is
     * parsed like getMessages' response but without the notification matching, so the list is
     * replaced with what the server returns.
     */
    public void deleteMessages(final String messageIDs) {


        // Cleared before sending, so even a failed delete leaves the list empty until the next
        // reload.
        NotificationList.clear();

        String url = String.format("https://www.api-host.example/API-beta/messages_enc.php?r=%f", Math.random() * 1000);

        mProgressHUD = ProgressHUD.show(NotificationActivity.this, " Please wait...", true, false);

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("WelteLin", response);

                        try {
                            JSONObject mainObj;
                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }
                            mainObj = new JSONObject(response);

                            if (mainObj.has("Error")) {
                                f.showSimpleAlert(NotificationActivity.this, "", mainObj.getString("Error"));
                                layoutItemsMessages();
                            } else {


                                if (mainObj.get("Messages") instanceof JSONArray) {
                                    JSONArray messagesArray = mainObj.getJSONArray("Messages");

                                    for (int j = 0; j < messagesArray.length(); j++) {

                                        JSONObject messagesObj = messagesArray.getJSONObject(j);
                                        NotificationList.add(new MessageItem(
                                                messagesObj.getString("MessageID"),
                                                messagesObj.getString("Category"),
                                                messagesObj.getString("Intro"),
                                                messagesObj.getString("Body"),
                                                messagesObj.getString("StartDate"),
                                                messagesObj.getString("EndDate"),
                                                messagesObj.getString("DateRead"),
                                                false,
                                                false));

                                    }
                                }
                                layoutItemsMessages();
                            }
                        } catch (JSONException e) {


                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }


                            Log.e("WelteLin", e.toString());
                            f.showSimpleAlert(NotificationActivity.this, "", "A server error has occurred. Please try again.");
                            layoutItemsMessages();
                        }
                    }


                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("ERROR: " , error.toString());
                        if (mProgressHUD != null) {
                            mProgressHUD.dismiss();
                        }
                        layoutItemsMessages();
                        f.showSimpleAlert(NotificationActivity.this, "", "Unable to open the messages");
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "delete_messages");
                params.put("Email", authUsername);
                params.put("authUsername", authUsername);
                params.put("message_ids", messageIDs);
                params.put("authTicket", authTicket);
                params.put("hash", f.md5(authUsername.toLowerCase() + HASH_SALT));


                Log.i("WelteLin", "GET_MESSAGES: PARAMS = " + params.keySet().toString());

                return params;
            }
        };


        req.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        req.setTag(NotificationActivity.this);

        requestQueue.add(req);


    }

    /**
     * Builds a fresh adapter over the shared NotificationList on every call. A non-empty list
     * shows mainLayout and hides messageLabel, and an empty list does the opposite.
     */
    public void layoutItemsMessages() {
        adapter = new NotificationsAdapter(NotificationActivity.this, 0, NotificationList);
        listNotification.setAdapter(adapter);
        Functions.setListViewHeightBasedOnChildren(listNotification);

        if (NotificationList.size() > 0) {
            messageLabel.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            messageLabel.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
        }

    }

    /**
     * On the first tap it marks every item for selection and refreshes; with an empty list only
     * the flag changes. On the second tap it clears selection mode on all items and joins the IDs
     * of ticked items. If nothing is ticked it just refreshes; otherwise deleteMessages sends the
     * IDs and reloads the list.
     */
    public void deleteNotif(View sender) {
        if (!deleteMode) {
            deleteMode = true;
            if (NotificationList.size() > 0) {
                for (int i = 0; i < NotificationList.size(); i++) {
                    NotificationList.get(i).setDeleteMode(true);
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            deleteMode = false;
            String MessageIDs = "";
            int numMessages = 0;
            for (int i = 0; i < NotificationList.size(); i++) {
                NotificationList.get(i).setDeleteMode(false);
                if (NotificationList.get(i).isChecked) {
                    numMessages++;
                    // The first ticked ID starts the string without a comma, so IDs 4 then 9 give
                    // "4,9".
                    if (numMessages == 1) {
                        MessageIDs = NotificationList.get(i).MessageID;
                    } else {
                        MessageIDs = MessageIDs + "," + NotificationList.get(i).MessageID;
                    }

                }
            }
            if (numMessages > 0) {
                deleteMessages(MessageIDs);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 from a launched activity triggers a reload; the request code is only
        // logged.
        if (resultCode == 2) {
            Log.e("requestCode", "requestCode = " + requestCode);
            Log.e("Reload", "Reload Page");
            getMessages();
        }
    }
}
