/*
 * Hosts one WebView page behind a toolbar and can swap that page for a spinning loading view.
 * Subclasses supply the URL and the title. They must set loadingText and webViewInterface before
 * calling super.onCreate, because onCreate reads both only once. showLoading and hideLoading
 * toggle the views and also control whether Back is honored.
 */
package com.brivolio.theseafoodshack.page.base

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.brivolio.theseafoodshack.R

abstract class BaseWebViewActivity : AppCompatActivity() {

    var loadingText: String? = null

    var webViewInterface: WebViewInterface? = null

    /**
     * False while the loading view is shown, which makes Back do nothing.
     */
    private var isOnBackPressedEnabled = true

    abstract fun getUrl(): String

    abstract fun getToolbarTitle(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_webview)

        findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text = getToolbarTitle()
        setSupportActionBar(findViewById<Toolbar>(R.id.mainToolbar))
        findViewById<LinearLayout>(R.id.toolbarBackIconView).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.baseWebViewLoadingText).text = loadingText

        initWebViewSettings()
        // The bridge is added before loadUrl so that the first page load can already call
        // restaurantNativeInterface; without a WebViewInterface the page gets no bridge.
        webViewInterface?.let {
            findViewById<WebView>(R.id.baseWebView)
                .addJavascriptInterface(it, "restaurantNativeInterface")
        }
        findViewById<WebView>(R.id.baseWebView).loadUrl(getUrl())
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun showLoading() {
        isOnBackPressedEnabled = false
        findViewById<WebView>(R.id.baseWebView).visibility = View.GONE
        findViewById<TextView>(R.id.baseWebViewLoadingText).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.baseWebViewLoadingProgressImageView).visibility = View.VISIBLE
        val rotateAnimationLoadingProgress =
            AnimationUtils.loadAnimation(this, R.anim.progress_indeterminate_anim)
        // Repeats without end until hideLoading clears the animation.
        rotateAnimationLoadingProgress.repeatCount = Animation.INFINITE
        findViewById<ImageView>(R.id.baseWebViewLoadingProgressImageView)
            .startAnimation(rotateAnimationLoadingProgress)
    }

    fun hideLoading() {
        isOnBackPressedEnabled = true
        findViewById<WebView>(R.id.baseWebView).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.baseWebViewLoadingProgressImageView).clearAnimation()
        findViewById<ImageView>(R.id.baseWebViewLoadingProgressImageView).visibility = View.GONE
        findViewById<TextView>(R.id.baseWebViewLoadingText).visibility = View.GONE
    }

    private fun initWebViewSettings() {
        val webSettings = findViewById<WebView>(R.id.baseWebView).settings
        // JavaScript is needed for the page to run and to reach the native bridge, while file
        // access stays off.
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.allowContentAccess = true
        webSettings.allowFileAccess = false
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
    }

    override fun onBackPressed() {
        if (!isOnBackPressedEnabled) {
            return
        }

        // Back walks the WebView's own history first and closes the activity only when no earlier
        // page remains.
        if (findViewById<WebView>(R.id.baseWebView).canGoBack()) {
            findViewById<WebView>(R.id.baseWebView).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Loading a blank page replaces the current one, so its content no longer runs once the
        // activity is gone.
        findViewById<WebView>(R.id.baseWebView).loadUrl("about:blank")
        super.onDestroy()
    }
}
