/*
 * Supplies the two pages of a ViewPager2 education screen. Position 0 comes from the subclass's
 * createDiscoverFragment, and position 1 is always a new saved-articles fragment.
 */
package com.tellalio.android.argus.education

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

abstract class EducationFragmentsAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment {
        when(position) {
            DISCOVER_INDEX -> {
              return this.createDiscoverFragment()
            }
            SAVED_ARTICLES_INDEX -> {
                return EduLibSavedArticlesFragment.newInstance()
            }
            else -> {
                // This is not reached while getItemCount returns 2, since ViewPager2 only asks for
                // positions below the count.
                throw RuntimeException("This fragment index is not supported.")
            }
        }
    }

    abstract fun createDiscoverFragment(): EduLibDiscoverFragment

    override fun getItemCount(): Int = FRAGMENTS_COUNT

    companion object {
        const val DISCOVER_INDEX = 0
        const val SAVED_ARTICLES_INDEX = 1
        private const val FRAGMENTS_COUNT = 2
    }
}
