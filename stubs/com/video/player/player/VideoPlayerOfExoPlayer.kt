// Replacement for the video-player library's ExoPlayer-backed player (not served by any registry):
// builds an ExoPlayer, binds it to the PlayerView and plays the file.
package com.video.player.player

import android.content.Context
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.PlayerView

class VideoPlayerOfExoPlayer(private val playerView: PlayerView) : VideoPlayer {
    private var player: ExoPlayer? = null

    /** Replaces any player set up before. */
    override fun setupPlayer(context: Context, path: String) {
        releasePlayer()
        val exoPlayer = ExoPlayer.Builder(context).build()
        playerView.player = exoPlayer
        exoPlayer.setMediaItem(MediaItem.fromUri(path))
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
        player = exoPlayer
    }

    override fun pausePlayer() {
        player?.pause()
    }

    override fun releasePlayer() {
        player?.release()
        player = null
    }
}
