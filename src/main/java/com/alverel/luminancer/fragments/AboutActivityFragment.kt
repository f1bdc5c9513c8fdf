/*
 * Shows an about screen: it puts a fixed version label into a text view and loads a bundled HTML
 * page into a WebView with scripting and file access turned on. A custom WebViewClient catches
 * every navigation the page asks for. It passes each one through isAllowedUrl, then either loads
 * it in the same WebView or logs it and drops it.
 */
package com.alverel.luminancer.fragments

import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.alverel.luminancer.R

class AboutActivityFragment : Fragment() {

    var versionText: TextView? = null
    lateinit var browser: WebView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val v = inflater.inflate(R.layout.fragment_about, container, false)

        versionText = v.findViewById(R.id.versionText)
        versionText?.text = "1.0.17-rc"

        browser = v.findViewById(R.id.about_webview)

        // Configure related browser settings
        val webSettings = browser.settings
        webSettings.javaScriptEnabled = true
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        webSettings.setAllowFileAccessFromFileURLs(true)
        webSettings.setAllowUniversalAccessFromFileURLs(true)
        webSettings.loadsImagesAutomatically = true

        // Keep web and bundled-page navigation inside this WebView
        val webviewclient = object : WebViewClient() {

            // Every request lands here first, so links in the bundled page go through the filter
            // below before anything loads.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val uri = request.url
                val path = uri.path
                Log.i("WebView", "Attempting to load URL: " + uri + "  path: " + path + " ")
                if (isAllowedUrl(uri)) {
                    view.loadUrl(uri.toString())
                } else {
                    Log.w("WebView", "Not loading URL: " + uri)
                }
                // Returning true for every request stops the WebView from navigating by itself.
                // Allowed URLs load only through the explicit loadUrl above, and rejected ones go
                // nowhere.
                return true
            }
        }
        browser.setWebViewClient(webviewclient)

        // Load initial page
        browser.loadUrl("file:///android_asset/www/page/aboutandroid/index.html")

        return v
    }

    private fun isAllowedUrl(uri: Uri): Boolean {
        val scheme = uri.scheme?.toLowerCase() ?: return false
        if (scheme == "http" || scheme == "https") {
            return true
        }
        if (scheme == "file") {
            val path = uri.path ?: return false
            return path.startsWith("/android_asset/www/") && !uri.pathSegments.contains("..")
        }
        return false
    }
}
