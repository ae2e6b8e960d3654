/*
 * Shows the ingredients HTML fragment passed in the arguments inside a WebView page that links the
 * recipes.css stylesheet.
 */
package com.weltelin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.weltelin.R;

public class IngredientsFragment extends Fragment {

    WebView webViewLayout;
    String ingredients;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_ingredients, container, false);

        ingredients = getArguments().getString("ingredients");

        initializeObjects(rootView);

        return rootView;
    }

    public void initializeObjects(View rootView){

        webViewLayout = (WebView)rootView.findViewById(R.id.webViewLayout);

        // The argument is inserted without escaping, so it is rendered as markup; a missing
        // argument becomes the text "null".
        String summary = "<html><head><link href=\"recipes.css\" type=\"text/css\" rel=\"stylesheet\"/></head><body>"+ingredients+"</body></html>";
        // The android_asset base URL makes the relative recipes.css link resolve against the app's
        // assets folder.
        webViewLayout.loadDataWithBaseURL("file:///android_asset/",summary, "text/html","utf-8",null);

    }

}
