/*
 * Supplies the education library screen with an adapter whose discover page can open the premium
 * purchase screen. createEducationFragmentsAdapter returns EducationFragmentsAdapterImpl. Its
 * createDiscoverFragment returns EduLibDiscoverFragmentImpl, which starts PremiumPurchaseActivity
 * when startPremiumPurchaseActivity is called.
 */
package com.tellalio.android.argus.main_menu

import androidx.fragment.app.Fragment
import com.tellalio.android.argus.education.EduLibDiscoverFragment
import com.tellalio.android.argus.education.EduLibFragment
import com.tellalio.android.argus.education.EducationFragmentsAdapter
import com.tellalio.android.argus.premium.PremiumPurchaseActivity

class EduLibFragmentImpl : EduLibFragment() {

    class EducationFragmentsAdapterImpl(fragment: Fragment) : EducationFragmentsAdapter(fragment) {

        /**
         * Creates new instance of discover fragment that can open the premium purchase screen.
         */
        override fun createDiscoverFragment(): EduLibDiscoverFragment = EduLibDiscoverFragmentImpl()
    }

    class EduLibDiscoverFragmentImpl : EduLibDiscoverFragment() {

        /**
         * requireContext throws IllegalStateException when the fragment is not attached, so this
         * only works while the discover fragment is attached to a context.
         */
        override fun startPremiumPurchaseActivity() = PremiumPurchaseActivity.start(requireContext())
    }

    override fun createEducationFragmentsAdapter(fragment: Fragment): EducationFragmentsAdapter =
            EducationFragmentsAdapterImpl(fragment)

    companion object {
        /**
         * Creates new instance of education fragment.
         */
        fun newInstance(): EduLibFragmentImpl {
            return EduLibFragmentImpl()
        }
    }
}
