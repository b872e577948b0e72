/*
 * Small helpers: a speed property for the ExoPlayer, a connectivity check that picks its API by
 * Android version, and SharedPreferences shortcuts that each open their own editor and save with
 * apply().
 */
package com.garrivex.worldrive.utils

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * Reading falls back to 1f when no parameters are set. Writing keeps the current pitch, so setting
 * 1.5f with pitch 1f gives PlaybackParameters(1.5f, 1f).
 */
var SimpleExoPlayer.playbackSpeed: Float
    get() = playbackParameters?.speed ?: 1f
    set(value) {
        val pitch = playbackParameters?.pitch ?: 1f
        playbackParameters = PlaybackParameters(value, pitch)
    }

fun isInternetAvailable(context: Context): Boolean {
    var result = false
    // The result stays false when the service, the active network or its details are null.
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        connectivityManager?.run {
            // From API 23 the active network's capabilities decide: a Wi-Fi, cellular or Ethernet
            // transport gives true, and any other transport gives false.
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)?.run {
                when {
                    hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                        result = true
                    }
                    hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                        result = true
                    }
                    hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                        result = true
                    }
                }
            }
        }
    } else {
        connectivityManager?.run {
            // Older releases read the NetworkInfo type instead, and only Wi-Fi and mobile count,
            // so Ethernet reports false here.
            connectivityManager.activeNetworkInfo?.run {
                if (type == ConnectivityManager.TYPE_WIFI) {
                    result = true
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    result = true
                }
            }
        }
    }

    return result
}

/** Extension functions **/

fun SharedPreferences.putAny(name: String, any: Any) {
    // Only String, Int and Boolean values are written; any other type, such as Long or Float,
    // writes nothing.
    when (any) {
        is String -> edit().putString(name, any).apply()
        is Int -> edit().putInt(name, any).apply()
        is Boolean -> edit().putBoolean(name, any).apply()
    }
}

fun SharedPreferences.remove(name: String) {
    edit().remove(name).apply()
}
