/*
 * Gson-filled wrapper around the opening_status object; isOpen delegates to OpeningDB, so the key
 * must be present or the call fails.
 */
package com.brivolio.theseafoodshack.restaurant;

import com.google.gson.annotations.SerializedName;

public class OpenStatusDB {
    // OpenStatus objects representation in db

    @SerializedName("opening_status")
    private OpeningDB openingStatus;

    public boolean isOpen(boolean hasDelivery, boolean hasPickup){
        return openingStatus.isOpen(hasDelivery, hasPickup);
    }
}
