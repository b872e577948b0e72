/*
 * Describes a city with its video URLs, a country name used for the flag lookup, and optional
 * radio data, and can be written to and rebuilt from a Parcel.
 */
package com.garrivex.worldrive.data

import android.os.Parcel
import android.os.Parcelable

data class City(
    val name: String,
    val videos: List<String>,
    val countryName: String,
    val radioUrls: List<String>?,
    val radioNames: List<String>?,
    val radioName: String?
) : Parcelable {
    /**
     * Fields are written in constructor order, and createFromParcel must read them back in exactly
     * this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeStringList(videos)
        parcel.writeString(countryName)
        parcel.writeStringList(radioUrls)
        parcel.writeStringList(radioNames)
        parcel.writeString(radioName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<City> = object : Parcelable.Creator<City> {
            override fun createFromParcel(parcel: Parcel): City {
                return City(
                    parcel.readString()!!,
                    parcel.createStringArrayList()!!,
                    parcel.readString()!!,
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<City?> {
                return arrayOfNulls(size)
            }
        }
    }
}
