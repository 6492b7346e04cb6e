/*
 * Gson-filled holder for the "restaurants" array. getRestaurantList returns the stored list
 * itself, which is null if the key was absent.
 */
package com.brivolio.theseafoodshack.restaurant;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RestaurantListDB {

    @SerializedName("restaurants")
    private ArrayList<RestaurantDB> mRestaurantList;

    public RestaurantListDB(){

    }

    public ArrayList<RestaurantDB> getRestaurantList() {
        return mRestaurantList;
    }
}
