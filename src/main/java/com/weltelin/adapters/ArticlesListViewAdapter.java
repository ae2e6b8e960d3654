/*
 * Presents articles in a list, each row showing a thumbnail, a bold title and a plain-text excerpt
 * of the article's HTML content. The constructor stores the list and fetches a layout inflater.
 * getView inflates the article layout only when no row is recycled, caches its child views in a
 * ViewHolder tag, then sets fonts, image and text for the current position. Any exception while
 * binding is caught and dropped, and the row is returned as far as it got.
 */
package com.weltelin.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.weltelin.R;
import com.weltelin.items.ArticlesItem;
import com.weltelin.items.RecipeItem;

import java.util.ArrayList;

import org.jsoup.Jsoup;

public class ArticlesListViewAdapter extends ArrayAdapter<ArticlesItem> {
    /**
     * Static, so every instance of this adapter shares one inflater, replaced by each constructor
     * call.
     */
    private static LayoutInflater inflater=null;
    private ArrayList<ArticlesItem> ArticlesItem;
    private Context context;
    public ArticlesListViewAdapter(Context context, int textViewResourceId,
                                         ArrayList<ArticlesItem> ArticlesItem)
    {
        super(context, textViewResourceId, ArticlesItem);

        try
        {
            this.context = context;
            this.ArticlesItem = ArticlesItem;
            // If this throws, the exception is swallowed and the inflater keeps whatever an
            // earlier instance stored.
            inflater = ( LayoutInflater )context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e)
        {

        }
    }

    public static class ViewHolder
    {

        public SimpleDraweeView articleImage;
        public TextView  articleTitle, content, readmoreText;
        public LinearLayout cell1;

    }

    @Override
    public int getCount()
    {
        return ArticlesItem.size();
    }

    public RecipeItem getItem(RecipeItem position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        // The position itself serves as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;

        ViewHolder holder;

        try
        {
            if (vi == null)
            {
                vi = inflater.inflate(R.layout.item_articles, null);
                holder = new ViewHolder();

                holder.articleImage = (SimpleDraweeView) vi.findViewById(R.id.articleImage);
                holder.articleTitle = (TextView) vi.findViewById(R.id.articleTitle);
                holder.content = (TextView) vi.findViewById(R.id.content);
                holder.readmoreText = (TextView) vi.findViewById(R.id.readmoreText);
                holder.cell1 = (LinearLayout) vi.findViewById(R.id.cell1);

                vi.setTag(holder);
            }else {

                holder=(ViewHolder)vi.getTag();
            }

            // Both typefaces are created from assets again on each bind.
            Typeface fontBold= Typeface.createFromAsset(context.getAssets(),
                    "fonts/HelveticaNeueLTStd-Bd_0.otf");
            Typeface fontMedium= Typeface.createFromAsset(context.getAssets(),
                    "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

            Glide
                    .with(context)
                    .load("https://www.store.example/images/newsdigest-new/articles-thumbnails/"+ArticlesItem.get(position).image)
                    .into(holder.articleImage);

            holder.articleTitle.setTypeface(fontBold);
            holder.content.setTypeface(fontMedium);
            holder.readmoreText.setTypeface(fontMedium);

            holder.articleTitle.setText(ArticlesItem.get(position).Title);
            // Content is trimmed, then parsed as HTML so the row shows only its text.
            holder.content.setText(html2text(ArticlesItem.get(position).Content.trim()));

        } catch (Exception e)
        {

        }

        return vi;
    }
    /**
     * Jsoup parses the fragment into a document and returns its text with tags removed, entities
     * decoded and whitespace collapsed.
     */
    public static String html2text(String html) {
        return Jsoup.parse(html).text();
    }
}
