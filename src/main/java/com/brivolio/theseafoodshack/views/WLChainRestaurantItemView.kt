/*
 * Shows one restaurant of a chain as a list item. Its widgets come from the
 * wl_chain_restaurant_view layout, inflated and searched through the base class. Assigning a
 * restaurant fills the shared fields, the address line and an open, preorder or closed badge taken
 * from RestaurantStatusListHandler. A tap either slides in a button panel for three seconds or
 * stores the restaurant as selected and moves on. Every navigation casts the context to
 * RestaurantListActivity and passes true from the table-reservation paths and false from the menu
 * paths, so the view must be built with that activity as its context.
 */
package com.brivolio.theseafoodshack.views

import android.app.Activity
import android.content.Context
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.brivolio.theseafoodshack.R
import com.brivolio.theseafoodshack.data.RestaurantStatusListHandler
import com.brivolio.theseafoodshack.data.RestaurantsDataHandler
import com.brivolio.theseafoodshack.events.Event
import com.brivolio.theseafoodshack.events.EventMng
import com.brivolio.theseafoodshack.page.RestaurantListActivity
import com.brivolio.theseafoodshack.restaurant.RestaurantDB

import java.util.Timer
import java.util.TimerTask

class WLChainRestaurantItemView(context: Context) :
    BaseRestaurantView(context, R.layout.wl_chain_restaurant_view) {

    /**
     * Each of these getters looks the widget up again on every read instead of caching it; the
     * first lookup also inflates the layout.
     */
    override val seeMenuTextView: TextView
        get() =  restaurantFindViewById(R.id.text_view_see_menu)
    override val nameTextView: TextView
        get() =  restaurantFindViewById(R.id.text_view_name)

    override val distanceTextView: TextView
        get() =  restaurantFindViewById(R.id.text_view_distance)
    override val pickupImageView: ImageView
        get() =  restaurantFindViewById(R.id.image_view_pickup)
    override val reservationImageView: ImageView
        get() =  restaurantFindViewById(R.id.image_view_reservation)
    override val deliveryImageView: ImageView
        get() =  restaurantFindViewById(R.id.image_view_delivery)
    override val preserveImageView: ImageView
        get() =  restaurantFindViewById(R.id.image_view_preserve)
    override val tableReservationTextView: TextView
        get() =  restaurantFindViewById(R.id.text_view_table_reservation)

    /**
     * This is null until a restaurant is assigned, false after each assignment and true once the
     * item has been tapped.
     */
    private var showButtonsForThis: Boolean? = null  // for store restaurant status for buttons visibility

    // ui values
    private val addressTextView = restaurantFindViewById<TextView>(R.id.text_view_address)

    /**
     * Both buttons do nothing until a restaurant is assigned, because each handler acts only when
     * restaurant is non-null.
     */
    init {
        seeMenuTextView.setOnClickListener {
            restaurant?.let {
                RestaurantsDataHandler.getInstance(context).setSelectedRestaurant(it)
                (context as RestaurantListActivity).goToNextScreen(false)
            }

        }

        tableReservationTextView.setOnClickListener {
            restaurant?.let {
                RestaurantsDataHandler.getInstance(context).setSelectedRestaurant(it)
                (context as RestaurantListActivity).goToNextScreen(true)
            }
        }
    }


    /**
     * [setRestaurantData] setea los datos del restaurant para
     * @param restaurantDB es un restaurante para recoger los datos
     */
    override fun setRestaurantData(restaurantDB: RestaurantDB) {
        // The base call runs first so that hasPickupOrDelivery and hasTableReservation are set
        // before the tap handler below reads them.
        super.setRestaurantData(restaurantDB)

        val restaurantOfflineTextView =
            restaurantFindViewById<TextView>(R.id.text_view_restaurant_offline)

        // For example, city "Porto" and street "Rua Nova" display as "Porto, Rua Nova".
        addressTextView.text = restaurantDB.city + ", " + restaurantDB.street

        // A null status means no status is known for this id, and the badge falls through to
        // closed.
        val restaurantStatus = RestaurantStatusListHandler.getInstance().getRestaurantStatus(restaurantDB.id)
        restaurantStatus?.let {
            // Being open depends on whether the restaurant offers delivery and pickup, so both
            // flags are passed to the status.
            if (it.isOpen(
                    restaurantDB.hasDelivery,
                    restaurantDB.hasPickup
                )) {
                restaurantOfflineTextView.text = resourceManager.getString(
                    R.string.screen_restaurant_page_open,
                    "screen_restaurant_page_open")
                restaurantOfflineTextView.setBackgroundResource(R.drawable.status_shape_green)
            } else {
                // A restaurant that is closed now but accepts later orders gets a yellow preorder
                // badge instead of a red closed one.
                if (restaurantDB.hasOrderLater) {
                    restaurantOfflineTextView.text = resourceManager.getString(
                        R.string.screen_restaurant_page_preorder,
                        "screen_restaurant_page_preorder")
                    restaurantOfflineTextView.setBackgroundResource(R.drawable.status_shape_yellow)
                } else {
                    restaurantOfflineTextView.text = resourceManager.getString(
                        R.string.screen_restaurant_page_closed,
                        "screen_restaurant_page_closed")
                    restaurantOfflineTextView.setBackgroundResource(R.drawable.button_shape_red)
                }
            }
        } ?: run {
            restaurantOfflineTextView.text = resourceManager.getString(
                R.string.screen_restaurant_page_closed,
                "screen_restaurant_page_closed")
            restaurantOfflineTextView.setBackgroundResource(R.drawable.button_shape_red)
        }
        // The flag is reset on every assignment, and the tap handler is replaced so that it
        // captures this restaurantDB.
        showButtonsForThis = false
        setOnClickListener {
            showButtonsForThis = true

            EventMng.getInstance().fireEvent(Event.NAVIGATE_TO_RESTAURANT_VIEW)

            // With both ordering and reservation the panel lets the user choose. With reservation
            // only, the item goes straight to reservation. Otherwise, for example with delivery
            // but no reservation, it goes to the menu with false.
            if (hasPickupOrDelivery && hasTableReservation) {
                showMenuButton()

                // A new Timer is made on each tap. Its task runs on the timer's own thread, so it
                // cancels that timer after one run and posts the hide to the UI thread, 3000 ms
                // after the panel appears.
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        timer.cancel()
                        (context as Activity).runOnUiThread { hideMenuButton() }
                    }
                }, 3000)
            } else if (hasTableReservation) {
                // The selection is stored before navigating so the next screen can read it.
                RestaurantsDataHandler.getInstance(context).setSelectedRestaurant(restaurantDB)
                (context as RestaurantListActivity).goToNextScreen(true)
            } else {
                RestaurantsDataHandler.getInstance(context).setSelectedRestaurant(restaurantDB)
                (context as RestaurantListActivity).goToNextScreen(false)
            }
        }
    }

    override fun hideMenuButton() {
        val layoutButtons =
            restaurantFindViewById<LinearLayout>(R.id.layout_buttons)

        // The slide-out runs only while the panel is visible, so repeated hide calls change
        // nothing.
        if (layoutButtons.visibility == VISIBLE) {
            val animSlideOut = AnimationUtils.loadAnimation(context, R.anim.screen_current_to_left)
            layoutButtons.startAnimation(animSlideOut)
            layoutButtons.visibility = GONE
        }
    }
    override fun showMenuButton() {
        val layoutButtons =
            restaurantFindViewById<LinearLayout>(R.id.layout_buttons)
        val layout =
            restaurantFindViewById<LinearLayout>(R.id.layout_main_wl)

        // The panel takes the main layout's current pixel size, measured at tap time, so it covers
        // the item.
        val lp = RelativeLayout.LayoutParams(layout.width, layout.height)
        layoutButtons.layoutParams = lp

        // The panel is made visible before the slide-in starts so the animation can be seen.
        layoutButtons.visibility = VISIBLE

        val animSlideIn = AnimationUtils.loadAnimation(
            context,
            R.anim.screen_next_to_right
        )
        layoutButtons.startAnimation(animSlideIn)
    }
}
