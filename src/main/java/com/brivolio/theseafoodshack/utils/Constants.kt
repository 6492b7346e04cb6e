/*
 * Holds string keys used to identify app events, such as restaurant-loading results and the
 * update-required signal.
 */
package com.brivolio.theseafoodshack.utils

object Constants {
    const val SHOW_CURRENT_LOCATION_ON_MAP = "SHOW_CURRENT_LOCATION_ON_MAP"
    const val GET_RESTAURANTS_SUCCESS = "GET_RESTAURANTS_SUCCESS"
    const val GET_RESTAURANTS_ERROR = "GET_RESTAURANTS_ERROR"
    const val APP_NEEDS_UPDATE = "APP_NEEDS_UPDATE"

}
