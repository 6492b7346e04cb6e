/*
 * Gson reads the white_label/init answer into this class. The answer is a list of restaurants,
 * each with an id and a subscription flag. WLRestaurantMng creates these objects from stored JSON.
 */
package com.brivolio.theseafoodshack;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The chain's restaurants as white_label/init gives them.
 */
public class WLRestaurantData {

    /**
     * Starts as an empty list, so an answer without "restaurants" keeps it empty.
     */
    @SerializedName("restaurants")
    private ArrayList<WLRestaurant> mRestaurants = new ArrayList<>();

    public ArrayList<WLRestaurant> GetWLRestaurants() {
        return mRestaurants;
    }

    public static class WLRestaurant {
        @SerializedName("restaurant_id")
        private long mRestaurantId;

        /**
         * Boxed, so an absent flag stays null instead of becoming false.
         */
        @SerializedName("subscription")
        private Boolean mSubscription;

        public long GetRestaurantId() {
            return mRestaurantId;
        }

        public Boolean GetSubscription() {
            return mSubscription;
        }
    }
}
