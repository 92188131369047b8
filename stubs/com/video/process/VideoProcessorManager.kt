// Replacement for the video-process library's VideoProcessorManager (not served by any registry):
// keeps the application context that the processing calls use.
package com.video.process

import android.content.Context

class VideoProcessorManager private constructor() {
    private var context: Context? = null

    fun initContext(context: Context) {
        this.context = context.applicationContext
    }

    companion object {
        private val instance = VideoProcessorManager()

        @JvmStatic
        fun getInstance(): VideoProcessorManager = instance
    }
}
