/*
 * Holds a category's id, name, URL, image and two further URL strings. The constructor takes
 * CategoryImage third and CategoryUrl fourth, the reverse of the field order, so callers must pass
 * them in parameter order.
 */
package com.weltelin.items;

public class CategoryItems {

    public String	CategoryID;
    public String	CategoryName;
    public String	CategoryUrl;
    public String   CategoryImage;
    public String   slide_url;
    public String   img_url;

    public CategoryItems(String CategoryID, String CategoryName, String CategoryImage, String CategoryUrl, String slide_url, String img_url){

        this.CategoryID = CategoryID;
        this.CategoryUrl = CategoryUrl;
        this.CategoryName = CategoryName;
        this.CategoryImage = CategoryImage;
        this.slide_url = slide_url;
        this.img_url = img_url;
    }
}
