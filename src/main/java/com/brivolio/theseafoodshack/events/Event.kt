/*
 * Names app-level events for restaurant selection and for navigating to the restaurant view.
 */
package com.brivolio.theseafoodshack.events

enum class Event {
    RESTAURANT_SELECTED,
    NAVIGATE_TO_RESTAURANT_VIEW
}
