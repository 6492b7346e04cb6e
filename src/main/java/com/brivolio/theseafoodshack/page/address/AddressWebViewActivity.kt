/*
 * Shows the web address picker and turns its JavaScript messages into native work. When the page
 * reports a chosen location, or reports that all locations were removed, the selection is saved or
 * cleared, a restaurant sync starts, and a loading view replaces the page. Broadcasts from that
 * sync then either open the restaurant list as a new task or show a connection dialog whose retry
 * button syncs again. Both receivers are registered in onCreate and stay registered until
 * onDestroy unregisters them.
 */
package com.brivolio.theseafoodshack.page.address

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.brivolio.theseafoodshack.MyDelegate
import com.brivolio.theseafoodshack.R
import com.brivolio.theseafoodshack.ResourceMng
import com.brivolio.theseafoodshack.data.LocationDataHandler
import com.brivolio.theseafoodshack.data.RestaurantsApiHandler
import com.brivolio.theseafoodshack.dialogs.MyDialog
import com.brivolio.theseafoodshack.page.RestaurantListActivity
import com.brivolio.theseafoodshack.page.base.BaseWebViewActivity
import com.brivolio.theseafoodshack.page.base.WebViewInterface
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject

class AddressWebViewActivity : BaseWebViewActivity() {

    companion object {
        /**
         * Actions keep their JSON quotes because WebViewInterface passes JsonElement.toString(),
         * so a payload whose action is locationSet arrives in the quoted form matched here.
         */
        private const val LOCATION_SET = "\"locationSet\""
        private const val ALL_LOCATIONS_REMOVED = "\"allLocationsRemoved\""
    }

    override fun getUrl(): String {
        val languageCode = ResourceMng.getInstance(this).selectedLanguageCode
        // The selected language code replaces the {feedback} placeholder, so a code of "en" ends
        // the query with language_code=en.
        return "https://app.ordering.example/ordering/user/address?client=brivolio&client_platform=android&language_code={feedback}"
            .replace("{feedback}", languageCode)
    }

    override fun getToolbarTitle(): String {
        return ResourceMng.getInstance(this)
            .getString(R.string.left_drawer_menu_address, "left_drawer_menu_address")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, because the base class adds this bridge and shows loadingText
        // while it creates the page.
        webViewInterface = WebViewInterface {
            action, jsonObject ->
                when(action) {
                    // Without a payload object, the location message is ignored.
                    LOCATION_SET -> jsonObject?.let { locationSelected(it) }
                    // JavaScript bridge callbacks arrive off the UI thread, so this branch runs
                    // there, and restaurantsLoadingStartUI posts the view change back to the UI
                    // thread.
                    ALL_LOCATIONS_REMOVED -> {
                        LocationDataHandler.instance(this).removeSelected()
                        RestaurantsApiHandler.getInstance().sync(this)
                        restaurantsLoadingStartUI()
                    }
                }
        }

        loadingText = ResourceMng.getInstance(this)
            .getString(
                R.string.screen_restaurant_list_finding_restaurants,
                "screen_restaurant_list_finding_restaurants"
            )

        // Restaurants loaded from API
        val filterRestaurantsUpdate = IntentFilter()
        // Sent when a sync finishes; the handler leaves this screen for the restaurant list.
        filterRestaurantsUpdate.addAction("GET_RESTAURANTS_SUCCESS")
        registerReceiver(receiverRestaurantsLoaded, filterRestaurantsUpdate)

        // Error in connection occurred
        val filterConnectionError = IntentFilter()
        filterConnectionError.addAction("GET_RESTAURANTS_ERROR")
        registerReceiver(receiverConnectionError, filterConnectionError)

        // Super
        super.onCreate(savedInstanceState)
    }

    /**
     * Reads location.latitude and location.longitude, so
     * {"location":{"latitude":51.5,"longitude":-0.12}} stores LatLng(51.5, -0.12) before syncing.
     * A payload without a location object changes nothing.
     */
    private fun locationSelected(jsonObject: JsonObject) {
        jsonObject.get("location")?.asJsonObject?.let {
            val latitude = it.get("latitude").asDouble
            val longitude = it.get("longitude").asDouble

            LocationDataHandler.instance(this).saveSelected(LatLng(latitude, longitude))
            RestaurantsApiHandler.getInstance().sync(this)
            restaurantsLoadingStartUI()
        }
    }

    private val receiverRestaurantsLoaded: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            restaurantsLoadingEndUI()
        }
    }

    private val receiverConnectionError: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showDialogConnection()
        }
    }

    private fun showDialogConnection() {
        val resourceMng = ResourceMng.getInstance(this)
        val dialog = MyDialog(this, true)
        dialog.SetTitleText(
            resourceMng.getString(
                R.string.dialog_connection_title,
                "dialog_connection_title"
            )
        )
        dialog.SetContentText(
            resourceMng.getString(
                R.string.dialog_connection_no_internet,
                "dialog_connection_no_internet"
            )
        )
        // The button labeled Retry uses this cancel delegate to run sync again, while the button
        // labeled Cancel uses the ok delegate and only hides the loading view.
        val cancelDelegate = object : MyDelegate() {
            override fun execute(vararg param: Any) {
                RestaurantsApiHandler.getInstance().sync(this@AddressWebViewActivity)
            }
        }
        val okDelegate = object : MyDelegate() {
            override fun execute(vararg param: Any) {
                restaurantsLoadingCancelUI()
            }
        }
        dialog.SetButtonOkText(resourceMng.getString(R.string.dialog_cancel, "dialog_cancel"))
        dialog.SetButtonCancelText(resourceMng.getString(R.string.dialog_retry, "dialog_retry"))
        dialog.SetCancelDelegate(cancelDelegate)
        dialog.SetOkDelegate(okDelegate)
        dialog.show()
    }

    private fun restaurantsLoadingStartUI() {
        runOnUiThread {
            showLoading()
        }
    }

    private fun restaurantsLoadingEndUI() {
        val intent = Intent(this, RestaurantListActivity::class.java)
        // Clearing the task removes this screen and any earlier ones from the back stack, so the
        // restaurant list starts alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        overridePendingTransition(R.anim.screen_next_to_left, R.anim.screen_current_to_left)
        finish()
    }

    private fun restaurantsLoadingCancelUI() {
        hideLoading()
    }

    /**
     * Pairs with the two registerReceiver calls in onCreate.
     */
    override fun onDestroy() {
        unregisterReceiver(receiverRestaurantsLoaded)
        unregisterReceiver(receiverConnectionError)
        super.onDestroy()
    }
}
