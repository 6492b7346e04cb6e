/*
 * Shows a RecyclerView list of restaurants, optionally followed by one extra "other" row, and
 * reports each tap through restaurantSelected. Row positions below restaurants.size are restaurant
 * rows, and the one position after them exists only when hasOtherOption is set. Each restaurant
 * holder captures its inflated constraints once and restores them at the start of every bind,
 * before hiding the delivery or pickup views and moving the cuisine text's end constraint.
 * Recycled rows therefore start from the inflated layout, not from the previous restaurant's
 * layout.
 */
package com.brivolio.theseafoodshack.page.choosefavorites

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.brivolio.theseafoodshack.R
import com.brivolio.theseafoodshack.ResourceMng
import com.brivolio.theseafoodshack.restaurant.RestaurantDB
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_choose_favorite.view.*
import kotlinx.android.synthetic.main.item_choose_favorite_other.view.*

class ChooseFavoritesAdapter(
  private val restaurants: List<RestaurantDB>,
  private val resourceMng: ResourceMng,
  private val hasOtherOption: Boolean,
  private val restaurantSelected: (restaurant: RestaurantDB?) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  // Example: with 3 restaurants and the other option, positions 0 to 2 are restaurant rows and
  // position 3 is the other row.
  override fun getItemViewType(position: Int): Int {
    return if (position < restaurants.size) {
      RESTAURANT_VIEW_TYPE
    } else {
      OTHER_VIEW_TYPE
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return if (viewType == RESTAURANT_VIEW_TYPE) {
      ChooseFavoriteViewHolder(
        LayoutInflater.from(
          parent.context
        ).inflate(R.layout.item_choose_favorite, parent, false)
      )
    } else {
      ChooseFavoriteOtherViewHolder(
        LayoutInflater.from(
          parent.context
        ).inflate(R.layout.item_choose_favorite_other, parent, false)
      )
    }
  }

  override fun getItemCount(): Int {
    // Example: 3 restaurants plus the other option gives 4 rows, or 3 rows without it.
    return restaurants.size + if (hasOtherOption) 1 else 0
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (getItemViewType(position)) {
      OTHER_VIEW_TYPE -> {
        val otherViewHolder = holder as ChooseFavoriteOtherViewHolder
        otherViewHolder.bind()
      }
      else -> {
        val restaurantViewHolder = holder as ChooseFavoriteViewHolder
        restaurantViewHolder.bind(restaurants[position])
        // The divider is hidden only under the last restaurant when no other row follows it.
        // Example: with 3 restaurants and no other option, position 2 hides the divider.
        if (hasOtherOption || position != restaurants.size - 1) {
          restaurantViewHolder.containerView.itemChooseFavoriteDivider.visibility = View.VISIBLE
        } else {
          restaurantViewHolder.containerView.itemChooseFavoriteDivider.visibility = View.GONE
        }
      }
    }
  }

  inner class ChooseFavoriteViewHolder(override val containerView: View) :
    RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * Set on each bind and read by the click listener, which is registered once in init. It stays
     * null until the first bind.
     */
    private var restaurant: RestaurantDB? = null
    /**
     * Cloned at holder creation, before any bind changes the layout, so it holds the inflated
     * constraints.
     */
    private val initialConstraints = ConstraintSet().apply { clone(containerView as ConstraintLayout) }

    init {
      containerView.setOnClickListener {
        restaurantSelected(
          restaurant
        )
      }
    }

    fun bind(restaurantDB: RestaurantDB) {
      restaurant = restaurantDB
      // Restoring first undoes the hidden views and reconnected constraints left by the previous
      // bind of this recycled view.
      initialConstraints.applyTo(containerView as ConstraintLayout)
      containerView.itemChooseFavoriteName.text = restaurantDB.name
      containerView.itemChooseFavoriteCuisine.text = restaurantDB.cuisines
      // With delivery hidden but pickup shown, the cuisine text's end is tied to the pickup view's
      // start so that it fills the freed space.
      if (restaurantDB.hasDelivery == false) {
        containerView.itemChooseFavoriteDelivery.visibility = View.GONE
        if (restaurantDB.hasPickup) {
          containerView.itemChooseFavoriteCuisine.let {
            val constraintSet: ConstraintSet = ConstraintSet()
            constraintSet.clone(containerView as ConstraintLayout)
            constraintSet.connect(it.id, ConstraintSet.END, R.id.itemChooseFavoritePickup, ConstraintSet.START)
            constraintSet.applyTo(containerView as ConstraintLayout)

          }
        }
      }
      // Without pickup, a visible delivery view loses its end margin. If neither option is shown,
      // the cuisine text stretches to the parent's end.
      if (restaurantDB.hasPickup == false) {
        containerView.itemChooseFavoritePickup.visibility = View.GONE
        if (restaurantDB.hasDelivery) {
          (containerView.itemChooseFavoriteDelivery.layoutParams as ConstraintLayout.LayoutParams).marginEnd = 0
        } else {
          alignCuisineTextViewToEndOfParent()
        }
      }
    }

    /**
     * Reconnects the cuisine text's end to the parent's end, using a fresh clone of the current
     * layout so that other constraints are kept.
     */
    private fun alignCuisineTextViewToEndOfParent() {
      containerView.itemChooseFavoriteCuisine.let {
        val constraintSet: ConstraintSet = ConstraintSet()
        constraintSet.clone(containerView as ConstraintLayout)
        constraintSet.connect(it.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        constraintSet.applyTo(containerView as ConstraintLayout)

      }
    }

  }

  inner class ChooseFavoriteOtherViewHolder(override val containerView: View) :
    RecyclerView.ViewHolder(containerView), LayoutContainer {

    init {
      // Null tells the callback that the user chose the other row instead of a listed restaurant.
      containerView.setOnClickListener { restaurantSelected(null) }
    }

    fun bind() {
      // The label is read through resourceMng each time the row is bound.
      containerView.itemChooseOtherTextView.text =
        resourceMng.getString(R.string.screen_favorite_other_button, "screen_favorite_other_button")
    }
  }

  companion object {
    /**
     * These two values keep restaurant rows and the other row apart in the view type, create and
     * bind steps.
     */
    private const val RESTAURANT_VIEW_TYPE = 0
    private const val OTHER_VIEW_TYPE = 1
  }
}
