/*
 * Gson-filled restaurant record, made mostly of public fields mapped from JSON keys, plus helpers
 * that read the private pictures and brivolio values. getPicturesUrlHash turns the raw pictures
 * object into a map from key to filename. The two brivolio helpers map a status string to flags.
 */
package com.brivolio.theseafoodshack.restaurant;

import android.content.Context;

import com.brivolio.theseafoodshack.R;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class RestaurantDB {

    // Members
    @SerializedName("id")
    public long id;

    @SerializedName("name")
    public String name;

    @SerializedName("uid")
    public String uid;

    @SerializedName("contact_website")
    public String website;

    @SerializedName("street")
    public String street;

    @SerializedName("city")
    public String city;

    @SerializedName("address")
    public String address;

    @SerializedName("latitude")
    public String latitude;

    @SerializedName("longitude")
    public String longitude;

    @SerializedName("distance")
    public float distance;

    /**
     * These boxed Booleans, and the ones below, stay null when their keys are absent, so callers
     * must handle null before unboxing.
     */
    @SerializedName("has_delivery")
    public Boolean hasDelivery;

    @SerializedName("has_pickup")
    public Boolean hasPickup;

    @SerializedName("has_reservation")
    public Boolean hasReservation;

    @SerializedName("order_later")
    public Boolean hasOrderLater;

    @SerializedName("has_preserve")
    public Boolean hasPreserve;

    @SerializedName("opening_hours")
    public ArrayList<OpenHourDB> openingHours;

    /**
     * Kept as raw JSON and not parsed into OpeningDB here.
     */
    @SerializedName("opening_status")
    public JsonObject openingStatus;

    @SerializedName("phone")
    public String phone;

    @SerializedName("cuisines")
    public String cuisines;

    @SerializedName("cdn_base_path")
    public String cdn;

    @SerializedName("locale")
    public String locale;

    @SerializedName("pictures")
    private JsonObject pictures;

    @SerializedName("brivolio")
    private String brivolio;

    @SerializedName("ordering_url")
    public String orderingUrl;

    @SerializedName("heartbeat_failed")
    public Boolean heartbeatFailed;

    public RestaurantDB()
    {
    }

    /**
     * Requires pictures to be present. For each of the three keys that exists, the method takes
     * its filename. On tablets, when the entry's density is at least 2, every ".jpg" in the
     * filename becomes "_d2.jpg", so "a.jpg" yields "a_d2.jpg". Keys that are missing are left out
     * of the map.
     */
    public HashMap<String,String> getPicturesUrlHash(Context context) {
        HashMap<String, String> urls = new HashMap<>();

        boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);

        if(this.pictures.has("native_theme")){
            String nativeTheme = this.pictures.get("native_theme").getAsJsonObject().get("filename").getAsString();
            // Each entry must be a JSON object with filename and density; any other shape makes
            // the Gson accessors throw.
            if(this.pictures.get("native_theme").getAsJsonObject().get("density").getAsInt() >= 2 && isTablet){
                nativeTheme = nativeTheme.replace(".jpg","_d2.jpg");
            }

            urls.put("native_theme", nativeTheme);
        }

        if(this.pictures.has("native_teaser")){
            String nativeTeaser = this.pictures.get("native_teaser").getAsJsonObject().get("filename").getAsString();
            if(this.pictures.get("native_teaser").getAsJsonObject().get("density").getAsInt() >= 2 && isTablet){
                nativeTeaser = nativeTeaser.replace(".jpg","_d2.jpg");
            }

            urls.put("native_teaser", nativeTeaser);
        }

        if(this.pictures.has("order_accepted_mobile")){
            String orderAcceptedMobile = this.pictures.get("order_accepted_mobile").getAsJsonObject().get("filename").getAsString();
            if(this.pictures.get("order_accepted_mobile").getAsJsonObject().get("density").getAsInt() >= 2 && isTablet){
                orderAcceptedMobile = orderAcceptedMobile.replace(".jpg","_d2.jpg");
            }

            urls.put("order_accepted_mobile", orderAcceptedMobile);
        }

        return urls;
    }

    /**
     * True for any non-null value other than "NO", so "REVIEW" also counts as shown; null gives
     * false.
     */
    public boolean showInBrivoLio() {
        return brivolio != null ? !brivolio.contentEquals("NO") : false;
    }

    /**
     * Only the exact value "REVIEW" gives true; null gives false.
     */
    public boolean isInReview() {
        return brivolio != null ? brivolio.contentEquals("REVIEW") : false;
    }
}
