// Stand-in for the Kotlin Android Extensions synthetic accessors of layout item_choose_favorite_other
// (the kotlin-android-extensions compiler plugin cannot run with Kotlin 2): the property looks
// its view up by the id of the same name.
package kotlinx.android.synthetic.main.item_choose_favorite_other.view

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.brivolio.theseafoodshack.R

val View.itemChooseOtherTextView: AppCompatTextView
    get() = findViewById<AppCompatTextView>(R.id.itemChooseOtherTextView)
