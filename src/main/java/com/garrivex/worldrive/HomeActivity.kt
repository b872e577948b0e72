/*
 * Start screen that loads the city list from the bundled cities.json into the shared MyApp cache,
 * shows it in a list, and keeps the user's speed and volume choices in fields. Tapping a city
 * launches PlayerActivity with a random video of that city, its radio lists and those choices. The
 * result PlayerActivity returns decides whether the rate-us dialog appears.
 */
package com.garrivex.worldrive

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.garrivex.worldrive.adapter.MyAdapter
import com.garrivex.worldrive.application.MyApp
import com.garrivex.worldrive.data.CityResponse
import com.garrivex.worldrive.utils.isInternetAvailable
import com.garrivex.worldrive.utils.setSpeedLayout
import com.garrivex.worldrive.utils.setVolumeAndChangeLayout
import com.garrivex.worldrive.utils.showCustomAlertDialog
import com.garrivex.worldrive.utils.showRateUsDialog
import com.google.gson.Gson

const val AD_UNIT_ID_RELEASE = "YOUR_AD_UNIT_ID"
const val AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/1033173712"

class HomeActivity : AppCompatActivity() {

    private var playerSpeed: Float = 1f
    private var currentVolume = 1f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // The JSON is parsed only while the cached list is empty, so coming back to this screen in
        // the same process reuses the parsed cities.
        if (MyApp.cityResponse.city.isEmpty()) {
            MyApp.cityResponse =
                Gson().fromJson(assets.open("cities.json").reader(), CityResponse::class.java)
        }
        findViewById<RecyclerView>(R.id.homeCityRV).adapter =
            MyAdapter(this, MyApp.cityResponse.city) { position, _ -> openPlayer(position) }
        setClickListeners()

        // The connectivity check only warns; the city list stays usable offline.
        if (!isInternetAvailable(this)) {
            showCustomAlertDialog {
                title = getString(R.string.no_internet_title)
                message = getString(R.string.no_internet_message)
            }
        }
    }

    /**
     * Each speed tap passes the tapped view first and the other two after it to setSpeedLayout,
     * then stores the matching rate, e.g. tapping 1.5x sets playerSpeed to 1.5.
     */
    private fun setClickListeners() {
        val speed1x = findViewById<TextView>(R.id.homeSpeed1xTV)
        val speed1_5x = findViewById<TextView>(R.id.homeSpeed1_5xTV)
        val speed2x = findViewById<TextView>(R.id.homeSpeed2xTV)
        speed1x.setOnClickListener {
            setSpeedLayout(this, speed1x, speed1_5x, speed2x, true)
            playerSpeed = 1f
        }
        speed1_5x.setOnClickListener {
            setSpeedLayout(this, speed1_5x, speed1x, speed2x, true)
            playerSpeed = 1.5f
        }
        speed2x.setOnClickListener {
            setSpeedLayout(this, speed2x, speed1_5x, speed1x, true)
            playerSpeed = 2f
        }
        findViewById<TextView>(R.id.homeSoundTV).setOnClickListener {
            // setVolumeAndChangeLayout returns the new volume, which is kept for the next player
            // launch.
            currentVolume = setVolumeAndChangeLayout(this, it as TextView, true)
        }
        findViewById<TextView>(R.id.homeAboutTV).setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }
    }

    private fun openPlayer(position: Int) {
        val city = MyApp.cityResponse.city[position]
        val intent = Intent(this, PlayerActivity::class.java).apply {
            // random() picks one of the city's videos, so opening the same city twice may play
            // different footage.
            putExtra("mediaUrl", city.videos.random())
            // Null radio lists become empty ArrayLists, since this extra needs an ArrayList.
            putStringArrayListExtra("radioUrl", ArrayList(city.radioUrls.orEmpty()))
            putStringArrayListExtra("radioNames", ArrayList(city.radioNames.orEmpty()))
            putExtra("volume", currentVolume)
            putExtra("speed", playerSpeed)
            putExtra("isComingFromActivity", true)
        }
        startActivityForResult(intent, 0)
    }

    // PlayerActivity sets RESULT_FIRST_USER with "canShow" past one minute of video, while the
    // rate-us dialog has not been shown in this process.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked; a null result Intent fails the test, so only an explicit
        // canShow of true brings up the dialog.
        if (resultCode == RESULT_FIRST_USER && data?.getBooleanExtra("canShow", false) == true) {
            showRateUsDialog {}
            MyApp.isRateUsDialogShowed = true
        }
    }
}
