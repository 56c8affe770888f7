/*
 * Hosts a MedicineGoalListFragment on a screen whose save button calls the fragment's
 * saveMedicines and whose close button finishes the activity. The companion's start overloads and
 * startForResult all build the same explicit intent; one overload adds a timestamp extra. onCreate
 * reads that extra before creating the fragment, so the fragment gets the timestamp when there is
 * one. It sets the layout before wiring the buttons.
 */
package com.tellalio.android.argus.v3logger.form.meds.goal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.view.CenteredCustomFontView

class MedicineGoalListActivity : BaseFragmentActivity() {
companion object
{
    private const val TIMESTAMP_KEY = "TIMESTAMP_KEY"

        fun start(context: Context, vararg intentFlags: Int)
        {
            val intent = createIntent(context)
            start(context, intent, intentFlags)
        }

    fun start(context: Context, timestamp: Long)
    {
        val intent = createIntent(context)
        intent.putExtra(TIMESTAMP_KEY, timestamp)
        start(context, intent)
    }

    private const val REQUEST_EXIT = 1001

    fun startForResult(context: Activity)
    {
        // REQUEST_EXIT is the request code the launching activity receives back in
        // onActivityResult.
        context.startActivityForResult(createIntent(context), REQUEST_EXIT)
    }

    private fun createIntent(context: Context): Intent
    {
        return Intent(context, MedicineGoalListActivity::class.java)
    }

    // Each flag is added to the intent; with the default empty array, no flags are added.
    private fun start(context: Context, intent: Intent, intentFlags: IntArray = intArrayOf())
    {
        intentFlags.forEach { flag ->
            intent.addFlags(flag)
        }
        context.startActivity(intent)
    }
}

// Argument section
public var defaultTimestamp: Long? = null

private lateinit var fragment: MedicineGoalListFragment

override fun onCreate(savedInstanceState: Bundle?)
{
    super.onCreate(savedInstanceState)
    initArguments()
    fragment = createFieldsFragment()

    initBinding()
    initFieldsFragment()
}

private fun initArguments()
{
    // If extras exist but lack TIMESTAMP_KEY, getLong returns 0, so defaultTimestamp becomes 0
    // rather than staying null.
    intent.extras?.let { arguments ->
        defaultTimestamp = arguments.getLong(TIMESTAMP_KEY)
    }
}

private fun createFieldsFragment(): MedicineGoalListFragment
{
    // A null timestamp selects the no-argument factory.
    return defaultTimestamp?.let { timestamp ->
        MedicineGoalListFragment.newInstance(timestamp)
    } ?: MedicineGoalListFragment.newInstance()
}

private fun initBinding()
{
   // This must run before initFieldsFragment, whose findViewById calls need the inflated
   // saveMedicine and toolbar_cross views.
   DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_medicine)
}

private fun initFieldsFragment()
{
    push(fragment)
    findViewById<CenteredCustomFontView>(R.id.saveMedicine).setOnClickListener {
        fragment.saveMedicines()
    }
    findViewById<CenteredCustomFontView>(R.id.toolbar_cross).setOnClickListener {
        finish()
    }
}

}
