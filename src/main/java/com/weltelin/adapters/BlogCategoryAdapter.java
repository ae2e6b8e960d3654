/*
 * Fills a grid of blog categories, each cell showing a remote image and the category name in
 * lowercase. Each cell is a quarter of the screen width wide with a fixed height ratio, and Glide
 * decodes the image to that size. Child views are cached in a ViewHolder kept in the cell's tag.
 */
package com.weltelin.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltelin.R;
import com.weltelin.items.CategoryItems;

import java.util.ArrayList;

public class BlogCategoryAdapter extends BaseAdapter {
    private final Context mContext;
    int screenWidth, screenHeight;
    private final ArrayList<CategoryItems> CategoryItems;
    public BlogCategoryAdapter(Context context, ArrayList<CategoryItems> ai) {
        mContext = context;
        this.CategoryItems = ai;
    }
    @Override
    public int getCount() {
        return CategoryItems.size();
    }
    @Override
    public Object getItem(int i) {
        return null;
    }
    @Override
    public long getItemId(int i) {
        return 0;
    }
    /**
     * Child views of one cell, found once at inflation and reused when the cell is recycled.
     */
    public static class ViewHolder {
        public ImageView categoryImage;
        public TextView categoryName;
        public FrameLayout categoryCell;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        if (view == null) {
            // Inflated without a parent; the cell's size comes from the params set below.
            view = layoutInflater.inflate(R.layout.item_blog_category, null);
            holder = new ViewHolder();
            holder.categoryImage = (ImageView) view.findViewById(R.id.categoryImage);
            holder.categoryName = (TextView) view.findViewById(R.id.categoryName);
            holder.categoryCell = (FrameLayout) view.findViewById(R.id.categoryCell);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        int width = screenWidth / 4;
        // For a 720-pixel-wide screen, width is 180, and height is 180 / 0.7774… truncated to 231.
        int height = (int) (width / 0.7774294670846394);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 4, height);
        holder.categoryCell.setLayoutParams(layoutParams);
        // The category's image path is appended to a fixed host.
        Glide.with(mContext).load("https://www.store.example/"+CategoryItems.get(i).img_url)
                .override(screenWidth / 4, height)
                .into(holder.categoryImage);
        // toLowerCase uses the default locale, so the result can differ between device languages.
        holder.categoryName.setText(CategoryItems.get(i).CategoryName.toLowerCase());
        return view;
    }

}
