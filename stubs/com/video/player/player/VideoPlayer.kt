// Replacement for the video-player library's VideoPlayer (not served by any registry): the preview
// player interface, handed on to ExoPlayer by VideoPlayerOfExoPlayer.
package com.video.player.player

import android.content.Context

interface VideoPlayer {
    fun setupPlayer(context: Context, path: String)

    fun pausePlayer()

    fun releasePlayer()
}
