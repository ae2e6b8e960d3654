/*
 * Shows a holiday gift catalogue screen. It loads the signed-in member's profile from shared
 * preferences, and each product tap opens an external browser link carrying that member's card
 * number and surname. onCreate reads the stored profile first, because passValue is built from it
 * in initializeObjects. It then builds a private Volley queue and posts a points request. The
 * request's callback writes the returned UserData JSON back into the same "WelteLin" preferences
 * that getData reads. The queue and the DatabaseAdapter opened during setup are both released in
 * onDestroy.
 */
package com.weltelin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.weltelin.database.DatabaseAdapter;
import com.weltelin.utilities.Functions;
import com.weltelin.utilities.ProgressHUD;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChristmasActivity2018 extends Activity {

    Button ask;
    TextView title, title2, title3, title4, subtitle, subtitle2, subtitle3, subtitle4, subtitle5, subtitle6, subtitle7, subtitle8;
    TextView subtitle9, subtitle10, subtitle11, subtitle12, subtitle13, subtitle14;
    RelativeLayout product1, product2, product3, product4, product5, product6, product7, product8, product9, product10;
    RelativeLayout product11, product12, product13;
    ScrollView scroll;
    /**
     * Every typeface is loaded from the app's assets in onCreate, but only fontTitle and
     * fontSubTitle are applied to views in this class.
     */
    Typeface fontTitle, fontContent, fontSubTitle, fontDropdownContent, fontMuchacho, fontFutura;

    /**
     * These profile strings are filled by getData from the cached UserData JSON. Only
     * cardNumberString and lastNameString feed passValue, and only authUsername and authTicket
     * feed the points request; any of them stays null if parsing fails before its line.
     */
    String passValue, deadLineDate, pointsNeeded, pointsAccumulated, cardNumberString, lastNameString, authTicket,
            authUsername, firstNameString, middleNameString, genderString, statusString, professionString,
            emailString, mobileString, provinceString, cityString, barangayString, addressString, birthdayString,
            cardTypeString;

    Functions f;

    /**
     * This queue is private to this activity: it is created in initializeNetworkQueue and stopped
     * in onDestroy, so requests are not shared with other screens.
     */
    private RequestQueue requestQueue;
    Calendar myCalendar;

    double screenHeight, screenWidth;
    DatabaseAdapter mDbHelper;

    /**
     * This is shared between passData's callbacks and getData's error path. Each path checks it
     * for null before dismissing, because getData runs before passData has created it.
     */
    private ProgressHUD mProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout must be inflated before initializeObjects calls findViewById, or every lookup
        // would return null.
        setContentView(R.layout.activity_christmas_2018);

        fontContent = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
        fontDropdownContent = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");
        fontTitle = Typeface.createFromAsset(getAssets(), "fonts/Sacred Bridge.otf");
        fontSubTitle = Typeface.createFromAsset(getAssets(), "fonts/AlegreyaSans.ttf");
        fontMuchacho = Typeface.createFromAsset(getAssets(), "fonts/Muchacho.otf");
        fontFutura = Typeface.createFromAsset(getAssets(), "fonts/FuturaBT-Light.otf");

        // Display.getSize reports the usable window size in pixels, which may leave out system
        // bars; the values are stored as doubles.
        Display Mydisplay = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Mydisplay.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // getData must run before initializeObjects, because passValue there is built from
        // cardNumberString and lastNameString.
        getData();
        // The queue must exist before passData calls requestQueue.add.
        initializeNetworkQueue();
        initializeObjects();

        passData();

    }

    /**
     * Binds the views and applies the title and subtitle typefaces, which assumes onCreate has
     * already loaded the fonts. It then opens the local database and builds the query suffix that
     * every catalogue link appends.
     */
    public void initializeObjects(){

        ask = (Button) findViewById(R.id.ask);
        scroll = (ScrollView) findViewById(R.id.scroll);
        title = (TextView) findViewById(R.id.title);
        title2 = (TextView) findViewById(R.id.title2);
        title3 = (TextView) findViewById(R.id.title3);
        title4 = (TextView) findViewById(R.id.title4);
        product1 = (RelativeLayout) findViewById(R.id.product1);
        product2 = (RelativeLayout) findViewById(R.id.product2);
        product3 = (RelativeLayout) findViewById(R.id.product3);
        product4 = (RelativeLayout) findViewById(R.id.product4);
        product5 = (RelativeLayout) findViewById(R.id.product5);
        product6 = (RelativeLayout) findViewById(R.id.product6);
        product7 = (RelativeLayout) findViewById(R.id.product7);
        product8 = (RelativeLayout) findViewById(R.id.product8);
        product9 = (RelativeLayout) findViewById(R.id.product9);
        product10 = (RelativeLayout) findViewById(R.id.product10);
        product11 = (RelativeLayout) findViewById(R.id.product11);
        product12 = (RelativeLayout) findViewById(R.id.product12);
        product13 = (RelativeLayout) findViewById(R.id.product13);
        subtitle = (TextView) findViewById(R.id.title1);
        subtitle2 = (TextView) findViewById(R.id.subtitle2);
        subtitle3 = (TextView) findViewById(R.id.subtitle3);
        subtitle4 = (TextView) findViewById(R.id.subtitle4);
        subtitle5 = (TextView) findViewById(R.id.subtitle5);
        subtitle6 = (TextView) findViewById(R.id.subtitle6);
        subtitle7 = (TextView) findViewById(R.id.subtitle7);
        subtitle8 = (TextView) findViewById(R.id.subtitle8);
        subtitle9 = (TextView) findViewById(R.id.subtitle9);
        subtitle10 = (TextView) findViewById(R.id.subtitle10);
        subtitle11 = (TextView) findViewById(R.id.subtitle11);
        subtitle12 = (TextView) findViewById(R.id.subtitle12);
        subtitle13 = (TextView) findViewById(R.id.subtitle13);
        subtitle14 = (TextView) findViewById(R.id.subtitle14);

        title.setTypeface(fontTitle);
        title2.setTypeface(fontTitle);
        title3.setTypeface(fontTitle);
        title4.setTypeface(fontTitle);
        ask.setTypeface(fontTitle);
        subtitle.setTypeface(fontSubTitle);
        subtitle2.setTypeface(fontSubTitle);
        subtitle3.setTypeface(fontSubTitle);
        subtitle4.setTypeface(fontSubTitle);
        subtitle5.setTypeface(fontSubTitle);
        subtitle6.setTypeface(fontSubTitle);
        subtitle7.setTypeface(fontSubTitle);
        subtitle8.setTypeface(fontSubTitle);
        subtitle9.setTypeface(fontSubTitle);
        subtitle10.setTypeface(fontSubTitle);
        subtitle11.setTypeface(fontSubTitle);
        subtitle12.setTypeface(fontSubTitle);
        subtitle13.setTypeface(fontSubTitle);
        subtitle14.setTypeface(fontSubTitle);

        // This connection stays open for the activity's lifetime and is closed only in onDestroy.
        mDbHelper = new DatabaseAdapter(this);
        mDbHelper.open();

        // Both values are percent-encoded so spaces or symbols cannot break the link. For example,
        // card "1234" and surname "Dela Cruz" give "&Card_No=1234&Surname=Dela%20Cruz".
        passValue = "&Card_No=" + Uri.encode(cardNumberString) + "&Surname=" + Uri.encode(lastNameString);
    }

    private void initializeNetworkQueue() {

        // Responses are cached on disk under the app cache directory with a cap of 1024 × 1024
        // bytes, and HurlStack sends the requests over HttpURLConnection.
        DiskBasedCache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap
        BasicNetwork network = new BasicNetwork(new HurlStack());
        requestQueue = new RequestQueue(cache, network);
        requestQueue.start();
    }

    /**
     * This is a view click handler, so it must stay public with a single View parameter to be
     * bound from the layout.
     */
    public void backClicked(View v) {

        finish();
    }

    /**
     * Each catalogue handler below follows the same pattern: it opens the redirect page for one
     * package number with passValue appended, and lets the system pick the app that handles
     * ACTION_VIEW. For example, package=63 plus the suffix above gives
     * "...redirect.php?package=63&Card_No=1234&Surname=Dela%20Cruz".
     */
    public void feastHamper(View v){
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.giftshop.example/christmas/redirect.php?package=63"+passValue));
        startActivity(i);
    }


    public void glutenFree(View v){
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.giftshop.example/christmas/redirect.php?package=64"+passValue));
        startActivity(i);
    }

    public void organicGift(View v){
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.giftshop.example/christmas/redirect.php?package=67"+passValue));
        startActivity(i);
    }


    public void heartSmart(View v){
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.giftshop.example/christmas/redirect.php?package=66"+passValue));
        startActivity(i);
    }

    public void merryMaker(View v){
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.giftshop.example/christmas/redirect.php?package=65"+passValue));
        startActivity(i);
    }


    public void dermaRadiant(View v){
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.giftshop.example/christmas/redirect.php?package=59"+passValue));
        startActivity(i);
    }


    public void dermaTravel(View v){
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.giftshop.example/christmas/redirect.php?package=58"+passValue));
        startActivity(i);
    }


    public void relaxing(View v){
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.giftshop.example/christmas/redirect.php?package=62"+passValue));
        startActivity(i);
    }


    public void energizing(View v){
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.giftshop.example/christmas/redirect.php?package=60"+passValue));
        startActivity(i);
    }


    public void invigorating(View v){
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.giftshop.example/christmas/redirect.php?package=61"+passValue));
        startActivity(i);
    }


    public void sparkling(View v){
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.giftshop.example/christmas/redirect.php?package=56"+passValue));
        startActivity(i);
        Log.e("SPARKLING","sparkling");
    }

    public void aderum(View v){
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.giftshop.example/christmas/redirect.php?package=57"+passValue));
        startActivity(i);
    }


    public void wily(View v){
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.giftshop.example/christmas/redirect.php?package=81"+passValue));
        startActivity(i);
    }


    /**
     * This uses the same redirect page, but passes the word "faq" instead of a package number.
     */
    public void ask(View v){
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.giftshop.example/christmas/redirect.php?package=faq"+passValue));
        startActivity(i);
    }

    /**
     * fullScroll with FOCUS_UP jumps the ScrollView back to its top edge.
     */
    public void up(View v){
        scroll.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Reads the cached login ticket and username, then the first profile record from the
     * "UserData" JSON array stored in preferences.
     */
    public void getData(){
        myCalendar = Calendar.getInstance();
        SharedPreferences sharedpreferences = this.getSharedPreferences("WelteLin", MODE_PRIVATE);
        // The default "0" is not a JSON array, so a missing entry makes the JSONArray constructor
        // throw and takes the catch branch instead of yielding empty fields.
        String userDataString = sharedpreferences.getString("UserData", "0");
        authTicket = sharedpreferences.getString("userTicket", "");
        authUsername = sharedpreferences.getString("userUsername", "");

        try {
            JSONArray userDetails = new JSONArray(userDataString);

            // Only index 0 is read, so the stored array must hold at least one object; an empty
            // array throws here.
            JSONObject userJSON = userDetails.getJSONObject(0);


            firstNameString = userJSON.getString("First_Name");
            middleNameString = userJSON.getString("Middle_Name");
            lastNameString = userJSON.getString("Surname");
            genderString = userJSON.getString("Gender");
            statusString = userJSON.getString("Marital_Status");
            professionString = userJSON.getString("Profession");
            birthdayString = userJSON.getString("Birthday");
            emailString = userJSON.getString("Email_Address");
            mobileString = userJSON.getString("Mobile_No");
            provinceString = userJSON.getString("Address4");
            cityString = userJSON.getString("Address3");
            barangayString = userJSON.getString("Address2");
            addressString = userJSON.getString("Address");
            cardNumberString = userJSON.getString("Card_No");
            cardTypeString = userJSON.getString("Card_Type");
            pointsAccumulated = userJSON.getString("Accumulated_Points");
            pointsNeeded = userJSON.getString("Points_Needed_for_Renewal_Upgrade");
            deadLineDate = userJSON.getString("Validity_Date_to_qualify_for_Renewal_Upgrade");
        } catch(JSONException e) {
            Log.e("WelteLin", e.toString());
            if (mProgressHUD != null) {
                mProgressHUD.dismiss();
            }
            f.showSimpleAlert(ChristmasActivity2018.this, "", "Unable to connect to the server.");
        }

    }


    /**
     * Posts a get_points request and, on success, replaces the cached UserData in preferences with
     * the server's copy. The fields getData already filled are not refreshed here; later reads of
     * the preference see the new value.
     */
    public void passData() {

        // The query value is 1000 × Math.random() formatted with %f, so each call builds a
        // different URL, for example r=523.418762.
        String url = String.format("https://www.giftshop.example/API-beta/authenticate.php?r=%f",1000*Math.random());
        // The progress overlay is shown before the request is queued, and each response path
        // dismisses it.
        mProgressHUD = ProgressHUD.show(this, " Please wait...", true, false);

        // Request a string response from the provided URL.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.i("BowWow res", response);
                        try {
                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }

                            JSONObject jsonObj = new JSONObject(response);

                            // Any Error string longer than one character counts as a failure and
                            // is shown to the user as is. An empty or one-character value falls
                            // through to the success branch.
                            if (jsonObj.getString("Error").length() > 1) {
                                f.showSimpleAlert(ChristmasActivity2018.this, "", jsonObj.getString("Error"));
                            } else {
                                // Results arrives as a JSON string rather than a nested object, so
                                // it is parsed a second time here.
                                JSONObject results = new JSONObject(jsonObj.getString("Results"));
                                SharedPreferences sharedPref = getSharedPreferences("WelteLin", MODE_PRIVATE);
                                SharedPreferences.Editor prefEditor = sharedPref.edit();

                                JSONArray userData = results.getJSONArray("UserData");
                                // getJSONArray throws if either key is missing, so both UserData
                                // and Vouchers must be present before anything is saved.
                                JSONArray vouchers = results.getJSONArray("Vouchers");

                                prefEditor.putString("UserData", userData.toString());

                                // apply writes to disk in the background, so the call returns
                                // before the write completes.
                                prefEditor.apply();
                            }
                        }catch (JSONException e) {
                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }
                            Log.e("WelteLin", e.toString());
                            f.showSimpleAlert(ChristmasActivity2018.this, "", "A server error has occurred. Please try again.");
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    // Network failures and timeouts arrive here, as do HTTP error statuses, and
                    // all of them get the same generic message.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("ERROR: ",  error.toString());
                        if (mProgressHUD != null) {
                            mProgressHUD.dismiss();
                        }
                        f.showSimpleAlert(ChristmasActivity2018.this, "", "Unable to connect to the server.");

                    }
                }
        ) {
            // Volley calls getParams when it builds the POST body and form-encodes the map. The
            // username is sent twice, once as Email and once as authUsername.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();

                params.put("action", "get_points");
                params.put("Email", authUsername);
                params.put("authUsername", authUsername);
                params.put("authTicket", authTicket);

                // The hash is the md5 of the lower-cased username joined to a fixed suffix, so the
                // server can recompute it from the Email value. authUsername must not be null
                // here, because toLowerCase is called on it.
                params.put("hash", f.md5(authUsername.toLowerCase() + "HASH_SALT_PLACEHOLDER"));
                // Only the key names are logged, so the ticket and hash values stay out of the
                // log.
                Log.i("WelteLin", "GET_POINTS: PARAMS = " + params.keySet().toString());

                return params;
            }

        };
        // The timeout is 30000 ms. The retry count is below zero, so Volley's retry check fails on
        // the first timeout and the request is not resent.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagging with the activity allows the request to be cancelled by tag through the queue.
        postRequest.setTag(this);
        // Add the request to the RequestQueue.
        requestQueue.add(postRequest);
    }

    /**
     * Stopping the queue halts its dispatcher threads. Requests still pending are not cancelled by
     * this call, so their callbacks may not run after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
        // This closes the connection opened in initializeObjects. It assumes onCreate finished,
        // since mDbHelper is assigned there.
        mDbHelper.close();
    }
}
