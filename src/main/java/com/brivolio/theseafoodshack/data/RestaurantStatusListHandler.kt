/*
 * Holds the latest open status per restaurant in memory, keyed by restaurant id as text, behind a
 * lazily created shared instance. The string overload parses a JSON object of id to status and
 * replaces the whole map; the list overload builds that same JSON from RestaurantDB fields and
 * feeds it to the string overload.
 */
package com.brivolio.theseafoodshack.data

import android.util.Log
import com.brivolio.theseafoodshack.restaurant.OpenStatusDB
import com.brivolio.theseafoodshack.restaurant.RestaurantDB
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser

class RestaurantStatusListHandler {
    private val restaurantStatusList: HashMap<String, OpenStatusDB> = hashMapOf()
    fun updateRestaurantStatusList(restaurantListStatus: String?) {
        // Cleared first, so null input leaves the map empty, and a parse error partway keeps only
        // the entries read before it.
        restaurantStatusList.clear()
        if (restaurantListStatus != null) {
            val gson = Gson()
            try {
                val json: JsonObject = JsonParser.parseString(restaurantListStatus) as JsonObject
                val entries: Set<MutableMap.MutableEntry<String, JsonElement>> = json.entrySet()
                for (entry in entries) {
                    val openStatusDB =
                        gson.fromJson(entry.value.toString(), OpenStatusDB::class.java)
                    restaurantStatusList[entry.key] = openStatusDB
                }
            } catch (e: JsonParseException) {
                Log.e("RestaurantStatusListHandler", "updateRestaurantStatusList", e)
            }
        }
    }

    fun updateRestaurantStatusList(restaurantList: List<RestaurantDB>) {
        val json = JsonObject()
        for (restaurant in restaurantList) {
            val restaurantOpenState = JsonObject()
            restaurantOpenState.add("opening_status", restaurant.openingStatus)
            restaurantOpenState.addProperty("heartbeat_failed", restaurant.heartbeatFailed)
            // Keys are the ids as strings, matching the lookup in getRestaurantStatus.
            json.add(restaurant.id.toString(), restaurantOpenState)
        }
        updateRestaurantStatusList(json.toString())
    }

    fun getRestaurantStatus(restaurantId: Long): OpenStatusDB? {
        // Null when the id has no entry from the last update.
        return restaurantStatusList[restaurantId.toString()]
    }

    companion object {
        private var instance: RestaurantStatusListHandler? = null
        /**
         * Created on the first call and reused afterwards.
         */
        fun getInstance(): RestaurantStatusListHandler {
            if (instance == null) {
                instance = RestaurantStatusListHandler()
            }
            return instance!!
        }
    }
}
