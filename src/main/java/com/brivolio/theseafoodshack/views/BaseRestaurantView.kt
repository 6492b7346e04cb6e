package com.brivolio.theseafoodshack.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.brivolio.theseafoodshack.R
import com.brivolio.theseafoodshack.ResourceMng
import com.brivolio.theseafoodshack.Utils
import com.brivolio.theseafoodshack.restaurant.RestaurantDB

abstract class BaseRestaurantView @JvmOverloads constructor(
    context: Context,
    layoutId:Int,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /*
    * [restaurant] is the restaurant shown by this view; setting it fills the view
     */
    var restaurant: RestaurantDB? = null
        set(value) {
            field = value
            value?.let { setRestaurantData(it) }
        }

    /**
     * [hasPickupOrDelivery] is a flag que indica si el restaurante tiene pickup or delivery para que salga el boton "ver menu".
     */
    protected var hasPickupOrDelivery = false

    /**
     * [hasTableReservation] flag para saber si el restaurante tiene reserva de mesas
     */
    protected var hasTableReservation = false

    private val baseRestaurantView: View by lazy { LayoutInflater.from(context).inflate(layoutId, this) }

    protected val resourceManager: ResourceMng = ResourceMng.getInstance(context)

    protected fun <T : View> restaurantFindViewById(id: Int):T{
        return baseRestaurantView.findViewById(id)
    }

    /**
     * [setRestaurantData] setea los datos del restaurant para
     * @param restaurantDB es un restaurante para recoger los datos
     */
    protected open fun setRestaurantData(restaurantDB: RestaurantDB) {
        setInitialStrings()

        hasPickupOrDelivery = restaurantDB.hasDelivery || restaurantDB.hasPickup
        hasTableReservation =
            restaurantDB.hasReservation || restaurantDB.hasPreserve

        seeMenuTextView.visibility = if (hasPickupOrDelivery) VISIBLE else GONE
        tableReservationTextView.visibility = if (hasTableReservation) VISIBLE else GONE

        nameTextView.text = restaurantDB.name.trim()

        pickupImageView.visibility = if (restaurantDB.hasPickup) VISIBLE else GONE
        deliveryImageView.visibility = if (restaurantDB.hasDelivery) VISIBLE else GONE
        reservationImageView.visibility = if (restaurantDB.hasReservation) VISIBLE else GONE
        preserveImageView.visibility = if (restaurantDB.hasPreserve) VISIBLE else GONE

        distanceTextView.text = Utils.GetDistanceLocalized(restaurantDB.locale, restaurantDB.distance)
    }

    private fun setInitialStrings(){
        seeMenuTextView.text = resourceManager.getString(
            R.string.screen_restaurant_page_see_menu,
            "screen_restaurant_page_see_menu"
        )
        tableReservationTextView.text = resourceManager.getString(
            R.string.order_type_table_reservation,
            "order_type_table_reservation"
        )
    }

    abstract val seeMenuTextView: TextView
    abstract val tableReservationTextView: TextView
    abstract val nameTextView: TextView
    abstract val distanceTextView: TextView
    abstract val pickupImageView: ImageView
    abstract val reservationImageView: ImageView
    abstract val deliveryImageView: ImageView
    abstract val preserveImageView: ImageView
    /**
     * Esconde el boton de menu
     */
    abstract fun hideMenuButton()
    /**
     * Muestra el boton de menu
     */
    abstract fun showMenuButton()
}
