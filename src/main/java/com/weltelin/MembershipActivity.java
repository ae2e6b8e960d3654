/*
 * Shows a member's loyalty account. On opening it asks the server whether the account is verified
 * and synced; only when both hold does it fetch points, then build a two-tab pager of points and
 * profile, while a failed check falls back to the status cached from an earlier run. Every server
 * call is a form POST to the same url, queued on a Volley queue started in onCreate, carrying the
 * username and ticket that getData reads from the "WelteLin" shared preferences. Successful
 * replies write user data back to those preferences and vouchers into the local database. When the
 * account is not ready, a modal lets the user retry, resend a verification link, re-register or
 * leave, and an expired session leads to a logout alert.
 */
package com.weltelin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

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
import com.flurry.android.FlurryAgent;
import com.google.android.material.tabs.TabLayout;
import com.weltelin.database.DatabaseAdapter;
import com.weltelin.fragments.MyPointsFinalFragment;
import com.weltelin.fragments.MyProfileFragment;
import com.weltelin.utilities.Functions;
import com.weltelin.utilities.ProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the session fields that getData fills from preferences and that every request's getParams
 * reads, so getData has to run before the first request is dispatched.
 */
public class MembershipActivity extends FragmentActivity {

    ImageView back, home, overlay, articleBanner;
    FrameLayout headerLayout;
    Typeface fontContent, fontDropdownContent;
    TextView header;
    DatabaseAdapter mDbHelper;
    Functions f;

    TextView ingredients_tab, procedure_tab;
    boolean ingredients, procedure;

    private ProgressHUD mProgressHUD;
    private RequestQueue requestQueue;
    /**
     * Built once per activity instance with a random query value, e.g. r=523.481234 since %f
     * prints six decimals, and shared by every request in this class.
     */
    String url = String.format("https://api.store.example/API-beta/authenticate_enc.php?r=%f", Math.random() * 1000);
    /**
     * Filled by getData; cardNumberString is the card number shown in modals when the verify call
     * fails, and isSyncedString here is the stored status, distinct from the local of the same
     * name inside checkVerification's listener.
     */
    String authTicket, authUsername, cardTypeString, cardNumberString, isSyncedString;
    /**
     * True after registration until the user confirms the registration modal, which writes false
     * to the stored flag.
     */
    boolean justRegistered;

