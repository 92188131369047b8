/*
 * The camera opens only when the fragment is resumed and a surface exists, so whichever event
 * comes second does the opening. onPause closes the device. Opening picks the first back-facing
 * camera, and onOpened starts a repeating preview request into a Surface over the texture.
 */
package com.ku.edit.view

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Live preview of the back camera in a TextureView, through camera2. The camera is open while the
 * fragment is resumed and the surface is ready.
 */
class Camera2BasicFragment : Fragment(), TextureView.SurfaceTextureListener {
    private var surfaceTexture: SurfaceTexture? = null
    /**
     * Set only in onOpened and cleared on pause, disconnect or error; startPreview compares
     * against it to skip stale sessions.
     */
    private var cameraDevice: CameraDevice? = null
    private var permissionAsked = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextureView(inflater.context).also { it.surfaceTextureListener = this }

    override fun onResume() {
        super.onResume()
        if (surfaceTexture != null) openCamera()
    }

    override fun onPause() {
        // Closing here releases the camera for other apps while the fragment is not in front.
        cameraDevice?.close()
        cameraDevice = null
        super.onPause()
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        surfaceTexture = surface
        if (isResumed) openCamera()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        surfaceTexture = null
        // Returning true lets the TextureView release the texture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    private fun openCamera() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Asked once: a grant brings the fragment back through onResume, a refusal is kept.
            if (!permissionAsked) requestPermissions(arrayOf(Manifest.permission.CAMERA), 1)
            permissionAsked = true
            return
        }
        val manager = requireContext().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // With no back-facing camera, firstOrNull gives null and the method returns without
        // opening anything.
        val cameraId = manager.cameraIdList.firstOrNull {
            manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
        } ?: return
        // A null handler delivers callbacks on the calling thread's looper, which is the main
        // thread for both callers.
        manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                cameraDevice = camera
                startPreview(camera)
            }

            override fun onDisconnected(camera: CameraDevice) {
                camera.close()
                cameraDevice = null
            }

            // An error is handled like a disconnect: the device is closed and forgotten.
            override fun onError(camera: CameraDevice, error: Int) = onDisconnected(camera)
        }, null)
    }

    private fun startPreview(camera: CameraDevice) {
        val surface = Surface(surfaceTexture)
        val request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        request.addTarget(surface)
        camera.createCaptureSession(listOf(surface), object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) {
                // The session may finish configuring after a pause closed or replaced the device,
                // so the identity check keeps a stale camera from getting the request.
                if (cameraDevice == camera) session.setRepeatingRequest(request.build(), null, null)
            }

            override fun onConfigureFailed(session: CameraCaptureSession) {}
        }, Handler(Looper.getMainLooper()))
    }

    companion object {
        @JvmStatic
        fun newInstance() = Camera2BasicFragment()
    }
}
