/*
 * A web fragment for the offer that uses its own layout and mirrors the base loading state on an
 * optional ProgressBar. newInstance stores the address with four false flags through
 * createArguments. The loading overrides call the base class first and then toggle the loader.
 */
package com.tellalio.android.argus.coaching.diabetesCoaching.offer

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import com.tellalio.android.argus.R
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment

class DiabetesCoachingOfferFragment : FullScreenWebViewFragment() {
    companion object {
        fun newInstance(address: Uri): DiabetesCoachingOfferFragment {
            val fragment = DiabetesCoachingOfferFragment()
            val arguments = createArguments(address, false, false, false, false)
            fragment.arguments = arguments
            return fragment
        }
    }


    override fun showLoading() {
        super.showLoading()
        // view!! needs the fragment's view to exist already. The loader is optional, and its
        // visibility changes only when the layout contains R.id.loader.
        if (view!!.findViewById<ProgressBar>(R.id.loader) != null) {
            val bar = view!!.findViewById<ProgressBar>(R.id.loader)
            bar.visibility = View.VISIBLE
        }
    }

    override fun hideLoading() {
        super.hideLoading()
        if (view!!.findViewById<ProgressBar>(R.id.loader) != null) {
            val bar = view!!.findViewById<ProgressBar>(R.id.loader)
            // GONE, not INVISIBLE, so the hidden loader takes no layout space.
            bar.visibility = View.GONE
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_diabetes_coaching_offer
    }
}
