/*
 * Holds a shopping list's id, name and notes, with an isCheck flag that setCheck can change after
 * construction.
 */
package com.weltelin.items;

public class ShoppingList {

    public String   listID;
    public String    listName;
    public String    listNotes;
    public boolean  isCheck;

    public ShoppingList(String listID, String listName, String listNotes, boolean isCheck){

        this.listID = listID;
        this.listName = listName;
        this.listNotes = listNotes;
        this.isCheck = isCheck;
    }

    public void setCheck(boolean value){
        this.isCheck = value;
    }
}
