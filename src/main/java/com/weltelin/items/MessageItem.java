/*
 * Holds one message for display, with its dates as plain strings. It adds two mutable flags,
 * deleteMode and isChecked, that a list can toggle through setDeleteMode and setCheck while the
 * message fields stay as given.
 */
package com.weltelin.items;

public class MessageItem {

    public String	MessageID;
    public String	CategoryName;
    public String	Intro;
    public String	Body;
    public String   StartDate;
    public String   EndDate;
    public String   DateRead;
    public boolean  deleteMode;
    public boolean isChecked;

    public MessageItem(String MessageID, String CategoryName, String Intro, String Body, String StartDate, String EndDate, String DateRead, boolean deleteMode, boolean isChecked){

        this.MessageID = MessageID;
        this.CategoryName = CategoryName;
        this.Intro = Intro;
        this.Body = Body;
        this.StartDate = StartDate;
        this.EndDate = EndDate;
        this.DateRead = DateRead;
        this.deleteMode = deleteMode;
        this.isChecked = isChecked;
    }

    /**
     * Changes only the flag; nothing in this class reacts to the change.
     */
    public void setCheck(boolean value){
        this.isChecked = value;
    }
    public void setDeleteMode(boolean value){
        this.deleteMode = value;
    }
}
