/*
 * Shows the logging drawer's list of items, bound through data binding to a LoggingViewModel that
 * the caller assigns to viewModel before the view is created, since onCreateView copies it into
 * the binding once. After the view exists, the RecyclerView gets a BindingRecyclerViewAdapter, a
 * view holder factory and an ItemTouchHelper that passes a swiped row's model to the view model
 * for removal. loopSwipeAnimation replays a slide-out hint on the first row through the shared
 * handler, and clearAnimations stops it by dropping every pending callback, which onPause also
 * does.
 */
package com.tellalio.android.argus.v3logger.drawer

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.ui.SimpleItemTouchHelperCallback
import com.tellalio.android.argus.databinding.FragmentBottomDrawerBinding
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.v3logger.LoggingViewModel
import me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapter

class BottomDrawerFragment : DisposableFragment() {

    private lateinit var binding: FragmentBottomDrawerBinding
    /**
     * Read once in onCreateView and on each swipe and loop tick; a null value makes swipes and the
     * loop do nothing.
     */
    var viewModel: LoggingViewModel? = null
    /**
     * Only ever holds the swipe-hint runnable, so clearing all its callbacks stops exactly that
     * loop.
     */
    val handler = Handler()

    companion object {
        fun newInstance() = BottomDrawerFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_bottom_drawer,
            container,
            false
        )
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupCustomListAdapter()
    }

    private fun setupCustomListAdapter() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.drawerItems)
        // With no animator, list changes are applied without RecyclerView's default change and
        // move animations.
        recyclerView.itemAnimator = null

        // Must be installed before setupSwipeToDelete, which casts the adapter back to this type
        // and would throw otherwise.
        recyclerView.adapter = BindingRecyclerViewAdapter<Any>()

        setupSwipeToDelete()
    }

    private fun setupSwipeToDelete() {
        val mDrawerItems = requireView().findViewById<RecyclerView>(R.id.drawerItems)
        (mDrawerItems.adapter as BindingRecyclerViewAdapter<*>).setViewHolderFactory(object : BindingRecyclerViewAdapter.ViewHolderFactory {
            override fun createViewHolder(binding: ViewDataBinding): RecyclerView.ViewHolder {
                if (binding != null) {
                    val root = binding.getRoot()
                    if (root != null) {
                        return BottomDrawerFragment.BottomDrawerViewHolder(root)
                    }
                }
                // Reached only when no root view is available to wrap in a holder.
                throw IllegalArgumentException("Binding not initialized!")
            }
        })

        val callback= SimpleItemTouchHelperCallback(object : SimpleItemTouchHelperCallback.OnSwipeListener {
            override fun onItemSwiped(position: Int) {
                // Resolves the swiped index against the view model's current list; a null or
                // missing entry throws instead of being skipped.
                viewModel?.let { vm ->
                    vm.drawerItems?.get(position)?.also {
                        vm.onModelRemoved(it)
                    } ?: throw IllegalArgumentException("missing model item with index")
                }
            }
        },
                object : SimpleItemTouchHelperCallback.BackgroundProvider<RecyclerView.ViewHolder> {
                    override fun getBackground(itemView: RecyclerView.ViewHolder): ViewGroup {
                        return itemView.itemView.findViewById<ViewGroup>(R.id.background)
                    }
                }, ItemTouchHelper.START)

        val helper = ItemTouchHelper(callback)
        helper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.drawerItems))
    }

    override fun onDestroyView() {
        // Cleared so swipes and loop ticks that arrive after the view is gone find no view model
        // and return.
        this.viewModel = null
        super.onDestroyView()
    }

    override fun onPause() {
        // Removes the pending loop runnable so the hint does not keep rescheduling while the
        // fragment is paused.
        clearAnimations()
        super.onPause()
    }

    // #################################
    // ###### Loop swipe animation #####
    // #################################
    fun loopSwipeAnimation() {
        // Calling this twice posts two independent loops on the same handler; one clearAnimations
        // call stops both.
        handler.postDelayed(object : Runnable {
            override fun run() {

                // A null view model or list ends the loop without rescheduling.
                if (viewModel?.drawerItems?.size == null) {
                    return
                }

                // An empty list clears pending callbacks but still looks for row 0; finding none,
                // the else branch ends the loop.
                if (viewModel?.drawerItems?.size == 0) {
                    clearAnimations()
                }

                val v = requireView().findViewById<RecyclerView>(R.id.drawerItems)
                    .findViewHolderForAdapterPosition(0)?.itemView
                if (v != null) {
                    val content: View = v.findViewById(R.id.drawerItemContent)
                    showDeleteAnimation(content)
                    // Reposts this same runnable; with the 1000 ms animation the row slides once
                    // per 2000 ms, leaving a 1 s pause.
                    handler.postDelayed(this, 2000)
                } else {
                    Log.d("DeleteDrawer", "v is null!!")
                    clearAnimations()
                }
            }
        }, 0)
    }

    private fun clearAnimations() {
        // A null token removes every callback and message queued on this handler.
        handler.removeCallbacksAndMessages(null)
    }

    private fun showDeleteAnimation(rowView: View) {
        val anim = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_out_left)
        // Overrides whatever duration the animation resource defines.
        anim.duration = 1000
        rowView.startAnimation(anim)
    }

    class BottomDrawerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once per holder when the row view is wrapped.
         */
        val background = view.findViewById<ViewGroup>(R.id.background)
    }
}
