package com.brivolio.theseafoodshack.utils

/**
 * This class holds every String constant for network connection
 */
object ServiceConstants {
    const val LANGUAGE_IDENTIFIER = "{feedback}"
    const val BASE_URL = "https://app.ordering.example/api/"
    const val TIMEOUT: Long = 50000

    /**
     * [Profile] contains the String constant for profile URL
     */
    object Profile {
        const val URL="https://app.ordering.example/ordering/user/profile?client=restaurant_app&client_platform=android&language_code={feedback}"
    }

    /**
     * [Address] contains the String constant for address URL
     */
    object Address{
        const val URL="https://app.ordering.example/ordering/user/address?client=restaurant_app&client_platform=android&language_code={feedback}"
    }

    /**
     * [Privacy] contains the String constant for privacy URL
     */
    object Privacy{
        const val URL="https://app.ordering.example/api/legal/?language={feedback}&type=privacy&add_header=1"
    }

    /**
     * [Terms] contains the String constant for terms URL
     */
    object Terms{
        const val URL="https://app.ordering.example/api/legal/?language={feedback}&type=eula_restaurants&add_header=1"
    }

    /**
     * [Location] contains the String constant for location
     */
    object Location{
        const val ADDRESS="address"
    }

    /**
     * [Restaurant] contains the String constant for restaurant
     */
    object Restaurant {
        const val RESTAURANT_ID = "restaurantId"
        const val BUNDLE_ID = "bundle_id"
        const val IDS = "ids"
        const val LONGITUDE="lng"
        const val LATITUDE="lat"
    }

    /**
     * [Order] contains the String constant for orders
     */
    object Order{
        const val TRACKER = "tracker"
    }

}
