/*
 * Binds a list of workout categories into rows of one cell layout, shown in one of two modes
 * chosen by mShowDescription. One mode shows an image, a description and premium views; the other
 * shows an avatar with the title only. The secondary constructor must be used, because only it
 * fills the lateinit fields that the other methods read. onCreateViewHolder inflates rows and
 * creates the Facebook events logger, and onBindViewHolder fills them through bindCategories. Row
 * clicks go to the OnClickListener, while taps on the premium views log analytics and request the
 * premium screen.
 */
package com.tellalio.android.argus.workouts

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.facebook.appevents.AppEventsLogger

class CategoriesAdapter() : RecyclerView.Adapter<CategoriesAdapter.CategoriesViewHolder>() {

    interface OnClickListener {
        fun setOnClickListener(categoriesModel: WorkoutCategoriesModel, position: Int)
    }

    /**
     * Set only by the secondary constructor; the no-argument constructor leaves them unset, and
     * reading one then throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
    lateinit var mCategoriesList: List<WorkoutCategoriesModel>
    private var mEventsLogger: AppEventsLogger? = null
    var mShowDescription: Boolean = false
    lateinit var mLayoutInflater: LayoutInflater
    lateinit var mOnItemClickListener: OnClickListener


    constructor(context: Context,
                categories: List<WorkoutCategoriesModel>,
                showDescription: Boolean,
                clickListener: OnClickListener) : this() {
        mContext = context
        mCategoriesList = categories
        mShowDescription = showDescription
        mLayoutInflater = LayoutInflater.from(mContext)
        mOnItemClickListener = clickListener
    }

    override fun onBindViewHolder(holder: CategoriesViewHolder, position: Int) {
        bindCategories(holder, mCategoriesList[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoriesViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.cell_workout_categories, parent, false)
        // A new logger is made for each created holder. logFBEvents dereferences it with !!, which
        // holds because premium taps can only come from rows made here.
        mEventsLogger = AppEventsLogger.newLogger(mContext)
        return CategoriesViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mCategoriesList.size
    }


    private fun bindCategories(holder: CategoriesViewHolder,
                               categoriesModel: WorkoutCategoriesModel,
                               position: Int) {
        holder.workoutCategory.text = categoriesModel.workoutName
        // The crown is hidden first and shown again only in description mode.
        holder.premiumCrown.visibility = View.GONE

        if (mShowDescription) {
            holder.workoutDesc.text = categoriesModel.detailedDescription
            PicassoImageLoader.getInstance().load(categoriesModel.drawable).into(holder.workoutImage)
            holder.premiumCrown.text = ArgusIconMap.getInstance()["premium"]
            holder.workoutsAvatar.visibility = View.GONE
            holder.workoutImage.visibility = View.VISIBLE
            holder.premiumCrown.visibility = View.VISIBLE
            holder.workoutDesc.visibility = View.VISIBLE
            holder.premiumView.visibility = View.VISIBLE
            // These two lines decide the final state: for a premium category both premiumView and
            // the crown are hidden, and for a non-premium one both are visible.
            holder.premiumView.visibility = if (categoriesModel.isPremium) View.GONE else View.VISIBLE
            holder.premiumCrown.visibility = if (!categoriesModel.isPremium) View.VISIBLE else View.GONE
        } else {
            PicassoImageLoader.getInstance().load(categoriesModel.drawable).into(holder.workoutsAvatar)
            holder.workoutImage.visibility = View.GONE
            holder.workoutsAvatar.visibility = View.VISIBLE
            holder.workoutDesc.visibility = View.GONE
            holder.premiumView.visibility = View.GONE
            // Dimming and the coming-soon label are set here but never reset. That is enough only
            // because getItemViewType keeps the POSITION_HOME holder for that one position.
            var week = mContext.getString(R.string.plans)
            if (week.length > 0 && position == WorkoutsFragment.POSITION_HOME) {
                holder.workoutsAvatar.setAlpha(0.4f)
                holder.workoutCategory.setTextColor(
                        ContextCompat.getColor(
                                mContext, R.color.workout
                        )
                )
                holder.workoutComingSoon.visibility = View.VISIBLE
            }
        }

        // Listeners are replaced on each bind, so a click reports the model and position of the
        // latest bind.
        holder.holderView.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                mOnItemClickListener.setOnClickListener(categoriesModel, position)
            }
        })

        // Both premium views log the same screen name.
        holder.premiumView.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                logFBEvents("Top Rated Workouts")
            }
        })
        holder.premiumCrown.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                logFBEvents("Top Rated Workouts")
            }
        })
    }

    /**
     * Looks up every row view once, so binding only sets values and visibility.
     */
    class CategoriesViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        var holderView: View = mView
        var workoutImage: ImageView = mView.findViewById(R.id.workoutImage)
        var workoutCategory: TextView = mView.findViewById(R.id.workout_category)
        var workoutDesc: TextView = mView.findViewById(R.id.workout_description)
        var premiumCrown: CenteredCustomFontView = mView.findViewById(R.id.premium_crown)
        var workoutsAvatar: ImageView = mView.findViewById(R.id.workoutAvatar)
        var premiumView: RelativeLayout = mView.findViewById(R.id.go_premium_btn)
        var workoutComingSoon: TextView = mView.findViewById(R.id.coming_soon)
    }


    /**
     * Sends the premium selection to Facebook events and CleverTap, then asks TellalioEventBus to
     * open the premium screen with the adapter's context.
     */
    private fun logFBEvents(selectedScreen: String) {
        val params = Bundle()
        params.putString("Selection Screen", selectedScreen)
        mEventsLogger!!.logEvent("AA_Application Premium Select", params)

        val cleverTapEventsLogger = CleverTapEventsLogger()
        cleverTapEventsLogger.logPremiumPageEvents("Premium Page Viewed", selectedScreen)

        TellalioEventBus.premiumScreenRequested(mContext)
    }

    // Every row gets its own view type, so holders are never reused across positions
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
