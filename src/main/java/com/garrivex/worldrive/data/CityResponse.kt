/*
 * Wrapper matching the JSON root, whose city list defaults to empty.
 */
package com.garrivex.worldrive.data

data class CityResponse(val city: MutableList<City> = mutableListOf())
