/*
 * Builds and shows, in one call, an alert asking the user to rate the app. Its positive button
 * opens the store listing for the running package, and its negative button only dismisses.
 */
package com.garrivex.worldrive.helper

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.garrivex.worldrive.R

class RateUsDialogHelper(private val context: Context) {

    fun create(): AlertDialog = AlertDialog.Builder(context)
        .setTitle(R.string.rate_us_title)
        .setMessage(R.string.rate_us_message)
        .setPositiveButton(R.string.rate_us_button) { _, _ -> openPlayStore() }
        .setNegativeButton(R.string.later_text, null)
        .show()

    // Falls back to the web store page when no market app can handle the intent
    private fun openPlayStore() {
        try {
            // The package name comes from the context, so the listing matches whichever app build
            // is running.
            val uri = Uri.parse("market://details?id=${context.packageName}")
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            val uri = Uri.parse("http://play.google.com/store/apps/details?id=${context.packageName}")
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }
}
