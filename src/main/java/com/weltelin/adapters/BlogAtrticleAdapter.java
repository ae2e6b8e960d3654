/*
 * Shows articles in a list where each row has a thumbnail loaded by Glide, a title in a bold font,
 * and the article's HTML content reduced to plain text in a medium font. A new row is inflated
 * from the article layout only when none is passed in. Its child views are cached in a ViewHolder
 * stored as the row's tag, and every call rebinds all of them to the item at the given position.
 * Exceptions during construction or binding are caught and ignored.
 */
package com.weltelin.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltelin.R;
import com.weltelin.items.ArticlesItem;
import com.weltelin.items.RecipeItem;

import java.util.ArrayList;

import org.jsoup.Jsoup;

public class BlogAtrticleAdapter extends ArrayAdapter<ArticlesItem> {
        /**
         * Static, so one inflater is shared by all instances, and each new adapter overwrites it
         * with one from its own context.
         */
        private static LayoutInflater inflater=null;
        /**
         * The same list the superclass receives, read directly by getCount and getView.
         */
        private ArrayList<ArticlesItem> ArticlesItem;
        private Context context;
        public BlogAtrticleAdapter(Context context, int textViewResourceId,
                                         ArrayList<ArticlesItem> ArticlesItem)
        {
                super(context, textViewResourceId, ArticlesItem);

                try
                {
                        this.context = context;
                        this.ArticlesItem = ArticlesItem;
                        inflater = ( LayoutInflater )context.
                                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                } catch (Exception e)
                {

                }
        }

        /**
         * Holds the row's child views after the first lookup, so later binds reuse them.
         */
        public static class ViewHolder
        {

                public ImageView articleImage;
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
                // Returns the position unchanged as the id.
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

                                holder.articleImage = (ImageView) vi.findViewById(R.id.articleImage);
                                holder.articleTitle = (TextView) vi.findViewById(R.id.articleTitle);
                                holder.content = (TextView) vi.findViewById(R.id.content);
                                holder.readmoreText = (TextView) vi.findViewById(R.id.readmoreText);
                                holder.cell1 = (LinearLayout) vi.findViewById(R.id.cell1);

                                vi.setTag(holder);
                        }else {

                                holder=(ViewHolder)vi.getTag();
                        }

                        // These fonts are loaded from the app's assets on every bind, not cached.
                        Typeface fontBold= Typeface.createFromAsset(context.getAssets(),
                                "fonts/HelveticaNeueLTStd-Bd_0.otf");
                        Typeface fontMedium= Typeface.createFromAsset(context.getAssets(),
                                "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

                        // The item's image name is appended to a fixed thumbnail path for Glide to
                        // load into the row.
                        Glide
                                .with(context)
                                .load("https://www.store.example/images/newsdigest-new/articles-thumbnails/"+ArticlesItem.get(position).image)
                                .into(holder.articleImage);

                        holder.articleTitle.setTypeface(fontBold);
                        holder.content.setTypeface(fontMedium);
                        holder.readmoreText.setTypeface(fontMedium);

                        holder.articleTitle.setText(ArticlesItem.get(position).Title);
                        // Content is trimmed before its tags are stripped.
                        holder.content.setText(html2text(ArticlesItem.get(position).Content.trim()));

                } catch (Exception e)
                {

                }

                return vi;
        }
    /**
     * Jsoup builds a document from the string and returns its visible text.
     */
    public static String html2text(String html) {
        return Jsoup.parse(html).text();
    }
}
