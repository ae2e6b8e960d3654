/*
 * Decides where the app starts, then handles login. onCreate reads the "WelteLin" preferences: a
 * first run goes to the tutorial and a stored login goes to home; only otherwise is the form shown
 * and a private Volley queue started. loginClicked validates the fields before login posts them. A
 * successful reply stores the member's data and flags in the same preferences and opens home. The
 * queue is stopped in onDestroy.
 */
package com.weltelin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher: a first run goes to the tutorial, a logged-in member to home, anyone else logs in
 * here.
 */
public class LoginActivity extends Activity {

    /**
     * Built once per activity instance from a random number in [0, 1000), so every request from
     * this screen carries the same r value.
     */
    String url = String.format("https://www.store.example/API-beta/authenticate_enc.php?r=%f", Math.random() * 1000);

    EditText editEmail, editPassword;
    Button btnLogin;

    Typeface fontContent;
    Functions functions;
    ProgressHUD mProgressHUD;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = getSharedPreferences("WelteLin", MODE_PRIVATE);
        // freshInstalled defaults to true, so the tutorial opens until something stores false.
        // finish comes before the start, and return skips the layout setup, so the queue is never
        // created on these paths.
        if (settings.getBoolean("freshInstalled", true)) {
            finish();
            startActivity(new Intent(LoginActivity.this, TutorialActivity.class));
            return;
        }
        if (settings.getBoolean("login", false)) {
            finish();
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            return;
        }

        setContentView(R.layout.activity_login);

        fontContent = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
        functions = new Functions();

        initializeNetworkQueue();
        initializeObjects();
    }

    private void initializeNetworkQueue() {
        // A 1 MiB disk cache in the app's cache directory, over an HttpURLConnection-based stack.
        // The queue is started here and stopped in onDestroy.
        Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024);
        Network network = new BasicNetwork(new HurlStack());

        requestQueue = new RequestQueue(cache, network);
        requestQueue.start();
    }

    public void initializeObjects() {
        editEmail = (EditText) findViewById(R.id.editEmail);
        editPassword = (EditText) findViewById(R.id.editPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        editEmail.setTypeface(fontContent);
        editPassword.setTypeface(fontContent);
        btnLogin.setTypeface(fontContent);
    }

    public void loginClicked(View view) {
        boolean filled = true;
        // Both fields are checked in one pass. Each empty one gets a red hint and each filled one
        // is reset to grey, so all missing fields are marked at once.
        for (EditText field : new EditText[]{editEmail, editPassword}) {
            if (field.getText().toString().trim().equals("")) {
                field.setHintTextColor(Color.parseColor("#f53333"));
                filled = false;
            } else
                field.setHintTextColor(Color.parseColor("#dbdbdb"));
        }

        // Missing fields are reported first, then a malformed email; login runs only when both
        // checks pass.
        if (!filled)
            functions.showSimpleAlert(LoginActivity.this, "", "Please fill-up the required fields in red to proceed");
        else if (!Patterns.EMAIL_ADDRESS.matcher(editEmail.getText().toString().trim()).matches())
            functions.showSimpleAlert(LoginActivity.this, "", "Please enter a valid email address");
        else
            login();
    }

    public void registerClicked(View view) {
        Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
        intent.putExtra("mode", "register");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);
    }

    public void login() {
        // The HUD is dismissed in both the success and the error listener.
        mProgressHUD = ProgressHUD.show(LoginActivity.this, " Please wait...", true, false);

        // The email is trimmed before it is sent and hashed; the password is sent untrimmed.
        final String email = editEmail.getText().toString().trim();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mProgressHUD.dismiss();
                        try {
                            JSONObject jsonResult = new JSONObject(response);

                            // An Error value longer than one character is shown as the failure
                            // message; an empty or one-character value counts as success. A reply
                            // without the Error key throws, and the generic server-error alert is
                            // shown.
                            if (jsonResult.getString("Error").length() > 1) {
                                functions.showSimpleAlert(LoginActivity.this, "", jsonResult.getString("Error"));
                            } else {
                                // Results arrives as JSON text inside a string, so it is parsed a
                                // second time.
                                JSONObject jsonResults = new JSONObject(jsonResult.getString("Results"));

                                SharedPreferences.Editor editor = getSharedPreferences("WelteLin", MODE_PRIVATE).edit();
                                editor.putString("UserData", jsonResults.getJSONArray("UserData").toString());
                                editor.putString("userMemberID", jsonResults.getString("MemberID"));
                                editor.putString("userTicket", jsonResults.getString("Ticket"));
                                editor.putString("userUsername", jsonResults.getString("Username"));
                                // With login true, the next launch goes straight to home through
                                // the check in onCreate.
                                editor.putBoolean("login", true);
                                editor.putBoolean("hasLogin", true);
                                editor.apply();

                                Intent main = new Intent(LoginActivity.this, HomeActivity.class);
                                finish();
                                startActivity(main);
                            }
                        } catch (JSONException e) {
                            Log.e("DevLog", e.toString());
                            functions.showSimpleAlert(LoginActivity.this, "", "A server error has occurred. Please try again.");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressHUD.dismiss();
                functions.showSimpleAlert(LoginActivity.this, "", "Unable to connect to the server.");
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "login");
                params.put("Email", email);
                params.put("Password", editPassword.getText().toString());
                // The hash is the MD5 of the lowercased, trimmed email followed by a fixed suffix,
                // and it is sent along with the credentials.
                params.put("hash", Functions.md5(email.toLowerCase() + "HASH_SALT_PLACEHOLDER"));
                return params;
            }
        };

        // The request has a 30-second timeout and zero retries, so it makes a single attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is null when onCreate redirected to another screen before creating it.
        if (requestQueue != null)
            requestQueue.stop();
    }
}
