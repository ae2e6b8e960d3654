/*
 * Fills a grid with products, one cell per list entry. Each cell gets a square photo sized from
 * the screen width, loaded by Glide from a URL built from the product's ProductID, with a
 * placeholder drawable if the load fails, and shows the product name. Cells are recycled through a
 * ViewHolder stored as the view's tag.
 */
package com.weltelin.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltelin.R;
import com.weltelin.items.ProductItem;

import java.util.ArrayList;

public class ProductsGridViewAdapter extends BaseAdapter{
    private final Context mContext;
    private final ArrayList<ProductItem> productItems;

    /**
     * Refreshed from the display metrics on every getView call; only screenWidth feeds the layout.
     */
    int screenWidth,screenHeight;

    public ProductsGridViewAdapter(Context context, ArrayList<ProductItem> ProductItems) {
        this.mContext = context;
        this.productItems = ProductItems;
    }

    @Override
    public int getCount() {
        return productItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Position lookup is not supported here: every position gives a null item and id 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        int imageWidth;

        LayoutInflater mInflater;

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_products, null);
            viewHolder = new ViewHolder();
            viewHolder.productPhoto = (ImageView)convertView.findViewById(R.id.productPhoto);
            viewHolder.productName = (TextView)convertView.findViewById(R.id.productName);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // One third of the screen width minus 50 pixels, used for both sides. For example, a
        // screen 1080 pixels wide gives 1080/3 - 50 = 310, so the photo is 310x310. Integer
        // division drops any remainder.
        imageWidth = (screenWidth/3) - 50;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
        viewHolder.productPhoto.setLayoutParams(layoutParams);

        // Glide cancels any earlier load into this recycled ImageView before starting the new one,
        // so a reused cell does not end up with the previous product's picture.
        Glide.with(mContext).load("https://www.grocer-app.example//API-beta/Products/"+productItems.get(position).ProductID+".jpg")
                .error(R.drawable.green_photo_placeholder)
                .into(viewHolder.productPhoto);

        viewHolder.productName.setText(productItems.get(position).ProductName);

        return convertView;
    }

    public static class ViewHolder {
        public ImageView productPhoto;
        public TextView productName;
    }

}
