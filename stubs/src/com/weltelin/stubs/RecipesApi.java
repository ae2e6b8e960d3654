// Stands in for the store's API server (not the real one): recipes_enc.php and recipes.php
// (action get_recipes), the recipe catalogue from seed key "recipes".
package com.weltelin.stubs;

import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/** Seed key "recipes": Categories[] (CategoryID, CategoryName) and Recipes[] (the 8 keys the app reads; Categories is "id,id"). */
public class RecipesApi implements Api {
    private final JSONObject catalogue;

    public RecipesApi(JSONObject seed) throws JSONException {
        catalogue = seed.getJSONObject("recipes");
    }

    /** Success carries no Error key: the app tests has("Error"). */
    @Override
    public String handle(Map<String, String> p) throws JSONException {
        if (!"get_recipes".equals(p.get("action"))) return new JSONObject().put("Error", "Unknown action.").toString();
        return new JSONObject().put("Categories", catalogue.getJSONArray("Categories"))
                .put("Recipes", catalogue.getJSONArray("Recipes")).toString();
    }
}
