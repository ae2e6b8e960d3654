/*
 * Holds one store's details in private fields that the constructor sets once and getters read;
 * with no setters, a changed value needs a new instance.
 */
package com.weltelin.items;

public class StoresItem {

    /**
     * Coordinates are kept as strings, so callers must parse Lat and Lon before any numeric use.
     */
    private String	StoreID;
    private String	StoreName;
    private String	Address;
    private String	MobileNo;
    private String   DirectLine;
    private String   MallHours;
    private String   Lat;
    private String   Lon;
    /**
     * Supplied by the caller; nothing here computes it from Lat and Lon.
     */
    private float   distance;

    public StoresItem(String StoreID, String StoreName, String Address, String MobileNo, String DirectLine, String MallHours, String Lat, String Lon, float distance){

        this.StoreID = StoreID;
        this.StoreName = StoreName;
        this.Address = Address;
        this.MobileNo = MobileNo;
        this.DirectLine = DirectLine;
        this.MallHours = MallHours;
        this.Lat = Lat;
        this.Lon = Lon;
        this.distance = distance;
    }

    public String getStoreID() {
        return StoreID;
    }

    public String getStoreName() {
        return StoreName;
    }

    public String getAddress() {
        return Address;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public String getDirectLine() {
        return DirectLine;
    }

    public String getMallHours() {
        return MallHours;
    }

    public String getLat() {
        return Lat;
    }

    public String getLon() {
        return Lon;
    }

    public float getdistance() {
        return distance;
    }
}