    ViewPager viewPager;
    TabLayout tabLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_membership);

        fontContent = Typeface.createFromAsset(getAssets(),
                "fonts/HelveticaNeueLTStd-Bd_0.otf");
        fontDropdownContent = Typeface.createFromAsset(getAssets(),
                "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");
        f = new Functions();

        // The database stays open for the activity's life: both response handlers replace vouchers
        // through it and logoutAlert deletes them.
        mDbHelper = new DatabaseAdapter(MembershipActivity.this);
        mDbHelper.open();

        // Runs before checkVerification because the request parameters and the fallback status
        // come from the fields it sets.
        getData();

        // The queue must exist and be started, and the views looked up, before checkVerification,
        // because its callbacks use requestQueue, viewPager and tabLayout.
        initializeNetworkQueue();
        initializeObjects();

        Map<String, String> screenName = new HashMap<String, String>();
        screenName.put("Section", "Membership");
        FlurryAgent.logEvent("View Section", screenName, false);

        // Starts the flow; points, pager and modals are all driven from this request's callbacks.
        checkVerification();

    }

    /**
     * Stays true until the user opens the terms screen from the prompt, through either the terms
     * text or the first checkbox tap; while true, the checkbox cannot be ticked.
     */
    boolean firstLoad = true;

    /**
     * Only looks up views and wires the back button; the pager stays empty until a response
     * handler calls setupViewPager.
     */
    public void initializeObjects() {
        back = (ImageView) findViewById(R.id.back);

        header = (TextView) findViewById(R.id.header);
        header.setTypeface(fontDropdownContent);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The TabLayout gets its tabs only once a response handler links it to the pager.
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        clickListeners();
    }

    /**
     * Child 0 of the TabLayout is the strip holding one ViewGroup per tab, so this walks each
     * tab's children and restyles any TextView. It finds tabs only after setupWithViewPager has
     * created them, which is why every caller runs it right after that call; setAllCaps(false)
     * keeps the lower-case titles as given.
     */
    private void changeTabsFont() {

        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(fontDropdownContent);
                    ((TextView) tabViewChild).setAllCaps(false);
                }
            }
        }

    }


    /**
     * Builds a new adapter with the points page at position 0 and the profile page at 1, and ties
     * screen brightness to the page shown: 0.7 on points, the system setting on profile.
     */
    private void setupViewPager(ViewPager viewPager) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Set up front because the pager opens on page 0 and onPageSelected does not fire for the
        // initial page.
        layoutParams.screenBrightness = 0.7f;
        getWindow().setAttributes(layoutParams);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new MyPointsFinalFragment(), "my points");
        adapter.addFragment(new MyProfileFragment(), "my profile");




        // A limit of 1 keeps the neighbouring page alive, which with two pages means both
        // fragments stay created while swiping.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position 0 is the points page, added first above.
                if (position == 0) {
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    layoutParams.screenBrightness = 0.7f;
                    getWindow().setAttributes(layoutParams);
                } else if (position == 1) {
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the user's own setting.
                    layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                    getWindow().setAttributes(layoutParams);
                } else {
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                    getWindow().setAttributes(layoutParams);
                }
            }
        });


    }




    /**
     * Only the back button gets a handler; a touch listener is used so the button can show a
     * pressed tint before it acts.
     */
    public void clickListeners() {



        back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true for every event consumes the whole gesture, so the view's own
                // click handling never runs.
                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        ImageView backImage = (ImageView) view;
                        // Tints the drawable while the finger is down; invalidate forces a redraw
                        // so the tint shows at once.
                        backImage.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        backImage.invalidate();

                        break;

                    case MotionEvent.ACTION_UP:
                    // CANCEL is handled like UP, so a gesture the system aborts also clears the
                    // tint and closes the screen.
                    case MotionEvent.ACTION_CANCEL:


                        ImageView backImage1 = (ImageView) view;
                        backImage1.getDrawable().clearColorFilter();
                        backImage1.invalidate();

                        finish();


                        break;
                }
                return true;
            }
        });


    }

    /**
     * The queue belongs to this activity alone: it is stopped by the dialogs that finish the
     * screen and cancelled in onDestroy.
     */
    private void initializeNetworkQueue() {

        Cache cache = new DiskBasedCache(this.getCacheDir(), 1024 * 1024); // 1MB
        // cap

        Network network = new BasicNetwork(new HurlStack());

        // Instantiate the RequestQueue with the cache and network. Start the
        // queue.
        requestQueue = new RequestQueue(cache, network);

        // Start the queue
        requestQueue.start();

    }


    /**
     * Called only after checkVerification finds the account verified and synced. On success it
     * saves the terms flag and the user data array, shows the terms prompt when the flag is N,
     * replaces local vouchers, refreshes the fields through getData and builds the pager. A parse
     * failure or network error still builds the pager from what was stored earlier, while a server
     * error message shows an alert and leaves the pager empty.
     */
    public void getPoints() {

        // Every callback path below dismisses this HUD before doing anything else.
        mProgressHUD = ProgressHUD.show(MembershipActivity.this, " Please wait...", true, false);

        // Request a string response from the provided URL.
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i("BowWow res", response);
                        JSONObject object = null, resultobject = null;
                        try {

                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }

                            object = new JSONObject(response);

                            // An Error of length 0 or 1 counts as no error, so an empty string
                            // takes the success branch.
                            if (object.getString("Error").length() > 1) {

                                f.showSimpleAlert(MembershipActivity.this, "", object.getString("Error"));

                            } else {

                                // Results is read as a string and parsed again, which works
                                // whether the server sends nested JSON or an encoded string.
                                resultobject = new JSONObject(object.getString("Results"));

                                SharedPreferences sharedPref = getSharedPreferences("WelteLin", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();

                                // Both arrays and the terms flag are read before apply, so a
                                // missing key throws into the catch block before anything is
                                // saved.
                                JSONArray userDataArray = resultobject.getJSONArray("UserData");
                                JSONArray vouchersArray = resultobject.getJSONArray("Vouchers");

                                editor.putString("AgreeToTerms", resultobject.getString("AgreeToTerms"));
                                // Stored as an array string, the form getData expects when it
                                // reads element 0.
                                editor.putString("UserData", userDataArray.toString());
                                editor.apply();

                                Log.e("AgreeToTerms", resultobject.getString("AgreeToTerms") + "--------");


                                // Only the exact value N opens the prompt; an empty or any other
                                // value skips it.
                                if (!resultobject.getString("AgreeToTerms").equals("")) {

                                    if (resultobject.getString("AgreeToTerms").equals("N")) {

                                        showPrompt();

                                    }
                                }


                                // Vouchers are stored before the pager is built, so the pages are
                                // created after the new vouchers are in the database.
                                mDbHelper.updateVouchers(vouchersArray);

                                // Rereads the just-saved UserData so cardTypeString and
                                // cardNumberString match the server.
                                getData();

                                setupViewPager(viewPager);
                                // setupWithViewPager creates the tabs from the adapter's titles,
                                // and changeTabsFont must follow it.
                                tabLayout.setupWithViewPager(viewPager);
                                changeTabsFont();
                            }


                        } catch (JSONException e) {

                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }
                            Log.e("WelteLin", e.toString());

                            // A malformed reply still shows the pages with whatever data was
                            // stored earlier.
                            setupViewPager(viewPager);
                            tabLayout.setupWithViewPager(viewPager);
                            changeTabsFont();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ERROWR: ", error.toString());

                if (mProgressHUD != null) {
                    mProgressHUD.dismiss();
                }

                setupViewPager(viewPager);
                tabLayout.setupWithViewPager(viewPager);
                changeTabsFont();


            }
        }) {

            // Volley calls this when it builds the POST body, so the fields are read at send time.
            // Email and authUsername both carry the stored username, and hash is f.md5 applied to
            // the lower-cased username joined with a fixed suffix; with no stored username the
            // input is the suffix alone.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "get_points");
                params.put("Email", authUsername);
                params.put("authUsername", authUsername);
                params.put("authTicket", authTicket);
                params.put("hash", f.md5(authUsername.toLowerCase() + "HASH_SALT_PLACEHOLDER"));

                // Only the key names are logged, not the ticket or hash values.
                Log.i("WelteLin", "GET_POINTS: PARAMS = " + params.keySet());

                return params;
            }
        };

        // 30-second timeout; with a max retry count of -1, DefaultRetryPolicy gives up after the
        // first timeout instead of resending.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Set the tag on the request.
        jsonRequest.setTag(this);

        // Add the request to the RequestQueue.
        requestQueue.add(jsonRequest);

    }

    /**
     * Asks the server for the account status and routes on it. With isVerified and isSynced both Y
     * it stores the sync flag, user data and vouchers and moves on to getPoints. If not synced, F
     * opens the invalid-membership modal and anything else the activation modal; if synced but not
     * verified, the registration modal follows sign-up and the verification modal appears
     * otherwise. Error code "20" leads to logoutAlert, and other errors lead to an alert that
     * closes the screen. An unparseable reply or a failed request lets the stored isSynced value
     * choose between the pager and the same modals.
     */
    public void checkVerification() {

        mProgressHUD = ProgressHUD.show(MembershipActivity.this, " Checking verification...", true, false);

        // Request a string response from the provided URL.
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i("WelteLin res", response);
                        JSONObject object = null, resultobject = null;

                        boolean verified, synced;

                        String isVerifiedString;
                        // This local shadows the field of the same name; the catch block below
                        // reaches the stored value through MembershipActivity.this.
                        String isSyncedString;

                        try {

                            if (mProgressHUD != null) {
                                // Any Error thrown while dismissing the HUD is swallowed, so the
                                // response is still handled.
                                try {
                                    mProgressHUD.dismiss();
                                } catch (Error e) {

                                }
                            }


                            object = new JSONObject(response);

                            if (object.getString("Error").length() > 1) {

                                // Error code "20" gets the logout alert, which can clear the
                                // stored session; any other error gets showSimpleAlert, whose Ok
                                // closes the screen.
                                if (object.getString("ErrorCode").equals("20")) {

                                    logoutAlert(MembershipActivity.this, "", object.getString("Error"));

                                } else {

                                    showSimpleAlert(MembershipActivity.this, "", object.getString("Error"));

                                }


                            } else {

                                isVerifiedString = object.getString("isVerified");
                                isSyncedString = object.getString("isSynced");

                                // Only an exact Y counts; isSynced also takes F and M, which are
                                // handled below.
                                verified = isVerifiedString.equals("Y");
                                synced = isSyncedString.equals("Y");

                                resultobject = new JSONObject(object.getString("Results"));


                                if (verified && synced) {

                                    // UPDATE USER DATA HERE

                                    SharedPreferences sharedPref = getSharedPreferences("WelteLin", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPref.edit();

                                    JSONObject jsonObject = resultobject.getJSONObject("UserData");
                                    // UserData arrives here as a single object, so it is wrapped
                                    // in brackets to match the array form getData reads, e.g.
                                    // {"Card_No":"1"} becomes [{"Card_No":"1"}].
                                    String convertToJsonArrayString = "[" + jsonObject.toString() + "]";
                                    JSONArray vouchersArray = resultobject.getJSONArray("Vouchers");

                                    editor.putString("isSynced", isSyncedString);
                                    editor.putString("UserData", convertToJsonArrayString);
                                    editor.apply();

                                    mDbHelper.updateVouchers(vouchersArray);

                                    // The pager is not built here; getPoints' handlers build it
                                    // once points arrive.
                                    getPoints();

                                } else {

                                    // The card number for the modal comes from this reply, not
                                    // from the cached fields.
                                    JSONObject copyResults = resultobject.getJSONObject("UserData");

                                    if (!isSyncedString.equals("Y")) {

                                        Log.e("Not Synced", "Not Synced");

                                        // M and any unknown value both show the activation modal,
                                        // whose retry button runs this check again.
                                        if (isSyncedString.equals("F")) {
                                            modal("errrorMembership", copyResults.getString("Card_No"));
                                        } else if (isSyncedString.equals("M")) {
                                            modal("activation", copyResults.getString("Card_No"));
                                        } else {
                                            modal("activation", copyResults.getString("Card_No"));
                                        }


                                    } else {

                                        Log.e("Not Verified", "Not verifiederified");

                                        // justRegistered comes from preferences through getData
                                        // and is cleared only when the user confirms the
                                        // registration modal.
                                        if(justRegistered){
                                            Log.e("Registration", "Registration");
                                            modal("registration", copyResults.getString("Card_No"));
                                        }
                                        else {
                                            Log.e("VERIFIED", "VERIFIED");
                                            modal("verification", copyResults.getString("Card_No"));
                                        }
                                    }//End notverified

                                }


                            }//End error indicator


                        } catch (JSONException e) {

                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }

                            Log.e("WelteLin", e.toString());

                            // Falls back to the status saved by the last successful check; with
                            // nothing saved, the empty default takes the activation branch.
                            if (MembershipActivity.this.isSyncedString.equals("Y")) {

                                setupViewPager(viewPager);
                                tabLayout.setupWithViewPager(viewPager);
                                changeTabsFont();

                            } else if (MembershipActivity.this.isSyncedString.equals("F")) {
                                // cardNumberString is whatever getData last read, and stays null
                                // if no user data has ever been stored.
                                modal("errrorMembership", cardNumberString);
                            } else if (MembershipActivity.this.isSyncedString.equals("M")) {
                                modal("activation", cardNumberString);
                            } else {
                                modal("activation", cardNumberString);
                            }


                        }//End catch

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ERROWWR: ", error.toString());

                if (mProgressHUD != null) {
                    mProgressHUD.dismiss();
                }


                // Same fallback as the parse-failure branch; here isSyncedString is the field,
                // because this listener declares no local.
                if (isSyncedString.equals("Y")) {

                    setupViewPager(viewPager);
                    tabLayout.setupWithViewPager(viewPager);
                    changeTabsFont();

                } else if (isSyncedString.equals("F")) {
                    modal("errrorMembership", cardNumberString);
                } else if (isSyncedString.equals("M")) {
                    modal("activation", cardNumberString);
                } else {
                    modal("activation", cardNumberString);
                }


            }
        }) {

            // Same fields as getPoints, with action set to verify.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "verify");
                params.put("Email", authUsername);
                params.put("authUsername", authUsername);
                params.put("authTicket", authTicket);
                params.put("hash", f.md5(authUsername.toLowerCase() + "HASH_SALT_PLACEHOLDER"));

                Log.i("WelteLin", "VERIFY: PARAMS = " + params.keySet());

                return params;
            }
        };

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Set the tag on the request.
        jsonRequest.setTag(this);

        // Add the request to the RequestQueue.
        requestQueue.add(jsonRequest);

    }//End verify


    /**
     * method is either email or sms; it is sent as-is and also picks the success message. Success
     * uses this activity's showSimpleAlert, so tapping Ok closes the screen, while parse and
     * connection failures call f.showSimpleAlert.
     */
    public void resendVerification(final String method) {

        mProgressHUD = ProgressHUD.show(MembershipActivity.this, " Please wait...", true, false);

        // Request a string response from the provided URL.
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i("BowWow res", response);
                        JSONObject object = null;
                        try {

                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }

                            object = new JSONObject(response);

                            if (object.getString("Error").length() > 1) {

                               showSimpleAlert(MembershipActivity.this, "", object.getString("Error"));


                            } else {

                                // The resend is logged only after the server reports no error.
                                Map<String, String> screenName = new HashMap<String, String>();
                                screenName.put("Action", "Resend");
                                FlurryAgent.logEvent("Verify Email", screenName, false);

                                // Any method other than email gets the short Sent message.
                                if(method.equals("email")) {

                                    showSimpleAlert(MembershipActivity.this, "", "Kindly check your email for the activation link");

                                }
                                else{
                                    showSimpleAlert(MembershipActivity.this, "", "Sent");
                                }

                            }


                        } catch (JSONException e) {

                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }
                            Log.e("WelteLin", e.toString());

                            f.showSimpleAlert(MembershipActivity.this, "", "A server error has occurred. Please try again.");


                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ERROR: ", error.toString());

                if (mProgressHUD != null) {
                    mProgressHUD.dismiss();
                }
                f.showSimpleAlert(MembershipActivity.this, "", "Unable to connect to the server.");


            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "resend_verification");
                params.put("Email", authUsername);
                params.put("authUsername", authUsername);
                params.put("authTicket", authTicket);
                // The only parameter beyond the set shared with the other requests.
                params.put("method", method);
                params.put("hash", f.md5(authUsername.toLowerCase() + "HASH_SALT_PLACEHOLDER"));

                Log.i("WelteLin", "GET_POINTS: PARAMS = " + params.keySet());

                return params;
            }
        };

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Set the tag on the request.
        jsonRequest.setTag(this);

        // Add the request to the RequestQueue.
        requestQueue.add(jsonRequest);

    }//End resendVerification


    /**
     * Reloads session fields from the WelteLin preferences, with missing ticket, username or
     * isSynced becoming empty strings. UserData defaults to "0", meaning nothing stored, which
     * sets cardTypeString to null and leaves cardNumberString unchanged. Otherwise the first
     * element of the stored array supplies card type and number. Malformed JSON, a missing key or
     * an empty array throws JSONException, which is only logged.
     */
    public void getData() {

        SharedPreferences sharedPref = getSharedPreferences("WelteLin", Context.MODE_PRIVATE);

        JSONArray arr = null;

        String results = sharedPref.getString("UserData", "0");
        authTicket = sharedPref.getString("userTicket", "");
        authUsername = sharedPref.getString("userUsername", "");
        isSyncedString = sharedPref.getString("isSynced", "");
        justRegistered = sharedPref.getBoolean("justRegistered", false);


        try {

            if (results.equals("0")) {

                cardTypeString = null;

            } else {

                arr = new JSONArray(results);

                JSONObject c = arr.getJSONObject(0);
                cardTypeString = c.getString("Card_Type");
                cardNumberString = c.getString("Card_No");

            }
        } catch (JSONException e) {
            Log.e("WelteLin", e.toString());
        }

    }


    /**
     * Shows a non-cancelable dialog whose text and buttons depend on type: activation,
     * errrorMembership, registration, or any other value for email verification. When tapped, the
     * main button again picks its action by the same type, and the close text always stops the
     * queue and finishes the screen.
     */
    public void modal(final String type, String cardNum) {

        // Filled only for the activation and errrorMembership types; the other types log the event
        // with an empty map.
        Map<String, String> logActivation = new HashMap<String, String>();

        final Dialog dialog = new Dialog(MembershipActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_verification);

        TextView headerTV = (TextView) dialog.findViewById(R.id.headerModal);
        TextView bodyTV = (TextView) dialog.findViewById(R.id.bodyModal);
        TextView close = (TextView) dialog.findViewById(R.id.closeModal);
        Button verify = (Button) dialog.findViewById(R.id.btnVerified);
        Button resendEmail = (Button) dialog.findViewById(R.id.btnResend);
        Button resendSMS = (Button) dialog.findViewById(R.id.btnResendSMS);

        if (type.equals("activation")) {
            String message = "Membership No: " + cardNum + "<br><br>Please note that new members may activate their account 24 to 48 hours after signing up for membership. <br><br>For assistance, contact help@store.example";

            headerTV.setText("Account activation");
            // Html.fromHtml turns the <br> tags in the message into line breaks.
            bodyTV.setText(Html.fromHtml(message));
            // Here the main button acts as retry, running checkVerification again.
            verify.setText("retry");

            resendEmail.setVisibility(View.GONE);
            resendSMS.setVisibility(View.GONE);

            logActivation.put("Result", "Not Yet Sycned");

        } else if (type.equals("errrorMembership")) {
            String message = "Membership No: " + cardNum + "<br><br>. Your membership no. is invalid. Please re-enter your membership number and last name.<br><br>For assistance, contact help@store.example";

            headerTV.setText("Account activation");
            bodyTV.setText(Html.fromHtml(message));
            verify.setText("re-enter details");

            resendEmail.setVisibility(View.GONE);
            resendSMS.setVisibility(View.GONE);

            logActivation.put("Result", "Invalid Number");

        } else if (type.equals("registration")) {

            headerTV.setText("Thank you for your registration");
            bodyTV.setText(Html.fromHtml("We have sent an activation link to your email. Please click on it to proceed.<br><br>Please contact help@store.example for assistance."));
            verify.setText("okay");

            resendEmail.setVisibility(View.GONE);
            resendSMS.setVisibility(View.GONE);

        } else {

            // Only the SMS button is shown explicitly here; the email button and the main button's
            // label keep their layout defaults.
            resendSMS.setVisibility(View.VISIBLE);
            String message = "Membership No: " + cardNum + "<br><br>Your Membership Account is now active. Please verify your email.<br><br>For assistance, contact help@store.example";

            headerTV.setText("Please verify your email");
            bodyTV.setText(Html.fromHtml(message));

        }

        verify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (type.equals("activation")) {

                    dialog.cancel();
                    // The dialog is cancelled first, because the new check can open another modal.
                    checkVerification();

                } else if (type.equals("errrorMembership")) {

                    dialog.cancel();
                    Intent registerActivity = new Intent(MembershipActivity.this, RegistrationActivity.class);
                    // The mode extra of invalid is passed to RegistrationActivity, and this screen
                    // finishes after starting it.
                    registerActivity.putExtra("mode", "invalid");
                    startActivity(registerActivity);
                    overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);


                    Map<String, String> reEnterDetails = new HashMap<String, String>();
                    reEnterDetails.put("Action", "Re-enter");
                    FlurryAgent.logEvent("Re-enter Registration", reEnterDetails, false);
                    finish();

                } else if (type.equals("registration")) {

                    SharedPreferences sharedPref = getSharedPreferences("WelteLin", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // Clearing the stored flag makes later checks show the verification modal
                    // instead of this one.
                    editor.putBoolean("justRegistered", false);
                    editor.apply();

                    // Stopping the queue before finish keeps any still-queued request from being
                    // sent.
                    requestQueue.stop();
                    dialog.cancel();

                    finish();

                } else {

                    dialog.cancel();
                    checkVerification();

                }

            }
        });


        resendEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                resendVerification("email");
            }
        });

        resendSMS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                resendVerification("sms");
            }
        });

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.cancel();
                requestQueue.stop();
                finish();

            }
        });

        // Logged for every modal, with a Result entry only for the two account-status types.
        FlurryAgent.logEvent("Check Membership", logActivation, false);

        dialog.show();
        // From here on, back presses and outside touches do not dismiss the dialog; only its
        // buttons do.
        dialog.setCancelable(false);
        // A transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

    }




    /**
     * This alert ends the activity: its only button stops the queue, closes the dialog and
     * finishes.
     */
    public void showSimpleAlert(final Context context, String title, String content) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(title);
        // The message is padded with a newline and two spaces on each side.
        builder.setMessage("\n  " + content + "  \n")
                .setCancelable(false)
                .setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {

                                requestQueue.stop();
                                dialog.cancel();
                                finish();
                            }
                        });

        final AlertDialog alert = builder.create();
        alert.show();

        // The message view exists only after show, so this lookup must come after it.
        TextView messageTV = (TextView)alert.findViewById(android.R.id.message);
        messageTV.setGravity(Gravity.CENTER);


    }


    @Override
    public void onStart() {
        // The analytics session spans the time the activity is visible, opened here and closed in
        // onStop.
        super.onStart();

        FlurryAgent.onStartSession(this);

    }

    @Override
    public void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);

    }

    /**
     * The predicate matches every request, so all pending ones are cancelled and their listeners
     * are not called; the null check covers a destroy before initializeNetworkQueue ran.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }
    }


    /**
     * Terms dialog shown when getPoints sees AgreeToTerms N. The checkbox state lives in the
     * image's tag as a drawable id, and Accept sends agreeToTerms only when the tag holds
     * checkbox_checked. The dialog is not cancelable and is dismissed only by a successful
     * agreeToTerms.
     */
    public void showPrompt() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_terms_prompt);

        Button btnAccept = (Button) dialog.findViewById(R.id.btnAccept);
        TextView terms = (TextView) dialog.findViewById(R.id.termsCondition);
        final ImageView checkAgreeImage = (ImageView) dialog.findViewById(R.id.checkAgree);

        String termsLink = "I have read and accept the " +
                "<font color='#90c840'>Terms & Conditions</font>.";

        terms.setText(Html.fromHtml(termsLink));

        terms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the terms through the link also unlocks the checkbox.
                firstLoad = false;
                Log.i("HO", "MembershipActivity: showPrompt: onClick");

                Intent termsActivity = new Intent(MembershipActivity.this, MembershipTermsActivity.class);
                startActivity(termsActivity);
                overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);

            }
        });

        // The tag holds the drawable currently shown, i.e. the checkbox state
        checkAgreeImage.setTag(R.drawable.checkbox);

        checkAgreeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("HO", "MembershipActivity: showPrompt");

                // The first tap opens the terms screen without ticking the box, and later taps
                // toggle it: tap 1 opens terms, tap 2 checks, tap 3 unchecks.
                if (firstLoad) {

                    Intent termsActivity = new Intent(MembershipActivity.this, MembershipTermsActivity.class);
                    startActivity(termsActivity);
                    overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);

                    firstLoad = false;

                } else {

                    // setTag boxed the int id as an Integer, so the cast unboxes it and compares
                    // drawable ids.
                    if ((int) checkAgreeImage.getTag() == R.drawable.checkbox) {
                        checkAgreeImage.setImageResource(R.drawable.checkbox_checked);
                        checkAgreeImage.setTag(R.drawable.checkbox_checked);
                    } else {
                        checkAgreeImage.setImageResource(R.drawable.checkbox);
                        checkAgreeImage.setTag(R.drawable.checkbox);
                    }
                }

            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An unticked box shows a reminder and sends nothing.
                if ((int) checkAgreeImage.getTag() == R.drawable.checkbox) {
                    f.showSimpleAlert(MembershipActivity.this, "", "please agree to the terms & conditions");
                } else {

                    agreeToTerms(dialog);

                }

            }
        });

        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }


    /**
     * Posts the user's agreement. On success it saves AgreeToTerms as Y locally and dismisses the
     * prompt passed in as dia. A server error message or a connection failure leaves the prompt
     * open so Accept can be pressed again, while an unparseable reply shows the alert that
     * finishes the screen.
     */
    public void agreeToTerms(final Dialog dia) {

        mProgressHUD = ProgressHUD.show(MembershipActivity.this, " Please wait...", true, false);

        // Request a string response from the provided URL.
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i("Healthy res", response);
                        JSONObject object = null;
                        try {

                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }

                            object = new JSONObject(response);

                            if (object.getString("Error").length() > 1) {

                                String error = object.getString("Error");

                                f.showSimpleAlert(MembershipActivity.this, "", object.getString("Error"));

                            } else {


                                SharedPreferences sharedPref = getSharedPreferences("WelteLin", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();

                                // Saved locally so the stored flag matches the server without
                                // another fetch.
                                editor.putString("AgreeToTerms", "Y");
                                editor.apply();


                                dia.dismiss();

                            }


                        } catch (JSONException e) {

                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }

                            Log.e("WelteLin", e.toString());
                            showSimpleAlert(MembershipActivity.this, "", "A server error has occurred. Please try again.");


                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ERROR: ", error.toString());

                if (mProgressHUD != null) {
                    mProgressHUD.dismiss();
                }
                f.showSimpleAlert(MembershipActivity.this, "", "Unable to connect to the server.");

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "agreeToTerms");
                params.put("Email", authUsername);
                params.put("authUsername", authUsername);
                params.put("authTicket", authTicket);
                params.put("hash", f.md5(authUsername.toLowerCase() + "HASH_SALT_PLACEHOLDER"));

                Log.i("WelteLin", "agreeToTerms: PARAMS = " + params.keySet());

                return params;
            }
        };

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Set the tag on the request.
        jsonRequest.setTag(this);

        // Add the request to the RequestQueue.
        requestQueue.add(jsonRequest);

    }

    /**
     * Shown for error code "20". Login stops the queue, deletes local vouchers, removes the
     * session keys from preferences and opens LoginActivity, while Cancel only stops the queue and
     * finishes. AgreeToTerms and justRegistered are not removed.
     */
    public void logoutAlert(final Context context, String title, String content) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(title);
        builder.setMessage("\n  " + content + "  \n")
                .setCancelable(false)
                .setPositiveButton("login",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {

                                requestQueue.stop();
                                dialog.cancel();

                                mDbHelper.deleteVouchers();

                                SharedPreferences sharedPref = getSharedPreferences("WelteLin", Context.MODE_PRIVATE);
                                SharedPreferences.Editor preffEditor = sharedPref.edit();

                                preffEditor.remove("UserData");
                                preffEditor.remove("userMemberID");
                                preffEditor.remove("userTicket");
                                preffEditor.remove("userUsername");
                                preffEditor.remove("login");
                                preffEditor.remove("isSynced");
                                preffEditor.apply();

                                Map<String, String> logout = new HashMap<String, String>();
                                logout.put("Action", "Logout");
                                FlurryAgent.logEvent("Logout", logout, false);

                                Intent loginActivity = new Intent(MembershipActivity.this, LoginActivity.class);
                                // If a LoginActivity is already in the task, CLEAR_TOP closes the
                                // activities above it instead of stacking a new one on top.
                                loginActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(loginActivity);
                                finish();

                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {

                                requestQueue.stop();
                                dialog.cancel();
                                finish();
                            }
                        });

        final AlertDialog alert = builder.create();
        alert.show();

        TextView messageTV = (TextView)alert.findViewById(android.R.id.message);
        messageTV.setGravity(Gravity.CENTER);


    }

    /**
     * Two parallel lists indexed by page position; addFragment appends to both, so a fragment and
     * its title share an index, and the page count follows the fragment list.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
