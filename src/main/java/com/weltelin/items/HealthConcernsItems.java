/*
 * Holds one health concern's id, name, body text and a Products value, all as strings.
 */
package com.weltelin.items;

public class HealthConcernsItems {

    public String	ConcernID;
    public String	ConcernName;
    public String	Body;
    public String   Products;

    public HealthConcernsItems(String ConcernID, String ConcernName, String Body, String Products){

        this.ConcernID = ConcernID;
        this.ConcernName = ConcernName;
        this.Body = Body;
        this.Products = Products;
    }
}
