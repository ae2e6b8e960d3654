/*
 * Holds one inventory record linking a store code and an item code to a stock figure, update time,
 * item description, store name and region. Every value, the stock figure included, is a string, so
 * callers must parse it before doing arithmetic.
 */
package com.weltelin.items;

public class InventoryAztecItem {

    public String	StoreCode;
    public String	ItemCode;
    public String	Inventory;
    public String   LastUpdated;
    public String   ItemDescription;
    public String   StoreName;
    public String   StoreRegion;

    public InventoryAztecItem(String StoreCode, String ItemCode, String Inventory, String LastUpdated, String ItemDescription, String StoreName, String StoreRegion){

        this.StoreCode = StoreCode;
        this.ItemCode = ItemCode;
        this.Inventory = Inventory;
        this.LastUpdated = LastUpdated;
        this.ItemDescription = ItemDescription;
        this.StoreName = StoreName;
        this.StoreRegion = StoreRegion;
    }
}
