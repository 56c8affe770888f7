/*
 * Binds one row per track name, each with a play/pause button and a checkbox, and keeps the ticked
 * names in selectedItems, seeded from preselectedItems. Checkbox changes add or remove names
 * directly. Play taps call AdapterListener.onPlay or onStop. A single flag shared by the whole
 * adapter decides which of the two is called, so only one preview is tracked. selectedPosition
 * records the last row tapped, so rebinding can reset the icons of other rows.
 */
package com.tellalio.android.argus.workoutplans.onboardings

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.exercises.R

class MusicTrackAdapter(private val activity: Activity,
                        private val items: List<String>,
                        preselectedItems: List<String>,
                        private val listener: AdapterListener)
    : RecyclerView.Adapter<ViewHolder>() {
    /**
     * One flag for the whole adapter: set by a play tap and cleared by the next tap on any row.
     */
    private var selectedValue: Boolean = false
    /**
     * Holds only the row inflated most recently.
     */
    lateinit var mainView: View
    private var selectedPosition: Int = 0
    val selectedItems: ArrayList<String> = ArrayList(preselectedItems)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mainView = LayoutInflater.from(parent.context).inflate(R.layout.cell_music_tracks_element, parent, false)
        return ViewHolder(activity, mainView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val trackName = items[position]

        holder.fillData(trackName)
        // Removed before isChecked is set, so restoring a recycled row does not fire the old
        // listener and change selectedItems.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = selectedItems.contains(trackName)
        holder.separartor.visibility = View.VISIBLE
        // Only the last row shows the bottom separator; with 3 items, positions 0 and 1 hide it
        // and position 2 shows it.
        if (position < items.size - 1) {
            holder.separatorBottom.visibility = View.GONE
        } else {
            holder.separatorBottom.visibility = View.VISIBLE
        }
        // Rows other than the one tapped last get the play icon back if they still look selected.
        if (position != selectedPosition && holder.mImageView.isSelected) {
            holder.mImageView.setImageResource(R.drawable.playbutton)
        }
        holder.mImageView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                if (position != RecyclerView.NO_POSITION) {
                    selectedPosition = position
                    // Rebinds every row, so the icon reset above runs for the previously tapped
                    // row.
                    notifyDataSetChanged()
                }
                resetTrackButton(holder.mImageView)
                // The flag, not the row, picks the action. For example, play row 0 and then tap
                // row 2: onStop is called with row 2's name and playback stops.
                if (!getSelected()) {
                    playAudioTrack(activity, holder.mImageView, holder.mTextView.text.toString())
                    setSelected(view!!, true)
                } else {
                    killMediaPlayerAndReset(activity, holder.mImageView, holder.mTextView.text.toString())
                    setSelected(view!!, false)
                }
            }
        })

        holder.checkBox.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    selectedItems.add(trackName)
                } else {
                    // remove drops only the first matching name from the list.
                    selectedItems.remove(trackName)
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun getSelected(): Boolean {
        return selectedValue
    }

    fun setSelected(view: View, selectedValue: Boolean) {
        view.setSelected(selectedValue)
        this.selectedValue = selectedValue
    }

    private fun playAudioTrack(activity: Activity, imageView: ImageView, fileName: String) {
        // The icon turns to pause before the fragment is asked to play, so it shows pause while a
        // permission prompt or download is still pending.
        imageView.setImageDrawable(activity.resources.getDrawable(R.drawable.icon_pause, null))
        listener.onPlay(fileName)
    }

    private fun killMediaPlayerAndReset(activity: Activity, imageView: ImageView, trackName: String) {
        listener.onStop(trackName)
        imageView.setImageDrawable(activity.resources.getDrawable(R.drawable.playbutton, null))
    }

    private fun resetTrackButton(imageView: ImageView) {
        imageView.setImageResource(R.drawable.playbutton)
    }
}
