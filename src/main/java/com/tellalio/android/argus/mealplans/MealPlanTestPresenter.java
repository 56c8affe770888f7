/*
 * Runs the meal-plan questionnaire: it loads the test, steps through its questions one answer at a
 * time, and on the last answer scores them into a plan id that it saves to the user's profile. The
 * load in onViewCreated must succeed before any answer or back press arrives, because it sets the
 * test, the answer array and the scorer. All async work sits in one composite that onDestroy
 * disposes.
 */
package com.tellalio.android.argus.mealplans;

import android.content.Context;
import android.widget.Toast;

import com.tellalio.android.argus.SchedulersHelper;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.broadcast.BroadcastManager;
import com.tellalio.android.argus.mealplans.model.MealPlanTest;
import com.tellalio.android.argus.mealplans.model.Question;
import com.tellalio.android.argus.mealplans.service.MealPlanScorer;
import com.tellalio.android.argus.mealplans.service.MealPlansServiceImpl;
import com.tellalio.android.argus.utils.Log;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;

public class MealPlanTestPresenter implements MealPlanTestContract.Presenter {

    private Context context;
    private MealPlansServiceImpl service;
    private MealPlanTestContract.View view;
    private CompositeDisposable composite = new CompositeDisposable();

    private MealPlanTest test;
    private MealPlanScorer scorer;
    /**
     * Index of the question being shown; it equals the question count once every answer is in.
     */
    private int questionIndex = 0;
    /**
     * One slot per question, filled in order; a slot keeps its answer when the user goes back.
     */
    private String[] answers;

    public MealPlanTestPresenter(MealPlanTestContract.View view, Context context) {
        this.view = view;
        this.context = context;
        this.service = MealPlansServiceImpl.getInstance(context);
    }

    @Override
    public void onViewCreated() {
        view.setProgressVisible(true);
        composite.add(service.getMealPlanTest()
                .compose(SchedulersHelper.ioSingle())
                .subscribeWith(new DisposableSingleObserver<MealPlanTest>() {
                    @Override
                    public void onSuccess(MealPlanTest result) {
                        initializeAnswers(result);
                        view.setProgressVisible(false);
                        view.showQuestions(result.questions);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("Failed to fetch test", e);
                        view.setProgressVisible(false);
                        view.showOfflineError(e);
                    }
                }));

    }

    private void initializeAnswers(MealPlanTest test) {
        this.test = test;
        this.answers = new String[test.questions.size()];

        scorer = new MealPlanScorer(test.scoring);
    }

    @Override
    public void onQuestionAnswered(Question question, String answer) {
        // Once every question is answered the index stays at the count, so a repeated answer
        // writes nothing and just retries completion, for example after a failed plan assignment.
        if (questionIndex != test.questions.size()) {
            answers[questionIndex++] = answer;
        }
        if (questionIndex == test.questions.size()) {
            onTestCompleted();
        } else {
            // Passes the stored answer, which is null unless this question was answered before and
            // the user went back to an earlier one.
            view.showQuestion(questionIndex, test.questions.get(questionIndex), answers[questionIndex]);
        }
    }

    @Override
    public boolean onBack() {
        // At the first question nothing is consumed, so returning false lets the caller handle
        // back itself. From the completed state, where the index equals the count, this steps back
        // to the last question.
        if (questionIndex == 0) {
            return false;
        }
        questionIndex--;
        view.showQuestion(questionIndex, test.questions.get(questionIndex), answers[questionIndex]);
        return true;
    }

    private void onTestCompleted() {
        try {
            // Scoring runs synchronously here, so a failure in it or in building the answers
            // string ends up in the catch below.
            String suggestedPlanId = scorer.assignPlan(createAnswersString());

            composite.add(TestProfileRepositoryImpl.INSTANCE.getUser()
                    .flatMapCompletable(profile -> service.setSuggestedPlan(suggestedPlanId, profile))
                    .compose(SchedulersHelper.ioCompletable())
                    .subscribeWith(new DisposableCompletableObserver() {
                        @Override
                        public void onComplete() {
                            BroadcastManager.sendMealPlanDataChangedEvent(context);
                            view.finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(context, "Failed to assign plan", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }));

        } catch (Exception e) {
            Toast.makeText(context, "Failed to assign plan", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds "q1:a,q2:b,q3:c" for answers a, b and c, numbering from 1, then drops the trailing
     * comma. With no questions the deletion throws, and onTestCompleted turns that into the
     * failure toast.
     */
    private String createAnswersString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < answers.length; i++) {
            builder.append(String.format("q%d:%s,", i + 1, answers[i]));
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    @Override
    public void onDestroy() {
        view = null;
        context = null;
        composite.dispose();
    }



}
