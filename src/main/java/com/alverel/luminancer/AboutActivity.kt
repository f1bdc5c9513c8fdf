/*
 * Shows the about screen and, each time it is created, logs a content-view event to Answers tagged
 * with the current screen orientation.
 */
package com.alverel.luminancer

import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        // Any orientation other than portrait, including undefined ones, is reported as Landscape.
        val orientation = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) "Portrait" else "Landscape"

        Answers.getInstance().logContentView(ContentViewEvent()
                .putContentName("Activity Create")
                .putContentType("ActivityCreate")
                .putContentId("About")
                .putCustomAttribute("Orientation", orientation))

    }

}
