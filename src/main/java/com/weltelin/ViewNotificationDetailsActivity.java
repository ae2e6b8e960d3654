/*
 * Shows one notification message, passed in through Intent extras, as styled HTML and, when the
 * message is still unread, reports it as read to the server. onCreate copies the extras into
 * fields, loads the stored credentials in getData, starts a private Volley queue and only then
 * calls initializeObjects, because that method may call setMessageRead, which needs both the queue
 * and the credentials. A successful read report sets resultCode to 2, and closeClicked and
 * onBackPressed pass that code back to the caller through setResult, so the caller gets 1 when
 * nothing was marked. onDestroy cancels any pending request and stops the queue.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.weltelin.utilities.Functions;
import com.weltelin.utilities.ProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewNotificationDetailsActivity extends Activity {

    double screenWidth, screenHeight;
    Typeface fontDropdownContent, fontContent;
    Functions f;
    TextView messageTitle, header;
    WebView webViewDetails;
    String authTicket, authUsername, MessageID, CategoryName, Intro, Body, StartDate, EndDate, DateRead, Section;
    private RequestQueue requestQueue;
    private ProgressHUD mProgressHUD;
    /**
     * Result code returned to the starting activity: 1 by default, 2 once the server has accepted
     * the read report.
     */
    int resultCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_notifications);

        // Each extra is read as a String, and Body and DateRead are used later without null
        // checks, so the caller is expected to supply them.
        MessageID = getIntent().getStringExtra("MessageID");
        CategoryName = getIntent().getStringExtra("CategoryName");
        Intro = getIntent().getStringExtra("Intro");
        Body = getIntent().getStringExtra("Body");
        StartDate = getIntent().getStringExtra("StartDate");
        EndDate = getIntent().getStringExtra("EndDate");
        DateRead = getIntent().getStringExtra("DateRead");
        Section = getIntent().getStringExtra("Section");

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        f = new Functions();

        getData();
        initializeNetworkQueue();
        initializeObjects();
    }

    public void getData() {
        SharedPreferences settings = getSharedPreferences("WelteLin", MODE_PRIVATE);
        settings.getString("UserData", "0");
        // Ticket and username fall back to empty strings when nothing is stored; both are sent as
        // fields of the read request.
        authTicket = settings.getString("userTicket", "");
        authUsername = settings.getString("userUsername", "");
    }

    private void initializeNetworkQueue() {
        Cache cache = new DiskBasedCache(getCacheDir(), 1024*1024); // 1MB cap
        Network network = new BasicNetwork(new HurlStack());

        // The queue is built here rather than shared; it must be started before it dispatches
        // requests, and onDestroy stops it.
        requestQueue = new RequestQueue(cache, network);
        requestQueue.start();
    }

    public void initializeObjects() {
        webViewDetails = (WebView)findViewById(R.id.webViewDetails);
        messageTitle = (TextView)findViewById(R.id.messageTitle);
        messageTitle.setText(Intro);

        header = (TextView)findViewById(R.id.header);
        header.setText(Section);

        // Make relative image paths absolute
        Body = Body.replace("../_uploads/", "https://www.shop-portal.example/_uploads/");
        Body = Body.replace("/images/blog/", "https://www.shop-portal.example/images/blog/");
        // Strips every backslash from the body, so escaped markup such as <a href=\"x\"> becomes
        // <a href="x"> before rendering.
        Body = Body.replace("\\", "");

        // The inline stylesheet forces grey 10pt text, stretches images to full width unless their
        // alt contains "signature", and sizes signature images, matched by src or alt, to 40%
        // width; the message body is placed right after the opening body tag.
        String html = "<html><head>"
                + "<style type=\"text/css\">"
                + "\nbody {"
                + "\n    color: #666 !important;"
                + "\n    font-family: Helvetica Neue !important;"
                + "\n    padding: 0 !important;"
                + "\n    font-size: 10pt !important;"
                + "\n}"
                + "\n\np,ul,ol,li,td,span {"
                + "\n    color: #666 !important;"
                + "\n    font-family: Helvetica Neue !important;"
                + "\n    font-size: 10pt !important;"
                + "\n}"
                + "\n\nstrong {"
                + "\n    text-align: left !important;"
                + "\n}"
                + "\n\n\n\nimg {"
                + "\n    text-align: center;"
                + "\n    margin: auto;   "
                + "\n    display: block;"
                + "\n    "
                + "\n}"
                + "\n\ntr td:last-child {"
                + "\n    width: 75% !important;"
                + "\n    padding-bottom: 80px !important;"
                + "\n    padding-left: 30px !important;"
                + "\n}"
                + "\n\ntr td:first-child {"
                + "\n    width: 35% !important;"
                + "\n}"
                + "\n\ntr td:first-child p {"
                + "\n    text-align: left;"
                + "\n}"
                + "\n\ntr td:first-child img {"
                + "\n    display: block !important;"
                + "\n    width: auto !important;"
                + "\n    /*height: 350px !important;"
                + "\n    max-height: 350px !important;*/"
                + "\n}"
                + "\n\n/*tr td:last-child  {"
                + "\n    padding-bottom: 20px;"
                + "\n}*/"
                + "\n\nimg:not([alt*=\"signature\"]) {"
                + "\n    width: 100%;"
                + "\n    height: auto;"
                + "\n    text-align: center;"
                + "\n    margin: auto;"
                + "\n}"
                + "\n\nimg[src*=\"signature\"] {"
                + "\n    text-align: left;"
                + "\n    margin-left: 0;"
                + "\n    width: 40%;"
                + "\n    height: auto;"
                + "\n}"
                + "\n\nimg[alt*=\"signature\"] {"
                + "\n    text-align: right;"
                + "\n    margin-right: 0;"
                + "\n    width: 40%;"
                + "\n    height: auto;"
                + "\n</style>"
                + "<body>";
        html += Body;
        html += "</body></html>";

        // Settings are applied before loading, so they hold for the content loaded next.
        webViewDetails.getSettings().setJavaScriptEnabled(true);
        webViewDetails.getSettings().setPluginState(WebSettings.PluginState.ON);
        webViewDetails.getSettings().setUserAgentString(null);
        // With a null base URL, relative resource paths have no site to resolve against, which is
        // why the image paths were rewritten to absolute URLs above.
        webViewDetails.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        // Only the all-zero timestamp counts as unread, so a message that already has a read date
        // is shown without any network call.
        if (DateRead.equals("0000-00-00 00:00:00")) {
            setMessageRead();
        }
    }

    public void setMessageRead() {
        // Math.random gives a value in [0, 1000), which %f formats with six decimals, for example
        // r=512.345678, so the request URL differs each time.
        double random= Math.random()*1000;

        String urlString = String.format("https://www.shop-portal.example/API-beta/messages_enc.php?r=%f", random);

        // The progress HUD is shown before the request is queued, and the success, JSON-failure
        // and network-error paths each dismiss it.
        mProgressHUD = ProgressHUD.show(ViewNotificationDetailsActivity.this, " Please wait...", true, false);

        StringRequest postRequest = new StringRequest(Request.Method.POST, urlString,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.e("WelteLin", response);
                        try {
                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }

                            // The response must parse as a JSON object: an "Error" key shows its
                            // text in an alert and keeps resultCode at 1, any other object counts
                            // as success, and a parse failure falls to the generic alert below.
                            JSONObject jobject = new JSONObject(response);

                            if (jobject.has("Error")) {
                                f.showSimpleAlert(ViewNotificationDetailsActivity.this, "", jobject.getString("Error"));
                            } else {
                                resultCode = 2;
                            }

                        } catch (JSONException e) {
                            // handle exception
                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }

                            Log.e("WelteLin", e.toString());

                            f.showSimpleAlert(ViewNotificationDetailsActivity.this, "", "A server error has occurred. Please try again.");
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.e(" EEEEERROR: ", error.toString());

                        if (mProgressHUD != null) {
                            mProgressHUD.dismiss();
                        }

                        // A network error only shows an alert, so resultCode stays as it was.
                        f.showSimpleAlert(ViewNotificationDetailsActivity.this, "", "Unable to open the messages");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                // The form fields are built when Volley asks for the body; the hash is computed
                // from the username in lower case followed by a fixed suffix, so the letter case
                // the user typed does not change it.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "read_message");
                params.put("Email", authUsername);
                params.put("authUsername", authUsername);
                params.put("MessageID", MessageID);
                params.put("authTicket", authTicket);
                params.put("hash", f.md5(authUsername.toLowerCase() + "HASH_SALT_PLACEHOLDER"));

                Log.i("WelteLin", "GET_MESSAGES: MessageID = " + MessageID);

                return params;
            }
        };

        // 30-second timeout, no retries
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request is tagged with this activity, though onDestroy cancels through a match-all
        // filter rather than by this tag.
        postRequest.setTag(this);

        requestQueue.add(postRequest);
    }

    /**
     * Sets the result before finishing so the caller receives resultCode; closeClicked and
     * onBackPressed return the same constant data extra.
     */
    public void closeClicked(View view)
    {
        Intent intent = new Intent();
        intent.putExtra("data", "Result Data");
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        intent.putExtra("data", "Result Data");
        setResult(resultCode, intent);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (requestQueue != null) {
            // The filter matches every request, so anything still pending is cancelled, and Volley
            // then delivers no callbacks to the destroyed activity; stop then halts the queue's
            // dispatch threads.
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }
    }
}
