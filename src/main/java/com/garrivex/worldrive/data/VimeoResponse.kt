/*
 * Parcelable wrapper around a single id string, which is written and read back as one string.
 */
package com.garrivex.worldrive.data

import android.os.Parcel
import android.os.Parcelable

data class VimeoResponse(private val id: String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
     * reading looks up.
     */
    companion object CREATOR : Parcelable.Creator<VimeoResponse> {
        override fun createFromParcel(parcel: Parcel): VimeoResponse {
            return VimeoResponse(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<VimeoResponse?> {
            return arrayOfNulls(size)
        }
    }
}
