/*
 * Shows recipes as list rows and filters them by text. Two lists are kept: recipeItems is the
 * caller's list, which is displayed and also backs the ArrayAdapter superclass, and allRecipe is a
 * copy made at construction that filter rebuilds recipeItems from. getView loads an image by
 * RecipeID with Glide, shows the lowercased name and the summary in the medium face, and sets a
 * click that opens the recipe detail screen with the recipe's fields as extras. A static helper
 * returns a copy of a bitmap with only its top-left corner rounded.
 */
package com.weltelin.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.weltelin.R;
import com.weltelin.RecipeDetailsActivity;
import com.weltelin.items.RecipeItem;

import java.util.ArrayList;
import java.util.Locale;

public class RecipeAdapter extends ArrayAdapter<RecipeItem> {
    /**
     * Static, so every instance shares one inflater, replaced by each constructor call.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<RecipeItem> recipeItems = new ArrayList<>();
    /**
     * Snapshot of the items present at construction; filter reads it and never changes it, so only
     * those items are searched.
     */
    private ArrayList<RecipeItem> allRecipe;
    private Context context;

    public RecipeAdapter(@NonNull Context context, int resource, @NonNull ArrayList<RecipeItem> objects) {
        super(context,resource,objects);
        try{
            this.context = context;
            // filter clears and refills this list, which also changes the list the caller passed
            // in.
            this.recipeItems = objects;
            inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

            allRecipe = new ArrayList<RecipeItem>();
            allRecipe.addAll(objects);
        }catch(Exception e){

        }
    }

    /**
     * This overload takes a recipe rather than a position and returns it unchanged.
     */
    public RecipeItem getItem(RecipeItem position){
        return position;
    }

    @Override
    public long getItemId(int position){
        // The id equals the position, so it changes whenever filter reorders or drops rows.
        return position;
    }

    @Override
    public int getCount(){
        return this.recipeItems.size();
    }

    @Override
    public View getView(final int groupPosition, View convertView, ViewGroup parent){
        try{
            final ViewHolder viewHolder;
            // Without a recycled view, the row is inflated and its children are cached in a
            // ViewHolder tag; otherwise the cached holder is reused.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_recipes, null);
                viewHolder = new ViewHolder();
                viewHolder.recipeImage = (ImageView)convertView.findViewById(R.id.recipeImage);
                viewHolder.recipeName = (TextView)convertView.findViewById(R.id.recipeName);
                viewHolder.summary = (TextView)convertView.findViewById(R.id.summary);
                viewHolder.readmoreText = (TextView)convertView.findViewById(R.id.readmoreText);
                viewHolder.recipeCell = (LinearLayout)convertView.findViewById(R.id.recipeCell);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }

            Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
            Typeface mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

            // Glide replaces any pending load into this recycled ImageView, so the image matches
            // the recipe now at this position.
            Glide.with(context).load("https://www.grocer-app.example/images/recipes/uploads/recipe"+recipeItems.get(groupPosition).RecipeID+".jpg").into(viewHolder.recipeImage);

            viewHolder.recipeName.setTypeface(mediumTypeface);
            viewHolder.summary.setTypeface(mediumTypeface);
            viewHolder.readmoreText.setTypeface(mediumTypeface);

            // The name is lowercased for display only; filter and the detail extras use the
            // original name.
            viewHolder.recipeName.setText(recipeItems.get(groupPosition).RecipeName.toLowerCase());
            viewHolder.summary.setText(recipeItems.get(groupPosition).Summary);

            viewHolder.recipeCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extras are read from the item at the position captured for this bind,
                    // which is the position in the current, possibly filtered, list.
                    Intent intent = new Intent(context, RecipeDetailsActivity.class);
                    intent.putExtra("stringIngredients", recipeItems.get(groupPosition).Ingredients);
                    intent.putExtra("stringProcedure", recipeItems.get(groupPosition).Procedure);
                    intent.putExtra("videoUrl", recipeItems.get(groupPosition).Video);
                    intent.putExtra("stringRecipeName", recipeItems.get(groupPosition).RecipeName);
                    intent.putExtra("recipeID", recipeItems.get(groupPosition).RecipeID);
                    context.startActivity(intent);
                }
            });

        }catch(Exception e){

        }

        return convertView;
    }

    /**
     * Builds a mask on a new ARGB_8888 bitmap of the same size. A rounded rectangle with the given
     * radius covers the whole area, then two plain rectangles cover the top-right quarter and the
     * full bottom half, squaring off three corners. For a 200x100 bitmap, square is
     * (100,0)-(200,50) and square2 is (0,50)-(200,100). Drawing the source with SRC_IN keeps its
     * pixels only where the mask is opaque, so only the top-left corner ends up rounded.
     */
    public static Bitmap getRoundedTopLeftCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // Only this colour's full alpha matters, because SRC_IN keeps the source's colour wherever
        // the mask's alpha allows it.
        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect square = new Rect(bitmap.getWidth() / 2, 0, bitmap.getWidth(), bitmap.getHeight() / 2);
        Rect square2 = new Rect(0, bitmap.getHeight() / 2, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        canvas.drawRect(square, paint);
        canvas.drawRect(square2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return result;
    }

    /**
     * Matches case-insensitively in the default locale: a recipe is kept if its name or its
     * summary contains the query. recipeItems is rebuilt from allRecipe in its original order, so
     * the query "soup" keeps any recipe with "Soup" anywhere in its name or summary. A null query,
     * name or summary throws NullPointerException.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        recipeItems.clear();
        // An empty query shows every recipe
        if (charText.length() != 0)
        {
            for (RecipeItem wp : allRecipe)
            {
                if (wp.RecipeName.toLowerCase(Locale.getDefault()).contains(charText) || wp.Summary.toLowerCase(Locale.getDefault()).contains(charText))
                {
                    recipeItems.add(wp);
                }
            }
        }
        else
        {
            recipeItems.addAll(allRecipe);
        }
        // Without this the list would keep showing the rows from before the filter even though the
        // backing list has changed.
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    public static class ViewHolder {
        public ImageView recipeImage;
        public TextView recipeName,summary,readmoreText;
        public LinearLayout recipeCell;
    }
}
