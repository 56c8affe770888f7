/*
 * Lists the track names the repository reports, lets the user tick tracks and preview them, and
 * sends the ticked names through Listener on leaving. onViewCreated fills trackList and builds a
 * MusicTrackAdapter whose play and stop callbacks come back here. It wires the Done button and the
 * back arrow to the same report-then-close path. A preview first asks for write-storage
 * permission. It then plays the local file, or downloads it behind a loading dialog and plays it
 * when the download completes. onPause removes the dialog, the subscriptions, the player and any
 * running download.
 */
package com.tellalio.android.argus.workoutplans.onboardings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.new_workoutplayer.multimedia.AudioPlayer
import com.tellalio.android.argus.new_workoutplayer.multimedia.AudioPlayerImpl
import com.tellalio.android.argus.new_workoutplayer.repository.AudioRepository
import com.tellalio.android.argus.new_workoutplayer.repository.AudioRepositoryImpl
import com.tellalio.android.argus.permissions.IfGrantedThen
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.permissions.Permission
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.sleeptime.util.DownloadAudioTask
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.subjects.CompletableSubject
import java.io.File

class MusicSelectionFragment : Fragment() {

    /**
     * When true, closing finishes the host activity; otherwise it pops the activity's fragment
     * back stack.
     */
    var isRoot: Boolean = false
    /**
     * Set only in newInstance and not kept in arguments; when it is null, closing reports nothing.
     */
    private var listener: Listener? = null
    /**
     * The adapter holds this same list, so rows appear in the order the repository returns names.
     */
    private var trackList: ArrayList<String> = arrayListOf()

    private lateinit var dialogUtils: DialogUtils
    private val audioRepository: AudioRepository = AudioRepositoryImpl()
    /**
     * Lazy, so the player is built on the first preview, once the fragment has a context.
     */
    private val audioPlayer: AudioPlayer by lazy { AudioPlayerImpl(requireContext()) }
    private val compositeDisposable = CompositeDisposable()
    /**
     * Kept so onPause can cancel a download that is still running.
     */
    private var currentDownloadTask: DownloadAudioTask? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_workoutplans_music_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Names that start out ticked; an empty list when no arguments were given.
        val preloadedMusic = arguments?.getStringArrayList(PRELOADED_MUSIC) ?: emptyList()

        trackList.addAll(audioRepository
                .getAudioFileNames())

        val adapter = MusicTrackAdapter(
            activity!!,
            trackList,
            preloadedMusic,
            object : AdapterListener {
                override fun onPlay(trackName: String) {
                    checkPermissions(trackName)
                }

                override fun onStop(trackName: String) {
                    audioPlayer.release()
                }
            }
        )

        initBackArrow(adapter)

        dialogUtils = DialogUtils(activity)

        requireView().findViewById<RecyclerView>(R.id.musicTrackRecyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.musicTrackRecyclerView).adapter = adapter

        requireView().findViewById<AppCompatButton>(R.id.MusicSelectionDoneButton).setOnClickListener {
            // Copies the adapter's selection, so later checkbox changes cannot alter the list
            // already reported.
            listener?.onMusicSelected(adapter.selectedItems.toList())
            onClose()
        }
    }

    interface Listener {
        fun onMusicSelected(audioSelected: List<String>)
    }

    /**
     * Playback runs only after WRITE_STORAGE is granted; on refusal nothing plays.
     */
    private fun checkPermissions(trackName: String) {
        PermissionsHandler
                .withContextOf(this)
                .tryToObtain(Permission.WRITE_STORAGE,
                        IfGrantedThen {
                            val fileForAudio = audioRepository.getFileForAudio(trackName)
                            // A local copy that already exists is played at once; otherwise the
                            // track is fetched first.
                            if (fileForAudio.exists()) {
                                audioPlayer.playFile(fileForAudio)
                            } else {
                                downloadAndPlayFile(trackName, fileForAudio)
                            }
                        },
                        IfNotGrantedThen {
                            IfNotGrantedThen.DO_NOTHING
                        })
    }

    private fun downloadAndPlayFile(trackName: String, localFile: File) {
        val remoteUrl = audioRepository.getRemoteUrlForAudio(trackName)
        // The download task receives this subject. When it completes, the subscriber closes the
        // loading dialog and plays the file. Errors go to logOnError.
        val completable = CompletableSubject.create()
        compositeDisposable.add(completable.subscribe(Action {
            dialogUtils.clearDialog()
            // The file is played only if it is present when the subject completes.
            if (localFile.exists()) {
                audioPlayer.playFile(localFile)
            }

        }, logOnError))
        // This subclass shows the loading dialog before the task starts, and the reference lets
        // onPause cancel it.
        currentDownloadTask = object : DownloadAudioTask(trackName, remoteUrl, completable) {
            override fun onPreExecute() {
                dialogUtils.showLoadingDialog(requireContext())
            }
        }.also { it.execute() }

    }

    /**
     * The back arrow reports the selection the same way as the Done button, so the ticked tracks
     * are sent whichever way the user leaves.
     */
    private fun initBackArrow(adapter: MusicTrackAdapter) {
        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).text = MaterialDesignIconMap.getInstance().get("arrow_left")
        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setOnClickListener {
            listener?.onMusicSelected(adapter.selectedItems.toList())
            onClose()
        }
    }

    private fun onClose() {
        if (isRoot) {
            activity?.finish()
        } else {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    override fun onPause() {
        super.onPause()
        // dialogUtils is assigned in onViewCreated, which runs before onPause for a fragment with
        // a view.
        dialogUtils.clearDialog()
        // clear() disposes current subscriptions but keeps the container usable, so a download
        // started after resuming can still subscribe.
        compositeDisposable.clear()
        audioPlayer.release()
        // cancel(false) does not interrupt a running thread. Clearing the reference avoids
        // cancelling the same task twice.
        currentDownloadTask?.cancel(false)
        currentDownloadTask = null
    }

    companion object {

        private const val PRELOADED_MUSIC = "preloadedMusic"

        fun newInstance(rootFragment: Boolean, listener: Listener, preselectedAudio: List<String>) =
                MusicSelectionFragment().apply {
                    isRoot = rootFragment
                    this.listener = listener
                    arguments = Bundle().apply {
                        putStringArrayList(PRELOADED_MUSIC, ArrayList(preselectedAudio))
                    }
                }
    }
}
