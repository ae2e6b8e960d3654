// Stands in for the store's API server (not the real one): aztec.php (action get_stocks), the
// stock of each store from seed key "aztec".
package com.weltelin.stubs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Seed key "aztec": one row per store with StoreRegion (LUZON, VISAYAS, MINDANAO), StoreName, Inventory, LastUpdated. */
public class AztecApi implements Api {
    private final List<JSONObject> stocks = new ArrayList<>();

    public AztecApi(JSONObject seed) throws JSONException {
        JSONArray rows = seed.getJSONArray("aztec");
        for (int i = 0; i < rows.length(); i++) stocks.add(rows.getJSONObject(i));
    }

    /** The rows newest update first (the app shows row 0's LastUpdated as "as of"); success carries no Error key. */
    @Override
    public String handle(Map<String, String> p) throws JSONException {
        if (!"get_stocks".equals(p.get("action"))) return new JSONObject().put("Error", "Unknown action.").toString();
        List<JSONObject> rows = new ArrayList<>(stocks);
        rows.sort(Comparator.comparing((JSONObject r) -> r.optString("LastUpdated")).reversed());
        return new JSONObject().put("Inventory", new JSONArray(rows)).toString();
    }
}
