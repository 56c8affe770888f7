/*
 * Drives a health questionnaire shown in a view pager: it loads the user profile, then pulls saved
 * answers from the server, matches them to the local question set and publishes them as a list
 * with the name question first. Answers from pager fragments gather in a map keyed by question id.
 * updateAnswers moves the pager to the next question whose dependency is met and, once none is
 * left, writes every answer into responseData and posts it. updateSingleAnswer instead edits one
 * question and posts at once. fetchGlucoseQuestionnaire must run before answers are handled, since
 * it sets the lateinit question data and service, and all outcomes reach the view through
 * LiveData.
 */
package com.tellalio.android.argus.client_questionnaire

import android.annotation.SuppressLint
import android.app.Application

import androidx.databinding.BindingAdapter
import androidx.databinding.ObservableInt
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ClientQuestionnaireModel
import com.tellalio.android.argus.api.model.GlucoseQuestion
import com.tellalio.android.argus.api.model.GlucoseQuestionAnswer
import com.tellalio.android.argus.api.model.HealthRecordsClientQuestionnaire
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.client_questionnaire.adapter.CustomFragmentPagerAdapter
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.service.ClientQuestionnaireService
import com.tellalio.android.argus.service.ClientQuestionnaireServiceImpl
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.view.CenteredCustomFontView

import io.reactivex.Single

