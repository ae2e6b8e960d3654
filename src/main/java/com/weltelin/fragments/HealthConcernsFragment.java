/*
 * Lists health concerns fetched from a server and opens a details activity for a tapped row, or
 * once on its own for the concern ID passed in the arguments. onCreateView reads that ID, loads
 * credentials from shared preferences, builds a private Volley queue and wires the list and
 * swipe-to-refresh. Each fetch POSTs the credentials, rebuilds the shared HealthConcerns list from
 * the JSON reply and calls layoutItems, which attaches a fresh adapter. Destroying the view
 * cancels and stops the queue.
 */
package com.weltelin.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.weltelin.HealthConcernsDetailsActivity;
import com.weltelin.R;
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

public class HealthConcernsFragment extends Fragment {

    /**
     * Shared by the response handler and the click listener: row positions index straight into it,
     * and every successful reply clears and refills it.
     */
    ArrayList<HealthConcernsItems> HealthConcerns;
    ListView listHealthConcerns;
    boolean isloaded = false;

    String authTicket, authUsername;
    private ProgressHUD mProgressHUD;
    Functions f;
    private RequestQueue requestQueue;
    int flag = 0;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Concern to open on its own after loading; it is set to empty once opened, so later refreshes
     * do not open it again.
     */
    String conID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        final View rootView = inflater.inflate(R.layout.fragnment_health_concerns, container, false);
        // The arguments must carry ConcernID; a null value would make conID.equals throw in
        // layoutItems.
        conID = getArguments().getString("ConcernID");
        f = new Functions();
        // Credentials and the queue must exist before getConcerns runs, because getParams reads
        // authUsername and the request is added to requestQueue.
        getData();
        initializeNetworkQueue();
        initialiseObjects(rootView);


