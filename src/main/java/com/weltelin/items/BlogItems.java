/*
 * Holds one blog post's id, title, image, category id, content, SEO URL and author as strings; the
 * constructor copies each argument unchanged.
 */
package com.weltelin.items;

public class BlogItems {

    public String	BlogID;
    public String	Title;
    public String	image;
    public String	CategoryID;
    public String	Content;
    public String	SeoURL;
    public String	Author;

    public BlogItems(String BlogID, String Title, String image, String CategoryID, String Content, String SeoURL, String Author){

        this.BlogID = BlogID;
        this.Title = Title;
        this.image = image;
        this.CategoryID = CategoryID;
        this.Content = Content;
        this.SeoURL = SeoURL;
        this.Author = Author;
    }
}
