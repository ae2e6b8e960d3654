/*
 * Carries the same seven recipe strings as RecipeItem but does not implement Parcelable, so it
 * cannot be put into a Bundle or Intent as a parcelable the way RecipeItem can.
 */
package com.weltelin.items;

public class FeaturedRecipeItem {

    public String	RecipeID;
    public String	RecipeName;
    public String	Categories;
    public String	Summary;
    public String   Video;
    public String   Ingredients;
    public String   Procedure;

    public FeaturedRecipeItem(String RecipeID, String RecipeName, String Categories, String Summary, String Video, String Ingredients, String Procedure){

        this.RecipeID = RecipeID;
        this.RecipeName = RecipeName;
        this.Categories = Categories;
        this.Summary = Summary;
        this.Video = Video;
        this.Ingredients = Ingredients;
        this.Procedure = Procedure;
    }
}
