/*
 * Shows a pull-to-refresh list of health concerns fetched from a remote PHP endpoint, and opens a
 * details screen for a tapped concern or one chosen in advance. onCreate reads the stored
 * credentials, starts a private Volley queue and wires up the views. The refresh layout then calls
 * getConcerns once after layout and again on each pull. getConcerns posts the credentials,
 * rebuilds the shared HealthConcerns list from the JSON reply and hands it to layoutItems, which
 * binds the adapter, opens the concern whose ID came in the launching intent, and logs an
 * analytics event.
 */
package com.weltelin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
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
import com.weltelin.adapters.HealthConcernsAdapter;
import com.weltelin.items.HealthConcernsItems;
import com.weltelin.utilities.Functions;
import com.weltelin.utilities.ProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductActivityv3 extends Activity
{
    /**
     * conID holds the concern ID from the launching intent until layoutItems finds and opens it;
     * source is the analytics value logged with each list load, and it switches to "QR Code" once
     * conID is non-empty.
     */
    String authTicket, authUsername, conID, source = "Menu";
    ImageView back;
    TextView header;
    Typeface fontContent, fontDropdownContent;
    Functions f;
    ListView listHealthConcerns;
    /**
     * Becomes true after the first reply that has no "Error" key.
     */
    boolean isloaded = false;
    int flag = 0;

    /**
     * Filled only by getConcerns and read by position in the click listener, so list order matches
     * adapter rows.
     */
    ArrayList<HealthConcernsItems> HealthConcerns;

    //creates a WelteLin PHP request queue for all data calls in this activity
    private RequestQueue requestQueue;
    /**
     * Replaced on every getConcerns call, so each response path dismisses only the most recent
     * HUD.
     */
    private ProgressHUD mProgressHUD;
    SwipeRefreshLayout swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_v3);

        fontContent = Typeface.createFromAsset(getAssets(),  "fonts/HelveticaNeueLTStd-Bd_0.otf");
        fontDropdownContent = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

        conID = getIntent().getStringExtra("ConcernID");
        f = new Functions();

        // Order matters: getData must fill authUsername and authTicket, and the queue must exist,
        // before initializeObjects triggers the first getConcerns.
        getData();
        initializeNetworkQueue();
        initializeObjects();
    }

    public void getData()
    {
        SharedPreferences sp = getSharedPreferences("WelteLin", MODE_PRIVATE);
        sp.getString("UserData", "0");
        // Missing keys give empty strings, so getParams can lowercase authUsername without a null
        // check.
        authTicket = sp.getString("userTicket", "");
        authUsername = sp.getString("userUsername", "");
    }

    //initializes the WelteLin PHP request queue
    private void initializeNetworkQueue() {
        //set the cache location to the application cache directory
        Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap

        //sets up the network to use with HttpURLConnection as the HTTP client
        Network network = new BasicNetwork(new HurlStack());

        //instantiate the request queue with the cache and the network
        requestQueue = new RequestQueue(cache, network);

        //starts processing requests in the queue
        requestQueue.start();
    }

    public void initializeObjects()
    {
        back = (ImageView)findViewById(R.id.back);
        header = (TextView)findViewById(R.id.header);
        HealthConcerns = new ArrayList<>();
        listHealthConcerns = (ListView)findViewById(R.id.listHealthConcerns);

        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipeRefresh);
        // Posting defers the first load until the refresh layout is attached, so the spinner
        // turned on here is visible while the request runs.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                getConcerns();
            }
        });
        // Each pull reloads the whole list; layoutItems then replaces the adapter instead of
        // updating the old one.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getConcerns();
            }
        });

        header.setTypeface(fontDropdownContent);
    }

    public void getConcerns()
    {
        // %f with a random value gives each request a different URL, e.g. r=523.481902, so cache
        // entries keyed on an earlier URL cannot match.
        String URL = String.format("https://api.shop.example/API-beta/healthconcerns.php?r=%f", Math.random() * 1000);

        //displays the ProgressHUD asking user to wait while data is loaded
        Log.e("URL", URL);
        mProgressHUD = ProgressHUD.show(this, " Please wait...", true, false);

        // The POST body comes from getParams below; every callback stops the spinner and dismisses
        // the HUD before handling the result.
        StringRequest myReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("WelteLin", s);
                try {
                    swipeRefresh.setRefreshing(false);

                    if (mProgressHUD != null) {
                        mProgressHUD.dismiss();
                    }

                    JSONObject jsondata = new JSONObject(s);

                    // A server-reported error leaves the previous list untouched and only shows
                    // its message.
                    if (jsondata.has("Error")) {
                        f.showSimpleAlert(ProductActivityv3.this, "", jsondata.getString("Error"));
                    } else {
                        isloaded = true;
                        // Clearing before parsing makes a refresh replace the list rather than
                        // append to it.
                        HealthConcerns.clear();
                        // A missing HealthConcerns key throws JSONException and lands in the
                        // catch; a value that is present but not an array leaves the list empty,
                        // and layoutItems still binds it.
                        if (jsondata.get("HealthConcerns") instanceof JSONArray) {
                            JSONArray concernsArray = jsondata.getJSONArray("HealthConcerns");

                            // looping through all health concerns
                            for (int i = 0; i < concernsArray.length(); i++) {
                                JSONObject concern = concernsArray.getJSONObject(i);

                                //creates a new HealthConcernsItems object for each entry in the arraylist
                                HealthConcerns.add(new HealthConcernsItems(concern.getString("ConcernID"), concern.getString("ConcernName"), concern.getString("Body"), concern.getString("Products")));
                            }
                        }

                        layoutItems();
                    }
                } catch (JSONException e) {
                    swipeRefresh.setRefreshing(false);

                    if (mProgressHUD != null) {
                        mProgressHUD.dismiss();
                    }
                    Log.e("WelteLin", e.toString());
                    f.showSimpleAlert(ProductActivityv3.this, "", "A server error has occurred. Please try again.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ERROR: ", error.toString());
                swipeRefresh.setRefreshing(false);

                if (mProgressHUD != null) {
                    mProgressHUD.dismiss();
                }
                f.showSimpleAlert(ProductActivityv3.this, "", "Unable to open the health topics");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "get_concerns");
                params.put("Email", authUsername);
                params.put("authUsername", authUsername);
                params.put("authTicket", authTicket);
                // The hash is an MD5 of the lowercased username with a fixed suffix appended,
                // computed again on every request.
                params.put("hash", Functions.md5(authUsername.toLowerCase() + "HASH_SALT_PLACEHOLDER"));

                // Only key names are logged, not values.
                Log.i("WelteLin", "GET_CONCERNS: " + "PARAMS = " + params.keySet().toString());

                return params;
            }
        };

        // A 30-second initial timeout; with a negative retry count Volley has no retry attempts,
        // so the first timeout goes straight to onErrorResponse.
        myReq.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        myReq.setTag(this);
        requestQueue.add(myReq);
    }

    public void layoutItems()
    {
        // A new adapter is built over the same list on every load.
        HealthConcernsAdapter adapter = new HealthConcernsAdapter(this, 0, HealthConcerns);
        listHealthConcerns.setAdapter(adapter);
        // Position indexes HealthConcerns directly, which holds because the adapter is backed by
        // this list.
        listHealthConcerns.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("products", HealthConcerns.get(position).Products + "--");
                Log.e("products", "ConcernID=" + HealthConcerns.get(position).ConcernID + "---------ConcernName=" + HealthConcerns.get(position).ConcernName + "-------Body=" + HealthConcerns.get(position).Body + "--------Products=" + HealthConcerns.get(position).Products);
                Intent detailsIntent = new Intent(ProductActivityv3.this, HealthConcernsDetailsActivity.class);
                detailsIntent.putExtra("ConcernID", HealthConcerns.get(position).ConcernID);
                detailsIntent.putExtra("ConcernName", HealthConcerns.get(position).ConcernName);
                detailsIntent.putExtra("Body", HealthConcerns.get(position).Body);
                detailsIntent.putExtra("Products", HealthConcerns.get(position).Products);
                startActivity(detailsIntent);
            }
        });

        //if concern ID was already passed, open its details first
        if(!conID.equals("")) {
            source = "QR Code";
            // The scan does not stop at the first match, so with duplicate IDs the last match
            // wins; itemx stays -1 when the ID is absent, and no details screen opens.
            int itemx = -1;
            for(int x=0; x<HealthConcerns.size(); x++)
            {
                if(HealthConcerns.get(x).ConcernID.equals(conID))
                    itemx = x;
            }

            if(itemx>=0) {
                // Clearing conID before opening keeps later refreshes from reopening the same
                // details screen, while source stays "QR Code" for later loads.
                conID = "";

                Intent productDetailsIntent = new Intent(ProductActivityv3.this, HealthConcernsDetailsActivity.class);
                productDetailsIntent.putExtra("ConcernID", HealthConcerns.get(itemx).ConcernID);
                productDetailsIntent.putExtra("ConcernName", HealthConcerns.get(itemx).ConcernName);
                productDetailsIntent.putExtra("Body", HealthConcerns.get(itemx).Body);
                productDetailsIntent.putExtra("Products", HealthConcerns.get(itemx).Products);
                startActivity(productDetailsIntent);
            }
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("Source", source);

        // Logged after every successful load, including refreshes; false marks it as a non-timed
        // event.
        FlurryAgent.logEvent("Health Concerns", params, false);
    }

    public void closeClicked(View view) {
        finish();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with onEndSession in onStop, so the analytics session covers only the time the
        // activity is visible.
        FlurryAgent.onStartSession(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the dispatcher threads started in initializeNetworkQueue so they do not outlive
        // the activity.
        if (requestQueue != null)
            requestQueue.stop();
    }
}