class ClientQuestionnaireViewModel(
    application: Application,
    private val startCoachChat: Boolean
) : DisposableViewModel(application) {

    companion object {
        private const val NAME_KEY = "name"
        private const val DOB_SERVER_KEY = "date_of_birth"

        /**
         * Binding adapter for initBackArrow: sets the arrow's text to the glyph the icon map holds
         * under "arrow_left"; the bound count is not read.
         */
        @BindingAdapter("initBackArrow")
        @JvmStatic
        fun initBackArrow(arrow: CenteredCustomFontView, count: Int) {
            arrow.text = MaterialDesignIconMap.getInstance().get("arrow_left")
        }

        @BindingAdapter("adapter")
        @JvmStatic
        fun setAdapter(pager: ViewPager, adapter: CustomFragmentPagerAdapter) {
            pager.adapter = adapter
        }
    }

    /**
     * Set by fetchGlucoseQuestionnaire or getClientQuestionnaire; postPutClientQuestionnaire reads
     * it, so one of them must have run before a save is posted.
     */
    private lateinit var clientQuestionnaireService: ClientQuestionnaireService
    /**
     * Question set walked by nextQuestionIndexForAnwser and the batch save; reading it before
     * fetchGlucoseQuestionnaire has run throws UninitializedPropertyAccessException.
     */
    private lateinit var data: ClientQuestionnaireModel
    private lateinit var questionnaires: ClientQuestionnaireModel
    var clientQuestionnaireData: MutableLiveData<ClientQuestionnaireModel> = MutableLiveData()

    var error: MutableLiveData<String> = MutableLiveData()
    var info: MutableLiveData<String> = MutableLiveData()
    var success: MutableLiveData<Boolean> = MutableLiveData()
    val segmentsCount = ObservableInt(1)
    /**
     * Request body built by both saveQuestionnaire overloads; nothing in this class clears it, so
     * keys from earlier saves are sent again with later posts.
     */
    private val responseData: MutableMap<String, Any> = mutableMapOf()

    var fillTheValueMessage: MutableLiveData<Boolean> = MutableLiveData()
    var pagerIndex: MutableLiveData<Int> = MutableLiveData()
    var showChatActivityStartingDialog: MutableLiveData<Any> = MutableLiveData()
    var clientQuestionnaireNavigation: MutableLiveData<Any> = MutableLiveData()
    var goBackNavigation: MutableLiveData<Any> = MutableLiveData()
    var finishNavigation: MutableLiveData<Any> = MutableLiveData()

    private val profileRepository: UserProfileRepository = UserProfileRepositoryImpl()
    var userProfile: MutableLiveData<UserProfile> = MutableLiveData()

    /**
     * Answers from the pager keyed by question id; answering a question again replaces its earlier
     * entry.
     */
    private val answers = HashMap<String, GlucoseQuestionAnswer>()
    var updatedGlucoseQuestion: MutableLiveData<GlucoseQuestion> = MutableLiveData()

    /**
     * Union of all server answer maps; it is not cleared between loads, so entries from a previous
     * load stay.
     */
    var merged: HashMap<String, Any> = HashMap()
    /**
     * Questions matched to server answers; it also grows across loads, and the published copy
     * drops repeated entries.
     */
    var glucoseQuestions: ArrayList<GlucoseQuestion> = ArrayList()

    var glucoseQuestionsLiveData: MutableLiveData<ArrayList<GlucoseQuestion>> = MutableLiveData()
    var mergedLiveData: MutableLiveData<HashMap<String, Any>> = MutableLiveData()

    /**
     * Entry point: starts the profile request, which then triggers the server answer load.
     */
    fun init() {
        loadUserProfile()
    }

    /**
     * Loads the local question set, stores it for navigation and saves, publishes it, and creates
     * the service used when posting.
     */
    fun fetchGlucoseQuestionnaire(): ClientQuestionnaireModel {
        questionnaires = ClientQuestionnaireAZB.glucoseQuestionnaire as ClientQuestionnaireModel
        data = questionnaires
        clientQuestionnaireData.value = questionnaires
        clientQuestionnaireService = ClientQuestionnaireServiceImpl()
        return questionnaires
    }

    private fun loadUserProfile() {
        val disposable = profileRepository.getUser()
            .subscribe(
                {
                    userProfile.value = it
                    // Server answers are fetched after the profile request finishes, whether or
                    // not it succeeds.
                    getClientQuestionnaireServerData()
                },
                {
                    logOnError(it)
                    getClientQuestionnaireServerData()
                }
            )
        disposeOnDetach(disposable)
    }

    /**
     * Fetches stored answers, merges them and turns them into the list of answered questions for
     * display.
     */
    private fun getClientQuestionnaireServerData() {
        val disposable = getClientQuestionnaire()
            .ioSingle()
            .subscribe(
                { userQuestionnaryModel ->
                    if (userQuestionnaryModel.isNotEmpty()) {

                        // Later records overwrite earlier ones on the same key, since putAll
                        // replaces existing entries.
                        for (items in userQuestionnaryModel) {
                            merged.putAll(items.map)
                        }
                        mergedLiveData.value = merged

                        // Holds the name question, if a server answer matched it, for the
                        // reordering below.
                        var name: GlucoseQuestion? = null
                        for (entry in merged) {
                            // The question set is reloaded for each server entry; a question
                            // matches when its answerKey equals the server key, and each match is
                            // edited in place and may be added to the list.
                            for (questionsModel in fetchGlucoseQuestionnaire().data) {
                                if (questionsModel.answerKey == entry.key) {

                                    //saving the server key for the answersKey value fetched from questionnaire
                                    questionsModel.serverKey = entry.key

                                    var myAns = entry.value.toString()

                                    // List answers arrive as their toString form, so the outer
                                    // brackets are cut off, e.g. "[Walking, Yoga]" becomes
                                    // "Walking, Yoga". Brackets are only cut when they sit at both
                                    // ends.
                                    if (myAns.startsWith("[") && myAns.endsWith("]")) {
                                        myAns = myAns.substring(1, myAns.length - 1)
                                    }
                                    // Answers equal to or containing "Other" are neither applied
                                    // nor listed, and the date of birth answer is applied but kept
                                    // out of the list.
                                    if (myAns != "Other" && !myAns.contains("Other")) {
                                        questionsModel.updateAnswerKey(myAns)
                                        if (questionsModel.serverKey != DOB_SERVER_KEY) {
                                            glucoseQuestions.add(questionsModel)
                                            if (questionsModel.serverKey == NAME_KEY) {
                                                name = questionsModel
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The name question is moved to the front: its first equal entry is
                        // removed and it is put at index 0, e.g. [age, name, weight] becomes
                        // [name, age, weight].
                        name?.let {
                            val nameIndex: Int = glucoseQuestions.indexOf(name)
                            glucoseQuestions.remove(glucoseQuestions[nameIndex])
                            glucoseQuestions.add(0, name)
                        }

                        // A new list is published with equal entries dropped, so observers do not
                        // hold the mutable field itself.
                        glucoseQuestionsLiveData.value = ArrayList(glucoseQuestions.distinct())
                    } else {
                        // An empty server response still publishes an empty list, so the view gets
                        // a value in both cases.
                        glucoseQuestionsLiveData.value = ArrayList()
                    }
                },
                {
                    // On failure only a log is written; glucoseQuestionsLiveData gets no value.
                    logOnError(it)
                }
            )
        disposeOnDetach(disposable)
    }

    /**
     * Signals both opening the questionnaire and leaving the current screen.
     */
    fun onStartedClick() {
        clientQuestionnaireNavigation.value = Any()
        goBackNavigation.value = Any()
    }

    fun onBackArrowClick() {
        goBackNavigation.value = Any()
    }

    private fun getClientQuestionnaire(): Single<List<HealthRecordsClientQuestionnaire>> {
        clientQuestionnaireService = ClientQuestionnaireServiceImpl()
        return clientQuestionnaireService.getHealthRecordsClientQuestionnaires()
    }

    /**
     * Records a pager fragment's answer and moves on: a next index moves the pager, while null
     * means the last shown question was answered and the whole map is saved.
     */
    fun updateAnswers(fragment: BaseQuestionnaireFragment) {
        fragment.answer?.let {
            answers[it.questionId] = it
            val nextIndex = nextQuestionIndexForAnwser(it)
            nextIndex?.let {
                pagerIndex.value = nextIndex
            } ?: run {
                saveQuestionnaire(answers)
            }
        } ?: run {
            // With no answer given, the hint is shown and the pager index is set again to its own
            // value, or 0 if it has none, so observers see the current page re-emitted.
            fillTheValueMessage.value = true
            pagerIndex.value?.let {
                pagerIndex.value = it
            } ?: run {
                pagerIndex.value = 0
            }
        }
    }

    /**
     * Saves the answer to one already answered question straight away, without pager navigation; a
     * fragment with no answer leaves everything unchanged.
     */
    fun updateSingleAnswer(
        fragment: BaseQuestionnaireFragment,
        glucoseQuestion: GlucoseQuestion,
        questionAnswerModel: HashMap<String, Any>
    ) {

        fragment.answer?.let {
            answers[it.questionId] = it
            // The key is cut at its last underscore, e.g. "exercise_other" becomes "exercise", so
            // the value is saved under the base key; saveQuestionnaire adds "_other" itself for
            // free text.
            if(glucoseQuestion.serverKey.contains("_other")){

                /*
                *
                * remove _other from saved question
                */
                val underScoreIndex = glucoseQuestion.serverKey.lastIndexOf("_")
                glucoseQuestion.serverKey = glucoseQuestion.serverKey.substring(0,underScoreIndex)
            }
             saveQuestionnaire(it,glucoseQuestion,questionAnswerModel)
        }
    }

    /**
     * Finds and returns index of the question which fits the requirements for answer provided
     * @param answer the Answer provided
     * @return the Index of next question. Null if server needs to be called
     */
    private fun nextQuestionIndexForAnwser(answer: GlucoseQuestionAnswer): Int? {
        // An id not in the list gives -1, so the search starts again at index 0; otherwise the
        // question after the answered one is checked.
        var index = data.data.indexOfFirst { it.id == answer.questionId }
        index += 1
        // Going past the last question returns null, which tells updateAnswers to save.
        if (index >= data.data.size) {
            return null
        }

        val nextQuestion = data.data[index]

        //A question with a dependant questionID is shown only if one of its dependant options was picked.
        //Assuming that next question comes directly after question on which its dependant
        nextQuestion.dependantQuestionId?.let { dependantQuestionID ->

            //find the dependant question
            data.data.find { it.id == dependantQuestionID }?.let { dependantQuestion ->

                answers[dependantQuestion.id]?.let { dependantQuestionAnswer ->

                    //find current question options for current dependant question
                    val currentQuestionDependantOptions =
                        dependantQuestion.options.filter { option -> option.id in (nextQuestion.dependantOptionIDs ?: emptyList()) }

                    //check if that option of current dependant question is answered
                    val currentAnswerOfDependantQuestion =
                        currentQuestionDependantOptions.filter { option -> option.text in dependantQuestionAnswer.optionIds }

                    // Options are linked by id to the next question's dependantOptionIDs but
                    // matched to the answer by text, since the answer's optionIds are compared
                    // with option texts. Example: q2 depends on q1's option with id 7 and text
                    // "Yes"; if q1's answer lists only "No", the list is empty and q2 is skipped.
                    if (currentAnswerOfDependantQuestion.isNotEmpty()) {
                        return index
                    } else {
                        // Skipping recurses with an empty answer for the skipped question, so the
                        // check moves one question further on, possibly reaching null at the end.
                        return nextQuestionIndexForAnwser(
                            GlucoseQuestionAnswer(
                                nextQuestion.id,
                                listOf(),
                                ""
                            )
                        )
                    }
                } ?: run {
                    //The dependant question has no answer, so this question is skipped
                    return nextQuestionIndexForAnwser(
                        GlucoseQuestionAnswer(
                            nextQuestion.id,
                            listOf(),
                            ""
                        )
                    )
                }
            }

        } ?: run {
            // Reached when the next question has no dependency or its dependant question id
            // matches no question; in either case that question is shown.
            return index
        }
    }

    /**
     * Saves one edited question: copies the given responses into responseData, writes this answer
     * under its server key, updates the question's shown answer, then posts everything.
     */
    @SuppressLint("CheckResult")
    private fun saveQuestionnaire(
        mainGlucoseQuestion : GlucoseQuestionAnswer,
        updatedGlucosequestion: GlucoseQuestion,
        responses: HashMap<String, Any>) {

            for (items in responses) {
                responseData[items.key] = items.value
            }

            //save user first name
            val profileRetriever = UserProfileRetriever()
            // When the profile arrives, a question flagged for the profile updates it, taking the
            // first name from the text answer if it is the name question.
            profileRetriever.setRetrieveListener(object : UserProfileRetriever.UserRetrieveListener {
                override fun onRetrieved(userProfile: UserProfile) {
                    if (updatedGlucosequestion.userProfile) {
                        if(updatedGlucosequestion.serverKey == NAME_KEY){
                            userProfile.firstName = mainGlucoseQuestion.textValue
                            updatedGlucosequestion.answerKey = mainGlucoseQuestion.textValue
                        }
                        TestProfileRepositoryImpl.updateUser(userProfile)
                    }
                }
            })



            // Text and picker answers are stored as plain text under the server key.
            if(updatedGlucosequestion.type == "text" || updatedGlucosequestion.type == "textview"){
                responseData[updatedGlucosequestion.serverKey] = mainGlucoseQuestion.textValue
                updatedGlucosequestion.answerKey = mainGlucoseQuestion.textValue
            }else if(updatedGlucosequestion.type == "picker" ){

                responseData[updatedGlucosequestion.serverKey] = mainGlucoseQuestion.textValue
                updatedGlucosequestion.answerKey = mainGlucoseQuestion.textValue
            }
            else {

                // For option questions, free text goes under the key plus "_other"; the answerKey
                // set here is then replaced by the joined options below.
                if(mainGlucoseQuestion.textValue.isNotEmpty()){
                    responseData[updatedGlucosequestion.serverKey+"_other"] = mainGlucoseQuestion.textValue
                    updatedGlucosequestion.answerKey = mainGlucoseQuestion.textValue
                }

                // Newlines in option texts become spaces, e.g. "Walk\ndaily" gives "Walk daily",
                // so the joined list stays on one line.
                val singleLineOptionIds = mainGlucoseQuestion.optionIds.map { it.replace("\n", " ") }
                // The list toString gives "[A, B]". An "Other" entry is then replaced by non-empty
                // free text, e.g. ["Walking", "Other"] with "Swim" gives "[Walking, Swim]".
                var joinedOptions: String = singleLineOptionIds.toString()

                if(joinedOptions.contains("Other")){
                    joinedOptions = singleLineOptionIds.map {
                        if (it == "Other" && mainGlucoseQuestion.textValue.isNotEmpty()) mainGlucoseQuestion.textValue else it
                    }.toString()
                }

                updatedGlucosequestion.answerKey = joinedOptions
                responseData[updatedGlucosequestion.serverKey] = joinedOptions
            }


            //for firstname
            val disposable = profileRetriever.retrieveCurrentProfile()
            // This first request only serves the profile update above; its disposable is released
            // with the view model.
            disposeOnDetach(disposable)



            //for updated question
            val userProfileRetriever = UserProfileRetriever()
            // A second profile request publishes the edited question and then posts responseData
            // with that profile.
            userProfileRetriever.setRetrieveListener(object : UserProfileRetriever.UserRetrieveListener {
                override fun onRetrieved(userProfile: UserProfile) {
                    updatedGlucoseQuestion.value = updatedGlucosequestion
                    postPutClientQuestionnaire(userProfile)
                }
            })
            val answersDisposable = userProfileRetriever.retrieveCurrentProfile()
            disposeOnDetach(answersDisposable)
    }

    /**
     * Batch save for the pager flow: each answer's question must exist in data, as first throws
     * NoSuchElementException otherwise; values are keyed by answerKey here, not serverKey.
     */
    @SuppressLint("CheckResult")
    private fun saveQuestionnaire(answers: HashMap<String, GlucoseQuestionAnswer>) {
        answers.forEach { (id, answer) ->

            data.data.first { it.id == id }.let { question ->

                val profileRetriever = UserProfileRetriever()
                // Each answered question gets its own profile request, which updates the profile
                // only for questions flagged for it.
                profileRetriever.setRetrieveListener(object : UserProfileRetriever.UserRetrieveListener {
                    override fun onRetrieved(userProfile: UserProfile) {
                        if (question.userProfile) {
                            if(question.answerKey == NAME_KEY){
                                userProfile.firstName = answer.textValue
                            }
                            TestProfileRepositoryImpl.updateUser(userProfile)
                        }
                    }
                })

                if(question.type == "text" || question.type == "textview"){
                    responseData[question.answerKey] = answer.textValue
                }else if(question.type == "picker" ){
                    responseData[question.answerKey] = answer.textValue
                }
                else {

                    // Option answers follow the same rules as the single save: free text under the
                    // key plus "_other", then the list text with "Other" swapped for the free
                    // text.
                    if(answer.textValue.isNotEmpty()){
                        responseData[question.answerKey+"_other"] = answer.textValue
                    }

                    val singleLineOptionIds = answer.optionIds.map { it.replace("\n", " ") }

                    var joinedOptions: String = singleLineOptionIds.toString()

                    if(joinedOptions.contains("Other")){
                        joinedOptions = singleLineOptionIds.map {
                            if (it == "Other" && answer.textValue.isNotEmpty()) answer.textValue else it
                        }.toString()
                    }

                    responseData[question.answerKey] = joinedOptions
                }

                val disposable = profileRetriever.retrieveCurrentProfile()
                disposeOnDetach(disposable)
            }

        }

        // One further profile request posts responseData once the loop has filled it.
        val userProfileRetriever = UserProfileRetriever()
        userProfileRetriever.setRetrieveListener(object : UserProfileRetriever.UserRetrieveListener {
            override fun onRetrieved(userProfile: UserProfile) {
                postPutClientQuestionnaire(userProfile)
            }
        })
        val disposable = userProfileRetriever.retrieveCurrentProfile()
        disposeOnDetach(disposable)

    }


    /**
     * Sends responseData for the profile; on success the reason is reported, e.g. "Saved" becomes
     * "Saved successfully", then the coach chat dialog opens or the screen finishes depending on
     * startCoachChat.
     */
    private fun postPutClientQuestionnaire(userProfile: UserProfile) {
        val disposable = clientQuestionnaireService.postPutClientQuestionnaire(userProfile, responseData)
            .subscribe(
                { result ->
                    if (result.success) {
                        success.value = result.success
                        info.value = result.reason + " successfully"
                        if (startCoachChat) {
                            showChatActivityStartingDialog.value = Any()
                        } else {
                            finishNavigation.value = Any()
                        }
                    }

                    // A response with success false and a failed request both show the same server
                    // error string.
                    if (!result.success) {
                        error.value = getApplication<Application>().getString(R.string.error_from_server_happened)
                    }
                },
                {
                    logOnError(it)
                    error.value = getApplication<Application>().getString(R.string.error_from_server_happened)
                }
            )
        disposeOnDetach(disposable)
    }

    /**
     * Builds the view model with the startCoachChat flag, which the default factory cannot pass;
     * the cast is unchecked, so it assumes this class was requested.
     */
    class Factory(private val application: Application, private val startCoachChat: Boolean) :
        ViewModelProvider.AndroidViewModelFactory(application) {
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ClientQuestionnaireViewModel(application, startCoachChat) as T
    }
}