        return rootView;
    }

    public void getData(){
        final SharedPreferences sharedPrefs = getActivity().getSharedPreferences("WelteLin", Context.MODE_PRIVATE);
        final String UserData = sharedPrefs.getString("UserData", "0");
        // Empty-string defaults keep authUsername non-null for the toLowerCase call in getParams.
        authTicket = sharedPrefs.getString("userTicket", "");
        authUsername = sharedPrefs.getString("userUsername", "");
    }

    private void initializeNetworkQueue()
    {
        // 1 MiB (1,048,576 bytes) disk cache in the app cache directory; the queue dispatches
        // nothing until start() is called.
        DiskBasedCache cache = new DiskBasedCache(getActivity().getCacheDir(), 1 * 1024 * 1024);
        BasicNetwork network = new BasicNetwork(new HurlStack());
        requestQueue = new RequestQueue(cache, network);
        requestQueue.start();

    }

    public void getConcerns(){
        // The random r parameter makes every request URL different, for example ...?r=412.003917.
        final String url = String.format("https://www.shop-api.example/API-beta/healthconcerns.php?r=%f",Math.random() * 1000);
        // Shown on every fetch, pull-to-refresh included; the success, parse-failure and
        // network-error paths each dismiss it.
        mProgressHUD = ProgressHUD.show(getActivity(), " Please wait...", true, false);
        StringRequest volleyRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    swipeRefresh.setRefreshing(false);
                    if (mProgressHUD != null)
                        mProgressHUD.dismiss();

                        JSONObject responseObj = new JSONObject(response);
                        // The server reports failure with a top-level Error key; its text is shown
                        // and the list is left as it was.
                        if(responseObj.has("Error")){
                            f.showSimpleAlert(getActivity(), "", responseObj.getString("Error"));
                        }
                        else{

                            isloaded = true;
                            // The list is cleared before parsing; if HealthConcerns is present but
                            // not an array, the list stays empty and layoutItems shows no rows,
                            // while a missing key makes get throw into the catch below.
                            HealthConcerns.clear();
                            if (responseObj.get("HealthConcerns") instanceof JSONArray)
                            {
                                JSONArray HealthConcernsArray = responseObj.getJSONArray("HealthConcerns");
                                for(int b = 0; b < HealthConcernsArray.length(); b++){
                                    JSONObject HealthConcernsData = HealthConcernsArray.getJSONObject(b);
                                    // Each element must have all four string keys; a missing one
                                    // throws JSONException, stops the loop and skips layoutItems.
                                    HealthConcerns.add(new HealthConcernsItems(
                                            HealthConcernsData.getString("ConcernID"),
                                            HealthConcernsData.getString("ConcernName"),
                                            HealthConcernsData.getString("Body"),
                                            HealthConcernsData.getString("Products")));
                                }

                            }
                            // Runs after every successful reply, replacing the adapter and the
                            // click listener each time.
                            layoutItems();
                        }
                } catch (JSONException e) {

                    swipeRefresh.setRefreshing(false);
                    if (mProgressHUD != null)
                        mProgressHUD.dismiss();
                    Log.e("WelteLin", e.toString());
                    f.showSimpleAlert(getActivity(), "",  "A server error has occurred. Please try again.");
                }


            }
        }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {


                Log.e("ERROR: ", error.toString());
                swipeRefresh.setRefreshing(false);
                if (mProgressHUD != null)
                    mProgressHUD.dismiss();
                f.showSimpleAlert(getActivity(), "", "Unable to open the blogs");

            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "get_concerns");
                params.put("Email", authUsername);

                params.put("authUsername",authUsername);
                params.put("authTicket",authTicket);
                params.put("hash",f.md5(authUsername.toLowerCase() + "YOUR_HASH_SALT"));

                // Only the key names are logged, not the credential values.
                Log.i("WelteLin", "GET_CONCERNS: PARAMS = " + params.keySet().toString());

                return params;
            }
        };

        // 30000 ms timeout; a negative retry count leaves no retries, so each fetch is a single
        // attempt.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleyRequest.setTag(this);
        requestQueue.add(volleyRequest);
    }

    public void initialiseObjects(View view){

        HealthConcerns = new ArrayList<HealthConcernsItems>();
        listHealthConcerns = (ListView) view.findViewById(R.id.listHealthConcerns);

        swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefresh);
        // Posting delays the first fetch until the layout is attached, so the refresh spinner can
        // be shown while it loads.
        swipeRefresh.post(new Runnable(){
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                getConcerns();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // On a pull the layout already shows its spinner, so only the fetch is started.
                getConcerns();
            }
        });

    }

    public void layoutItems(){
        HealthConcernsAdapter adapter = new HealthConcernsAdapter(getActivity(), 0,  HealthConcerns);
        listHealthConcerns.setAdapter(adapter);

        listHealthConcerns.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.e("products", HealthConcerns.get(position).Products+"--");
                Intent intent = new Intent(getActivity(), HealthConcernsDetailsActivity.class);
                intent.putExtra("ConcernID",HealthConcerns.get(position).ConcernID);
                intent.putExtra("ConcernName",HealthConcerns.get(position).ConcernName);
                intent.putExtra("Body",HealthConcerns.get(position).Body);
                intent.putExtra("Products",HealthConcerns.get(position).Products);
                startActivity(intent);
            }
        });

        // Linear scan for the requested ID; with duplicate IDs the last match wins. If no row
        // matches, conID is kept and checked again after the next refresh.
        if(!conID.equals("")){
            int x=-1;
            for(int a=0; a<HealthConcerns.size(); ++a){
                if(HealthConcerns.get(a).ConcernID.equals(conID)){
                    x = a;
                }
            }

            if(x >= 0){
                conID = "";
                Intent intent = new Intent(getActivity(), HealthConcernsDetailsActivity.class);
                intent.putExtra("ConcernID",HealthConcerns.get(x).ConcernID);
                intent.putExtra("ConcernName",HealthConcerns.get(x).ConcernName);
                intent.putExtra("Body",HealthConcerns.get(x).Body);
                intent.putExtra("Products",HealthConcerns.get(x).Products);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (requestQueue != null) {
            // Cancelling first keeps queued replies from reaching listeners that use swipeRefresh
            // and getActivity after the view is gone.
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

    }
}
