/*
 * Renders one page of a paged plan view from a list of DataModel entries passed in the fragment
 * arguments. onViewCreated first reads the list and this page's index from the arguments, then
 * takes the entry at that index to fill the title, description and image, with the image loaded
 * through Picasso. Page 0 narrows the description and shows up to three feature rows. Every other
 * page hides all three rows, sets a regular Roboto font on the description and sets its line
 * spacing from a 20 dp target.
 */
package com.tellalio.android.argus.plans

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.azb_models.DataModel
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.XMLTypefaceTextView

class InnerDiabetesPlanFragment : Fragment() {

    /**
     * Index of this page within planData; the value 0 also selects the feature-row layout in
     * setUpUIData.
     */
    private var pagerPosition: Int = 0
    private lateinit var planData: ArrayList<DataModel>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_inner_diabetes_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initArguments()
        setUpUIData()
    }

    private fun initArguments() {
        // Both values are read from the Bundle that newInstance builds, so a fragment created
        // without those arguments throws here.
        planData = arguments!!.getParcelableArrayList(PLAN_DATA)!!
        pagerPosition = arguments!!.getInt(PAGER_POSITION)
    }

    private fun setUpUIData() {
        // Shadows the list field with the single entry for this page; the position must lie within
        // the list or the lookup throws.
        val planData = planData[pagerPosition]

        requireView().findViewById<XMLTypefaceTextView>(R.id.title).text = planData.title
        requireView().findViewById<XMLTypefaceTextView>(R.id.description).text = planData.description

        PicassoImageLoader.getInstance().load(planData.imageUrl)
            .into(requireView().findViewById<ImageView>(R.id.planImages))

        if (pagerPosition == 0) {
            //Code for 1st screen UI
            requireView().findViewById<XMLTypefaceTextView>(R.id.description).layoutParams.width =
                    resources.getDimensionPixelOffset(R.dimen.width)

            // A list of one to three features fills rows from the first and hides the unused rows;
            // a null list, an empty one or one longer than three leaves every row as inflated.
            planData.features?.let {
                if (it.isNotEmpty() && it.size == 3) {
                    updateFeatureText(it)
                }
                else if (it.isNotEmpty() && it.size == 2) {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.text_feature1).text = TextUtils.replaceNewlineWithSpace(it[0])
                    requireView().findViewById<XMLTypefaceTextView>(R.id.text_feature2).text = TextUtils.replaceNewlineWithSpace(it[1])
                    requireView().findViewById<RelativeLayout>(R.id.title_row3).visibility = View.GONE
                }
                else if (it.isNotEmpty() && it.size == 1) {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.text_feature1).text = TextUtils.replaceNewlineWithSpace(it[0])
                    requireView().findViewById<RelativeLayout>(R.id.title_row2).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.title_row3).visibility = View.GONE
                }
            }

        } else {
            //Code for the other screens
            requireView().findViewById<XMLTypefaceTextView>(R.id.description).typeface =
                Typeface.createFromAsset(activity?.assets, "fonts/roboto_regular.ttf")

            requireView().findViewById<RelativeLayout>(R.id.title_row1).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.title_row2).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.title_row3).visibility = View.GONE

            setLineHeight(
                requireView().findViewById(R.id.description),
                20
            )
        }
    }

    private fun updateFeatureText(it: ArrayList<String>) {
        requireView().findViewById<XMLTypefaceTextView>(R.id.text_feature1).text = TextUtils.replaceNewlineWithSpace(it[0])
        requireView().findViewById<XMLTypefaceTextView>(R.id.text_feature2).text = TextUtils.replaceNewlineWithSpace(it[1])
        requireView().findViewById<XMLTypefaceTextView>(R.id.text_feature3).text = TextUtils.replaceNewlineWithSpace(it[2])
    }

    private fun setLineHeight(textView: TextView, lineHeight: Int) {
        // The extra spacing is the 20 dp target in pixels minus the font's integer line spacing,
        // and Android adds it on top of the 1.2 multiplier: at 480 dpi with a 40 px font spacing,
        // the added 60 − 40 = 20 px gives a line of 40 × 1.2 + 20 = 68 px.
        val textSize = (textView.paint.getFontMetricsInt(null)).toFloat()
        textView.setLineSpacing(
            dpToPixel(lineHeight.toFloat()).toFloat() - textSize,
            1.2f
        )
    }

    private fun dpToPixel(dp: Float): Int {
        // Scales by densityDpi over the 160 dpi baseline and truncates: 20 dp at 420 dpi gives 20
        // × 2.625 = 52.5, returned as 52.
        return (dp * (resources.displayMetrics.densityDpi / 160f)).toInt()
    }

    companion object {
        private const val PAGER_POSITION = "PAGER_POSITION"
        private const val PLAN_DATA = "Plan_Data"

        /**
         * Stores the position and list under the two keys that initArguments reads back when the
         * view is created.
         */
        fun newInstance(
            pagerPosition: Int, planData: ArrayList<DataModel>
        ): InnerDiabetesPlanFragment {
            val fragment = InnerDiabetesPlanFragment()
            val args = Bundle()
            args.putInt(PAGER_POSITION, pagerPosition)
            args.putParcelableArrayList(PLAN_DATA, planData)
            fragment.arguments = args
            return fragment
        }
    }


}
