/*
 * Screen of static app info where each tappable view starts another activity: back finishes, one
 * card opens the store listing, one shares a store link and one opens an email chooser. Every
 * store link is built from packageName when tapped, so it always matches the installed package id.
 */
package com.garrivex.worldrive

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<ImageView>(R.id.aboutBackIV).setOnClickListener { finish() }
        findViewById<CardView>(R.id.aboutStoreCV).setOnClickListener { openPlayStore() }
        findViewById<CardView>(R.id.aboutShareCV).setOnClickListener { share() }
        findViewById<LinearLayout>(R.id.aboutContactCV).setOnClickListener { sendMail() }
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto, not every app
     * that can receive shared content.
     */
    private fun sendMail() {
        startActivity(
            Intent.createChooser(
                Intent(
                    Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "contact@mail.example", null)
                ), "Choose an Email client :"
            )
        )
    }

    private fun share() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        val shareMessage =
            "Drive & Listen: WorlDrive download on Play Store: https://play.google.com/store/apps/details?id=$packageName"
        // Both extras go on the same ACTION_SEND intent; EXTRA_TEXT carries the full message with
        // the store URL, and EXTRA_SUBJECT is used by apps that show a subject.
        shareIntent.apply {
            putExtra(Intent.EXTRA_SUBJECT, "App link")
            putExtra(Intent.EXTRA_TEXT, shareMessage)
        }
        startActivity(Intent.createChooser(shareIntent, "Share App Link Via :"))
    }

    // Falls back to the web store page when no market app can handle the intent
    private fun openPlayStore() {
        try {
            val uri = Uri.parse("market://details?id=$packageName")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
            val uri = Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

}
