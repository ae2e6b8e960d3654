/*
 * Shows stock counts for stores, grouped into three region sections, and asks the user once to
 * join a mailing list. onCreateView reads the stored credentials and membership flag, builds a
 * private Volley queue and binds the views. getStocks runs when the page becomes visible or on a
 * swipe refresh. Each handled outcome of its request (data, an "Error" payload, a parse failure or
 * a network error) ends in layoutItems, which rebuilds the region containers from
 * resultArrayInventory and opens the sign-up dialog while listMember is false. A successful
 * submitRegistration stores listMember as true, and onDestroyView cancels and stops the queue.
 */
package com.weltelin.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.weltelin.R;
import com.weltelin.TermsActivity;
import com.weltelin.adapters.InventoryAztecAdapter;
import com.weltelin.items.InventoryAztecItem;
import com.weltelin.utilities.Functions;
import com.weltelin.utilities.ProgressHUD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AztecInventoryFragment extends Fragment {
    boolean isloaded = false;
    ArrayList<InventoryAztecItem> listLuzon;
    ArrayList<InventoryAztecItem> listVisayas;
    ArrayList<InventoryAztecItem> listMindanao;
    ListView inventoryListMindanao;
    ListView inventoryListVisayas;
    ListView inventoryListLuzon;

    private RequestQueue requestQueue;

    private ProgressHUD mProgressHUD;
    SwipeRefreshLayout swipeRefresh;
    Functions functions;

    Typeface fontContent;
    Typeface fontDropdownContent;
    TextView stockUpdated;

    InputMethodManager imm;

    /**
     * Holds the last "Inventory" array received. A response carrying "Error" does not replace it,
     * so layoutItems draws the previous data again, or the empty state if nothing has arrived yet.
     */
    JSONArray resultArrayInventory;
    /**
     * Gates the mailing-list dialog in layoutItems. It is loaded from preferences in getData and
     * set to true, both in memory and on disk, only after a successful sign-up.
     */
    boolean listMember;
    LinearLayout listForMindanao, listForVisayas, listForLuzon;
    TextView header;
    int flag = 0;
    LinearLayout mindanaoHeader, visayasHeader, luzonHeader;
    View separatorMindanao, separatorVisayas, separatorLuzon;
    InventoryAztecAdapter AdapterLuzon, AdapterMindanao, AdapterVisayas;
    /**
     * These are read from preferences and default to empty strings, so getParams can call
     * toLowerCase on authUsername even when nothing was stored under that key.
     */
    String authUsername, authTicket;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_aztec, container, false);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        functions = new Functions();
        fontContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
        fontDropdownContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

        // The order matters. getData fills the credentials that getParams reads, and the queue
        // must exist before initializeObjects wires the refresh gesture to getStocks, which adds
        // requests to it.
        getData();
        initializeNetworkQueue();

        initializeObjects(v);
        return v;
    }

    public void getData() {
        // This is the same preferences file that submitRegistration writes "listMember" into, so
        // the flag survives restarts.
        SharedPreferences preferences = getActivity().getSharedPreferences("WelteLin", Context.MODE_PRIVATE);
        String userData = preferences.getString("UserData", "0");
        authTicket = preferences.getString("userTicket", "");
        authUsername = preferences.getString("userUsername", "");

        listMember = preferences.getBoolean("listMember", false);
    }

    private void initializeNetworkQueue() {
        // The disk cache is 1024 * 1024 bytes (1 MiB) in the app cache directory. The queue
        // belongs to this view instance: it is started here and stopped in onDestroyView.
        Cache cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024);
        Network network = new BasicNetwork(new HurlStack());
        requestQueue = new RequestQueue(cache, network);
        requestQueue.start();
    }

    public void initializeObjects(View v) {
        listLuzon = new ArrayList<>();
        listVisayas = new ArrayList<>();
        listMindanao = new ArrayList<>();

        stockUpdated = (TextView) v.findViewById(R.id.stockUpdated);
        inventoryListMindanao = (ListView) v.findViewById(R.id.inventoryListMindanao);
        inventoryListVisayas = (ListView) v.findViewById(R.id.inventoryListVisayas);
        inventoryListLuzon = (ListView) v.findViewById(R.id.inventoryListLuzon);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);

        listForLuzon = (LinearLayout) v.findViewById(R.id.listForLuzon);
        listForVisayas = (LinearLayout) v.findViewById(R.id.listForVisayas);
        listForMindanao = (LinearLayout) v.findViewById(R.id.listForMindanao);

        mindanaoHeader = (LinearLayout)v.findViewById(R.id.mindanaoHeader);
        visayasHeader = (LinearLayout)v.findViewById(R.id.visayasHeader);
        luzonHeader = (LinearLayout)v.findViewById(R.id.luzonHeader);

        separatorMindanao = v.findViewById(R.id.separatorMindanao);
        separatorVisayas = v.findViewById(R.id.separatorVisayas);
        separatorLuzon = v.findViewById(R.id.separatorLuzon);

        // A pull-to-refresh gesture refetches everything. getStocks clears the spinner itself in
        // every handled callback.
        swipeRefresh.setOnRefreshListener(this::getStocks);
    }

    public void getStocks() {
        // The random "r" value gives each call a distinct URL. For example, 0.5 * 1000 formats as
        // 500.000000, with the decimal separator of the default locale.
        String url = String.format("https://www.inventory-api.example/API-beta/aztec.php?r=%f", (Math.random() * 1000));
        // The HUD is kept in a field so that the asynchronous callbacks below can dismiss it.
        mProgressHUD = ProgressHUD.show(getActivity(), " Please wait...", true, false);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("InventoryApp", response);
                        try {
                            // The spinner and HUD are cleared before parsing, so they end even if
                            // the body is not valid JSON.
                            swipeRefresh.setRefreshing(false);

                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }

                            JSONObject dataObj = new JSONObject(response);

                            // An "Error" key leaves resultArrayInventory untouched. The error text
                            // is not shown; the current data is only redrawn.
                            if (dataObj.has("Error")) {
                                layoutItems();
                            } else {
                                // getJSONArray throws JSONException when "Inventory" is missing or
                                // is not an array, which sends control to the catch block. That
                                // block also redraws.
                                resultArrayInventory = dataObj.getJSONArray("Inventory");
                                layoutItems();
                            }
                        } catch (JSONException e) {
                            swipeRefresh.setRefreshing(false);

                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }
                            Log.e("InventoryApp", e.toString());
                            layoutItems();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("ERROR: ", error.toString());

                        swipeRefresh.setRefreshing(false);

                        if (mProgressHUD != null) {
                            mProgressHUD.dismiss();
                        }
                        // layoutItems still runs after a network failure, so the headers keep
                        // matching the stored data and the sign-up dialog can still appear.
                        functions.showSimpleAlert(getActivity(), "", "Unable to open the inventory");
                        layoutItems();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // These values are sent form-encoded as the POST body. "Email" and "authUsername"
                // both carry the stored username.
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("action", "get_stocks");
                MyData.put("Email", authUsername);

                MyData.put("authUsername", authUsername);
                MyData.put("authTicket", authTicket);
                // The hash is md5 over the lower-cased username followed by a fixed suffix.
                // Usernames that differ only in letter case therefore produce the same hash.
                MyData.put("hash", functions.md5(authUsername.toLowerCase() + "YOUR_HASH_SALT"));

                // Only the key names are logged here, not the credential values.
                Log.i("InventoryApp", "GET_STOCKS: PARAMS = " + MyData.keySet().toString());
                return MyData;
            }
        };

        // The timeout is 30000 ms. With a maximum retry count of -1, Volley's DefaultRetryPolicy
        // allows no retry after the first attempt times out, so the error listener fires instead.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag is not used for cancelling: onDestroyView cancels every request with a predicate
        // that always matches.
        request.setTag(this);
        requestQueue.add(request);
    }

    /**
     * dialogAdd is dismissed only on success. Because the dialog is not cancelable, any failure
     * leaves it open so the user can correct the input and submit again.
     */
    public void submitRegistration(final String name, final String email, final Dialog dialogAdd) {
        String url = String.format("https://www.inventory-api.example/API-beta/mailinglist.php?r=%f", (Math.random() * 1000));
        mProgressHUD = ProgressHUD.show(getActivity(), " Please wait...", true, false);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("InventoryApp", response);
                        try {
                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }
                            JSONObject dataObj = new JSONObject(response);

                            // The server's "Error" text is shown to the user as is, and the dialog
                            // stays open.
                            if (dataObj.has("Error")) {
                                functions.showSimpleAlert(getActivity(), "", dataObj.getString("Error"));
                            } else {
                                // The flag is set both in memory and in preferences, so neither
                                // the next layoutItems call nor a later launch opens the dialog
                                // again. apply writes to disk asynchronously.
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("WelteLin", Context.MODE_PRIVATE).edit();
                                editor.putBoolean("listMember", true);
                                listMember = true;
                                editor.apply();
                                if (dialogAdd != null) {
                                    dialogAdd.dismiss();
                                }
                            }
                        } catch (JSONException e) {
                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }
                            Log.e("InventoryApp", e.toString());
                            functions.showSimpleAlert(getActivity(), "", "A server error has occurred. Please try again.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure only dismisses the HUD. No alert is shown, and the
                        // dialog stays open for another try.
                        Log.e("ERROR: ", error.toString());
                        if (mProgressHUD != null) {
                            mProgressHUD.dismiss();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("action", "sign_up");
                MyData.put("FullName", name);
                MyData.put("Email", email);

                // The hash is built from the stored username, not from the email typed into the
                // dialog.
                MyData.put("hash", functions.md5(authUsername.toLowerCase() + "YOUR_HASH_SALT"));

                // This logs the full map, including the entered name and email.
                Log.i("InventoryApp", "SubmitRegistration: PARAMS = " + MyData.toString());
                return MyData;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(this);
        requestQueue.add(request);
    }

    /**
     * Every container is emptied first, so repeated refreshes replace rows instead of appending
     * duplicates.
     */
    public void layoutItems() {
        listForMindanao.removeAllViews();
        listForVisayas.removeAllViews();
        listForLuzon.removeAllViews();

        // This check runs before the data check. Every call made while listMember is false builds
        // and shows a new dialog, whether or not data arrived.
        if (!listMember) {
            showAddLayout();
        }

        // Without data, all headers and separators are hidden. stockUpdated keeps whatever text it
        // already had.
        if (resultArrayInventory == null || resultArrayInventory.length() == 0) {
            mindanaoHeader.setVisibility(View.GONE);
            visayasHeader.setVisibility(View.GONE);
            luzonHeader.setVisibility(View.GONE);
            separatorMindanao.setVisibility(View.GONE);
            separatorVisayas.setVisibility(View.GONE);
            separatorLuzon.setVisibility(View.GONE);
        } else {
            mindanaoHeader.setVisibility(View.VISIBLE);
            visayasHeader.setVisibility(View.VISIBLE);
            luzonHeader.setVisibility(View.VISIBLE);
            separatorMindanao.setVisibility(View.VISIBLE);
            separatorVisayas.setVisibility(View.VISIBLE);
            separatorLuzon.setVisibility(View.VISIBLE);
            try {
                // One params object is shared by every row. It sets full width, weight 10 and 70
                // px side margins, since setMargins takes pixels.
                LinearLayout.LayoutParams LAYparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,10);
                LAYparams.setMargins(70,0,70,0);

                // Width 0 with weights 7 and 3 splits each row 70/30. For example, 1000 px of
                // space inside a row gives 700 px to the store name and 300 px to the count.
                LinearLayout.LayoutParams LLLeftparams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 7);
                LinearLayout.LayoutParams LLRightparams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
                // Each separator is 3 px tall. The same params object is reused for all
                // separators, and its margins are set again on every pass with the same values.
                LinearLayout.LayoutParams LLseparatorparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,3);

                // Each object is routed by an exact, case-sensitive match on "StoreRegion".
                // "LUZON" and "VISAYAS" get their own sections, and any other value falls into the
                // Mindanao container. A missing key throws, which ends the loop early; rows
                // already added stay on screen.
                for (int j = 0; j < resultArrayInventory.length(); j++) {
                    JSONObject obj = resultArrayInventory.getJSONObject(j);
                    if (obj.getString("StoreRegion").equals("LUZON")) {

                        LinearLayout LineLuzon = new LinearLayout(getActivity());
                        LineLuzon.setOrientation(LinearLayout.HORIZONTAL);
                        LineLuzon.setLayoutParams(LAYparams);

                        TextView storeNameV = new TextView(getActivity());
                        storeNameV.setText(obj.getString("StoreName"));
                        storeNameV.setTextColor(Color.parseColor("#006324"));
                        storeNameV.setTextSize(15);
                        storeNameV.setPadding(50,20,50,20);
                        storeNameV.setLayoutParams(LLLeftparams);


                        TextView InventoryV = new TextView(getActivity());
                        // The count is shown as the raw string from the JSON object. Getting it as
                        // a string also works when the value is a JSON number.
                        InventoryV.setText(obj.getString("Inventory"));
                        InventoryV.setGravity(Gravity.CENTER);
                        InventoryV.setTextColor(Color.parseColor("#006324"));
                        InventoryV.setTextSize(15);
                        storeNameV.setPadding(50,20,50,20);
                        InventoryV.setLayoutParams(LLRightparams);

                        View view = new View(getActivity());
                        LLseparatorparams.setMargins(70,0,70,0);
                        view.setLayoutParams(LLseparatorparams);
                        view.setBackgroundColor(Color.parseColor("#c1c1c1"));

                        LineLuzon.addView(storeNameV);
                        LineLuzon.addView(InventoryV);

                        listForLuzon.addView(LineLuzon);
                        listForLuzon.addView(view);
                    }else if(obj.getString("StoreRegion").equals("VISAYAS")){
                        LinearLayout LineVisayas = new LinearLayout(getActivity());
                        LineVisayas.setOrientation(LinearLayout.HORIZONTAL);
                        LineVisayas.setLayoutParams(LAYparams);

                        TextView storeNameV = new TextView(getActivity());
                        storeNameV.setText(obj.getString("StoreName"));
                        storeNameV.setTextColor(Color.parseColor("#006324"));
                        storeNameV.setTextSize(15);
                        storeNameV.setPadding(50,20,50,20);
                        storeNameV.setLayoutParams(LLLeftparams);


                        TextView InventoryV = new TextView(getActivity());
                        InventoryV.setText(obj.getString("Inventory"));
                        InventoryV.setGravity(Gravity.CENTER);
                        InventoryV.setTextColor(Color.parseColor("#006324"));
                        InventoryV.setTextSize(15);
                        storeNameV.setPadding(50,20,50,20);
                        InventoryV.setLayoutParams(LLRightparams);

                        View view = new View(getActivity());
                        LLseparatorparams.setMargins(70,0,70,0);
                        view.setLayoutParams(LLseparatorparams);
                        view.setBackgroundColor(Color.parseColor("#c1c1c1"));

                        LineVisayas.addView(storeNameV);
                        LineVisayas.addView(InventoryV);

                        listForVisayas.addView(LineVisayas);
                        listForVisayas.addView(view);

                    }else{

                        LinearLayout LineMindanao = new LinearLayout(getActivity());
                        LineMindanao.setOrientation(LinearLayout.HORIZONTAL);
                        LineMindanao.setLayoutParams(LAYparams);

                        TextView storeNameV = new TextView(getActivity());
                        storeNameV.setText(obj.getString("StoreName"));
                        storeNameV.setTextColor(Color.parseColor("#006324"));
                        storeNameV.setTextSize(15);
                        storeNameV.setPadding(50,20,50,20);
                        storeNameV.setLayoutParams(LLLeftparams);


                        TextView InventoryV = new TextView(getActivity());
                        InventoryV.setText(obj.getString("Inventory"));
                        InventoryV.setGravity(Gravity.CENTER);
                        InventoryV.setTextColor(Color.parseColor("#006324"));
                        InventoryV.setTextSize(15);
                        storeNameV.setPadding(50,20,50,20);
                        InventoryV.setLayoutParams(LLRightparams);

                        View view = new View(getActivity());
                        LLseparatorparams.setMargins(70,0,70,0);
                        view.setLayoutParams(LLseparatorparams);
                        view.setBackgroundColor(Color.parseColor("#c1c1c1"));

                        LineMindanao.addView(storeNameV);
                        LineMindanao.addView(InventoryV);

                        listForMindanao.addView(LineMindanao);
                        listForMindanao.addView(view);
                    }

                }

                // The timestamp comes from the first element only. It is reached only if the loop
                // finished without a JSONException.
                JSONObject obj = resultArrayInventory.getJSONObject(0);
                if (obj.getString("LastUpdated") != null) {
                    stockUpdated.setText("stock update as of\n" + dateFormat(obj.getString("LastUpdated")));
                }
            } catch (JSONException e) {
                Log.e("InventoryApp", e.toString());
            }
        }

    }

    public String dateFormat(String sDate) {
        // The input is parsed as a 24-hour "yyyy-MM-dd HH:mm:ss" string. The output uses the full
        // month name, a 12-hour clock and an AM/PM marker, in the default locale and time zone.
        // DateFormat.parse reads from the start of the text and may ignore trailing characters.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat convertFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm a");
        Date date = null;

        try {
            date = dateFormat.parse(sDate);

        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable input returns a fixed string instead of throwing, so layoutItems always
            // gets text to show.
            return "January 01, 1980";
        }


        return convertFormat.format(date);

    }

    /**
     * Builds the mailing-list dialog. The checkbox state lives in the ImageView tag as a drawable
     * resource id, and submit checks the email, then the name, then the agreement, stopping at the
     * first failure.
     */
    public void showAddLayout() {
        final Dialog dialogAdd = new Dialog(getActivity());
        dialogAdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAdd.setContentView(R.layout.layout_dialog_malinglist);
        final Button btnSubmit = (Button) dialogAdd.findViewById(R.id.btnSubmit);
        final EditText name = (EditText) dialogAdd.findViewById(R.id.name);
        final EditText email = (EditText) dialogAdd.findViewById(R.id.email);
        final ImageView checkAgree = (ImageView) dialogAdd.findViewById(R.id.checkAgree);

        TextView mailingAgree = (TextView) dialogAdd.findViewById(R.id.mailingListAgreement);

        final TextView label = (TextView) dialogAdd.findViewById(R.id.label);
        // Focus goes to the label, and the soft keyboard is requested when the dialog opens.
        label.requestFocus();
        imm.showSoftInput(label, InputMethodManager.SHOW_IMPLICIT);

        customTextView(mailingAgree);

        // The tag starts as the unchecked drawable id. Both the toggle and the submit check
        // compare against this id, so the image and the tag must always be changed together.
        checkAgree.setTag(R.drawable.checkbox_shopping);
        checkAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Integer) checkAgree.getTag() == R.drawable.checkbox_shopping) {
                    checkAgree.setImageResource(R.drawable.checked_shopping);
                    checkAgree.setTag(R.drawable.checked_shopping);
                } else {
                    checkAgree.setImageResource(R.drawable.checkbox_shopping);
                    checkAgree.setTag(R.drawable.checkbox_shopping);
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(label.getWindowToken(), 0);
                // The email is trimmed before it is matched against the platform's email pattern.
                // The trimmed values are also what gets submitted.
                if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
                    functions.showSimpleAlert(getActivity(), "", "please enter a valid email address");
                } else if (name.getText().toString().trim().length() < 2) {
                    functions.showSimpleAlert(getActivity(), "", "please enter your name");
                } else if ((Integer) checkAgree.getTag() == R.drawable.checkbox_shopping) {
                    functions.showSimpleAlert(getActivity(), "", "please agree to the terms & conditions");
                } else {
                    submitRegistration(name.getText().toString().trim(), email.getText().toString().trim(), dialogAdd);
                }
            }
        });

        // After show, setCancelable(false) blocks back presses and outside touches, so only a
        // successful submitRegistration closes the dialog.
        dialogAdd.show();
        dialogAdd.setCancelable(false);
        // The soft input mode keeps the keyboard visible. The transparent window background lets
        // the layout's own background be the only one drawn.
        dialogAdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialogAdd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Builds the agreement text. Each span is set right after its word is appended, using the
     * current length minus the word's length. The text is 37 characters before "terms", so "terms"
     * spans 37 to 42. After " and have read our " brings the length to 61, "privacy policy" spans
     * 61 to 75.
     */
    private void customTextView(TextView view) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(
                "by clicking submit, you agree to our ");
        spanTxt.append("terms");

        // EXCLUSIVE_EXCLUSIVE keeps text appended later from joining the span, so " and have read
        // our " is neither bold nor clickable.
        spanTxt.setSpan(new StyleSpan(Typeface.BOLD), spanTxt.length() - "terms".length(), spanTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), TermsActivity.class);
                // The "type" extra tells TermsActivity which document to show: "terms" here,
                // "privacy" in the second span.
                intent.putExtra("type", "terms");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, spanTxt.length() - "terms".length(), spanTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanTxt.append(" and have read our ");

        spanTxt.append("privacy policy");
        spanTxt.setSpan(new StyleSpan(Typeface.BOLD), spanTxt.length() - "privacy policy".length(), spanTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.e("Clicked", "Privacy Policy");
                Intent intent = new Intent(getActivity(), TermsActivity.class);
                intent.putExtra("type", "privacy");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, spanTxt.length() - "privacy policy".length(), spanTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod, taps on ClickableSpan text in a TextView would not reach
        // onClick.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (requestQueue != null) {
            // Every pending request is cancelled before the queue stops. Volley does not deliver
            // callbacks for cancelled requests, so no listener touches views from the destroyed
            // layout.
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This refetches each time a pager makes the page visible, but only while the fragment is
        // attached to an activity.
        if (isVisibleToUser && getActivity() != null) {
            getStocks();
        }
    }
}
