/*
 * Holds one archive entry's id, title, image, publish date and cacheImage as strings set by the
 * constructor.
 */
package com.weltelin.items;

public class ArchivesItem {

    public String	ID;
    public String	Title;
    public String	image;
    public String	DatePublished;
    public String   cacheImage;

    public ArchivesItem(String ID, String Title, String image, String DatePublished, String cacheImage){

        this.ID = ID;
        this.Title = Title;
        this.image = image;
        this.DatePublished = DatePublished;
        this.cacheImage = cacheImage;
    }
}
