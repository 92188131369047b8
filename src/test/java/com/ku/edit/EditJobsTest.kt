/*
 * Drives each editing tool end to end under Robolectric. A tool button on a freshly started main
 * screen opens the media picker, the picker's static result listener is handed a file, and the
 * editor activity that opens is tapped until the expected toast appears. The output is then
 * measured with the real ffmpeg and ffprobe programs through the shared helpers: stream durations
 * must match within a quarter second, and 16x16 frames are compared by byte distance. All tests
 * share one 4-second test video, which ffmpeg makes on first use and which is reused afterwards.
 */
package com.ku.edit

import android.app.Activity
import android.media.MediaMetadataRetriever
import android.widget.EditText
import android.widget.RadioButton
import com.ku.edit.activity.VideoAudioFilterActivity
import com.ku.edit.activity.VideoClipActivity
import com.ku.edit.activity.VideoExtractActivity
import com.ku.edit.activity.VideoFilterActivity
import com.ku.edit.activity.VideoRedoubleActivity
import com.ku.edit.activity.VideoReversalActivity
import com.ku.edit.activity.VideoReverseEditActivity
import com.ku.edit.demo.R
import com.ku.edit.tools.Constants
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.warkiz.tickseekbar.TickSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Jobs 4 to 10: each tool from the home tab, on a 4 s test video with sound. */
@RunWith(RobolectricTestRunner::class)
class EditJobsTest {
    /**
     * media returns at once when the file already exists under target/media, so each test instance
     * gets the same path without running ffmpeg again.
     */
    private val video = media("video.mp4", 4)

    /**
     * Starts a new main screen for every tool. type must be the activity that the pick starts, or
     * next fails on the class name.
     */
    private fun <T : Activity> open(toolId: Int, type: Class<T>, path: String = video) = pickFor(startMain(), toolId, path, type)

    /** Taps the action, waits for the toast, and returns the new file in dir. */
    private fun runAction(activity: Activity, actionId: Int, toast: String, dir: String = Constants.outPutPath, ext: String = ".mp4"): File {
        // Taken before the tap so the returned file can be shown to be new; it is null when the
        // folder holds no such file yet.
        val before = newest(dir, ext)
        // Cleared so that an older toast with the same text cannot end the wait early.
        ShadowToast.reset()
        click(activity, actionId)
        awaitToast(toast)
        // Newest by modification time. If the tool wrote nothing, this is the old file again, or
        // null and !! throws, so the test fails either way.
        return newest(dir, ext)!!.also { assertNotEquals(before, it) }
    }

    /**
     * ffprobe durations pass within 0.25 s, so 2.04 passes for an expected 2.0. A missing stream
     * gives null, and !! throws.
     */
    private fun assertNear(expected: Double, actual: Double?) = assertEquals(expected, actual!!, 0.25)

    @Test
    fun clipKeepsTheChosenSpan() {
        val clip = open(R.id.cutClick, VideoClipActivity::class.java)
        // With both fields empty, the tap must stop at a toast.
        click(clip, R.id.extractClick)
        awaitToast("请输入开始和结束时间")
        clip.findViewById<EditText>(R.id.startEt).setText("3")
        // An end of 1 before a start of 3 must be refused with its own toast.
        clip.findViewById<EditText>(R.id.endEt).setText("1")
        click(clip, R.id.extractClick)
        awaitToast("结束时间需晚于开始时间")
        clip.findViewById<EditText>(R.id.startEt).setText("1")
        clip.findViewById<EditText>(R.id.endEt).setText("3")
        // Seconds 1 to 3 of the 4 s video leave a 2 s clip.
        assertNear(2.0, durations(runAction(clip, R.id.extractClick, "文件已保存至相册..").path)["video"])
    }

    @Test
    fun filterTurnsTheWholeVideoGray() {
        val filter = open(R.id.filterClick, VideoFilterActivity::class.java)
        // With no filter chosen, the tap only toasts.
        click(filter, R.id.extractClick)
        awaitToast("请选择滤镜")
        filter.findViewById<RadioButton>(R.id.grayRb).isChecked = true
        val out = runAction(filter, R.id.extractClick, "文件已保存至相册..")
        assertNear(4.0, durations(out.path)["video"])
        val rgb = frame(out.path)
        // Each pixel's bytes i..i+1 are compared with i+1..i+2, that is R,G against G,B, so the
        // sum is |R-G|+|G-B|. For example, (100,104,101) gives 4+3=7, which passes the limit of 12
        // for a gray pixel.
        for (i in rgb.indices step 3) assertTrue(distance(rgb.copyOfRange(i, i + 2), rgb.copyOfRange(i + 1, i + 3)) <= 12)
    }

