/*
 * Orders restaurants for display: the favorite first, then open, pre-order, closed and in-review
 * restaurants. Statuses are looked up in RestaurantStatusListHandler by restaurant id, and a
 * favorite is matched by uid.
 */
package com.brivolio.theseafoodshack.data

import com.brivolio.theseafoodshack.restaurant.OpenStatusDB
import com.brivolio.theseafoodshack.restaurant.RestaurantDB
import java.util.Comparator

internal class RestaurantsComparator(
    private val restaurantStatusListHandler: RestaurantStatusListHandler,
    private val favoriteRestaurant: RestaurantDB?
) : Comparator<RestaurantDB> {
    override fun compare(r1: RestaurantDB?, r2: RestaurantDB?): Int {

        // Null entries compare as equal.
        if (r1 == null || r2 == null) {
            return 0
        }
        val status1 = restaurantStatusListHandler.getRestaurantStatus(r1.id)
        val status2: OpenStatusDB? = restaurantStatusListHandler.getRestaurantStatus(r2.id)
        // The favorite restaurant is always sorted first
        val favoriteUid = favoriteRestaurant?.uid
        if (favoriteUid != null) {
            if (favoriteUid.contentEquals(r1.uid)) {
                return -1
            }
            if (favoriteUid.contentEquals(r2.uid)) {
                return 1
            }
        }
        // A restaurant without a status yet ranks as closed, as its item shows it
        var rest1 = when {
            status1 == null -> RESTAURANT_CLOSED
            status1.isOpen(r1.hasDelivery, r1.hasPickup) -> RESTAURANT_OPEN
            r1.hasOrderLater -> RESTAURANT_PREORDER
            else -> RESTAURANT_CLOSED
        }

        var rest2 = when {
            status2 == null -> RESTAURANT_CLOSED
            status2.isOpen(r2.hasDelivery, r2.hasPickup ) -> RESTAURANT_OPEN
            r2.hasOrderLater -> RESTAURANT_PREORDER
            else -> RESTAURANT_CLOSED
        }
        // Review overrides any status rank, so such restaurants sort after closed ones.
        if (r1.isInReview()) {
            rest1 = RESTAURANT_REVIEW;
        }
        if (r2.isInReview()) {
            rest2 = RESTAURANT_REVIEW;
        }

        // For example, open (1) against closed (3) gives -2, so the open one comes first. Equal
        // ranks give 0, and the stable sortWith keeps their previous order.
        return rest1 - rest2;
    }

    companion object {
        /**
         * Lower ranks sort earlier.
         */
        private val RESTAURANT_CLOSED = 3;
        private val RESTAURANT_OPEN = 1;
        private val RESTAURANT_PREORDER = 2;
        private val RESTAURANT_REVIEW = 4;

    }
}
