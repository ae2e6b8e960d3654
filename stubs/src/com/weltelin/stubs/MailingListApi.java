// Stands in for the store's API server (not the real one): mailinglist.php (action sign_up), the
// mailing list held in memory, seeded from seed key "mailinglist".
package com.weltelin.stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Seed key "mailinglist": the sign-ups so far (FullName, Email). */
public class MailingListApi implements Api {
    private final List<JSONObject> members = new ArrayList<>();

    public MailingListApi(JSONObject seed) throws JSONException {
        JSONArray list = seed.getJSONArray("mailinglist");
        for (int i = 0; i < list.length(); i++) members.add(list.getJSONObject(i));
    }

    /**
     * Adds FullName and Email to the list; an address already on it is done already (no second entry).
     * Success is an object with no Error key (the app tests has("Error")).
     */
    @Override
    public synchronized String handle(Map<String, String> p) throws JSONException {
        if (!"sign_up".equals(p.get("action"))) return error("Unknown action.");
        String name = p.getOrDefault("FullName", "").trim(), email = p.getOrDefault("Email", "").trim();
        if (name.isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error("Please enter your name and a valid email address.");
        boolean listed = false;
        for (JSONObject m : members) listed |= m.getString("Email").equalsIgnoreCase(email);
        if (!listed) members.add(new JSONObject().put("FullName", name).put("Email", email));
        return new JSONObject().toString();
    }

    private static String error(String message) throws JSONException {
        return new JSONObject().put("Error", message).toString();
    }
}
