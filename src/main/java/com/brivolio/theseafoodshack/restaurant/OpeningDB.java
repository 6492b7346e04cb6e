/*
 * Decides whether a restaurant is open from separate delivery and pickup entries, falling back to
 * the general opening entry when a specific entry is missing.
 */
package com.brivolio.theseafoodshack.restaurant;

import com.google.gson.annotations.SerializedName;

public class OpeningDB {

    @SerializedName("delivery")
    private OpenStatusItemDB mDeliveryOpen;

    @SerializedName("pickup")
    private OpenStatusItemDB mPickupOpen;

    @SerializedName("opening")
    private OpenStatusItemDB mGeneralOpen;


    private boolean isDeliveryOpen(){
        return mDeliveryOpen != null ? mDeliveryOpen.open : mGeneralOpen.open;
    }


    private boolean isPickupOpen(){
        return mPickupOpen != null ? mPickupOpen.open : mGeneralOpen.open;
    }


    public boolean isOpen(boolean hasDelivery, boolean hasPickup){
        // Only the services the restaurant offers count. For example, hasDelivery true, hasPickup
        // false, delivery closed and pickup open gives false.
        return (hasDelivery && isDeliveryOpen()) || (hasPickup && isPickupOpen());
    }
}
