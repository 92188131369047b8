// Replacement for the TickSeekBar library (not served by any registry), built on android.widget.SeekBar:
// the listener hears the progress while the bar moves, and the start and stop of a touch.
package com.warkiz.tickseekbar

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

class TickSeekBar(context: Context, attrs: AttributeSet?) : SeekBar(context, attrs) {
    fun setOnSeekChangeListener(listener: OnSeekChangeListener) {
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) =
                listener.onSeeking(SeekParams(progress))

            override fun onStartTrackingTouch(seekBar: SeekBar) = listener.onStartTrackingTouch(this@TickSeekBar)

            override fun onStopTrackingTouch(seekBar: SeekBar) = listener.onStopTrackingTouch(this@TickSeekBar)
        })
    }
}

interface OnSeekChangeListener {
    fun onSeeking(seekParams: SeekParams)

    fun onStartTrackingTouch(seekBar: TickSeekBar?)

    fun onStopTrackingTouch(seekBar: TickSeekBar?)
}

/**
 * Carries only progress; the library's SeekParams also has fields such as progressFloat and
 * fromUser.
 */
class SeekParams(val progress: Int)
