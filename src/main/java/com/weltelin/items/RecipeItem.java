/*
 * Holds one recipe's id, name, categories, summary, video, ingredients and procedure as strings,
 * and implements Parcelable so a recipe can be passed between components.
 */
package com.weltelin.items;

import android.os.Parcel;
import android.os.Parcelable;

public class RecipeItem implements Parcelable {

    public String	RecipeID;
    public String	RecipeName;
    public String	Categories;
    public String	Summary;
    public String   Video;
    public String   Ingredients;
    public String   Procedure;

    public RecipeItem(String RecipeID, String RecipeName, String Categories, String Summary, String Video, String Ingredients, String Procedure){

        this.RecipeID = RecipeID;
        this.RecipeName = RecipeName;
        this.Categories = Categories;
        this.Summary = Summary;
        this.Video = Video;
        this.Ingredients = Ingredients;
        this.Procedure = Procedure;
    }

    /**
     * The seven reads must mirror writeToParcel's order exactly; a mismatch shifts every later
     * field into the wrong slot without any error.
     */
    protected RecipeItem(Parcel in) {
        RecipeID = in.readString();
        RecipeName = in.readString();
        Categories = in.readString();
        Summary = in.readString();
        Video = in.readString();
        Ingredients = in.readString();
        Procedure = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString also carries null, so a missing field round-trips as null.
        dest.writeString(RecipeID);
        dest.writeString(RecipeName);
        dest.writeString(Categories);
        dest.writeString(Summary);
        dest.writeString(Video);
        dest.writeString(Ingredients);
        dest.writeString(Procedure);
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RecipeItem> CREATOR = new Parcelable.Creator<RecipeItem>() {
        @Override
        public RecipeItem createFromParcel(Parcel in) {
            return new RecipeItem(in);
        }

        @Override
        public RecipeItem[] newArray(int size) {
            return new RecipeItem[size];
        }
    };
}
