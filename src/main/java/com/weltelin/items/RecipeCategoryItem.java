/*
 * Pairs a recipe category id with its name and implements Parcelable, so it can travel in a Bundle
 * or Intent.
 */
package com.weltelin.items;

import android.os.Parcel;
import android.os.Parcelable;

public class RecipeCategoryItem implements Parcelable {

    public String	CategoryID;
    public String	CategoryName;


    public RecipeCategoryItem(String CategoryID, String CategoryName){

        this.CategoryID = CategoryID;
        this.CategoryName = CategoryName;

    }

    /**
     * Reads fields in the same order writeToParcel writes them; adding a field needs a matching
     * read and write at the same position.
     */
    protected RecipeCategoryItem(Parcel in) {
        CategoryID = in.readString();
        CategoryName = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(CategoryID);
        dest.writeString(CategoryName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays when unparcelling.
     */
    public static final Parcelable.Creator<RecipeCategoryItem> CREATOR = new Parcelable.Creator<RecipeCategoryItem>() {
        @Override
        public RecipeCategoryItem createFromParcel(Parcel in) {
            return new RecipeCategoryItem(in);
        }

        @Override
        public RecipeCategoryItem[] newArray(int size) {
            return new RecipeCategoryItem[size];
        }
    };
}
