/*
 * Shared helpers for the Robolectric tests. They start activities and follow the intents those
 * activities start, tap views, and pump the main looper while background threads and external
 * ffmpeg processes do the work. A pick is simulated by calling the picker library's static result
 * listener after its timing guards are reset. Test media is made and measured by the ffmpeg and
 * ffprobe programs, which must be on the PATH. The media lives under target/media and is kept
 * between runs.
 */
package com.ku.edit

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ku.edit.activity.MainActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.luck.picture.lib.tools.ToastUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * The Application that Robolectric set up for the running test.
 */
val app: Application get() = RuntimeEnvironment.getApplication()

/** Runs main-thread work while IO threads and ffmpeg go on, until done() or the timeout. */
fun idleUntil(timeoutMs: Long = 60000, done: () -> Boolean): Boolean {
    // A wall-clock deadline, because the work runs on real threads and processes that
    // Robolectric's paused looper clock does not drive.
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        // Runs the queued main-looper work, so results posted back from IO threads get delivered.
        shadowOf(Looper.getMainLooper()).idle()
        // The 10 ms pause between polls lets the other threads move on.
        Thread.sleep(10)
    }
    // One last idle and check after the loop, so work that finishes at the deadline still counts.
    shadowOf(Looper.getMainLooper()).idle()
    return done()
}

/**
 * Runs only what is already queued and does not wait for background threads.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * If the latest toast never equals text within the default 60 s, the assertion fails with text as
 * its message.
 */
fun awaitToast(text: String) = assertTrue(text, idleUntil { ShadowToast.getTextOfLatestToast() == text })

/**
 * setup takes the activity through create, start, postCreate, resume and visible.
 */
fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** The texts that a view and its visible children show. */
fun texts(view: View): List<String> = when {
    // A hidden view (INVISIBLE or GONE) adds nothing, and neither do its children.
    view.visibility != View.VISIBLE -> emptyList()
    // A TextView is a leaf, so Buttons and EditTexts count as well.
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The mine tab of a started app. */
fun mineTab(main: MainActivity = startMain()): MainActivity = main.also { click(it, R.id.mineClick); idle() }

/**
 * performClick returns false when no click listener ran, so a tap that nothing handles fails the
 * test.
 */
fun click(activity: Activity, id: Int) = assertTrue(activity.findViewById<View>(id).performClick())

/** The next activity that `from` started, created and resumed with that intent. */
fun <T : Activity> next(from: Activity, type: Class<T>): T {
    // Takes the oldest started intent not yet consumed; with none left, reading component throws.
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent.component!!.className)
    // The activity is built from the intent that was really started, so its extras reach it.
    return Robolectric.buildActivity(type, intent).setup().get()
}

fun grantAll() = shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
    "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO")

/** A tool's tap opens the picker; the picker hands back `path`, and the editor it starts is returned. */
fun <T : Activity> pickFor(activity: Activity, toolId: Int, path: String, type: Class<T>): T {
    grantAll()
    // pickerReady runs before the tap and clears the guards left by an earlier pick.
    click(activity, toolId.also { pickerReady() })
    // The tap must start an activity from the picker library's package.
    assertTrue(shadowOf(activity).nextStartedActivity.component!!.className.startsWith("com.luck.picture.lib"))
    // Skips the picker screen: its static listener gets one LocalMedia with path as realPath, as
    // if the user had chosen it.
    PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { realPath = path }))
    return next(activity, type)
}

/** Time enough for the picker's double-tap guard and its toast guard, as a user's pause gives. */
fun pickerReady() {
    // Zeroing the last-click and last-toast times makes both guards treat the next tap as long
    // after the one before.
    ReflectionHelpers.setStaticField(DoubleUtils::class.java, "lastClickTime", 0L)
    ReflectionHelpers.setStaticField(ToastUtils::class.java, "lastToastTime", 0L)
}

/** Test media made by ffmpeg: a testsrc picture, with a sine sound unless `sound` is null. */
fun media(name: String, seconds: Int, sound: String? = "sine=frequency=440"): String {
    // The path is relative to the working directory, so the media is shared across tests and runs.
    val out = File("target/media/$name").absoluteFile
    // An existing file is returned as it is, even if seconds or sound differ from when it was
    // made.
    if (!out.exists()) {
        out.parentFile.mkdirs()
        // Only .mp4 names get a picture input; a name such as sound6.mp3 holds the sound alone.
        val input = if (name.endsWith(".mp4")) listOf("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=$seconds") else listOf()
        // sound is a lavfi source with the duration appended, for example
        // sine=frequency=1000:duration=6.
        val audio = if (sound != null) listOf("-f", "lavfi", "-i", "$sound:duration=$seconds") else listOf()
        // -y overwrites, the output format follows the extension, and ffmpeg's messages go to the
        // test console.
        val p = ProcessBuilder(listOf("ffmpeg", "-y", "-loglevel", "error") + input + audio + out.path).inheritIO().start()
        // A nonzero exit code fails the test.
        assertEquals(0, p.waitFor())
    }
    return out.path
}

/** What ffprobe reads of the file, a line each, e.g. "video,4.000000" for stream=codec_type,duration. */
fun probe(path: String, entries: String): List<String> =
    ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", path).start()
        .inputStream.bufferedReader().readLines().filter { it.isNotBlank() }

/** Stream durations in seconds by type, e.g. {video=3.0, audio=3.0}. */
fun durations(path: String): Map<String, Double> =
    probe(path, "stream=codec_type,duration").associate { it.split(",").let { (type, d) -> type to d.toDouble() } }

/** A frame through the filter as 16x16 RGB bytes: the first one, or where the input options seek. */
fun frame(path: String, filter: String = "null", vararg input: String): ByteArray =
    ProcessBuilder(listOf("ffmpeg", "-v", "error") + input + listOf("-i", path, "-vf", filter, "-frames:v", "1", "-s", "16x16",
        "-f", "rawvideo", "-pix_fmt", "rgb24", "-")).start().inputStream.readBytes()

/**
 * Sums the absolute differences of bytes read as 0 to 255, e.g. [10,200] against [13,190] gives
 * 3+10=13. It runs over a's indices, so b must be at least as long as a.
 */
fun distance(a: ByteArray, b: ByteArray) = a.indices.sumOf { Math.abs((a[it].toInt() and 255) - (b[it].toInt() and 255)) }

/** The newest file with that extension in a folder. */
fun newest(dir: String, ext: String): File? =
    File(dir).listFiles { f -> f.name.endsWith(ext) }?.maxByOrNull { it.lastModified() }
