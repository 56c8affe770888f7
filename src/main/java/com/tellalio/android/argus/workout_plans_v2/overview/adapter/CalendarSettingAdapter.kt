/*
 * Feeds an ExpandableListView from a list of setting groups. Group rows show the group title and
 * child rows show a setting's title and text. The list view asks for counts, items and views by
 * position, and all of them index straight into groups. Converted views are reused and fully
 * refilled on every call.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.workout_plans_v2.overview.WorkoutSetting
import com.tellalio.android.argus.workout_plans_v2.overview.WorkoutSettingGroup

/**
 * The plan settings list: titled groups of rows, each row a label and its value.
 */
class CalendarSettingAdapter(
    private val context: Context,
    private var groups: List<WorkoutSettingGroup>
) : BaseExpandableListAdapter() {

    /** Replaces the groups; call notifyDataSetChanged afterwards. */
    fun setData(groups: List<WorkoutSettingGroup>) {
        // Only replaces the reference. The list does not redraw until notifyDataSetChanged is
        // called.
        this.groups = groups
    }

    override fun getGroupCount(): Int = groups.size

    /**
     * Positions come from the list view, and one outside the list throws an index exception.
     */
    override fun getChildrenCount(groupPosition: Int): Int = groups[groupPosition].child.size

    override fun getGroup(groupPosition: Int): WorkoutSettingGroup = groups[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): WorkoutSetting =
        groups[groupPosition].child[childPosition]

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    /**
     * Combines both positions, so group 2, child 5 gives id 2005. Ids stay unique only while a
     * group has fewer than 1000 children.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long =
        groupPosition * 1000L + childPosition

    /**
     * The ids come from positions and change when the data changes, so they are not reported as
     * stable.
     */
    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        // A recycled view already holds a group row, and only its title is set again.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_workout_plan_setting_group, parent, false)
        view.findViewById<TextView>(R.id.settingGroupTitle).text = getGroup(groupPosition).title
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        // Both text fields are rewritten on every call, so a recycled row shows none of its old
        // setting.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_workout_plan_setting, parent, false)
        val setting = getChild(groupPosition, childPosition)
        view.findViewById<TextView>(R.id.settingTitle).text = setting.title
        view.findViewById<TextView>(R.id.settingValue).text = setting.text
        return view
    }
}
