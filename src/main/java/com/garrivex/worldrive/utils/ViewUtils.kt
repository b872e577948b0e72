/*
 * Restyles option buttons as a chosen or unchosen group: the speed helper marks one of three views
 * as chosen, and the sound helper toggles one view between on and off and returns the matching
 * volume. isHome selects the home-screen drawables and also sets text colors; otherwise text
 * colors are left unchanged.
 */
package com.garrivex.worldrive.utils

import android.content.Context
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.garrivex.worldrive.R

fun setSpeedLayout(
        context: Context,
        clickedView: TextView,
        otherView1: TextView,
        otherView2: TextView,
        isHome: Boolean
) {
    val clickedViewBackgroundId = if (isHome) R.drawable.home_white_border_black_bg else R.drawable.white_border_enable_bg
    val otherViewBackgroundId = if (isHome) R.drawable.home_city_container_border_bg else R.drawable.white_border_radius_bg

    // Each other view gets its own drawable instance: a shared one keeps only one view's bounds.
    clickedView.background = ContextCompat.getDrawable(context, clickedViewBackgroundId)
    otherView1.background = ContextCompat.getDrawable(context, otherViewBackgroundId)
    otherView2.background = ContextCompat.getDrawable(context, otherViewBackgroundId)

    if (isHome) {
        clickedView.setTextColor(ContextCompat.getColor(context, R.color.white))
        otherView1.setTextColor(ContextCompat.getColor(context, R.color.silver))
        otherView2.setTextColor(ContextCompat.getColor(context, R.color.silver))
    }
}

fun setVolumeAndChangeLayout(
        context: Context,
        view: TextView,
        isHome: Boolean
): Float {
    // The current label decides the state by exact equality with the sound-on string. Any other
    // text, including empty, counts as off and switches to on.
    return if (view.text == context.getString(R.string.sound_on_text)) {
        view.text = context.getString(R.string.sound_off_text)

        if (isHome) {
            view.setTextColor(ContextCompat.getColor(context, R.color.silver))
            view.background = ContextCompat.getDrawable(context, R.drawable.home_city_container_border_bg)
        } else {
            view.background = ContextCompat.getDrawable(context, R.drawable.white_border_radius_bg)
        }

        // The label read sound-on, so it now reads sound-off and the caller gets zero volume.
        0f
    } else {
        view.text = context.getString(R.string.sound_on_text)

        if (isHome) {
            view.setTextColor(ContextCompat.getColor(context, R.color.white))
            view.background = ContextCompat.getDrawable(context, R.drawable.home_white_border_black_bg)
        } else {
            view.background = ContextCompat.getDrawable(context, R.drawable.white_border_enable_bg)
        }

        // Full volume is returned after the label switches to sound-on.
        1f
    }
}
