package com.tellalio.android.argus.mealplans.model;

/**
 * One answer of the meal plan test: the question's number (from 1) and the chosen answer's number.
 */
public class AnsweredQuestion {
    public final int questionNumber;
    public final int answerNumber;

    public AnsweredQuestion(int questionNumber, int answerNumber) {
        this.questionNumber = questionNumber;
        this.answerNumber = answerNumber;
    }

    @Override
    public String toString() {
        return "q" + questionNumber + ":a" + answerNumber;
    }
}
