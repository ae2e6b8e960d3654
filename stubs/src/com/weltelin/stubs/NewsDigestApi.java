// Stands in for the store's API server (not the real one): newsdigest.php, the news digest's issues
// (covers) and their articles, held in memory.
package com.weltelin.stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Seed key "newsdigest": issues[] (cover keys plus Articles[] without Category). */
public class NewsDigestApi implements Api {
    static final String[] COVER_KEYS = {"ID", "Title", "image", "DatePublished", "img_url", "banner", "SeoURL"};
    static final String[] ARTICLE_KEYS = {"ID", "Title", "image", "Text", "SeoURL", "Author"};

    private final List<JSONObject> issues = new ArrayList<>();

    public NewsDigestApi(JSONObject seed) throws JSONException {
        JSONArray list = seed.getJSONObject("newsdigest").getJSONArray("issues");
        for (int i = 0; i < list.length(); i++) issues.add(list.getJSONObject(i));
        // latest issue first: the app shows the first three covers as the latest ones
        issues.sort((a, b) -> b.optString("DatePublished").compareTo(a.optString("DatePublished")));
    }

    @Override
    public synchronized String handle(Map<String, String> p) throws JSONException {
        switch (p.getOrDefault("action", "")) {
            case "get_feed": return feed(p.getOrDefault("Category", "0"));
            case "search": return search(p.getOrDefault("Keyword", "").trim());
        }
        return error("Unknown action.");
    }

    /** Category "0" is the latest issue. Answer: Category, that issue's Articles, and every issue's cover. */
    private String feed(String category) throws JSONException {
        JSONObject issue = null;
        for (JSONObject i : issues)
            if (category.equals("0") ? issue == null : i.getString("ID").equals(category)) issue = i;
        if (issue == null) return error("This issue is not available.");
        JSONArray covers = new JSONArray();
        for (JSONObject i : issues) covers.put(copy(i, COVER_KEYS));
        return new JSONObject().put("Category", issue.getString("ID")).put("Articles", articles(issue, null))
                .put("Covers", covers).toString();
    }

    /** Articles of every issue whose title or text (markup left out) holds the keyword; none gives an empty list. */
    private String search(String keyword) throws JSONException {
        if (keyword.isEmpty()) return error("Please enter a keyword.");
        JSONArray found = new JSONArray();
        for (JSONObject i : issues) {
            JSONArray a = articles(i, keyword.toLowerCase());
            for (int k = 0; k < a.length(); k++) found.put(a.get(k));
        }
        return new JSONObject().put("Articles", found).toString();
    }

    private static JSONArray articles(JSONObject issue, String keyword) throws JSONException {
        JSONArray out = new JSONArray(), list = issue.getJSONArray("Articles");
        for (int k = 0; k < list.length(); k++) {
            JSONObject a = list.getJSONObject(k);
            if (keyword == null || matches(a, keyword))
                out.put(copy(a, ARTICLE_KEYS).put("Category", issue.getString("ID")));
        }
        return out;
    }

    static boolean matches(JSONObject item, String keyword) throws JSONException {
        return item.getString("Title").toLowerCase().contains(keyword)
                || item.getString("Text").replaceAll("<[^>]*>", " ").toLowerCase().contains(keyword);
    }

    static JSONObject copy(JSONObject from, String[] keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, from.getString(k));
        return o;
    }

    /** Errors carry an Error key; success answers have none (the handlers test has("Error")). */
    static String error(String message) throws JSONException {
        return new JSONObject().put("Error", message).toString();
    }
}
