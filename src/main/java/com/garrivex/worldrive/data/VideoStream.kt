/*
 * Value holder for one stream's URL, format, resolution and video-only flag.
 */
package com.garrivex.worldrive.data

data class VideoStream(
    val url: String,
    val format: String,
    val resolution: String,
    val isVideoOnly: Boolean
)
