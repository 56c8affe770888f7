/*
 * Shows one day's breakfast, lunch and dinner images in a horizontal meal cell, and sends
 * non-premium users into the premium flow when they tap it. newInstance packs the three image URLs
 * into the fragment arguments, and onCreate reads them back. onCreateView inflates the cell and
 * installs the tap handler. onViewCreated then loads each non-empty URL with Picasso at a size
 * derived from the portrait device width.
 */
package com.tellalio.android.argus.mealplans.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.premium.PremiumScreenActivity
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.DeviceUtils
import com.tellalio.android.argus.utils.picasso.BitmapBorderTransformation
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.facebook.appevents.AppEventsLogger
import com.squareup.picasso.RequestCreator

class DayPlanFragment : Fragment() {
    private var indexNumber = 0
    private lateinit var breakfastImage: String
    private lateinit var lunchImage: String
    private lateinit var dinnerImage: String
    private lateinit var mEventsLogger: AppEventsLogger
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mEventsLogger = AppEventsLogger.newLogger(activity)
        // Falls back to 1 only when the fragment has no arguments bundle at all.
        indexNumber = if (arguments != null) arguments!!.getInt(ARGUMENT) else 1
        // A missing key and a missing bundle both give an empty string, which onViewCreated treats
        // as no image to load.
        breakfastImage = arguments?.getString(BREAKFAST, "") ?: ""
        lunchImage = arguments?.getString(LUNCH, "") ?: ""
        dinnerImage = arguments?.getString(DINNER, "") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutInflater = inflater.inflate(R.layout.cell_horizontal_meal_images_view, container, false)
        // A tap does nothing for premium users. For everyone else it opens the premium flow with
        // an empty entry point and then logs the selection event with its screen name.
        layoutInflater.setOnClickListener {
            if (!PremiumStatus.isPremium(UserProfile.getPremiumStatus())) {
                val bundle = Bundle()
                bundle.putString("Selection Screen", "Meal Plans Overview - Recipes")
                openPremiumScreen("")
                mEventsLogger.logEvent("AA_Application Premium Select", bundle)
            }
        }
        return layoutInflater
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each image is 70% of a third of the portrait width, and its height is 70% of that. On a
        // 1080-pixel-wide screen, 1080 / 3 = 360 and 360 * 0.7 = 252 wide, and 0.7 * 252 = 176.4,
        // truncated to 176 high.
        val cellImageSize = (DeviceUtils.getDeviceWidthPortait() / 3 * 0.7).toInt()
        val cellImageSizeHight = (0.7 * cellImageSize).toInt()
        // An empty URL leaves that ImageView as inflated. Otherwise the picture is cropped to fill
        // the computed size and given a border transformation.
        if (breakfastImage.isNotEmpty()) {
            val picasso = PicassoImageLoader.getInstance()
            val requestCreator: RequestCreator = picasso.load(breakfastImage)
                .centerCrop()
                .resize(cellImageSize, cellImageSizeHight)
                .transform(BitmapBorderTransformation(10, 0))
            requestCreator.into(requireView().findViewById(R.id.breakfast) as ImageView)
        }
        if (lunchImage.isNotEmpty()) {
            val picasso = PicassoImageLoader.getInstance()
            val requestCreator: RequestCreator = picasso.load(lunchImage)
                .centerCrop()
                .resize(cellImageSize, cellImageSizeHight)
                .transform(BitmapBorderTransformation(10, 0))
            requestCreator.into(requireView().findViewById(R.id.lunch) as ImageView)
        }
        if (dinnerImage.isNotEmpty()) {
            val picasso = PicassoImageLoader.getInstance()
            val requestCreator: RequestCreator = picasso.load(dinnerImage)
                .resize(cellImageSize, cellImageSizeHight)
                .centerCrop()
                .transform(BitmapBorderTransformation(10, 0))
            requestCreator.into(requireView().findViewById(R.id.dinner) as ImageView)
        }
    }

    private fun openPremiumScreen(entryPoint: String?) {
        // A non-null premium details entry for this product key opens the premium screen, and
        // otherwise the purchase screen opens; both are started for a result.
        if (AZB.getCaloriePremiumDetails("calorieapp_premium") != null) {
            PremiumScreenActivity.startActivityForResult(activity, entryPoint)
        } else {
            PremiumPurchaseActivity.startActivityForResult(requireActivity(), entryPoint)
        }
    }

    companion object {
        private const val ARGUMENT = "index"
        private const val BREAKFAST = "breakfast"
        private const val LUNCH = "lunch"
        private const val DINNER = "dinner"
        /**
         * Stores the three URLs in the arguments bundle so they survive fragment re-creation;
         * onCreate reads them back under the same keys.
         */
        fun newInstance(breakfastImage: String, lunchImage: String, dinnerImage: String): DayPlanFragment {
            val fragment = DayPlanFragment()
            val bundle = Bundle()
            bundle.putString(BREAKFAST, breakfastImage)
            bundle.putString(LUNCH, lunchImage)
            bundle.putString(DINNER, dinnerImage)
            fragment.arguments = bundle
            return fragment
        }
    }
}
