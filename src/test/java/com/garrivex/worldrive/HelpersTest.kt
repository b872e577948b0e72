/*
 * Robolectric tests of helpers from the utils and data packages. City and VimeoResponse must come
 * back equal after a Parcel round trip, and putAny must store String, Int and Boolean values while
 * remove deletes a key. isInternetAvailable must be true for Wi-Fi, cellular and Ethernet, but
 * false for Bluetooth and without an active default network. showCustomAlertDialog, called from an
 * attached Fragment, must show a dialog that its positive button dismisses.
 */
package com.garrivex.worldrive

import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.garrivex.worldrive.data.City
import com.garrivex.worldrive.data.VimeoResponse
import com.garrivex.worldrive.utils.isInternetAvailable
import com.garrivex.worldrive.utils.putAny
import com.garrivex.worldrive.utils.remove
import com.garrivex.worldrive.utils.showCustomAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Writes with flags 0 and rewinds to position 0 so the creator reads from the start, then
     * recycles the parcel after reading.
     */
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun cityAndVimeoResponseSurviveParcelRoundTrip() {
        // The second city leaves three fields null, so equality holds only if the round trip gives
        // back null for each.
        for (city in listOf(
            City("Berlin", listOf("v1", "v2"), "germany", listOf("r1", "r2"), listOf("A", "B"), "A"),
            City("Paris", listOf("v"), "france", null, null, null)
        )) assertEquals(city, roundTrip(city, City.CREATOR))
        assertEquals(VimeoResponse("42"), roundTrip(VimeoResponse("42"), VimeoResponse.CREATOR))
    }

    @Test
    fun putAnyStoresStringIntAndBooleanOnlyAndRemoveDeletes() {
        val prefs = context.getSharedPreferences("test", Context.MODE_PRIVATE)
        prefs.putAny("s", "text")
        prefs.putAny("i", 7)
        prefs.putAny("b", true)
        prefs.putAny("l", 7L)
        // The Long stored at key l must be dropped, leaving the map of all entries with just the
        // other three keys.
        assertEquals(mapOf("s" to "text", "i" to 7, "b" to true), prefs.all)
        prefs.remove("i")
        assertFalse(prefs.contains("i"))
    }

    @Test
    fun internetIsAvailableOnWifiCellularOrEthernetOnly() {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // Each call replaces the active network's capabilities with a fresh set holding one
        // transport, so earlier calls don't carry over.
        fun availableOn(transport: Int): Boolean {
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(transport)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
            return isInternetAvailable(context)
        }
        assertTrue(availableOn(NetworkCapabilities.TRANSPORT_WIFI))
        assertTrue(availableOn(NetworkCapabilities.TRANSPORT_CELLULAR))
        assertTrue(availableOn(NetworkCapabilities.TRANSPORT_ETHERNET))
        assertFalse(availableOn(NetworkCapabilities.TRANSPORT_BLUETOOTH))

        // Marking the default network inactive must also give false, after the transport checks
        // above.
        shadowOf(connectivity).setDefaultNetworkActive(false)
        assertFalse(isInternetAvailable(context))
    }

    @Test
    fun fragmentShowsInfoDialogThatItsButtonCloses() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val fragment = Fragment()
        // commitNow attaches the fragment at once, so the dialog helper runs against an attached
        // fragment.
        activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()

        val dialog = fragment.showCustomAlertDialog {
            title = "Title"
            message = "Message"
        }
        assertTrue(dialog.isShowing)
        assertEquals("Message", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The button click posts the dismiss to the main looper, so idling it is needed before
        // isShowing is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }
}
