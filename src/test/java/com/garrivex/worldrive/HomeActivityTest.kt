/*
 * Robolectric tests of HomeActivity covering the city list with its flags, the speed and sound
 * toggles, and the intent a city tap starts for PlayerActivity. They also cover the rate-us dialog
 * shown on the player's result and the info dialog shown without a network. MyApp holds the city
 * data and the rate-us flag outside any single activity, so each test resets them first. Rows are
 * reached through the RecyclerView's child views, and openPlayer returns the intent a tap started
 * for a result.
 */
package com.garrivex.worldrive

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garrivex.worldrive.application.MyApp
import com.garrivex.worldrive.data.CityResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Before
    fun resetProcessState() {
        // Without this reset, cities loaded or a rate-us flag set by an earlier test in the same
        // process would leak into the next.
        MyApp.cityResponse = CityResponse()
        MyApp.isRateUsDialogShowed = false
    }

    private fun startHome() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * getChildAt indexes views on screen, not adapter positions, so it only reaches rows already
     * laid out, such as the first three used here.
     */
    private fun HomeActivity.row(position: Int) = findViewById<RecyclerView>(R.id.homeCityRV).getChildAt(position)

    private fun HomeActivity.openPlayer(position: Int): Intent {
        row(position).performClick()
        // A tap that starts no activity for a result fails here, because the returned value is
        // used without a null check.
        return shadowOf(this).nextStartedActivityForResult.intent
    }

    @Test
    fun listShowsTheDataFileCitiesWithFlags() {
        val home = startHome()
        val names = (0 until 3).map { home.row(it).findViewById<TextView>(R.id.citySelectionItemNameTV).text }
        assertEquals(listOf("Berlin", "Munich", "Paris"), names.map { it.toString() })
        val flag = home.row(2).findViewById<ImageView>(R.id.citySelectionItemFlagIV).drawable
        assertEquals(R.drawable.france, shadowOf(flag).createdFromResId)
    }

    @Test
    fun speedAndSoundButtonsHighlightTheChoice() {
        val home = startHome()
        val speeds = listOf(R.id.homeSpeed1xTV, R.id.homeSpeed1_5xTV, R.id.homeSpeed2xTV)
            .map { home.findViewById<TextView>(it) }
        val white = ContextCompat.getColor(home, R.color.white)
        val silver = ContextCompat.getColor(home, R.color.silver)
        // With the middle label picked, the expected colors in 1x, 1.5x, 2x order are silver,
        // white, silver.
        speeds[1].performClick()
        assertEquals(listOf(silver, white, silver), speeds.map { it.currentTextColor })
        val sound = home.findViewById<TextView>(R.id.homeSoundTV)
        sound.performClick()
        assertEquals(home.getString(R.string.sound_off_text), sound.text)
        assertEquals(silver, sound.currentTextColor)
    }

    @Test
    fun tapOnCityStartsPlayerWithItsStationsAndHomeSettings() {
        val home = startHome()
        home.findViewById<TextView>(R.id.homeSpeed2xTV).performClick()
        home.findViewById<TextView>(R.id.homeSoundTV).performClick()
        val intent = home.openPlayer(2)

        // The expected stations are read from MyApp after startup, so they match whatever the
        // activity loaded; index 2 is Paris per the first test.
        val paris = MyApp.cityResponse.city[2]
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        // Only membership in the city's videos is checked, which leaves the activity free to pick
        // any one of them.
        assertTrue(intent.getStringExtra("mediaUrl") in paris.videos)
        assertEquals(paris.radioUrls, intent.getStringArrayListExtra("radioUrl"))
        assertEquals(paris.radioNames, intent.getStringArrayListExtra("radioNames"))
        // Picking 2x and tapping sound once from the defaults gives speed 2 and volume 0. The
        // getter defaults of 1 make a missing extra fail the check.
        assertEquals(listOf(2f, 0f), listOf(intent.getFloatExtra("speed", 1f), intent.getFloatExtra("volume", 1f)))
        assertTrue(intent.getBooleanExtra("isComingFromActivity", false))
    }

    @Test
    fun playerResultWithCanShowShowsRateUsDialogWhoseRateButtonOpensTheStore() {
        val home = startHome()
        val request = home.openPlayer(0)
        // A canceled result has no canShow extra, so no dialog may appear and the flag must stay
        // false.
        shadowOf(home).receiveResult(request, Activity.RESULT_CANCELED, null)
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(MyApp.isRateUsDialogShowed)

        // RESULT_FIRST_USER with canShow true must both show the dialog and set the flag.
        shadowOf(home).receiveResult(request, Activity.RESULT_FIRST_USER, Intent().putExtra("canShow", true))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing && MyApp.isRateUsDialogShowed)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("market://details?id=com.garrivex.worldrive", shadowOf(home).nextStartedActivity.dataString)
    }

    @Test
    fun noNetworkShowsInfoDialogAndTheListStillWorks() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // The network goes down before startHome because the info dialog is expected during
        // startup.
        shadowOf(connectivity).setDefaultNetworkActive(false)
        val home = startHome()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(home.getString(R.string.no_internet_message), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        // The list must still start the player while the info dialog is up.
        assertEquals(PlayerActivity::class.java.name, home.openPlayer(0).component!!.className)
    }
}
