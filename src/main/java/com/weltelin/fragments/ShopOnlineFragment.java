/*
 * Shows a web page inside the fragment. initializeObjects enables JavaScript, installs
 * MyWebViewClient so that followed links load in the same WebView, and starts loading a fixed
 * store address. A key listener makes the Back key step back through the WebView's history before
 * the host handles it.
 */
package com.weltelin.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.weltelin.R;

public class ShopOnlineFragment extends Fragment {

    Typeface fontContent, fontDropdownContent;
    WebView webView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shop_online, container, false);

        fontContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
        fontDropdownContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

        initializeObjects(v);

        return v;
    }

    public void initializeObjects(View v) {
        webView = (WebView) v.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl("https://www.store.example/christmas/");

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN means each Back press moves back one page, not one
                // for the down event and another for the up event.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                // Returning true consumes the key. When there is no history, the
                                // listener returns false and Back reaches the activity as usual.
                                return true;
                            }
                            break;
                    }
                }

                return false;
            }
        });
    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Loading the URL here and returning true keeps every followed link inside this WebView
         * instead of handing it to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;

        }

    }
}
