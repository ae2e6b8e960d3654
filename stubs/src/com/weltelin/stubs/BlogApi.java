// Stands in for the store's API server (not the real one): blog.php, the lifestyle blogs' categories
// and posts, held in memory.
package com.weltelin.stubs;

import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Seed key "blogs": categories[] and posts[] (newest first). */
public class BlogApi implements Api {
    private final JSONArray categories, posts;

    public BlogApi(JSONObject seed) throws JSONException {
        categories = seed.getJSONObject("blogs").getJSONArray("categories");
        posts = seed.getJSONObject("blogs").getJSONArray("posts");
    }

    @Override
    public synchronized String handle(Map<String, String> p) throws JSONException {
        switch (p.getOrDefault("action", "")) {
            case "get_feed": return feed(p.getOrDefault("Category", "0"));
            case "search": return search(p.getOrDefault("Keyword", "").trim());
        }
        return NewsDigestApi.error("Unknown action.");
    }

    /** Category "0" is every post; otherwise that category's posts. Every category comes along. */
    private String feed(String category) throws JSONException {
        boolean known = category.equals("0");
        for (int i = 0; i < categories.length(); i++)
            known |= categories.getJSONObject(i).getString("CategoryID").equals(category);
        if (!known) return NewsDigestApi.error("This category is not available.");
        JSONArray found = new JSONArray();
        for (int i = 0; i < posts.length(); i++)
            if (category.equals("0") || posts.getJSONObject(i).getString("CategoryID").equals(category)) found.put(posts.get(i));
        return new JSONObject().put("Articles", found).put("Categories", categories).toString();
    }

    /** Posts whose title or text (markup left out) holds the keyword; none gives an empty list. */
    private String search(String keyword) throws JSONException {
        if (keyword.isEmpty()) return NewsDigestApi.error("Please enter a keyword.");
        JSONArray found = new JSONArray();
        for (int i = 0; i < posts.length(); i++)
            if (NewsDigestApi.matches(posts.getJSONObject(i), keyword.toLowerCase())) found.put(posts.get(i));
        return new JSONObject().put("Articles", found).toString();
    }
}
