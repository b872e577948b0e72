/*
 * Robolectric tests of PlayerActivity, built from the extras HomeActivity sends. These are a video
 * URL, matching lists of station URLs and names, volume, speed and the coming-from-activity flag.
 * Before each test, a silent WAV in a temporary folder serves as the video and, with a station
 * query added, as every radio stream, so ExoPlayer plays real local media. Tests reach the video
 * and radio players through their PlayerViews and read button state from selection and background
 * resource ids. MyApp's rate-us flag is reset first because it decides whether back returns
 * canShow.
 */
package com.garrivex.worldrive

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.garrivex.worldrive.application.MyApp
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var media: String

    /** A silent 62 s WAV (8 kHz, 8 bit), so that the video can pass 30 s and one minute. */
    @Before
    fun writeMedia() {
        // At one byte per sample and 8000 samples a second, 62 s takes 8000 * 62 = 496000 data
        // bytes.
        val size = 8000 * 62
        // The 44-byte standard WAV header starts with a RIFF size of 36 plus the data size. A
        // 16-byte PCM format chunk follows: format 1, one channel, 8000 Hz, byte rate 8000, block
        // align 1, 8 bits per sample. It ends with the data chunk size.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray())
            .putInt(36 + size).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(8000).putInt(8000).putShort(1).putShort(8).put("data".toByteArray()).putInt(size)
        val file = folder.newFile("drive.wav")
        // 0x80 is the midpoint of unsigned 8-bit PCM, so every sample is silence.
        file.writeBytes(header.array() + ByteArray(size) { 0x80.toByte() })
        media = Uri.fromFile(file).toString()
        // Reset here because backGivesCanShowOnlyPastOneMinuteBeforeRateUsWasShown sets the flag
        // and the process state outlives a test.
        MyApp.isRateUsDialogShowed = false
    }

    /**
     * Returns an unstarted controller so each test picks how far to drive the lifecycle. Station i
     * gets the URL media?station=i and the name Station i.
     */
    private fun build(video: String? = media, stations: Int = 3, volume: Float = 1f, speed: Float = 1f) =
        Robolectric.buildActivity(
            PlayerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
                .putExtra("mediaUrl", video)
                .putStringArrayListExtra("radioUrl", ArrayList(List(stations) { "$media?station=$it" }))
                .putStringArrayListExtra("radioNames", ArrayList(List(stations) { "Station $it" }))
                .putExtra("volume", volume)
                .putExtra("speed", speed)
                .putExtra("isComingFromActivity", true)
        )

    /**
     * The cast assumes each PlayerView was given a SimpleExoPlayer by the activity.
     */
    private fun PlayerActivity.player(id: Int) = findViewById<PlayerView>(id).player as SimpleExoPlayer

    private fun PlayerActivity.text(id: Int) = findViewById<TextView>(id)

    /**
     * The id of the drawable resource the view's background was created from.
     */
    private fun PlayerActivity.background(id: Int) = shadowOf(text(id).background).createdFromResId

    @Test
    fun videoStartsThirtySecondsInHidesLoadingWhenReadyAndShowsEndView() {
        // Only create and start run at first, so the position is read as soon as the activity has
        // set up the video.
        val controller = build().create().start()
        val video = controller.get().player(R.id.videoView)
        // Read before the playback thread can move: played from 0 it would stand far below 30 s.
        assertTrue(video.currentPosition >= 30_000)

        controller.postCreate(null).resume().visible()
        // Polls at most 1000 rounds, each sleeping 10 ms and advancing the main looper 100 ms, for
        // up to 100 s of looper time. That is enough for the 32 s left after a 30 s start.
        repeat(1000) {
            if (video.playbackState != Player.STATE_ENDED) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            }
        }
        val player = controller.get()
        assertEquals(Player.STATE_ENDED, video.playbackState)
        assertEquals(View.GONE, player.findViewById<View>(R.id.playerLoadingAnimView).visibility)
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.endView).visibility)
        // Progress above zero shows the end animation has begun.
        assertTrue(player.findViewById<LottieAnimationView>(R.id.endAnimation).progress > 0f)
    }

    @Test
    fun playButtonTogglesTheRadioAndItsIcon() {
        val player = build().setup().get()
        val button = player.text(R.id.playerViewPlayRadioButton)
        // The radio plays on open, so the first tap pauses it.
        assertTrue(button.isSelected && player.player(R.id.radioView).playWhenReady)
        assertEquals(R.drawable.exo_controls_pause, player.background(R.id.playerViewPlayRadioButton))
        button.performClick()
        // Asserting false on the OR means both the selection and playWhenReady must be off.
        assertFalse(button.isSelected || player.player(R.id.radioView).playWhenReady)
        assertEquals(R.drawable.exo_controls_play, player.background(R.id.playerViewPlayRadioButton))
        button.performClick()
        assertTrue(button.isSelected && player.player(R.id.radioView).playWhenReady)
    }

    @Test
    fun stationsStartAtTheFirstAndWrapAroundBothWays() {
        val player = build().setup().get()
        fun shown(): String {
            val uri = player.player(R.id.radioView).currentMediaItem!!.playbackProperties!!.uri
            return "${player.text(R.id.playerViewPlayRadioName).text} ${uri.getQueryParameter("station")}"
        }
        val next = R.id.playerViewNextRadioButton
        val previous = R.id.playerViewPreviousRadioButton
        // From station 0, three nexts give 1, 2 and back to 0, then two previouses wrap to 2 and
        // then 1. Each entry pairs the shown name with the loaded item's station query, so label
        // and stream must stay in step.
        val seen = listOf(shown()) + listOf(next, next, next, previous, previous).map {
            player.text(it).performClick()
            shown()
        }
        assertEquals(
            listOf("Station 0 0", "Station 1 1", "Station 2 2", "Station 0 0", "Station 2 2", "Station 1 1"),
            seen
        )

        // With one station, both buttons must stay on station 0.
        val single = build(stations = 1).setup().get()
        single.text(next).performClick()
        single.text(previous).performClick()
        assertEquals("Station 0", single.text(R.id.playerViewPlayRadioName).text)
    }

    @Test
    fun speedButtonsSetPlaybackSpeedAndHighlightTheChoice() {
        val player = build(speed = 1.5f).setup().get()
        // The speed extra of 1.5 must reach the video player before any tap.
        assertEquals(1.5f, player.player(R.id.videoView).playbackParameters.speed)
        player.text(R.id.playerViewSpeed2xTV).performClick()
        assertEquals(2f, player.player(R.id.videoView).playbackParameters.speed)
        // The chosen speed gets the enable background while the others keep the radius one.
        assertEquals(R.drawable.white_border_enable_bg, player.background(R.id.playerViewSpeed2xTV))
        assertEquals(R.drawable.white_border_radius_bg, player.background(R.id.playerViewSpeed1_5xTV))
        // One drawable shared by two views of different widths draws with only one's bounds.
        assertNotSame(player.text(R.id.playerViewSpeed1xTV).background, player.text(R.id.playerViewSpeed1_5xTV).background)
    }

    @Test
    fun soundButtonMutesAndUnmutesAndHomeVolumeZeroStartsMuted() {
        val player = build().setup().get()
        val sound = player.text(R.id.playerViewSoundTV)
        assertEquals(1f, player.player(R.id.videoView).volume)
        sound.performClick()
        // Sound goes from 1 to 0 and back to 1 on two taps, and the label reads off while muted.
        assertEquals(0f, player.player(R.id.videoView).volume)
        assertEquals(player.getString(R.string.sound_off_text), sound.text)
        sound.performClick()
        assertEquals(1f, player.player(R.id.videoView).volume)

        // A volume of 0 from home must start muted, in both the player and the label.
        val muted = build(volume = 0f).setup().get()
        assertEquals(0f, muted.player(R.id.videoView).volume)
        assertEquals(muted.getString(R.string.sound_off_text), muted.text(R.id.playerViewSoundTV).text)
    }

    @Test
    fun backGivesCanShowOnlyPastOneMinuteBeforeRateUsWasShown() {
        // With no video and an immediate back, the activity finishes without any result intent.
        val early = build(video = null).setup().get()
        early.text(R.id.playerViewBackButton).performClick()
        assertTrue(early.isFinishing)
        assertNull(shadowOf(early).resultIntent)

        fun backPastOneMinute(): Activity {
            val late = build().setup().get()
            // Seeking to 61 000 ms puts the video past one minute before back. This back uses the
            // playerActivityBackButton id, not playerViewBackButton.
            late.player(R.id.videoView).seekTo(61_000)
            late.text(R.id.playerActivityBackButton).performClick()
            return late
        }
        val late = backPastOneMinute()
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(late).resultCode)
        assertTrue(shadowOf(late).resultIntent.getBooleanExtra("canShow", false))
        // countForInterstitialAd must hold at least the 61 000 ms reached.
        assertTrue(MyApp.countForInterstitialAd >= 61_000)

        // Once the rate-us dialog counts as shown, even a back past one minute gives no result
        // intent.
        MyApp.isRateUsDialogShowed = true
        assertNull(shadowOf(backPastOneMinute()).resultIntent)
    }

    @Test
    fun stopAndStartResumesTheVideoWhereItWas() {
        val controller = build().setup()
        controller.get().player(R.id.videoView).run {
            // Holding playback at 45 s lets the check after pause, stop and restart show whether
            // the position was kept.
            playWhenReady = false
            seekTo(45_000)
        }
        controller.pause().stop().restart()
        // Read before the new player can play on: a fresh start would stand at 30 s.
        assertTrue(controller.get().player(R.id.videoView).currentPosition >= 45_000)
    }
}
