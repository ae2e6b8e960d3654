/*
 * Holds one voucher entry as strings: its entry and document numbers, points, freebie, subtitle,
 * details and the expiration, added and redeemed dates. Points and dates are not parsed, so any
 * comparison or sorting has to convert them first.
 */
package com.weltelin.items;

public class VouchersItem {

    public String    Entry_No;
    public String    DocumentNo;
    public String    Points;
    public String    Freebie;
    public String    Subtitle;
    public String    Details;
    public String    ExpirationDate;
    public String    DateAdded;
    public String    DateRedeemed;

    public VouchersItem(String Entry_No, String DocumentNo, String Points, String Freebie, String Subtitle, String Details, String ExpirationDate, String DateAdded,String DateRedeemed){

        this.Entry_No = Entry_No;
        this.DocumentNo = DocumentNo;
        this.Points = Points;
        this.Freebie = Freebie;
        this.Subtitle = Subtitle;
        this.Details = Details;
        this.ExpirationDate = ExpirationDate;
        this.DateAdded = DateAdded;
        this.DateRedeemed = DateRedeemed;
    }
}
