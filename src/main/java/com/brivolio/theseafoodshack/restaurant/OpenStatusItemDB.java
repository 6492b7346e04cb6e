/*
 * Holds the single "open" flag, which stays false when the key is absent.
 */
package com.brivolio.theseafoodshack.restaurant;

import com.google.gson.annotations.SerializedName;

public class OpenStatusItemDB {

    @SerializedName("open")
    boolean open;
}
