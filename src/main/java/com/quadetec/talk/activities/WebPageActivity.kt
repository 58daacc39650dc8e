/*
 * Shows a web page whose title and URL come from a WebModel passed in the launching intent under
 * "agr_web_model". When a Wi-Fi or cellular network is reported, onCreate configures the WebView
 * and loads the URL. Otherwise it shows an inline offline page and a snackbar. PageViewClient
 * keeps link navigation inside the WebView and shows or hides the progress bar around each page.
 * The back callback sets a result from hasResult and closes the activity, and a stored preference
 * decides whether the screen stays on.
 */
package com.quadetec.talk.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.android.material.snackbar.Snackbar
import com.quadetec.talk.components.NetworkUtils
import com.quadetec.talk.components.PreferenceStore
import model.WebModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ui.binding.ActivityWebPageBinding

class WebPageActivity : AppCompatActivity() {

    private val tag: String = WebPageActivity::class.java.simpleName
    /**
     * Starts false and is read only by the back callback to choose between RESULT_OK and
     * RESULT_CANCELED.
     */
    private var hasResult: Boolean = false
    private var url: String = ""

    private lateinit var binding: ActivityWebPageBinding

    override fun onSupportNavigateUp(): Boolean {
        // Routes the toolbar up arrow through the dispatcher so it reaches the same callback as
        // the system back button and sets the result the same way.
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebPageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Setting app bar.

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Getting url to load web page.

        val webModel: WebModel = intent.extras?.getSerializable("agr_web_model") as WebModel

        // The launch is queued on the main dispatcher, so the title is applied after the rest of
        // onCreate has run rather than inline.
        CoroutineScope(Dispatchers.Main).launch {
            binding.toolbar.title = webModel.title
        }

        // Registered with this activity as lifecycle owner, so the callback is removed when the
        // activity is destroyed.
        registerBackCallback()
        loadWebPage(webModel.url)

        applyKeepScreenAwake()
    }

    private fun applyKeepScreenAwake() {
        // A missing or null preference falls back to "awake_no". Only the exact value "awake_yes"
        // adds the keep-screen-on flag, and every other value clears it.
        val pref: String = PreferenceStore.getString(this, "pref_awake", "awake_no") ?: "awake_no"
        when (pref) {
            "awake_yes" -> {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            else -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    private fun loadWebPage(url: String) {
        // The connectivity check picks between loading the real URL and showing the local offline
        // page.
        if (NetworkUtils.isNetworkAvailable(this)) {

            /* ***** Web View ****** */
            binding.webView.webViewClient = PageViewClient()
            binding.webView.webChromeClient = WebChromeClient()

            val webSettings: WebSettings = binding.webView.settings

            webSettings.javaScriptEnabled = true
            webSettings.pluginState = WebSettings.PluginState.ON
            webSettings.builtInZoomControls = true
            webSettings.setSupportZoom(true)
            webSettings.loadWithOverviewMode = true
            webSettings.useWideViewPort = true
            webSettings.loadsImagesAutomatically = true
            webSettings.allowFileAccess = true
            webSettings.javaScriptCanOpenWindowsAutomatically = true
            webSettings.domStorageEnabled = true
            // Each userAgentString assignment replaces the previous one, so the string set last is
            // the one sent.
            webSettings.userAgentString = "en"

            webSettings.userAgentString =
                "Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17"
            webSettings.userAgentString =
                "Linux; Android 4.4; Nexus 5 Build/BuildID) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36"

            // Clears web storage for all origins before loading, so the page starts without DOM
            // storage left from earlier visits.
            WebStorage.getInstance().deleteAllData()
            binding.webView.loadUrl(url)

            /* ***** End ****** */
        } else {
            // No internet connection.
            if (binding.progressBar.visibility != View.GONE) {
                // The progress bar is hidden here because no page load will follow to hide it
                // through onPageFinished.
                binding.progressBar.visibility = View.GONE
            }
            binding.webView.loadData("<html><h1>404 Not Found</h1>\n<p>No Internet Connection!</p></html>", "text/html", null)
            showSnackbar("No Internet Connection!")
        }
    }

    // Create a page view client class.

    inner class PageViewClient : WebViewClient() {
        /**
         * Loads every clicked link in this same WebView and shows the progress bar. Returning true
         * tells the WebView the host has handled the URL. The first load from loadWebPage does not
         * pass through here.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            if (binding.progressBar.visibility != View.VISIBLE) {
                binding.progressBar.visibility = View.VISIBLE
            }
            return true
        }

        /**
         * Hides the progress bar that shouldOverrideUrlLoading showed once the page has finished
         * loading.
         */
        override fun onPageFinished(view: WebView, url: String) {
            if (binding.progressBar.visibility != View.GONE) {
                binding.progressBar.visibility = View.GONE
            }
        }
    }

    // Sets the activity result from hasResult and closes the page on back press.

    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (hasResult) {
                        // Both branches attach an empty Intent, so the caller can tell the outcome
                        // only from the result code.
                        setResult(Activity.RESULT_OK, Intent())
                    } else {
                        setResult(Activity.RESULT_CANCELED, Intent())
                    }
                    finish()
                    // Called after finish(), so the activity is already finishing when any
                    // shared-element exit transition is requested.
                    ActivityCompat.finishAfterTransition(this@WebPageActivity)
                }
            }
        )
    }

    /**
     * Anchored to the coordinator layout with a long duration.
     */
    private fun showSnackbar(message: String) {
        Snackbar.make(binding.coordinatorLayout, message, Snackbar.LENGTH_LONG).show()
    }

}
