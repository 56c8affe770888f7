/*
 * Pre-workout screen that lists the needed equipment and starts a workout once storage permissions
 * are granted. newInstance packs the equipment list, an optional DailyWorkout and a show-next flag
 * into arguments. onCreateView pushes these into a fragment-scoped StartWorkoutViewModel, and
 * onViewCreated wires the clicks and adds one row per equipment item. A VideoWorkout posted on the
 * view model's eventLiveData reaches onChanged and is passed to the listener. The listener is set
 * only by newInstance, and every call on it uses ?., so with no listener those actions do nothing.
 */
package com.tellalio.android.argus.workoutplans.onboardings

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.exercises.databinding.FragmentWorkoutplansGetreadyBinding
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.new_workoutplayer.StartWorkoutViewModel
import com.tellalio.android.argus.new_workoutplayer.VideoWorkout
import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout
import com.tellalio.android.argus.permissions.IfGrantedThen
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.permissions.Permission
import com.tellalio.android.argus.permissions.Permissions
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class GetReadyFragment : Fragment(), Observer<VideoWorkout> {
    /**
     * This is assigned in onCreateView, and onViewCreated and onDestroyView both rely on it being
     * set there first.
     */
    private lateinit var binding: FragmentWorkoutplansGetreadyBinding

    private var listener: GetReadyFragmentListener? = null
    /**
     * It is handed to the view model by reference during setupViewModel, so reassigning this field
     * afterwards does not change the view model's value.
     */
    var selectedAudio: List<String> = ArrayList()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_workoutplans_getready,
            container,
            false
        )
        // The view model is scoped to this fragment, so it survives configuration changes for as
        // long as the fragment does.
        val factory = ViewModelProviders.of(this)
        val viewModel = factory.get(StartWorkoutViewModel::class.java)
        setupViewModel(binding, viewModel)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initBackArrow()

        // The !! holds because setupViewModel stored the view model on the binding in
        // onCreateView.
        setupStoragePermissions(binding.viewModel!!)

        val color = ContextCompat.getColor(requireContext(), R.color.dark_grey_color)
        requireView().findViewById<ImageView>(R.id.musicArrow)
            .setColorFilter(color, PorterDuff.Mode.SRC_ATOP)

        requireView().findViewById<ConstraintLayout>(R.id.musicLayout)
            .setOnClickListener { listener?.onSelectMusic() }

        requireView().findViewById<XMLTypefaceTextView>(R.id.nextbtn)
            .setOnClickListener { listener?.onNext() }

        // A null equipment list from the view model becomes an empty one, which hides the heading
        // and adds no rows.
        generateEquipments((binding.viewModel as StartWorkoutViewModel).equipments ?: arrayListOf())
    }

    private fun generateEquipments(equipments: ArrayList<String>) {

        // An empty list only hides the heading. A non-empty list gets one row per string,
        // duplicates included.
        if (equipments.size < 1) {
            requireView().findViewById<XMLTypefaceTextView>(R.id.normalText).visibility = View.GONE
        }

        val inflater = LayoutInflater.from(requireActivity())

        for (eq in equipments) {
            // The container is passed so the row gets its layout params, but with attachToRoot
            // false the row is added explicitly below.
            val layout = inflater.inflate(
                R.layout.item_workout_plan_equipment,
                requireView().findViewById(R.id.eqiupmentContainer),
                false
            )

            layout.findViewById<XMLTypefaceTextView>(R.id.equipment).text = eq
            requireView().findViewById<LinearLayout>(R.id.eqiupmentContainer).addView(layout)
        }
    }

    private fun setupViewModel(
        binding: FragmentWorkoutplansGetreadyBinding,
        viewModel: StartWorkoutViewModel
    ) {
        binding.viewModel = viewModel


        // Equipment and workout are forwarded only when present. newInstance always stores
        // equipment but stores the workout only when it is non-null.
        val equipments = arguments?.getStringArrayList(EQUIPMENT)
        if (equipments != null) {
            viewModel.onEquipmentSet(equipments)
        }

        val playlist = arguments?.getSerializable(WORKOUT) as DailyWorkout?
        if (playlist != null) {
            viewModel.onWorkoutSet(playlist)
        }
        viewModel.selectedAudio = selectedAudio

        // The fragment is both lifecycle owner and observer, and onDestroyView also removes it.
        viewModel.eventLiveData.observe(this, this)
        // The true fallback applies only when arguments is null. A bundle without SHOW_NEXT makes
        // getBoolean return false.
        viewModel.nextButtonVisible.set(arguments?.getBoolean(SHOW_NEXT) ?: true)
    }

    override fun onChanged(videoWorkout: VideoWorkout?) {
        // Null events and events arriving while detached from an activity are dropped.
        if (videoWorkout != null && activity != null) {
            listener?.onStartWorkout(videoWorkout)
        }
    }

    override fun onDestroyView() {
        binding.viewModel?.eventLiveData?.removeObserver(this)
        super.onDestroyView()
    }

    interface GetReadyFragmentListener {
        fun onBackPressed()
        fun onNext()
        fun onSelectMusic()
        fun onStartWorkout(videoWorkout: VideoWorkout)
    }

    companion object {
        private const val EQUIPMENT = "equipment"
        private const val WORKOUT = "workout"
        private const val SHOW_NEXT = "show_next"

        fun newInstance(
            listener: GetReadyFragmentListener? = null,
            showNext: Boolean = true,
            equipment: List<String>,
            workout: DailyWorkout? = null
        ): GetReadyFragment {
            // The listener lives in a field, not the bundle. The equipment list is copied into an
            // ArrayList because putStringArrayList requires that type.
            return GetReadyFragment()
                .apply {
                    this.listener = listener
                    arguments = Bundle()
                        .apply {
                            putStringArrayList(EQUIPMENT, ArrayList(equipment))
                            if (workout != null) {
                                putSerializable(WORKOUT, workout)
                            }
                            putBoolean(SHOW_NEXT, showNext)
                        }
                }
        }
    }

    private fun initBackArrow() {
        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).text =
            MaterialDesignIconMap.getInstance().get("arrow_left")

        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
            .setOnClickListener { listener?.onBackPressed() }
    }

    private fun setupStoragePermissions(viewM: StartWorkoutViewModel) {
        requireView().findViewById<AppCompatButton>(R.id.customWorkoutStartButton)
            .setOnClickListener {
                // Both read and write storage are requested together. Only on grant does the view
                // model start the workout, and otherwise a long toast explains why nothing
                // started.
                PermissionsHandler
                    .withContextOf(this)
                    .tryToObtain(Permissions.combined(Permission.WRITE_STORAGE, Permission.READ_STORAGE),
                        IfGrantedThen { viewM.onStartWorkout() },
                        IfNotGrantedThen {
                            Toast.makeText(
                                requireActivity(),
                                "Storage access is mandatory to start workout!",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    )
            }
    }
}
