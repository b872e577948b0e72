/*
 * Holds a list of video streams as one response value.
 */
package com.garrivex.worldrive.data

data class StreamResponse(
    val streams: List<VideoStream>
)
