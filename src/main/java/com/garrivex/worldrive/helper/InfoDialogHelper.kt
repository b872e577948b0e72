/*
 * Builds and shows, in one call, an alert with the caller-set title and message and a single OK
 * button that only dismisses it.
 */
package com.garrivex.worldrive.helper

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.garrivex.worldrive.R

class InfoDialogHelper(private val context: Context) {

    var title: String = ""
    var message: String = ""

    fun create(): AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.ok_text, null)
        .show()
}
