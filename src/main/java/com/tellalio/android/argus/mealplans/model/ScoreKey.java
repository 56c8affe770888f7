package com.tellalio.android.argus.mealplans.model;

import java.util.List;

/**
 * A set of test answers that leads to one meal plan: a test result matches the key when it gives
 * every one of these answers.
 */
public class ScoreKey {
    public final List<AnsweredQuestion> answers;

    public ScoreKey(List<AnsweredQuestion> answers) {
        this.answers = answers;
    }
}
