/*
 * Fills a grid of archive cells, one per ArchivesItem in the list given to the constructor, each
 * showing a remote cover image and a short publish date. getView sizes each cell to a quarter of
 * the screen width with a fixed width-to-height ratio and has Glide load the image at that size.
 * It then reformats the item's date for the label, and recycles cells through a ViewHolder kept in
 * the view's tag.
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
import com.weltelin.items.ArchivesItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ArchivesGridViewAdapter extends BaseAdapter {
    private final Context mContext;
    int screenWidth, screenHeight;
    /**
     * The caller's list itself, stored without copying; getCount and getView read it by position.
     */
    private final ArrayList<ArchivesItem> ArchivesItem;
    public ArchivesGridViewAdapter(Context context, ArrayList<ArchivesItem> ai) {
        mContext = context;
        this.ArchivesItem = ai;
    }
    @Override
    public int getCount() {
        return ArchivesItem.size();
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
     * Child views found once when a cell is inflated and stored as its tag, so recycled cells skip
     * the lookups.
     */
    public static class ViewHolder {
        public ImageView archivesImage;
        public TextView archivePublished;
        public FrameLayout archiveCell;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        if (view == null) {
            // Inflated without a parent, so the cell's size comes only from the layout params set
            // below.
            view = layoutInflater.inflate(R.layout.item_archives, null);
            holder = new ViewHolder();
            holder.archivesImage = (ImageView) view.findViewById(R.id.archivesImage);
            holder.archivePublished = (TextView) view.findViewById(R.id.archivePublished);
            holder.archiveCell = (FrameLayout) view.findViewById(R.id.archiveCell);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Example: a 1080-pixel-wide screen gives width 270, and height is 270 / 0.7774… truncated
        // to 347.
        int width = screenWidth / 4;
        int height = (int) (width / 0.7774294670846394);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 4, height);
        holder.archiveCell.setLayoutParams(layoutParams);
        // The item's image path is appended to a fixed host, and Glide decodes it at the cell's
        // pixel size.
        Glide.with(mContext).load("https://www.store.example/"+ArchivesItem.get(i).cacheImage)
                .override(screenWidth / 4, height)
                .into(holder.archivesImage);
        holder.archivePublished.setText(dateFormat(ArchivesItem.get(i).DatePublished).toLowerCase());
        return view;
    }
    /**
     * Turns a yyyy-MM-dd string into a month abbreviation plus year in the default locale, and
     * text after the date is ignored by the parse. If the start of the string doesn't parse, the
     * fixed fallback text is returned unchanged, and getView then lowercases it.
     */
    public String dateFormat(String date){
        String s = "January 01, 1980";
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
        Date dateObj;
        try {
            dateObj = curFormater.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();

            return s;
        }
        SimpleDateFormat newFormat = new SimpleDateFormat("MMM yyyy");
        return newFormat.format(dateObj);
    }
}
