// Stand-in for the Kotlin Android Extensions synthetic accessors of layout item_choose_favorite
// (the kotlin-android-extensions compiler plugin cannot run with Kotlin 2): each property looks
// its view up by the id of the same name.
package kotlinx.android.synthetic.main.item_choose_favorite.view

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.brivolio.theseafoodshack.R

val View.itemChooseFavoriteDivider: View
    get() = findViewById<View>(R.id.itemChooseFavoriteDivider)

val View.itemChooseFavoriteName: AppCompatTextView
    get() = findViewById<AppCompatTextView>(R.id.itemChooseFavoriteName)

val View.itemChooseFavoriteCuisine: AppCompatTextView
    get() = findViewById<AppCompatTextView>(R.id.itemChooseFavoriteCuisine)

val View.itemChooseFavoriteDelivery: AppCompatImageView
    get() = findViewById<AppCompatImageView>(R.id.itemChooseFavoriteDelivery)

val View.itemChooseFavoritePickup: AppCompatImageView
    get() = findViewById<AppCompatImageView>(R.id.itemChooseFavoritePickup)
