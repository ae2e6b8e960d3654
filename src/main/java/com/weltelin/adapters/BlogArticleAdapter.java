/*
 * Binds article items to a RecyclerView, each card showing a thumbnail, a bold title and the
 * article's HTML content as plain text, and opening the article detail screen on tap.
 * onCreateViewHolder inflates the card and records the screen size, which onBindViewHolder then
 * uses to set the card width. RecyclerView creates a holder before binding it, so the width is
 * known by then. The tap builds an Intent carrying the article's fields, plus an SEO URL and
 * banner image taken either from the constructor's values or from the matching category.
 */
package com.weltelin.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.weltelin.ArticlesDetailsActivityv2;
import com.weltelin.R;
import com.weltelin.items.ArticlesItem;
import com.weltelin.items.CategoryItems;

import java.util.ArrayList;

import org.jsoup.Jsoup;

public class BlogArticleAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    private Context context;
    private ArrayList<ArticlesItem> ArticlesItem;
    int screenWidth, screenHeight;
    /**
     * Searched by CategoryID on each tap when no category was given.
     */
    private ArrayList<CategoryItems> CategoryItems;
    /**
     * The values given to the constructor: the selected category's, or empty for all categories.
     */
    String categorySEO, banner;
    private String referenceActivity;

    public BlogArticleAdapter(Context context, ArrayList<ArticlesItem> ArticlesItem, ArrayList<CategoryItems> CategoryItems, String categorySEO, String banner)
    {
        this.ArticlesItem = ArticlesItem;
        this.CategoryItems = CategoryItems;
        this.categorySEO = categorySEO;
        this.banner = banner;
        this.context=context;
    }

    @Override
    public int getItemCount() {
        return ArticlesItem.size();
    }
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_articles, null);
        // The i passed here is the view type, which is 1 for every position per getItemViewType,
        // not a position.
        RecyclerViewHolder rcv = new RecyclerViewHolder(layoutView, context, i);
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder recyclerViewHolder, final int i) {
        // Cards are 60 pixels narrower than the screen; on a 1080-pixel screen that is 1020.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth-60, FrameLayout.LayoutParams.WRAP_CONTENT);
        recyclerViewHolder.cell1.setLayoutParams(layoutParams);
        Typeface fontBold= Typeface.createFromAsset(context.getAssets(),
                "fonts/HelveticaNeueLTStd-Bd_0.otf");
        Typeface fontMedium= Typeface.createFromAsset(context.getAssets(),
                "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

        // The image name is appended to a fixed thumbnail path, and the full URI is set on the
        // card's image view.
        Uri uri = Uri.parse("https://www.store.example/images/newsdigest-new/articles-thumbnails/"+ArticlesItem.get(i).image);

        recyclerViewHolder.articleImage.setImageURI(uri);
        recyclerViewHolder.articleTitle.setTypeface(fontBold);
        recyclerViewHolder.content.setTypeface(fontMedium);
        recyclerViewHolder.readmoreText.setTypeface(fontMedium);

        recyclerViewHolder.articleTitle.setText(ArticlesItem.get(i).Title);
        recyclerViewHolder.content.setText(html2text(ArticlesItem.get(i).Content.trim()));
        // A new listener replaces the old one on every bind, so a recycled card opens the article
        // it now shows.
        recyclerViewHolder.cell1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i2 = new Intent(context, ArticlesDetailsActivityv2.class);
                i2.putExtra("articleContent", ArticlesItem.get(i).Content);
                i2.putExtra("articleImage", ArticlesItem.get(i).image);
                i2.putExtra("type", "blogs");
                // Only when both category SEO and banner are empty is the article's category
                // looked up, on every tap.
                if(categorySEO.equals("")&&banner.equals("")) {
                    // Every matching category overwrites both extras, so with duplicates the last
                    // match wins; with none, the Intent carries no seoUrl or bannerImage.
                    for (int j = 0; j < CategoryItems.size(); j++) {
                        if(CategoryItems.get(j).CategoryID.equals(ArticlesItem.get(i).Category)){
                            i2.putExtra("seoUrl", ArticlesItem.get(i).SeoURL);
                            i2.putExtra("bannerImage", CategoryItems.get(j).slide_url);
                        }
                    }
                } else {
                    i2.putExtra("seoUrl", ArticlesItem.get(i).SeoURL);
                    i2.putExtra("bannerImage", banner);
                }
                i2.putExtra("articleTitle", ArticlesItem.get(i).Title);
                i2.putExtra("Author", ArticlesItem.get(i).Author);
                context.startActivity(i2);
            }
        });
    }
    /**
     * Jsoup parses the HTML and returns only its text, with tags removed and entities decoded.
     */
    public static String html2text(String html) {
        return Jsoup.parse(html).text();
    }


    @Override
    public int getItemViewType(int position) {
        return 1;
    }

}
