/*
 * Renders one question of the meal plan test as buttons, one per answer, keyed "a1", "a2" and so
 * on in answer order. The question travels in the arguments bundle, while newInstance sets the
 * presenter directly on the instance. Clicking a button records its key as the selection and
 * reports it to the presenter. setSelectedAnswer lets the owner mark a saved answer, and
 * showSelection marks only the matching button as selected.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.mealplans.MealPlanTestContract;
import com.tellalio.android.argus.mealplans.model.Question;

/**
 * One page of the meal plan test: the question's answers as buttons. Answer N is reported to the
 * presenter as "aN"; a saved answer is shown selected.
 */
public class HorizontalMealPlanTestFragment extends Fragment {

    private static final String ARG_QUESTION = "question";

    private Question question;
    /**
     * The presenter is not in the bundle, so a fragment the system recreates has a null presenter;
     * clicks then only update the selection.
     */
    private MealPlanTestContract.Presenter presenter;
    private LinearLayout answersContainer;
    private String selectedAnswer;

    public static HorizontalMealPlanTestFragment newInstance(Question question, MealPlanTestContract.Presenter presenter) {
        HorizontalMealPlanTestFragment fragment = new HorizontalMealPlanTestFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_QUESTION, question);
        fragment.setArguments(args);
        fragment.presenter = presenter;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The question is read here, before onViewCreated uses it to build the buttons.
            question = getArguments().getParcelable(ARG_QUESTION);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_horizontal_meal_plan_test, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        answersContainer = view.findViewById(R.id.answers_container);
        // Drops anything the layout already holds, so the container has only answer buttons.
        answersContainer.removeAllViews();
        if (question == null || question.answers == null) {
            return;
        }
        for (int i = 0; i < question.answers.size(); i++) {
            // Keys count from one: the answer at index 0 gets "a1".
            final String answerKey = "a" + (i + 1);
            Button button = new Button(requireContext());
            button.setText(question.answers.get(i));
            button.setTag(answerKey);
            button.setOnClickListener(v -> {
                setSelectedAnswer(answerKey);
                if (presenter != null) {
                    presenter.onQuestionAnswered(question, answerKey);
                }
            });
            answersContainer.addView(button, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // selectedAnswer is a field, so a choice made before this view existed, or kept from an
        // earlier view, is shown once the buttons are built.
        showSelection();
    }

    /** Marks the answer ("aN") as the chosen one. */
    public void setSelectedAnswer(String answer) {
        selectedAnswer = answer;
        showSelection();
    }

    private void showSelection() {
        // Before onViewCreated there are no buttons; the answer is only stored, and onViewCreated
        // shows it later.
        if (answersContainer == null) {
            return;
        }
        for (int i = 0; i < answersContainer.getChildCount(); i++) {
            View child = answersContainer.getChildAt(i);
            // A null selection clears every button; because the keys are unique, at most one
            // button ends up selected.
            child.setSelected(selectedAnswer != null && selectedAnswer.equals(child.getTag()));
        }
    }
}
