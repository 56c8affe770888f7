/*
 * RecyclerView adapter that renders one premium feature card per PremiumFeatureItem in the given
 * list. onCreateViewHolder inflates the card layout and the holder looks up its child views once;
 * onBindViewHolder then fills in the title, detail, description, image, optional banner and a
 * colored plan button from the item. The description is shown as plain text when there is at most
 * one entry, or as a stack of inflated icon-plus-text rows when there are several. Tapping the
 * plan button passes the bound item and its position to the OnClickListener given to the
 * constructor.
 */
package com.tellalio.android.argus.workoutplan.nonpremium

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.CustomTypefaceSpan
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workoutplan.model.PremiumFeatureItem

class PremiumFeatureAdapter(
    private val mContext: Context,
    private val featureList: List<PremiumFeatureItem>,
    private val mOnItemClickListener: OnClickListener
) :
    RecyclerView.Adapter<PremiumFeatureAdapter.PremiumFeatureViewHolder>() {

    /**
     * Callback invoked from the plan button with the item and adapter position that were captured
     * at bind time.
     */
    interface OnClickListener {
        fun setOnClickListener(item: PremiumFeatureItem, position: Int)
    }

    /**
     * Looks up every child view once in the constructor so that binding never has to search the
     * view tree again.
     */
    class PremiumFeatureViewHolder : RecyclerView.ViewHolder {

        var title : TextView
        var image: ImageView
        var description: XMLTypefaceTextView
        var detail: TextView

        var banner: TextView
        var planButton: AppCompatButton
        var featureContainer: LinearLayout
        /**
         * The RecyclerView handed to onCreateViewHolder; it is used only as the layout parent when
         * inflating feature rows, which are then attached to featureContainer.
         */
        var parent: ViewGroup

        constructor(mView: View, parent: ViewGroup) : super(mView) {
            this.parent = parent
            this.title = mView.findViewById(R.id.textTitle)
            this.image = mView.findViewById(R.id.imageFeature)
            this.description = mView.findViewById(R.id.textDescription)
            this.detail = mView.findViewById(R.id.textDetail)

            this.banner = mView.findViewById(R.id.textBanner)

            this.planButton = mView.findViewById(R.id.btnPlanNow)
            this.featureContainer = mView.findViewById(R.id.layoutFeatures)
        }
    }


    override fun onBindViewHolder(holder: PremiumFeatureViewHolder, position: Int) {
        val item = featureList.get(position)
        holder.title.text = item.title
        holder.detail.text = item.details.firstOrNull()
        holder.planButton.text = item.planButton.text ?: "GET MY PLAN NOW"

        // Colors may arrive without a leading '#', so one is added before parsing; for example
        // "2DC17D" becomes "#2DC17D".
        var bgColor = item.planButton.background ?: "#2DC17D"
        if(bgColor.contains("#") == false) {
            bgColor = "#$bgColor"
        }
        holder.planButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(bgColor)))
        var textColor = item.planButton.textColor ?: "#FFFFFF"
        if(textColor.contains("#") == false) {
            textColor = "#$textColor"
        }
        holder.planButton.setTextColor(Color.parseColor(textColor))

        // With no URL, the bundled drawable is set as the background rather than as the image
        // content.
        if (item.backgroundImageUrl != null) {
            PicassoImageLoader.getInstance()
                .load(item.backgroundImageUrl)
                .into(holder.image);
        } else {
            holder.image.setBackgroundResource(R.drawable.premium_shirtless);
        }

        // Several entries are drawn as rows; otherwise the first entry goes into the text view,
        // and an empty list sets null text.
        if (item.description.size > 1) {
            // Removes rows left by an earlier bind so that rebinding does not add duplicates.
            holder.featureContainer.removeAllViews()
            // inflate Feature list
            val icon: String = ArgusIconMap.getInstance().get(ArgusIconMap.ARGUS_SELECTED)

            val tf =
                TextUtils.loadTypefaceFromAssets(
                    mContext,
                    mContext.getString(R.string.font_path_argus_set)
                )

            // A single spannable is built once per bind and shared by every row: the icon font
            // spans the whole string, a 1f relative size leaves the size unchanged, and the
            // foreground color is fixed.
            val spannable = SpannableString(icon);
            spannable.setSpan(
                CustomTypefaceSpan(tf), 0,
                spannable.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )

            spannable.setSpan(
                RelativeSizeSpan(1f), 0,
                spannable.length,
                0
            )
            // Apply foreground color span
            spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#3B76BC")), 0, spannable.length,
                0
            )

            // Each description entry gets its own inflated row, so three entries produce three
            // rows, each pairing the shared icon with that entry's text.
            item.description.forEach { text ->
                val featureView =
                    LayoutInflater.from(mContext)
                        .inflate(R.layout.cell_item_premium_feature_child, holder.parent, false);
                val tvDetail = featureView.findViewById(R.id.textFeatureDetail) as TextView
                tvDetail.setText(text)

                val tvText = featureView.findViewById(R.id.textIcon) as XMLTypefaceTextView

                tvText.setText(spannable)

                holder.featureContainer.addView(featureView)
            }
            // The rows carry the text, so the single description view is blanked.
            holder.description.setText("")
        } else {
            holder.description.setText(item.description.firstOrNull())
        }

        // The banner views are only set when a banner exists; otherwise they keep whatever the
        // layout or an earlier bind left.
        val banner = item.banner
        if (banner != null) {
            holder.banner.setText(banner.text)
            // Color.parseColor throws on unparseable input, and here no '#' is added, so "ffffff"
            // fails and the fallback of black text on white is used.
            try {
                holder.banner.setTextColor(
                    Color.parseColor(
                        banner.textColor ?: "#ffffff"
                    )
                )
                holder.banner.setBackgroundColor(
                    Color.parseColor(
                        banner.background ?: "#ffffff"
                    )
                )
            } catch (e: Exception) {
                holder.banner.setTextColor(Color.BLACK)
                holder.banner.setBackgroundColor(Color.WHITE)
            }
        }

        // The listener is reassigned on every bind so that it captures the item and position of
        // the current bind.
        holder.planButton.setOnClickListener {
            mOnItemClickListener.setOnClickListener(item, position)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PremiumFeatureViewHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.cell_item_premium_feature, parent, false)
        return PremiumFeatureViewHolder(view, parent)
    }

    override fun getItemCount(): Int {
        return featureList.size
    }

    /**
     * Returning the position gives each position its own view type, so a holder is only ever
     * reused for the position it was created for.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
