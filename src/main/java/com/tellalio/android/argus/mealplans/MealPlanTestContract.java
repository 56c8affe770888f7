/*
 * Declares the two sides of the meal-plan questionnaire screen: the View shows one question at a
 * time, progress and offline errors, and the Presenter gets lifecycle, back and answer events.
 */
package com.tellalio.android.argus.mealplans;

import com.tellalio.android.argus.mealplans.model.Question;

import java.util.List;

public interface MealPlanTestContract {

    interface View {
        void showQuestions(List<Question> test);

        void setProgressVisible(boolean visible);

        void showQuestion(int questionIndex, Question question, String savedAnswer);

        void finish();

        void showOfflineError(Throwable error);
    }

    interface Presenter {
        void onViewCreated();

        boolean onBack();

        void onDestroy();

        void onQuestionAnswered(Question question, String answer);
    }
}
