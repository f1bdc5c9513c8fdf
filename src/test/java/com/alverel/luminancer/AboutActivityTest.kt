/*
 * Robolectric checks of the about screen. The first test reaches AboutActivity through
 * MainActivity's about button, then checks the version label, the WebView's first page and that
 * the bundled asset holds HTML. The second drives the WebView's client with one URL at a time and
 * follows which ones the view actually loads.
 */
package com.alverel.luminancer

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    private val page = "file:///android_asset/www/page/aboutandroid/index.html"

    @Test
    fun aboutButtonOpensTheVersionAndTheBundledPage() {
        TestDevice.grantPermissions()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<Button>(R.id.buttonAbout).performClick()
        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, intent.component!!.className)

        val about = Robolectric.buildActivity(AboutActivity::class.java, intent).setup()
        val activity = about.get()
        val version = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        assertEquals(version, activity.findViewById<TextView>(R.id.versionText).text.toString())
        assertEquals(page, shadowOf(activity.findViewById<WebView>(R.id.about_webview)).lastLoadedUrl)
        val html = activity.assets.open(page.removePrefix("file:///android_asset/")).bufferedReader().readText()
        assertTrue(html.contains("<html"))

        about.pause().stop().destroy()
        main.pause().stop().destroy()
    }

    @Test
    fun linksStayInTheViewAndOnlyWebAndBundledPagesLoad() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup()
        val web = about.get().findViewById<WebView>(R.id.about_webview)
        val client = shadowOf(web).webViewClient
        // Holds the URL the WebView should have loaded last; it starts at the page setup() loaded,
        // and a refused URL leaves it unchanged.
        var last = page
        for ((url, loads) in listOf("https://example.com/a" to true, "file:///android_asset/www/page/x.html" to true,
                "file:///android_asset/www/../secret.html" to false, "file:///data/data/x" to false,
                "javascript:alert(1)" to false)) {
            // Every link is handled by the client, so it returns true whether it loads the URL or
            // refuses it.
            assertTrue(client.shouldOverrideUrlLoading(web, request(url)))
            if (loads) last = url
            // The first argument is only the failure message, so a failing case names its URL.
            assertEquals(url, last, shadowOf(web).lastLoadedUrl)
        }
        about.pause().stop().destroy()
    }

    /**
     * A main-frame GET with a gesture and no headers, like a plain tap on a link.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }
}
