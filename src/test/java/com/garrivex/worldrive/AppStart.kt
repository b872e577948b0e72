package com.garrivex.worldrive

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The app's start under Robolectric (see README): launches the launcher activity that the manifest
 * names, through its lifecycle, and writes a picture of its screen. `-Dstart.taps=Paris,2x,Back`
 * then taps views by their word or id name, one after another, as a user would: a screen of the
 * app that a tap starts opens on top, one that finishes hands its result back, and each step prints
 * the words on the screen and writes its picture. Not run by `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    private class Screen(val controller: ActivityController<Activity>, val request: Intent, val requestCode: Int)

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val screens = mutableListOf(open(launchIntent, -1))
        val picture = File(System.getProperty("start.picture", "target/start.png")).absoluteFile
        show(screens.last(), picture)
        System.getProperty("start.taps", "").split(',').filter { it.isNotBlank() }.forEachIndexed { step, word ->
            val top = screens.last().controller.get()
            val view = views(top).firstOrNull { it.isShown && (text(it) == word.trim() || idName(it) == word.trim()) }
                ?: error("No \"$word\" on ${top.javaClass.simpleName}")
            generateSequence(view) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() }?.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(top).nextStartedActivityForResult?.let {
                if (it.intent.component?.packageName == app.packageName) {
                    screens.last().controller.pause()
                    screens += open(it.intent, it.requestCode)
                    screens[screens.size - 2].controller.stop()
                } else {
                    println("Opens outside the app: ${it.intent}")
                }
            }
            if (top.isFinishing && screens.size > 1) {
                val closed = screens.removeAt(screens.size - 1)
                closed.controller.pause()
                val below = screens.last()
                below.controller.restart()
                if (closed.requestCode >= 0) {
                    shadowOf(below.controller.get()).receiveResult(closed.request, shadowOf(top).resultCode, shadowOf(top).resultIntent)
                }
                below.controller.resume()
                closed.controller.stop().destroy()
            }
            show(screens.last(), File(picture.parent, "${picture.nameWithoutExtension}-${step + 1}.png"))
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent, requestCode: Int) = Screen(
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup(),
        intent,
        requestCode
    )

    /** The views of the dialog on top, if one shows, then those of the activity. */
    private fun views(activity: Activity): List<View> {
        fun all(view: View): List<View> =
            listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it)) } } ?: emptyList())
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        return listOfNotNull(dialog?.window?.decorView, activity.window.decorView).flatMap { all(it) }
    }

    private fun text(view: View) = (view as? TextView)?.text?.toString()

    private fun idName(view: View) =
        if (view.id == View.NO_ID) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    private fun show(screen: Screen, file: File) {
        val activity = screen.controller.get()
        val root = activity.window.decorView.rootView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val words = views(activity).filter { it.isShown }.mapNotNull { text(it) }.filter { it.isNotBlank() }
        println("${activity.javaClass.simpleName}: ${words.joinToString(" | ")}")
        println("Picture of ${activity.javaClass.simpleName}: $file")
    }
}
