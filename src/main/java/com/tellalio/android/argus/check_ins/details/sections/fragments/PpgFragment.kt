/*
 * Displays a check-in's PPG waveform as a graph on the check-in details screen. The waveform
 * usually comes in the fragment arguments as a double array. When it is missing or empty,
 * onViewCreated binds CheckInsSyncService instead, and GetOldestCheckinServiceConnection has a
 * CheckInPropertyProvider fetch the "wavedata" property of oldestCheckIn. The fetch listener then
 * passes the result to loadWaveform. The binding lasts from onViewCreated until onDestroyView, and
 * loadWaveform chooses between showing the graph and a "no graph" text.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.view.charts.CheckInPropertyProvider
import com.tellalio.android.argus.view.charts.heartrate.PpgGraph
import com.facebook.appevents.AppEventsLogger

class PpgFragment : CheckinDetailFragment() {
    companion object {
        private const val PARAM_WAVEFORM = "PARAM_WAVEFORM"
        private const val PARAM_CUSTOM_BACKGROUND_COLOR = "PARAM_CUSTOM_BACKGROUND_COLOR"

        @JvmField
        val TAG: String = PpgFragment::class.java.simpleName

        /**
         * Uses the three-argument createArgs, so the bundle holds both the waveform keys and the
         * base-class check-in arguments.
         */
        fun create(waveform: List<Double>, customBackgroundColor: Int, checkin: ICheckIn) =
                PpgFragment().apply {
                    arguments = createArgs(waveform, customBackgroundColor, checkin)
                }

        /**
         * The list is stored as a DoubleArray, which loadArguments reads back with getDoubleArray
         * and turns into a list again.
         */
        fun createArgs(waveform: List<Double>, customBackgroundColor: Int): Bundle {
            return bundleOf(
                    PARAM_WAVEFORM to waveform.toDoubleArray(),
                    PARAM_CUSTOM_BACKGROUND_COLOR to customBackgroundColor
            )
        }

        /**
         * putAll adds the keys from CheckinDetailFragment.createArgs to the same bundle, and any
         * equal key takes the base-class value.
         */
        fun createArgs(waveform: List<Double>, customBackgroundColor: Int, checkin: ICheckIn): Bundle {
            return createArgs(waveform, customBackgroundColor).apply {
                putAll(CheckinDetailFragment.createArgs(listOf(checkin)))
            }
        }
    }

    private lateinit var ppgGraph: PpgGraph
    private lateinit var eventsLogger: AppEventsLogger
    /**
     * Set only when a service binding was started, and onDestroyView uses it to decide whether to
     * unbind.
     */
    private var waveformServiceConnection: GetOldestCheckinServiceConnection? = null
    /**
     * Null when the arguments carry no waveform; it is read once, in loadArguments.
     */
    private var initialWaveform: List<Double>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_ppg_graph, container, false)
        eventsLogger = AppEventsLogger.newLogger(activity)
        ppgGraph = PpgGraph(root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadArguments()
        // A missing or empty waveform falls back to a fetch through the sync service, and
        // BIND_AUTO_CREATE starts the service if it is not running.
        if (shouldLoadOldestCheckinWaveform()) {
            GetOldestCheckinServiceConnection().let {
                waveformServiceConnection = it
                requireActivity().bindService(Intent(activity, CheckInsSyncService::class.java), it, Context.BIND_AUTO_CREATE or Context.BIND_ABOVE_CLIENT or Context.BIND_IMPORTANT)
            }
        } else {
            // The !! cannot fail here, because shouldLoadOldestCheckinWaveform returns false only
            // for a non-null, non-empty list.
            loadWaveform(initialWaveform!!)
        }
    }

    private fun shouldLoadOldestCheckinWaveform() = initialWaveform == null || initialWaveform?.isEmpty() == true

    private fun loadArguments() {
        initialWaveform = arguments?.getDoubleArray(PARAM_WAVEFORM)?.toList()
    }

    override fun onDestroyView() {
        // Releases the binding made in onViewCreated before the view is torn down.
        waveformServiceConnection?.let { requireActivity().unbindService(it) }
        super.onDestroyView()
    }

    override fun getDetailFragmentTag() = TAG

    override fun getEditability() = Editability.NONE

    /**
     * The argument holds a color resource id, which is resolved against the current theme. Without
     * it, the color comes from DetailsBackgroundColorResolver for activityDefinition. Either way,
     * the color is also applied to the view if one exists.
     */
    override fun getBackgroundColor(): Int {
        val backgroundColor: Int
        if (arguments != null && arguments!!.containsKey(PARAM_CUSTOM_BACKGROUND_COLOR)) {
            // Get the background color resource passed to the fragment
            val color = arguments!!.getInt(PARAM_CUSTOM_BACKGROUND_COLOR)

            backgroundColor = resources.getColor(color, context?.theme)
        } else {
            backgroundColor = DetailsBackgroundColorResolver.getChartBackgroundColor(activityDefinition)
        }

        // Set the background color of the fragment
        view?.setBackgroundColor(backgroundColor)

        return backgroundColor
    }

    /**
     * Called from onViewCreated and from the fetch listener. It hides the loading placeholder,
     * then shows either the "no graph" text for an empty list or the series on the graph. Once the
     * fragment is destroyed its state drops below CREATED, so late results are ignored.
     */
    fun loadWaveform(list: List<Double>) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            requireView().findViewById<ImageView>(R.id.graph_view_placeholder).visibility = View.GONE
            if (list.isEmpty()) {
                requireView().findViewById<TextView>(R.id.graph_view_text).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.graph_view_text).setText(R.string.fragment_no_graph)
                ppgGraph.setVisible(false)
            } else {
                requireView().findViewById<TextView>(R.id.graph_view_text).visibility = View.GONE
                ppgGraph.addSeries(list)
                ppgGraph.setVisible(true)
            }
        }
    }

    override fun isFabAttached(): Boolean = false

    override fun shouldShowFragment() = true

    private inner class GetOldestCheckinServiceConnection : ServiceConnection {
        private var mSyncServiceBinder: CheckInsSyncServiceBinder? = null
        private lateinit var mCheckInPropertyProvider: CheckInPropertyProvider<Double>

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Goes ahead only while the fragment's field still holds a connection.
            waveformServiceConnection?.let {
                mSyncServiceBinder = service as CheckInsSyncServiceBinder
                mCheckInPropertyProvider = CheckInPropertyProvider("wavedata", WaveformPropertyFetchListener())
                loadDetails(oldestCheckIn)
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            mSyncServiceBinder = null
        }

        private fun loadDetails(mCheckIn: ICheckIn?) {
            // With no check-in, or a check-in without a type, nothing is fetched and the
            // placeholder stays visible.
            if (mCheckIn != null && mCheckIn.type != null) {
                mCheckInPropertyProvider.fetchProperty(mCheckIn, mSyncServiceBinder)
            }
        }
    }

    /**
     * A successful fetch goes straight to loadWaveform. An error is only logged, so the
     * placeholder stays in place.
     */
    inner private class WaveformPropertyFetchListener : CheckInPropertyProvider.CheckInPropertyFetchListener<Double> {
        override fun onPropertyFetchSuccess(result: List<Double>) {
            loadWaveform(result)
        }

        override fun onPropertyFetchError(error: String) {
            Log.e(error)
        }
    }

}
