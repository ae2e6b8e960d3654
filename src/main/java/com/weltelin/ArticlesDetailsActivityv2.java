/*
 * Shows one article whose title, HTML body, banner, link slug, author and type arrive as Intent
 * extras. onCreate reads the extras, screen size, fonts and stored credentials and starts a Volley
 * queue; initializeObjects then sizes and loads the banner with Glide, rewrites the article HTML
 * and renders it in a WebView under a fixed style block. A scroll listener compares the scroll
 * offset with imageViewHeight, which onWindowFocusChanged computes once views are measured, to
 * swap the header background. The share icon, Facebook and Twitter handlers each build the public
 * article link from Type and seoUrl, and Flurry sessions follow onStart and onStop.
 */
package com.weltelin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.weltelin.utilities.Functions;
import com.weltelin.utilities.ProgressHUD;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticlesDetailsActivityv2 extends Activity {

    WebView webViewDetails;
    ImageView overlay, back, share, home, articleBanner;
    /**
     * Filled from Intent extras in onCreate; Type decides between the blogs and the news digest
     * paths for the banner, header text and every share link.
     */
    String articleTitle, articleContent, articleImage, Type, seoUrl, bannerImage, Author;
    TextView header, monthlyIssuHeader, month, close, mainArticleName, articleName1, articleName2,
            articleName3, articleName4, articleName5, articleName6;
    LinearLayout cell1, cell2, cell3, cell4, cell5, cell6;
    private ProgressHUD mProgressHUD;
    FrameLayout headerLayout;
    private static int time_out = 1000;
    Bitmap bm_logo;

    Functions functions;
    ScrollView scrollArticles;
    ShareDialog shareDialog;
    CallbackManager callbackManager;

    /**
     * Scroll threshold for the header colour, set in onWindowFocusChanged; it stays 0 until then,
     * so any positive scroll colours the header.
     */
    int imageViewHeight;

    /**
     * Pixel size of the default display, read in onCreate before initializeObjects uses
     * screenWidth to size the banner.
     */
    double screenWidth, screenHeight;

    Typeface fontContent, fontDropdownContent;

    private RequestQueue requestQueue;

    String authTicket, authUsername;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detailsv2);
        setStatusBarTranslucent(true);

        // initializeObjects calls Type.equals, Author.equals and articleContent.replace, so the
        // launching Intent must carry "type", "Author" and "articleContent"; a missing extra is
        // null there and throws.
        articleTitle = getIntent().getStringExtra("articleTitle");
        articleContent = getIntent().getStringExtra("articleContent");
        articleImage = getIntent().getStringExtra("articleImage");
        bannerImage = getIntent().getStringExtra("bannerImage");
        seoUrl = getIntent().getStringExtra("seoUrl");
        Author = getIntent().getStringExtra("Author");

        Type = getIntent().getStringExtra("type");

        Log.e("seoUrl", seoUrl + "--");

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        functions = new Functions();

        // The typefaces must exist before initializeObjects, which applies fontContent to the
        // header and the title.
        fontContent = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
        fontDropdownContent = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

        // getData runs before initializeObjects so authTicket and authUsername are already set;
        // initializeNetworkQueue only builds and starts the Volley queue.
        getData();

        initializeNetworkQueue();
        initializeObjects();

        // The two Flurry events are logged on every creation of the screen, the second keyed by
        // the article title.
        Map<String, String> articleSection = new HashMap<>();
        articleSection.put("Section", "News Digest Article");
        FlurryAgent.logEvent("View Section", articleSection, false);

        Map<String, String> articleHold = new HashMap<>();
        articleHold.put("Article", articleTitle);
        FlurryAgent.logEvent("View News Digest Article", articleHold, false);

    }

    public void initializeObjects() {

        share = (ImageView) findViewById(R.id.share);
        header = (TextView) findViewById(R.id.header);
        mainArticleName = (TextView) findViewById(R.id.mainArticleName);

        scrollArticles = (ScrollView) findViewById(R.id.scrollArticles);
        headerLayout = (FrameLayout) findViewById(R.id.headerLayout);
        articleBanner = (ImageView) findViewById(R.id.articleBanner);

        //webview
        webViewDetails = (WebView) findViewById(R.id.webViewDetails);

        header.setTypeface(fontContent);
        mainArticleName.setTypeface(fontContent);

        // Only the "blogs" type replaces the header text; other types keep the text set in the
        // layout.
        if (Type.equals("blogs")) {
            header.setText("lifestyle blogs");
        }

        // An empty Author shows the title as it is. Otherwise, each ": " and ", " in the title
        // becomes a line break.
        if (Author.equals("")) {
            mainArticleName.setText(articleTitle);
        }else {
            // Example: "Name: Role, City" becomes three lines "Name", "Role", "City"; these
            // patterns hold no regex metacharacters, so replaceAll matches them literally.
            String newText = articleTitle.replaceAll(": ", "\n");
            newText = newText.replaceAll(", ", "\n");
            mainArticleName.setText(newText);
        }

        setListeners();

        // Dividing by 1.777… equals multiplying by 9/16, so a 1080 px wide screen gives 607.5,
        // cast to 607 px below.
        double imgHeight = screenWidth /1.777777777777778;

        // LinearLayout.LayoutParams is used, so the banner's parent in the layout has to be a
        // LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)screenWidth, (int)imgHeight);
        articleBanner.setLayoutParams(params);
        articleBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // For blogs bannerImage is a path under the site root; for other types it is a file name
        // under the category banner folder.
        if (Type.equals("blogs")) {
            Glide.with(this).load("https://www.storefront.example/" + bannerImage).into(articleBanner);
        }else {
            Glide.with(this).load("https://www.storefront.example/images/newsdigest-new/category-banner/" + bannerImage).into(articleBanner);
        }

        scrollArticles.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Example: banner 607 px and header 150 px give a threshold of 457, so scrolling
                // to 458 sets the solid colour and scrolling back to 457 or less restores
                // transparency.
                if (scrollArticles.getScrollY() > imageViewHeight) {
                    headerLayout.setBackgroundColor(Color.parseColor("#006324"));
                }else {
                    headerLayout.setBackgroundResource(android.R.color.transparent);
                }
            }
        });

        // Turns relative upload and blog image paths in the article body into absolute ones so the
        // images load from the site.
        articleContent = articleContent.replace("../_uploads/", "https://www.storefront.example/_uploads/");
        articleContent = articleContent.replace("/images/blog/", "https://www.storefront.example/images/blog/");
        // Removes every backslash, so escaped quotes such as \" in the stored HTML become plain ".
        String cleanCode = articleContent.replace("\\", "");

        Log.e("cleanCode", cleanCode);


        // The progress HUD stays up until onPageFinished of the client set below dismisses it.
        mProgressHUD = ProgressHUD.show(ArticlesDetailsActivityv2.this, " Please wait...", true, false);

        // The stylesheet uses !important to win over inline styles in the article markup; images
        // whose alt or src contains "signature" are narrowed to 40% width, other images fill the
        // width.
        String html =  "<html><head>" +
                "<style type=\"text/css\">\n" +
                "body {\n" +
                "    color: #666 !important;\n" +
                "    font-family: Helvetica Neue !important;\n" +
                "    padding: 0 !important;\n" +
                "    font-size: 12pt !important;\n" +
                "}\n" +
                "\n" +
                "p,ul,ol,li,td,span {\n" +
                "    color: #666 !important;\n" +
                "    font-family: Helvetica Neue !important;\n" +
                "    font-size: 12pt !important;\n" +
                "}\n" +
                "\n" +
                "strong {\n" +
                "    text-align: left !important;\n" +
                "}\n" +
                "\n" +
                "\n" +
                "\n" +
                "img {\n" +
                "    text-align: center;\n" +
                "    margin: auto;   \n" +
                "    display: block;\n" +
                "    \n" +
                "}\n" +
                "\n" +
                "tr td:last-child {\n" +
                "    width: 75% !important;\n" +
                "    padding-bottom: 80px !important;\n" +
                "    padding-left: 30px !important;\n" +
                "}\n" +
                "\n" +
                "tr td:first-child {\n" +
                "    width: 35% !important;\n" +
                "}\n" +
                "\n" +
                "tr td:first-child p {\n" +
                "    text-align: left;\n" +
                "}\n" +
                "\n" +
                "tr td:first-child img {\n" +
                "    display: block !important;\n" +
                "    width: auto !important;\n" +
                "    /*height: 350px !important;\n" +
                "    max-height: 350px !important;*/\n" +
                "}\n" +
                "\n" +
                "/*tr td:last-child  {\n" +
                "    padding-bottom: 20px;\n" +
                "}*/\n" +
                "\n" +
                "img:not([alt*=\"signature\"]) {\n" +
                "    width: 100%;\n" +
                "    height: auto;\n" +
                "    text-align: center;\n" +
                "    margin: auto;\n" +
                "}\n" +
                "\n" +
                "img[src*=\"signature\"] {\n" +
                "    text-align: left;\n" +
                "    margin-left: 0;\n" +
                "    width: 40%;\n" +
                "    height: auto;\n" +
                "}\n" +
                "\n" +
                "img[alt*=\"signature\"] {\n" +
                "    text-align: right;\n" +
                "    margin-right: 0;\n" +
                "    width: 40%;\n" +
                "    height: auto;\n" +
                "</style>" +
                "<body>";

        final String mimeType = "text/html";
        final String encoding = "utf-8";

        // JavaScript is enabled for the article body; a null user agent string makes the WebView
        // use its default one.
        WebSettings webSettings = webViewDetails.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUserAgentString(null);

        // The body text is placed between the style header and the closing tags to form one
        // document.
        String fullHtml = html + cleanCode + "</body></html>";

        // The base URL lets any relative links still left in the body resolve against the site
        // root; the history URL is null.
        webViewDetails.loadDataWithBaseURL("https://www.storefront.example/", fullHtml, mimeType,
                encoding, null);

        webViewDetails.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressHUD.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links open in an outside app through ACTION_VIEW and return true
                // so the WebView itself does not navigate; any other scheme, or null, returns
                // false and the WebView handles it.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // callbackManager is only created in facebookShareClicked. The Facebook result is
        // forwarded here so the registered callback receives it; before a share tap in this
        // instance (for example once the screen was recreated) there is none to forward to.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void initializeNetworkQueue() {
        Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap
        Network network = new BasicNetwork(new HurlStack());
        // The queue uses a disk cache in the app cache directory and a HurlStack network;
        // onDestroy stops it.
        requestQueue = new RequestQueue(cache, network);
        // Don't forget to start the volley request queue
        requestQueue.start();
    }

    public void getData() {
        SharedPreferences preferences = getSharedPreferences("WelteLin", MODE_PRIVATE);
        preferences.getString("UserData", "0");
        // Missing keys give empty strings rather than null.
        authTicket = preferences.getString("userTicket", "");
        authUsername = preferences.getString("userUsername", "");
    }

    protected void setStatusBarTranslucent(boolean makeTranslucent) {
        if (makeTranslucent) {
            // With a translucent status bar the layout draws beneath it, so the banner reaches the
            // top of the screen under the header.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Before layout both heights are 0; by the time window focus changes the views are
        // measured, and the value is recomputed on every focus change. A header taller than the
        // banner gives a negative threshold, so the header is coloured at any scroll position.
        int bannerHeight = articleBanner.getHeight();
        int headerHeight = headerLayout.getHeight();

        imageViewHeight = bannerHeight - headerHeight;

        Log.e("imageViewHeight", imageViewHeight + "");


    }

    public void setListeners() {

        // A touch listener is used so the icon can show a pressed tint; returning true consumes
        // every event, so no click listener on this view would fire.
        share.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // The pressed tint is cleared on ACTION_UP and ACTION_CANCEL; the share action
                // fires only on ACTION_UP, when the tap is completed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view1 = (ImageView) view;
                        //overlay is black with transparency of 0x77 (119)
                        view1.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        view1.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view1 = (ImageView) view;
                        view1.getDrawable().clearColorFilter();
                        view1.invalidate();
                        // A cancelled gesture only clears the tint and shares nothing.
                        if (event.getAction() == MotionEvent.ACTION_CANCEL)
                            break;

                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        String shareBody = " ";

                        // The link is the site's blogs/ or newsdigest/ path followed by seoUrl,
                        // chosen the same way as in the Facebook and Twitter handlers.
                        if (Type.equals("blogs")) {
                            shareBody = "https://www.storefront.example/blogs/" + seoUrl;
                        }else {
                            shareBody = "https://www.storefront.example/newsdigest/" + seoUrl;
                        }
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, articleTitle);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        // The chooser lists every app that accepts plain text, with the title as
                        // subject and the link as body.
                        startActivity(Intent.createChooser(sendIntent, "Share via"));
                        break;
                    }
                }

                return true;
            }
        });

    }

    //SHARE ON FACEBOOK
    public void facebookShareClicked(View view) {
        // Each tap creates a new CallbackManager and replaces the field, so onActivityResult
        // forwards results to the dialog from the latest tap.
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog1 = new ShareDialog(this);
        shareDialog1.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e("FBSHARE", "success");
                Toast.makeText(ArticlesDetailsActivityv2.this, "You shared this post", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                Log.e("FBSHARE", "cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e("FBSHARE", "error");
                Toast.makeText(ArticlesDetailsActivityv2.this, "There is an error on sharing this post, please try again.", Toast.LENGTH_LONG).show();
            }

        });

        String urlToShare = " ";

        if (Type.equals("blogs")) {
            urlToShare = "https://www.storefront.example/blogs/" + seoUrl;
        }else {
            urlToShare = "https://www.storefront.example/newsdigest/" + seoUrl;
        }

        // When the dialog cannot show link content, the tap does nothing and no message is shown.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(articleTitle)
                    .setContentUrl(Uri.parse(urlToShare))
                    .build();

            shareDialog1.show(linkContent);
        }
    }

    //SHARE ON TWITTER
    public void twitterShareClicked(View view) {
        String urlToShare = "";

        if (Type.equals("blogs")) {
            urlToShare = "https://www.storefront.example/blogs/" + seoUrl;
        }else {
            urlToShare = "https://www.storefront.example/newsdigest/" + seoUrl;
        }
        // Title and link are both percent-encoded so spaces, & or = in them cannot break the
        // query; URLEncoder writes spaces as "+".
        String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                urlEncode(articleTitle), urlEncode(urlToShare));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

        // Narrow down to official Twitter app, if available:
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
        // Every matching package whose name starts with com.twitter is pinned in turn, so with
        // several matches the last one wins; with none the intent stays open to any handler, such
        // as a browser.
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                intent.setPackage(info.activityInfo.packageName);
            }
        }

        startActivity(intent);
    }

    /**
     * Finishing returns to the previous screen in the back stack.
     */
    public void backClicked(View view) {
        this.finish();
    }

    //urlEncode
    public static String urlEncode(String s) {
        // Java platforms must support UTF-8, so the catch wraps a checked exception that is not
        // expected to occur in an unchecked one.
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.wtf("Storefront", "UTF-8 should always be supported", e);
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }

    //flurry
    @Override
    public void onStart() {
        super.onStart();
        // The Flurry session runs from onStart to onStop, so the screen's events fall within one
        // visible period.
        FlurryAgent.onStartSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts the cache and network dispatcher threads started in
        // initializeNetworkQueue.
        if (requestQueue != null)
            requestQueue.stop();
    }
}
