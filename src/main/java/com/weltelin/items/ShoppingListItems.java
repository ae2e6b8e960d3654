/*
 * Holds one shopping-list entry with the same eight string fields ListItem takes, quantity and
 * status included as text, without any view or activity reference.
 */
package com.weltelin.items;

public class ShoppingListItems {

    public String id;
    public String listID;
    public String	itemName;
    public String	quantity;
    public String   unit;
    public String   catID;
    public String   notes;
    public String   Status;

    public ShoppingListItems(String id, String listID, String itemName, String quantity, String unit, String catID, String notes, String Status){

        this.id = id;
        this.listID = listID;
        this.itemName = itemName;
        this.quantity = quantity;
        this.unit = unit;
        this.catID = catID;
        this.notes = notes;
        this.Status = Status;
    }
}
