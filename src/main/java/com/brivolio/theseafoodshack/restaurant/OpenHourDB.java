/*
 * Gson-filled record of one opening-hour entry: a type string, a day of week, and begin and end
 * values read from the begin_minute and end_minute keys, exposed only through getters.
 */
package com.brivolio.theseafoodshack.restaurant;

import com.google.gson.annotations.SerializedName;

public class OpenHourDB {

    // OpenHour objects representation in db
    @SerializedName("type")
    private String mType;

    @SerializedName("begin_minute")
    private int mBeginMinute;

    @SerializedName("end_minute")
    private int mEndMinute;

    @SerializedName("day_of_week")
    private int mDayOfWeek;

    public OpenHourDB(){

    }

    // Getters
    public String GetType() {
        return mType;
    }

    public int GetDaysOfWeek() {
        return mDayOfWeek;
    }

    public int GetBeginMinute() {
        return mBeginMinute;
    }

    public int GetEndMinute() {
        return mEndMinute;
    }

}
