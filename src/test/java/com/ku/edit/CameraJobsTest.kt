/*
 * The first test uses the main screen's camera button. Without permissions it only requests them;
 * after grantAll it opens CameraActivity. There, the first child of jCameraView saves a photo and
 * the second records a video, and each finishes the screen. The second test registers a back
 * camera, starts the camera2 preview screen, hands the fragment a surface, and checks that pause
 * closes the opened device.
 */
package com.ku.edit

import android.Manifest
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.view.TextureView
import android.view.ViewGroup
import com.ku.edit.activity.CameraActivity
import com.ku.edit.activity.CameraEffectActivity
import com.ku.edit.demo.R
import com.ku.edit.tools.Constants
import com.ku.edit.view.Camera2BasicFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** Jobs 11 and 12: the camera screen and the camera2 preview. */
@RunWith(RobolectricTestRunner::class)
class CameraJobsTest {
    @Test
    fun cameraAsksForPermissionsThenCapturesAndRecords() {
        val main = startMain()
        click(main, R.id.cameraClick)
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))
        // The permission request shows up as one started activity, and none follows, so no camera
        // screen opened.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).nextStartedActivity.action)
        assertNull(shadowOf(main).nextStartedActivity)

        grantAll()
        click(main, R.id.cameraClick)
        val photo = next(main, CameraActivity::class.java)
        (photo.findViewById<ViewGroup>(R.id.jCameraView).getChildAt(0)).performClick()
        // newest picks the latest .jpg in the output folder, and the toast must name its path.
        val saved = newest(Constants.outPutPath, ".jpg")!!
        awaitToast("已保存至：" + saved.absolutePath)
        assertTrue(photo.isFinishing && saved.length() > 0)

        click(main, R.id.cameraClick)
        val video = next(main, CameraActivity::class.java)
        // Drops the photo's toast so that the next check sees the video's toast.
        ShadowToast.reset()
        (video.findViewById<ViewGroup>(R.id.jCameraView).getChildAt(1)).performClick()
        awaitToast("已保存至相册..")
        // The recording is found among the paths given to the media scanner, and exactly one of
        // them must be an .mp4.
        val recorded = ShadowMediaScannerConnection.getSavedPaths().single { it.endsWith(".mp4") }
        assertTrue(video.isFinishing && File(recorded).length() > 0)
    }

    @Test
    fun previewOpensTheBackCameraAndClosesItOnPause() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        // Registers camera 0 as back-facing, the only kind Camera2BasicFragment opens.
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
        val main = startMain()
        CameraEffectActivity.startActivity(main)
        // The activity is built from the intent that startActivity recorded, so it gets the same
        // extras.
        val screen = Robolectric.buildActivity(CameraEffectActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val fragment = screen.get().supportFragmentManager.findFragmentById(R.id.container) as Camera2BasicFragment
        // The host's part: Robolectric draws nothing, so the surface is handed over here.
        (fragment.view as TextureView).surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 640, 480)
        // Runs the main looper so that openCamera's onOpened callback stores the device.
        idle()
        // cameraDevice is private, so it is read through reflection.
        val camera = ReflectionHelpers.getField<CameraDevice>(fragment, "cameraDevice")
        assertNotNull(camera)
        screen.pause()
        // A closed device throws IllegalStateException on new requests, which proves that onPause
        // closed it.
        assertThrows(IllegalStateException::class.java) { camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW) }
    }
}
