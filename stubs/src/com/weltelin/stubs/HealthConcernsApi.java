// Stands in for the store's API server (not the real one): healthconcerns.php (action get_concerns),
// the health topics from seed key "healthconcerns".
package com.weltelin.stubs;

import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Seed key "healthconcerns": ConcernID, ConcernName, Body (HTML) and Products[] (ProductID, ProductName). */
public class HealthConcernsApi implements Api {
    private final JSONArray concerns;

    public HealthConcernsApi(JSONObject seed) throws JSONException {
        concerns = seed.getJSONArray("healthconcerns");
    }

    /** Success carries no Error key: the app tests has("Error"). */
    @Override
    public String handle(Map<String, String> p) throws JSONException {
        if (!"get_concerns".equals(p.get("action"))) return new JSONObject().put("Error", "Unknown action.").toString();
        return new JSONObject().put("HealthConcerns", concerns).toString();
    }
}
