/*
 * Renders one health topic. The topic name goes in the header, and the HTML body is wrapped in
 * html and body tags and loaded into a WebView. The Products JSON text is parsed into ProductItem
 * entries, which ProductsGridViewAdapter lays out in a grid.
 */
package com.weltelin;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.weltelin.adapters.ProductsGridViewAdapter;
import com.weltelin.items.ProductItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One health topic: its name, its body (HTML) and its products in a grid. Extra "Products" is the
 * JSON text of the topic's product list (ProductID, ProductName).
 */
public class HealthConcernsDetailsActivity extends Activity {

    TextView header;
    WebView webViewBody;
    GridView gridProducts;
    Typeface fontDropdownContent;
    String ConcernName, Body, Products;
    ArrayList<ProductItem> ProductItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_concerns_details);

        fontDropdownContent = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

        ConcernName = getIntent().getStringExtra("ConcernName");
        Body = getIntent().getStringExtra("Body");
        Products = getIntent().getStringExtra("Products");

        initializeObjects();
    }

    public void initializeObjects() {
        header = (TextView) findViewById(R.id.header);
        webViewBody = (WebView) findViewById(R.id.webViewBody);
        gridProducts = (GridView) findViewById(R.id.gridProducts);

        header.setTypeface(fontDropdownContent);
        header.setText(ConcernName);
        // The body is inserted as is between the tags, with a null base URL, and loaded as UTF-8
        // text/html.
        webViewBody.loadDataWithBaseURL(null, "<html><body>" + Body + "</body></html>", "text/html", "utf-8", null);

        ProductItem = new ArrayList<>();
        // If the text cannot be parsed, or an entry lacks ProductID or ProductName, parsing stops
        // there. The products read before that point are kept, and the grid is still set below,
        // possibly with an empty list.
        try {
            JSONArray productsArray = new JSONArray(Products);
            for (int i = 0; i < productsArray.length(); i++) {
                JSONObject product = productsArray.getJSONObject(i);
                // Only ID and name come from the JSON; the last two constructor arguments are
                // empty strings.
                ProductItem.add(new ProductItem(product.getString("ProductID"), product.getString("ProductName"), "", ""));
            }
        } catch (JSONException e) {
            Log.e("WelteLin", e.toString());
        }
        gridProducts.setAdapter(new ProductsGridViewAdapter(this, ProductItem));
    }

    public void closeClicked(View view) {
        finish();
    }
}