    @Test
    fun replacedSoundIsCutToTheVideoAndSaved() {
        // The host's part: Robolectric's retriever and player know only the values registered here.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000")
        // The bitrate is the first line of ffprobe's format=bit_rate for the real video.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_BITRATE, probe(video, "format=bit_rate")[0])
        val screen = open(R.id.audioClick, VideoAudioFilterActivity::class.java)
        // With no sound picked, tv_next only toasts and saves nothing.
        click(screen, R.id.tv_next)
        awaitToast("请选择要替换的音频喔..")
        // A 6 s sound is expected to be cut to the 4 s video, and a 2 s sound, shorter than the
        // video, to keep its 2 s.
        for ((seconds, expected) in listOf(6 to 4.0, 2 to 2.0)) {
            val audio = media("sound$seconds.mp3", seconds, "sine=frequency=1000")
            // Registers the sound's length in milliseconds with ShadowMediaPlayer; the second
            // argument is a preparation delay of 0.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), ShadowMediaPlayer.MediaInfo(seconds * 1000, 0))
            // The output path from before the pick, so each round must produce a new one.
            val before = screen.outputFile
            // pickerReady runs on the id before the tap, so this repeated pick is not dropped by
            // the picker's guards.
            click(screen, R.id.tv_video_music.also { pickerReady() })
            // Acts as the picker: one LocalMedia with the sound as realPath goes straight to the
            // static listener.
            PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { realPath = audio }))
            if (seconds == 6) {
                // The waiting dialog stays up through the trim and the merge.
                assertTrue(idleUntil { !screen.loadDialog.isShowing })
                // The new output already exists by the time the dialog closes.
                assertNotEquals(before, screen.outputFile)
            } else {
                // Leaving the waiting dialog and saving before the merge is done saves nothing.
                screen.loadDialog.onBackPressed()
                // Tapped right after the dialog is left, so the trim and merge may still be
                // running.
                click(screen, R.id.tv_next)
                awaitToast("请选择要替换的音频喔..")
                assertFalse(screen.isFinishing)
            }
            // Both rounds must end with a new output in which ffprobe finds two streams before the
            // durations are checked.
            assertTrue(idleUntil { screen.outputFile != before && durations(screen.outputFile).size == 2 })
            assertNear(4.0, durations(screen.outputFile)["video"])
            assertNear(expected, durations(screen.outputFile)["audio"])
        }
        // After the 2 s round, tv_next saves the last output and toasts its path.
        click(screen, R.id.tv_next)
        awaitToast("文件已保存至：" + screen.outputFile)
        // The saved path must have been handed to MediaScannerConnection.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(screen.outputFile))
    }

    @Test
    fun extractWritesTheSoundOrKeepsTheScreen() {
        // A 2 s video without a sound stream, because sound is null, gives extraction nothing to
        // write.
        val silent = open(R.id.extractClick, VideoExtractActivity::class.java, media("silent.mp4", 2, null))
        click(silent, R.id.extractClick)
        // The dialog is up right after the tap, while the work runs.
        assertTrue(silent.loadDialog!!.isShowing)
        awaitToast("处理失败，请稍后再试..")
        // On failure the dialog is dismissed and the screen stays open.
        assertFalse(silent.isFinishing || silent.loadDialog!!.isShowing)
        val extract = open(R.id.extractClick, VideoExtractActivity::class.java)
        // The MP3 goes to Constants.musicPath, not to the usual output folder.
        val mp3 = runAction(extract, R.id.extractClick, "文件已保存至Music文件夹..", Constants.musicPath, ".mp3")
        // Only an audio stream may be present in the result.
        assertEquals(setOf("audio"), durations(mp3.path).keys)
        // Success closes the screen.
        assertTrue(extract.isFinishing)
    }

    @Test
    fun reverseAndMirrorKeepTheLength() {
        val reverse = open(R.id.reverseClick, VideoReverseEditActivity::class.java)
        val reversed = runAction(reverse, R.id.reverseClick, "文件已保存至相册..").path
        assertNear(4.0, durations(reversed)["video"])
        // A frame taken 0.3 s before the source's end; the "null" filter passes it unchanged.
        val last = frame(video, "null", "-sseof", "-0.3")
        // Reversal passes when the output's first frame is nearer the source's last frame than its
        // first.
        assertTrue(distance(frame(reversed), last) < distance(frame(reversed), frame(video)))
        val mirror = open(R.id.revercalClick, VideoReversalActivity::class.java)
        val mirrored = runAction(mirror, R.id.extractClick, "文件已保存至相册..").path
        assertNear(4.0, durations(mirrored)["video"])
        // Mirroring passes when the first frame is nearer an hflip of the source's first frame
        // than the unflipped one.
        assertTrue(distance(frame(mirrored), frame(video, "hflip")) < distance(frame(mirrored), frame(video)))
    }

    @Test
    fun speedOneAndAHalfKeepsPictureAndSoundTogether() {
        val speed = open(R.id.revercalClick2, VideoRedoubleActivity::class.java)
        // With no speed chosen, the tap only toasts.
        click(speed, R.id.extractClick)
        awaitToast("请选择倍速")
        // The checks below read progress 3 as 1.5x speed: 4 s / 1.5 ≈ 2.67 s.
        speed.findViewById<TickSeekBar>(R.id.seekBar).progress = 3
        val d = durations(runAction(speed, R.id.extractClick, "文件已保存至相册..").path)
        assertNear(4.0 / 1.5, d["video"])
        // Audio must last as long as the sped-up video, within 0.25 s, so the sound was sped up
        // too.
        assertNear(d["video"]!!, d["audio"])
    }
}
