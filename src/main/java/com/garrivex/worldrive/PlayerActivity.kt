/*
 * Plays a video from an intent-supplied URL alongside a switchable radio stream, each on its own
 * SimpleExoPlayer, in a full-screen view with speed, mute and station controls. onCreate reads the
 * intent extras, starts the loading animation, shows the first station name and wires every
 * control to one click handler that branches on the view id. The players are built in onStart on
 * API 24 and up, or in onResume below that, and paused in the matching onStop or onPause. Before
 * each pause the video position goes into mLastPosition, and the next build seeks back to it. The
 * next and previous buttons move radioIndex through radioUrls and radioNames together, and both
 * back buttons store the video position in MyApp and may return a "canShow" result.
 */
package com.garrivex.worldrive

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.garrivex.worldrive.application.MyApp
import com.garrivex.worldrive.utils.playbackSpeed
import com.garrivex.worldrive.utils.setSpeedLayout
import com.garrivex.worldrive.utils.setVolumeAndChangeLayout
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * videoPlayer always renders into R.id.videoView and radioPlayer into R.id.radioView; the two
 * players never share a view.
 */
class PlayerActivity : AppCompatActivity() {

    /**
     * Video position in milliseconds, taken when the players are paused; 0 means nothing is saved,
     * so the seek on the next start is skipped.
     */
    private var mLastPosition: Long = 0
    /**
     * Both players are lateinit and assigned only in initializeExoplayer, so any code touching
     * them must run after onStart or onResume has built them.
     */
    private lateinit var videoPlayer: SimpleExoPlayer
    private lateinit var radioPlayer: SimpleExoPlayer
    private var mediaUrl: String? = null
    /**
     * Last chosen speed; it is reapplied every time the players are rebuilt, so the rate survives
     * a stop and start.
     */
    private var playerSpeed: Float = 1f
    /**
     * Read from the intent; together with comingFromActivity, a value of 0 leads to one
     * programmatic click on the sound control at first start.
     */
    private var currentVolume = 1f
    /**
     * Index shared by radioUrls and radioNames; it starts at 0 to match the station that
     * initializeExoplayer prepares.
     */
    private var radioIndex = 0
    private var radioUrl =
        "https://rtlberlin.hoerradar.de/rtlberlin-live-mp3-128?sABC=5rr2nq8n%230%23p1925nps9770oqp37692n1p123034n34%23enqvbQR&=&amsparams=playerid:radioDE;skey:1591913866"
    private var radioUrls = ArrayList<String>()
    private var radioNames = ArrayList<String>()
    /**
     * Label shown only when radioNames is empty.
     */
    private var radioName = "Kral Pop"
    /**
     * Cleared after the programmatic sound click, so later starts do not repeat it.
     */
    private var comingFromActivity = false
    private lateinit var mInterstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        controlArguments()
        prepareViews()
        setClickListeners()
    }

    private fun controlArguments() {
        mediaUrl = intent.getStringExtra("mediaUrl")
        // The !! makes both list extras required: a missing one throws NullPointerException in
        // onCreate. radioUrls must also be non-empty, because initializeExoplayer reads index 0.
        radioUrls = intent.getStringArrayListExtra("radioUrl")!!
        radioNames = intent.getStringArrayListExtra("radioNames")!!
        currentVolume = intent.getFloatExtra("volume", 1f)
        playerSpeed = intent.getFloatExtra("speed", 1f)
        comingFromActivity = intent.getBooleanExtra("isComingFromActivity", false)
    }

    private fun prepareViews() {
        findViewById<LottieAnimationView>(R.id.playerLoadingAnimView).playAnimation()
        findViewById<TextView>(R.id.playerViewPlayRadioName).let {
            // The label starts at index 0, the same station the radio player begins with.
            if (radioNames.isNotEmpty()) {
                it.text = radioNames[0]
            } else {
                it.text = radioName
            }
        }
    }

    private fun setClickListeners() {
        setClickListenerToView(findViewById<TextView>(R.id.playerViewBackButton))
        setClickListenerToView(findViewById<TextView>(R.id.playerViewSoundTV))
        setClickListenerToView(findViewById<TextView>(R.id.playerViewSpeed1xTV))
        setClickListenerToView(findViewById<TextView>(R.id.playerViewSpeed1_5xTV))
        setClickListenerToView(findViewById<TextView>(R.id.playerViewSpeed2xTV))
        setClickListenerToView(findViewById<TextView>(R.id.playerViewPlayRadioButton))
        setClickListenerToView(findViewById<TextView>(R.id.playerViewPreviousRadioButton))
        setClickListenerToView(findViewById<TextView>(R.id.playerActivityBackButton))
        setClickListenerToView(findViewById<TextView>(R.id.playerViewNextRadioButton))
    }

    /**
     * Every control gets its own listener, but all of them share this one when on target.id; both
     * back-button ids share a single branch.
     */
    private fun setClickListenerToView(target: View) {
        target.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                when (target.id) {
                    R.id.playerViewSoundTV -> {
                        setSoundToPlayer()
                    }
                    R.id.playerViewSpeed1xTV -> {
                        setSpeedToPlayer(1f)
                    }
                    R.id.playerViewSpeed1_5xTV -> {
                        setSpeedToPlayer(1.5f)
                    }
                    R.id.playerViewSpeed2xTV -> {
                        setSpeedToPlayer(2f)
                    }
                    R.id.playerViewPlayRadioButton -> {
                        // The button's isSelected flag holds the radio state: selected means
                        // playing, and the background then shows the pause drawable.
                        if (findViewById<TextView>(R.id.playerViewPlayRadioButton).isSelected) {
                            findViewById<TextView>(R.id.playerViewPlayRadioButton).background =
                                ContextCompat.getDrawable(applicationContext, R.drawable.exo_controls_play)
                            target.isSelected = false
                            radioPlayer.playWhenReady = false
                        } else {
                            target.isSelected = true
                            findViewById<TextView>(R.id.playerViewPlayRadioButton).background =
                                ContextCompat.getDrawable(applicationContext, R.drawable.exo_controls_pause)
                            radioPlayer.playWhenReady = true
                        }
                    }
                    R.id.playerViewNextRadioButton -> {
                        // With fewer than two stations both buttons do nothing. With three
                        // stations, next from index 2 wraps to 0 and previous from 0 wraps to 2.
                        if (radioUrls.size > 1) {
                            if (radioIndex < radioUrls.size - 1) {
                                // If radioNames is shorter than radioUrls, reading the name throws
                                // after the new stream is already prepared; the exception is only
                                // logged, so the old label stays.
                                try {
                                    radioIndex++
                                    prepareRadioPlayer(radioUrls[radioIndex])
                                    findViewById<TextView>(R.id.playerViewPlayRadioName).text =
                                        radioNames[radioIndex]
                                } catch (e: Exception) {
                                    Log.e("radioException", e.toString())
                                }
                            } else {
                                try {
                                    radioIndex = 0
                                    prepareRadioPlayer(radioUrls[radioIndex])
                                    findViewById<TextView>(R.id.playerViewPlayRadioName).text =
                                        radioNames[radioIndex]
                                } catch (e: Exception) {
                                    Log.e("radioException", e.toString())
                                }
                            }
                        }
                    }
                    R.id.playerViewPreviousRadioButton -> {
                        if (radioUrls.size > 1) {
                            if (radioIndex > 0) {
                                try {
                                    radioIndex--
                                    prepareRadioPlayer(radioUrls[radioIndex])
                                    findViewById<TextView>(R.id.playerViewPlayRadioName).text =
                                        radioNames[radioIndex]
                                } catch (e: Exception) {
                                    Log.e("radioException", e.toString())
                                }
                            } else {
                                try {
                                    radioIndex = radioUrls.size - 1
                                    prepareRadioPlayer(radioUrls[radioIndex])
                                    findViewById<TextView>(R.id.playerViewPlayRadioName).text =
                                        radioNames[radioIndex]
                                } catch (e: Exception) {
                                    Log.e("radioException", e.toString())
                                }
                            }
                        }
                    }
                    R.id.playerActivityBackButton, R.id.playerViewBackButton -> {
                        val intent = Intent()
                        // The current video position in milliseconds is stored in
                        // MyApp.countForInterstitialAd on every exit through a back button.
                        MyApp.countForInterstitialAd = videoPlayer.currentPosition
                        // 60000 ms is one minute. RESULT_FIRST_USER with "canShow" is set only past
                        // that point and while the rate dialog has not been shown; otherwise the
                        // activity finishes with the default result.
                        if (videoPlayer.currentPosition > 60000 && !MyApp.isRateUsDialogShowed) {
                            intent.putExtra("canShow", true)
                            setResult(RESULT_FIRST_USER, intent)
                        }
                        finish()
                    }
                }
            }

        })
    }

    /**
     * setSpeedLayout receives the chosen speed's view first and the other two after it. A speed
     * other than 1, 1.5 or 2 matches no branch, so the layout is left alone, but the speed is
     * still stored and applied to the player.
     */
    private fun setSpeedToPlayer(speed: Float) {
        when (speed) {
            1f -> {
                setSpeedLayout(
                    this,
                    findViewById<TextView>(R.id.playerViewSpeed1xTV),
                    findViewById<TextView>(R.id.playerViewSpeed1_5xTV),
                    findViewById<TextView>(R.id.playerViewSpeed2xTV),
                    false
                )
            }
            1.5f -> {
                setSpeedLayout(
                    this,
                    findViewById<TextView>(R.id.playerViewSpeed1_5xTV),
                    findViewById<TextView>(R.id.playerViewSpeed1xTV),
                    findViewById<TextView>(R.id.playerViewSpeed2xTV),
                    false
                )
            }
            2f -> {
                setSpeedLayout(
                    this,
                    findViewById<TextView>(R.id.playerViewSpeed2xTV),
                    findViewById<TextView>(R.id.playerViewSpeed1_5xTV),
                    findViewById<TextView>(R.id.playerViewSpeed1xTV),
                    false
                )
            }
        }

        playerSpeed = speed
        // playbackSpeed is the extension property imported from the utils package.
        videoPlayer.playbackSpeed = speed
    }

    private fun setSoundToPlayer() {
        // The video volume is whatever setVolumeAndChangeLayout returns for the sound view.
        videoPlayer.volume = setVolumeAndChangeLayout(
            this,
            findViewById<TextView>(R.id.playerViewSoundTV),
            false
        )
    }

    override fun onStart() {
        super.onStart()
        // On API 24 and up the players live from onStart to onStop, so video keeps playing while
        // visible in multi-window. Below 24, onResume and onPause handle them instead.
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            initializeExoplayer()
            setSpeedToPlayer(playerSpeed)
            setSoundToPlayer()
            setSoundToPlayer()

            // performClick goes through the shared listener exactly like a tap, so
            // setSoundToPlayer runs a third time.
            if (currentVolume == 0f && comingFromActivity) {
                findViewById<TextView>(R.id.playerViewSoundTV).performClick()
                comingFromActivity = false
            }
            // This seek runs after prepareVideoPlayer's seek to 30000, so a saved position wins.
            // For example, stopping at 95000 ms resumes at 95000, while a first start with 0 stays
            // at 30000.
            if (mLastPosition != 0L) {
                videoPlayer.seekTo(mLastPosition)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        hideSystemUi()

        // Below API 24 this is the only place the players are built, which mirrors the pause in
        // onPause.
        if (Util.SDK_INT < Build.VERSION_CODES.N || videoPlayer == null) {
            initializeExoplayer()

            setSpeedToPlayer(playerSpeed)
            setSoundToPlayer()
            setSoundToPlayer()

            if (currentVolume == 0f && comingFromActivity) {
                findViewById<TextView>(R.id.playerViewSoundTV).performClick()
                comingFromActivity = false
            }
            if (mLastPosition != 0L) {
                videoPlayer.seekTo(mLastPosition)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // releaseExoplayer only sets playWhenReady to false on both players; initializeExoplayer
        // then builds a new pair on the next start.
        if (Util.SDK_INT < Build.VERSION_CODES.N) {
            mLastPosition = videoPlayer.currentPosition
            releaseExoplayer()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            mLastPosition = videoPlayer.currentPosition
            releaseExoplayer()
        }
    }

    @SuppressLint("InlinedApi")
    private fun hideSystemUi() {
        // Hides the status and navigation bars with sticky immersive mode on the video view;
        // onResume reapplies the flags on every resume.
        findViewById<PlayerView>(R.id.videoView).systemUiVisibility =
            View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /**
     * Builds and starts both players and marks the radio toggle as playing. The radio always
     * begins with radioUrls[0], so an empty list throws here.
     */
    private fun initializeExoplayer() {
        videoPlayer = SimpleExoPlayer.Builder(this).build()
        radioPlayer = SimpleExoPlayer.Builder(this).build()

        videoPlayer.playWhenReady = true
        radioPlayer.playWhenReady = true
        // The radio plays from here, so the toggle shows it as playing.
        findViewById<TextView>(R.id.playerViewPlayRadioButton).isSelected = true
        findViewById<TextView>(R.id.playerViewPlayRadioButton).background =
            ContextCompat.getDrawable(applicationContext, R.drawable.exo_controls_pause)

        findViewById<PlayerView>(R.id.videoView).player = videoPlayer
        findViewById<PlayerView>(R.id.radioView).player = radioPlayer

        // The video is prepared only when a mediaUrl extra was given; the radio is prepared either
        // way.
        if (mediaUrl != null) {
            prepareVideoPlayer(mediaUrl!!)
        }

        prepareRadioPlayer(radioUrls[0])
    }

    private fun releaseExoplayer() {
        videoPlayer.playWhenReady = false
        radioPlayer.playWhenReady = false
    }

    private fun buildMediaSource(uri: Uri): MediaSource {
        // DefaultDataSourceFactory with the user agent "exoplayer" lets the progressive source
        // read both network and local URIs.
        val dataSourceFactory = DefaultDataSourceFactory(this, "exoplayer")
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
    }

    private fun prepareVideoPlayer(url: String) {
        val uri = Uri.parse(url)
        val mediaSource = buildMediaSource(uri)
        // Once prepared, the player's listener shows the end view and its animation on
        // STATE_ENDED, and hides the loading animation on STATE_READY.
        videoPlayer.prepare(mediaSource)

        videoPlayer.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_ENDED -> {
                        findViewById<LinearLayout>(R.id.endView).visibility = View.VISIBLE
                        findViewById<LottieAnimationView>(R.id.endAnimation).playAnimation()
                    }
                    Player.STATE_READY -> {
                        findViewById<LottieAnimationView>(R.id.playerLoadingAnimView).visibility =
                            View.GONE
                    }
                }
            }
        })
        // Every newly prepared video starts 30000 ms (30 seconds) in, unless onStart or onResume
        // later seeks to a saved position.
        videoPlayer.seekTo(30_000)
        findViewById<PlayerView>(R.id.videoView).player = videoPlayer
    }

    private fun prepareRadioPlayer(radioUrl: String) {
        val uri = Uri.parse(radioUrl)
        val mediaSource = buildMediaSource(uri)
        // This runs on every station change, and each call adds one more listener to radioPlayer;
        // the listener's body is empty.
        radioPlayer.prepare(mediaSource)

        radioPlayer.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            }
        })
        findViewById<PlayerView>(R.id.radioView).player = radioPlayer
    }

    /**
     * Creates the interstitial and its listener: when an ad loads, it is shown and both players
     * are paused; when loading fails, the activity finishes.
     */
    private fun prepareIntersitialAd() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                showInterstitial()
                releaseExoplayer()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                finish()
            }

            override fun onAdClosed() {

            }
        }
    }

    /**
     * Shows the ad only when it is loaded; otherwise a short toast appears and the activity
     * finishes.
     */
    private fun showInterstitial() {
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        } else {
            Toast.makeText(this, "Ad wasn't loaded.", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * A new ad request goes out only when no ad is loading or loaded and the video is past 60000
     * ms; in every other case the activity finishes. For example, at 45000 ms it finishes at once.
     */
    private fun startInterstitial() {
        if (!mInterstitialAd.isLoading) {
            if (!mInterstitialAd.isLoaded) {
                if (videoPlayer.currentPosition > 60000) {
                    val adRequest = AdRequest.Builder().build()
                    mInterstitialAd.loadAd(adRequest)
                } else {
                    finish()
                }
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

}
