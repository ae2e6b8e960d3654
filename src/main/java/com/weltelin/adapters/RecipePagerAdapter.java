/*
 * Provides one ViewPager page per recipe category, each listing the recipes whose Categories
 * contain that category's ID. instantiateItem inflates the page and logs a Flurry "View Recipe
 * List" event with the category name. It then builds a new filtered list, attaches a fresh
 * RecipeAdapter to it and adds the page to the container, and destroyItem removes that page. The
 * page object is the inflated view itself, and isViewFromObject and destroyItem both cast it to
 * LinearLayout.
 */
package com.weltelin.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import com.flurry.android.FlurryAgent;
import com.weltelin.R;
import com.weltelin.items.RecipeCategoryItem;
import com.weltelin.items.RecipeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecipePagerAdapter extends PagerAdapter {
    ArrayList<RecipeItem> recipeItems;
    ArrayList<RecipeCategoryItem> recipeCategoryItems;
    int screenWidth,screenHeight;
    private Context mContext;

    public RecipePagerAdapter(Context c, ArrayList<RecipeItem> recipe, ArrayList<RecipeCategoryItem> category){
        mContext = c;
        recipeItems = recipe;
        recipeCategoryItems = category;
    }

    @Override
    public int getCount() {
        // One page per category, whatever the number of recipes.
        return recipeCategoryItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Matching is by identity because instantiateItem returns the view itself; the cast
        // requires that object to be a LinearLayout.
        return view == ((LinearLayout) o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false, so the ViewPager takes the page only through the
        // explicit addView below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recipe_list, container, false);

        LayoutInflater mInflater;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        HashMap<String, String> hashMap = new HashMap<String, String>();
        ArrayList<RecipeItem> tempRecipe = new ArrayList<>();

        ListView listRecipes = (ListView)view.findViewById(R.id.listRecipes);
        View holder = view.findViewById(R.id.holder);

        // The position is stored as a boxed Integer; the (int) casts below unbox it to index the
        // category.
        holder.setTag(position);

        Log.e("WEW",holder.getTag()+"--");

        Map<String, String> flurryParams= new HashMap<String, String>();
        flurryParams.put("Category", recipeCategoryItems.get((int)holder.getTag()).CategoryName);
        FlurryAgent.logEvent("View Recipe List",flurryParams,false);

        // Collect this category's recipes, skipping repeated names
        for(int a=0;a<recipeItems.size();a++){
            if(recipeItems.get(a).Categories.contains(recipeCategoryItems.get((int)holder.getTag()).CategoryID)){
                // Removes repeated names: kept names are stored as map values keyed by source
                // index, and containsValue scans all of them. The first recipe with a given name
                // wins, so if indices 2 and 7 share a name, only index 2 is listed.
                if(hashMap.containsValue(recipeItems.get(a).RecipeName)){
                    Log.e("TEST",recipeItems.get(a).RecipeName);
                }else{
                    // Copies the recipe, so filtering inside this page's RecipeAdapter clears and
                    // refills only tempRecipe, never the shared recipeItems.
                    tempRecipe.add(new RecipeItem(
                            recipeItems.get(a).RecipeID,
                            recipeItems.get(a).RecipeName,
                            recipeItems.get(a).Categories,
                            recipeItems.get(a).Summary,
                            recipeItems.get(a).Video,
                            recipeItems.get(a).Ingredients,
                            recipeItems.get(a).Procedure
                    ));

                    hashMap.put(""+a, recipeItems.get(a).RecipeName);
                }
            }
        }

        listRecipes.setAdapter(new RecipeAdapter(mContext,0,tempRecipe));

        // PagerAdapter expects instantiateItem to add the page to the container itself before
        // returning it.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the page object to be a LinearLayout, as in isViewFromObject.
        container.removeView((LinearLayout) object);
    }
}
