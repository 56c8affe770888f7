/*
 * Shows a bottom sheet with a vertical ViewPager2 of heart rate zone info pages, plus close, next
 * and previous buttons. onViewCreated attaches the adapter, wires the close button, then wires the
 * page navigation. The next and previous buttons stay enabled only while ViewUtils reports a page
 * in that direction, and that state is recomputed on every page selection, every scroll callback
 * and every button click. Views are looked up through requireView on each use, so only the adapter
 * is kept as a field. When the dialog is shown it is set to full height.
 */
package com.tellalio.android.argus.heart_rate_details

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager2.widget.ViewPager2

import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.ViewUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class HeartRateZonesInfoBottomSheet : BottomSheetDialogFragment() {

    /**
     * Assigned in setUpInfos during onViewCreated, so reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var zonesInfoAdapter: ZonesInfoAdapter

    companion object {
        /**
         * Takes no arguments, so the fragment gets no arguments Bundle.
         */
        fun newInstance(): HeartRateZonesInfoBottomSheet {
            return HeartRateZonesInfoBottomSheet()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_heart_rate_zones_info, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The show listener's cast to BottomSheetDialog holds because BottomSheetDialogFragment's
        // own onCreateDialog builds that dialog type.
        val dialog = super.onCreateDialog(savedInstanceState)
        // Expand the sheet to full height once it is shown
        dialog.setOnShowListener { di ->
            val bottomSheetDialog = di as BottomSheetDialog
            ViewUtils.setupFullHeight(bottomSheetDialog)
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setUpInfos runs first, so the pager has its seven pages before any navigation handler
        // can query it.
        setUpInfos()
        setUpCloseButton()
        setUpNextAndPreviousZoneButtons()
    }

    private fun setUpCloseButton() {
        requireView().findViewById<ImageView>(R.id.closeButton).setOnClickListener {
            dismiss()
        }
    }

    private fun setUpNextAndPreviousZoneButtons() {
        // Both callbacks refresh both buttons, so the enabled state follows swipes as well as
        // clicks. onPageScrolled fires repeatedly during a drag, so these checks run many times
        // per swipe.
        requireView().findViewById<ViewPager2>(R.id.verticalZonesInfoViewPager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    initNextZoneInfoButtonEnabledState()
                    initPreviousInfoButtonEnabledState()
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    initNextZoneInfoButtonEnabledState()
                    initPreviousInfoButtonEnabledState()
                }
            })

        // The move is guarded by canGoToNextItem, so a press on the last page changes nothing.
        // This handler then recomputes only the next button's state.
        requireView().findViewById<ImageView>(R.id.nextZoneInfoButton).setOnClickListener {
            if (ViewUtils.canGoToNextItem(requireView().findViewById(R.id.verticalZonesInfoViewPager))) {
                ViewUtils.goToNextItem(requireView().findViewById(R.id.verticalZonesInfoViewPager))
            }
            initNextZoneInfoButtonEnabledState()
        }
        // Mirrors the next button: on the first page the press does nothing, and only the previous
        // button's state is recomputed here.
        requireView().findViewById<ImageView>(R.id.previousZoneInfoButton).setOnClickListener {
            if (ViewUtils.canGoToPreviousItem(requireView().findViewById(R.id.verticalZonesInfoViewPager))) {
                ViewUtils.goToPreviousItem(requireView().findViewById(R.id.verticalZonesInfoViewPager))
            }
            initPreviousInfoButtonEnabledState()

        }

    }

    /**
     * Reads the pager's current state on each call rather than caching it.
     */
    private fun initNextZoneInfoButtonEnabledState() {
        requireView().findViewById<ImageView>(R.id.nextZoneInfoButton).isEnabled =
            ViewUtils.canGoToNextItem(requireView().findViewById(R.id.verticalZonesInfoViewPager))
    }

    private fun initPreviousInfoButtonEnabledState() {
        requireView().findViewById<ImageView>(R.id.previousZoneInfoButton).isEnabled =
            ViewUtils.canGoToPreviousItem(requireView().findViewById(R.id.verticalZonesInfoViewPager))
    }


    /**
     * The list order is the page order, and each entry's type is what
     * ZonesInfoAdapter.getItemViewType returns to pick a layout. For example, position 3 holds
     * CARDIO_VIEW_TYPE and inflates the cardio page.
     */
    private fun setUpInfos() {
        // One info page per zone type, 0 through 6
        zonesInfoAdapter = ZonesInfoAdapter(
            mutableListOf(
                HeartRateZoneInfo(HeartRateZoneInfo.START_MEASUREMENT_VIEW_TYPE),
                HeartRateZoneInfo(HeartRateZoneInfo.WARM_UP_VIEW_TYPE),
                HeartRateZoneInfo(HeartRateZoneInfo.FAT_BURN_VIEW_TYPE),
                HeartRateZoneInfo(HeartRateZoneInfo.CARDIO_VIEW_TYPE),
                HeartRateZoneInfo(HeartRateZoneInfo.EXTREME_VIEW_TYPE),
                HeartRateZoneInfo(HeartRateZoneInfo.MAX_VIEW_TYPE),
                HeartRateZoneInfo(HeartRateZoneInfo.THE_KARVONEN_FORMULA_VIEW_TYPE)
            )
        )
        // This runs on every onViewCreated, so a recreated view gets a fresh adapter.
        requireView().findViewById<ViewPager2>(R.id.verticalZonesInfoViewPager).adapter =
            zonesInfoAdapter
    }


}
