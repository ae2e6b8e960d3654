/*
 * Displays the bundled terms.txt asset as HTML in a WebView. onCreateView inflates the gold-card
 * terms layout and loads two typefaces from assets into fields. initializeObjects then reads the
 * whole asset into a string and hands it to the WebView.
 */
package com.weltelin.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.weltelin.R;

import java.io.IOException;
import java.io.InputStream;

public class GoldCardTermsFragment extends Fragment {

    WebView termsTxt;
    Typeface fontContent;
    Typeface fontDropdownContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_goldcard_terms, container, false);
        Log.i("HO", "GoldCardTermsFragment: onCreateView");

        fontContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
        fontDropdownContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

        initializeObjects(rootView);

        return rootView;
    }

    public void initializeObjects(View rootView){

        termsTxt = (WebView)rootView.findViewById(R.id.termsWV);

        String termsStr = "";

        try {
            InputStream in = getActivity().getAssets().open("terms.txt");
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            in.close();
            // Decoded with the platform default charset, while the WebView is told the data is
            // UTF-8.
            termsStr = new String(buffer);
            // With a null base URL, relative links or images in the HTML have no asset folder to
            // resolve against.
            termsTxt.loadDataWithBaseURL(null,termsStr, "text/html", "utf-8", null);
        } catch (IOException e) {
            // A missing or unreadable asset is rethrown unchecked, so onCreateView fails instead
            // of showing an empty page.
            throw new RuntimeException(e);
        }



    }
}
