/*
 * Application whose companion holds process-wide state shared between activities, including the
 * city cache, which stays empty until HomeActivity loads it.
 */
package com.garrivex.worldrive.application

import android.app.Application
import com.garrivex.worldrive.data.CityResponse

class MyApp : Application() {

    companion object {
        var countForInterstitialAd: Long = 0
        var isRateUsDialogShowed = false
        var cityResponse: CityResponse = CityResponse()
    }

    override fun onCreate() {
        super.onCreate()
    }
}
