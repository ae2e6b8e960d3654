/*
 * Binds article items to grid cells that show a thumbnail and a title. getView reuses a recycled
 * view when given one and otherwise inflates the article layout. It then looks up both child views
 * on every call and fills them for the current position.
 */
package com.weltelin.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltelin.R;
import com.weltelin.items.ArticlesItem;

import java.util.ArrayList;

public class ArticlesGridViewAdapter extends BaseAdapter {
        private final Context mContext;
        /**
         * Refreshed from the display metrics on each getView call.
         */
        int screenWidth, screenHeight;
        /**
         * The caller's list, kept by reference and read by position.
         */
        private final ArrayList<ArticlesItem> ArticlesItem;
        public ArticlesGridViewAdapter(Context context, ArrayList<ArticlesItem> ai) {
                mContext = context;
                this.ArticlesItem = ai;
        }
        @Override
        public int getCount() {
                return ArticlesItem.size();
        }
        @Override
        public Object getItem(int i) {
                return null;
        }
        @Override
        public long getItemId(int i) {
                return 0;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
                screenWidth = displayMetrics.widthPixels;
                screenHeight = displayMetrics.heightPixels;
                // A view is inflated only when none is recycled; image and title are set for the
                // item at this position every time, so a recycled view shows its new item.
                if (view == null) {
                        view = new View(mContext);
                        view = layoutInflater.inflate(R.layout.item_articles, null);
                }
                // Found on every call, since no holder is cached in the view's tag.
                ImageView articleImage = (ImageView) view.findViewById(R.id.articleImage);
                TextView articleTitle = (TextView) view.findViewById(R.id.articleTitle);
                // The item's image name is appended to a fixed thumbnail path; if Glide fails to
                // load it, the bundled placeholder drawable is shown instead.
                Glide.with(mContext).load("https://www.store.example/images/newsdigest-new/articles-thumbnails/"+ArticlesItem.get(i).image)
                .error(R.drawable.photo)
                .into(articleImage);
                articleTitle.setText(ArticlesItem.get(i).Title);

                return view;
        }

}
