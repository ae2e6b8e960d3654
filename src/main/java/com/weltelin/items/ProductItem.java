/*
 * Holds one product's id, name, description and link as strings, assigned as given with no checks.
 */
package com.weltelin.items;

public class ProductItem {

    public String	ProductID;
    public String	ProductName;
    public String	producDesc;
    public String   Link;

    public ProductItem(String ProductID, String ProductName, String producDesc, String Link){

        this.ProductID = ProductID;
        this.ProductName = ProductName;
        this.producDesc = producDesc;
        this.Link = Link;
    }
}
