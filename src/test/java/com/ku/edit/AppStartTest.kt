/*
 * Finds the launcher activity through the manifest instead of naming it, starts it and waits for
 * the consent dialog. It prints the texts of the screen and the dialog and draws the screen into a
 * PNG. It then checks that the launcher is MainActivity with a visible HomeFragment in mainFrg,
 * and that the dialog offers agreement.
 */
package com.ku.edit

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.ku.edit.activity.MainActivity
import com.ku.edit.fragment.HomeFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The app's start (README): launches the manifest's MAIN/LAUNCHER activity, prints the texts on
 * screen and saves target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun launcherShowsHomeAndConsent() {
        val launcher = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0).single()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launcher.activityInfo.name) as Class<Activity>
        val activity = Robolectric.buildActivity(type).setup().get()
        // A condition that never holds makes this wait the full 500 limit.
        idleUntil(500) { false }
        val consent = ShadowDialog.getLatestDialog()
        val screens = listOf(activity.window.decorView, consent.window!!.decorView)
        screens.forEach { println("SCREEN: " + texts(it).joinToString(" | ")) }
        val root = activity.window.decorView
        // Native graphics mode gives the decor view real sizes and real drawing, so the bitmap
        // holds the rendered screen.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        assertTrue(activity is MainActivity)
        val home = (activity as MainActivity).supportFragmentManager.findFragmentById(R.id.mainFrg)
        assertTrue(home is HomeFragment && home.isVisible)
        assertTrue(consent.isShowing && texts(consent.window!!.decorView).contains("同意"))
    }
}
