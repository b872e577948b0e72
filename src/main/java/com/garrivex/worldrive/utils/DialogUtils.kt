/*
 * Kotlin extension builders that make a dialog helper, run the caller's lambda on it to configure
 * it, then return whatever the helper's create() returns.
 */
package com.garrivex.worldrive.utils

import android.app.Activity

import androidx.fragment.app.Fragment

import com.garrivex.worldrive.helper.InfoDialogHelper
import com.garrivex.worldrive.helper.RateUsDialogHelper

/** Dialogs **/

// Activity CustomAlertDialog
fun Activity.showCustomAlertDialog(func: InfoDialogHelper.() -> Unit) =
        InfoDialogHelper(this).apply {
            func()
        }.create()

// Fragment CustomAlertDialog
fun Fragment.showCustomAlertDialog(func: InfoDialogHelper.() -> Unit) =
        InfoDialogHelper(requireContext()).apply {
            // requireContext() throws when the fragment is not attached, so call this only while
            // it is attached.
            func()
        }.create()

// Activity RateUsDialog
fun Activity.showRateUsDialog(func: RateUsDialogHelper.() -> Unit) =
        RateUsDialogHelper(this).apply {
            func()
        }.create()
