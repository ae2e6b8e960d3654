/*
 * Pairs a shopping-list category id with its name, both kept as strings.
 */
package com.weltelin.items;

public class ShoppingListCategories {

    public String	catID;
    public String	catName;

    public ShoppingListCategories(String catID, String catName){

        this.catID = catID;
        this.catName = catName;
    }
}
