/*
 * Robolectric tests of AboutActivity that click its views and check what it starts. The back icon
 * must finish the activity, and the store card must start a view intent for the market listing.
 * Once market links no longer resolve, the same card must start one for the web listing instead.
 * The share and contact views must start choosers that wrap a plain-text send and a mailto send.
 */
package com.garrivex.worldrive

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    /**
     * setup drives the activity through create, start, resume and visible, so its views exist and
     * respond to clicks.
     */
    private fun startAbout() = Robolectric.buildActivity(AboutActivity::class.java).setup().get()

    @Test
    fun backFinishes() {
        val about = startAbout()
        about.findViewById<ImageView>(R.id.aboutBackIV).performClick()
        assertTrue(about.isFinishing)
    }

    @Test
    fun storeCardOpensMarketElseTheWebPage() {
        val about = startAbout()
        about.findViewById<CardView>(R.id.aboutStoreCV).performClick()
        // Without activity checking Robolectric records every start as it is, so the first click
        // reaches the market URI.
        assertEquals("market://details?id=com.garrivex.worldrive", shadowOf(about).nextStartedActivity.dataString)

        // As on a device without a market app: only a browser handles the web page.
        val web = "http://play.google.com/store/apps/details?id=com.garrivex.worldrive"
        shadowOf(about.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse(web)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        )
        // With only the web URI registered, activity checking makes the market start throw
        // ActivityNotFoundException, which sends the helper down its fallback.
        shadowOf(about.application).checkActivities(true)
        about.findViewById<CardView>(R.id.aboutStoreCV).performClick()
        assertEquals(web, shadowOf(about).nextStartedActivity.dataString)
    }

    @Test
    fun shareAndContactOpenChoosers() {
        val about = startAbout()
        about.findViewById<CardView>(R.id.aboutShareCV).performClick()
        val share = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The chooser holds the real send intent as EXTRA_INTENT, so the test unwraps it before
        // checking action, type and text.
        val send = share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.garrivex.worldrive"))

        about.findViewById<LinearLayout>(R.id.aboutContactCV).performClick()
        val mail = shadowOf(about).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
    }
}
