// Stands in for the store's API server (not the real one): messages_enc.php, each member's inbox
// (get_messages, delete_messages, read_message), state held in memory.
package com.weltelin.stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Seed key "messages": member's email -> messages with MessageID, Category, Intro, Body, StartDate,
 * EndDate, DateRead ("0000-00-00 00:00:00" while unread) and ScheduleID.
 */
public class MessagesApi implements Api {
    static final String UNREAD = "0000-00-00 00:00:00";

    private final Map<String, List<JSONObject>> inboxes = new HashMap<>();

    public MessagesApi(JSONObject seed) throws JSONException {
        JSONObject all = seed.getJSONObject("messages");
        for (Iterator<String> emails = all.keys(); emails.hasNext(); ) {
            String email = emails.next();
            List<JSONObject> inbox = new ArrayList<>();
            JSONArray list = all.getJSONArray(email);
            for (int i = 0; i < list.length(); i++) inbox.add(list.getJSONObject(i));
            inboxes.put(email.toLowerCase(), inbox);
        }
    }

    @Override
    public synchronized String handle(Map<String, String> p) throws Exception {
        if (ApiServer.auth.session(p) == null)
            return error("Your session has expired. Please log in again.");
        List<JSONObject> inbox = inboxes.computeIfAbsent(p.get("authUsername").trim().toLowerCase(), k -> new ArrayList<>());
        switch (p.getOrDefault("action", "")) {
            case "get_messages":
                return messages(inbox);
            case "delete_messages": {
                List<String> ids = Arrays.asList(p.getOrDefault("message_ids", "").split(","));
                inbox.removeIf(m -> ids.contains(m.optString("MessageID")));
                return messages(inbox);
            }
            case "read_message":
                for (JSONObject m : inbox) {
                    if (!m.getString("MessageID").equals(p.get("MessageID"))) continue;
                    if (m.getString("DateRead").equals(UNREAD))
                        m.put("DateRead", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    return "{}";
                }
                return error("This message is no longer available.");
        }
        return error("Unknown action.");
    }

    /** Success has no Error key at all (the app tests has("Error")): the inbox under Messages. */
    private static String messages(List<JSONObject> inbox) throws JSONException {
        return new JSONObject().put("Messages", new JSONArray(inbox)).toString();
    }

    private static String error(String message) throws JSONException {
        return new JSONObject().put("Error", message).toString();
    }
}
