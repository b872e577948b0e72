package com.garrivex.worldrive

/**
 * Top-level constants, visible package-wide without a class qualifier.
 */
const val AD_UNIT_ID_RELEASE = "YOUR_AD_UNIT_ID"
const val AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/1033173712"
