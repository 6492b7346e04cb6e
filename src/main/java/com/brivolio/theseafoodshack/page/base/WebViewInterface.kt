/*
 * Receives JSON messages from page JavaScript, parses each one, and hands its action and object to
 * the callback given at construction.
 */
package com.brivolio.theseafoodshack.page.base

import android.util.Log
import android.webkit.JavascriptInterface
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException

class WebViewInterface(val actionReceived: (String, JsonObject?) -> Unit) {

    /**
     * The WebView calls this on a background thread, not on the UI thread.
     */
    @JavascriptInterface
    fun onNativeCalled(payload: String?) {
        val jsonObject = try {
            JsonParser.parseString(payload).asJsonObject
        }catch(exception: JsonSyntaxException) {
            Log.e("WebViewInterface", "onNativeCalled", exception)
            null
        }
        val action = jsonObject!!.get("action").toString()
        // The result is unused, so the action keeps its surrounding quotes
        action.replace("\"", "")

        actionReceived(action, jsonObject)
    }
}
