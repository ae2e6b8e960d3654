/*
 * Holds one article's id, title, image, category, content, SEO URL and author as strings, assigned
 * directly from the constructor with no validation.
 */
package com.weltelin.items;

public class ArticlesItem {

    public String	ID;
    public String	Title;
    public String	image;
    public String	Category;
    public String	Content;
    public String	SeoURL;
    public String	Author;

    public ArticlesItem(String ID, String Title, String image, String Category, String Content, String SeoURL, String Author){

        this.ID = ID;
        this.Title = Title;
        this.image = image;
        this.Category = Category;
        this.Content = Content;
        this.SeoURL = SeoURL;
        this.Author = Author;
    }
}
