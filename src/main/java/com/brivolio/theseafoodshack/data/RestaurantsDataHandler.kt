/*
 * Singleton holding the in-memory restaurant list and the favorite and selected restaurants. The
 * favorite id and the selected uid are persisted in the "DatabaseDataClient" SharedPreferences,
 * and the cached objects are resolved lazily from the list by those keys. saveRestaurantsList
 * replaces the list, clears the cached favorite and drops the stored selection. sortRestaurants
 * orders the list with RestaurantsComparator, using the current favorite and statuses.
 */
package com.brivolio.theseafoodshack.data

import android.content.Context
import android.content.SharedPreferences
import com.brivolio.theseafoodshack.restaurant.RestaurantDB
import com.google.firebase.crashlytics.FirebaseCrashlytics

class RestaurantsDataHandler private constructor(
    private val prefs: SharedPreferences,
    private val restaurantStatusListHandler: RestaurantStatusListHandler
) {
    private var restaurants: MutableList<RestaurantDB> = ArrayList()
    private var favoriteRestaurant: RestaurantDB? = null
    private var selectedRestaurant: RestaurantDB? = null
    val favoriteRestaurantId: Long
        get() = prefs.getLong(FAVORITE_ID, NO_ID)

    /**
     * The list is still empty here, so both lookups give null; the getters retry once a list has
     * been saved.
     */
    init {
        favoriteRestaurant = getRestaurantById(favoriteRestaurantId)
        val uid = prefs.getString(SELECTED_ID, "")
        if (uid != null) {
            selectedRestaurant = getRestaurantByUid(uid)
        }
    }

    /**
     * The cached favorite is resolved from the current list by the stored id on each call until it
     * is found.
     */
    fun getFavoriteRestaurant(): RestaurantDB? {
        if (favoriteRestaurant == null) {
            favoriteRestaurant = getRestaurantById(favoriteRestaurantId)
        }
        return favoriteRestaurant
    }

    fun getSelectedRestaurant(): RestaurantDB? {
        if (selectedRestaurant == null) {
            val uid = prefs.getString(SELECTED_ID, "")
            if (uid != null) {
                selectedRestaurant = getRestaurantByUid(uid)
            }
        }
        return selectedRestaurant
    }

    fun getRestaurantById(id: Long): RestaurantDB? {
        for (restaurant in restaurants) {
            if (restaurant.id == id) {
                return restaurant
            }
        }
        return null
    }

    private fun getRestaurantByUid(uid: String): RestaurantDB? {
        for (restaurant in restaurants) {
            if (restaurant.uid == uid) {
                return restaurant
            }
        }
        return null
    }

    /**
     * A favorite whose uid is not in the list is put in front of a new list: list [A, B] and
     * favorite F give [F, A, B]. Otherwise the backing list itself is returned.
     */
    fun getRestaurants(): List<RestaurantDB> {
        if (favoriteRestaurant != null) {
            val restList = addFavoriteRestaurantIfNotInTheList(favoriteRestaurant!!)
            if (restList != null) {
                return restList
            }
        }
        return restaurants
    }

    private fun addFavoriteRestaurantIfNotInTheList(restaurant: RestaurantDB): List<RestaurantDB> {
        val alreadyExists = restaurants.any { it.uid == restaurant.uid }
        if (alreadyExists) return restaurants
        return listOf(restaurant) + restaurants
    }

    /**
     * Clearing favoriteRestaurant makes getFavoriteRestaurant look up the stored id again in the
     * new list. The sort here therefore runs with no favorite, and the selectedRestaurant field
     * keeps its object although its uid leaves the prefs.
     */
    fun saveRestaurantsList(restaurantList: List<RestaurantDB>?) {
        restaurants.clear()
        favoriteRestaurant = null
        prefs.edit().remove(SELECTED_ID).apply()
        if (restaurantList != null) {
            restaurants.addAll(restaurantList)
            sortRestaurants()
        }
    }

    /**
     * Only the id is stored; the sort still uses whatever favoriteRestaurant is cached.
     */
    fun setFavoriteRestaurant(restaurantId: Long) {
        prefs.edit().putLong(FAVORITE_ID, restaurantId).apply()
        sortRestaurants()
    }

    fun setFavoriteRestaurant(restaurant: RestaurantDB) {
        // The object is cached before the id overload is called, so its sort already puts this
        // restaurant first.
        this.favoriteRestaurant = restaurant
        setFavoriteRestaurant(restaurant.id)
    }

    /**
     * Unlike setFavoriteRestaurant, this neither stores the id nor re-sorts.
     */
    fun addFavoriteRestaurant(restaurantDB: RestaurantDB) {
        favoriteRestaurant = restaurantDB
    }

    fun setSelectedRestaurant(restaurantDB: RestaurantDB) {
        selectedRestaurant = restaurantDB
        prefs.edit().putString(SELECTED_ID, restaurantDB.uid).apply()
        // The restaurant id also becomes the Crashlytics user id.
        FirebaseCrashlytics.getInstance().setUserId(restaurantDB.id.toString())
    }

    fun removeFavoriteRestaurant() {
        favoriteRestaurant = null
        // With the key removed, favoriteRestaurantId returns NO_ID.
        prefs.edit().remove(FAVORITE_ID).apply()
    }

    fun sortRestaurants() {
        restaurants.sortWith(RestaurantsComparator(restaurantStatusListHandler, favoriteRestaurant))
    }

    companion object {
        const val NO_ID = -1L

        private const val FAVORITE_ID = "favorite_restaurant_id"

        private const val SELECTED_ID = "selected_restaurant_uid"

        private const val DATABASE_NAME = "DatabaseDataClient"

        private var instance: RestaurantsDataHandler? = null

        /**
         * The instance is created on the first call from that context's prefs; contexts passed in
         * later calls are not used.
         */
        fun getInstance(context: Context): RestaurantsDataHandler {
            if(instance == null) {
                val prefs = context.getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE)
                this.instance = RestaurantsDataHandler(
                    prefs = prefs, restaurantStatusListHandler = RestaurantStatusListHandler.getInstance()
                )
            }
            return this.instance!!
        }
    }
}
