/*
 * Assigns a plan name from quiz answers. The constructor parses each plan's answer-key strings
 * into ScoreKeys holding (question, answer) pairs sorted by question number. assignPlan turns the
 * user's answer string into an int array indexed by position, then returns the first plan that has
 * any key whose pairs all match, or the default plan if none does. Plans are visited in HashMap
 * order, so when several plans match, which one wins depends on that order.
 */
package com.tellalio.android.argus.mealplans.service;

import com.tellalio.android.argus.mealplans.model.AnsweredQuestion;
import com.tellalio.android.argus.mealplans.model.ScoreKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MealPlanScorer {
    /**
     * Plan name to its answer keys; a plan matches when any one of its keys matches.
     */
    private final Map<String, List<ScoreKey>> answers;
    private static final String DEFAULT_PLAN = "mediteranean";

    public MealPlanScorer(Map<String, List<String>> answers) {
        this.answers = preprocessMap(answers);
    }

    public String assignPlan(String answer) {
        int[] splittedAnswer = removeQuestionsFromAnswers(answer);
        return findBestMatchingPlan(splittedAnswer);
    }

    /**
     * The first match ends the search, so key order inside a plan only changes how soon a match is
     * found.
     */
    private String findBestMatchingPlan(int[] Ianswer) {
        for (Map.Entry<String, List<ScoreKey>> entry : answers.entrySet()) {
            for (ScoreKey key : entry.getValue()) {
                if (planMatchesAnswers(key, Ianswer)) {
                    return entry.getKey();
                }
            }
        }
        return DEFAULT_PLAN;
    }

    private boolean planMatchesAnswers(ScoreKey planKey, int[] Ianswer) {
        for (AnsweredQuestion question : planKey.answers) {
            // Question numbers are 1-based positions in the user's answers; example: a key pair
            // (2, 3) checks Ianswer[1] == 3, and a question number beyond the answer count throws
            // ArrayIndexOutOfBoundsException.
            if (Ianswer[question.questionNumber - 1] != question.answerNumber) {
                return false;
            }
        }
        return true;
    }

    // Keeps only the answer number that follows ": " in each comma-separated entry
    public int[] removeQuestionsFromAnswers(String answer) {
        String[] splittedAnswer = answer.split(",");
        int[] Ianswer = new int[splittedAnswer.length];
        int i = 0;
        for (String string : splittedAnswer) {
            // Skips the colon and the one character after it; example: "q2: 3" gives "3". Text
            // before the colon is ignored, so an answer's array index comes from its position in
            // the string, not from the question number written there.
            string = string.substring(string.indexOf(':') + 2, string.length());
            Ianswer[i] = Integer.parseInt(string);
            i++;
        }
        return Ianswer;
    }

    public List<AnsweredQuestion> preprocessAnswer(String answer) {
        return sortAnswers(answer);
    }

    private Map<String, List<ScoreKey>> preprocessMap(Map<String, List<String>> answers) {
        Map<String, List<ScoreKey>> preprocessedAnswers = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : answers.entrySet()) {
            preprocessedAnswers.put(entry.getKey(), new ArrayList<>());
            for (String a : entry.getValue()) {
                ScoreKey scoreKey = new ScoreKey(preprocessAnswer(a));
                preprocessedAnswers.get(entry.getKey()).add(scoreKey);
            }
        }
        return preprocessedAnswers;
    }

    /**
     * Drops the first character on each side of the colon; example: "Q3:A2" gives question 3 and
     * answer 2, while extra characters before the digits make Integer.valueOf throw
     * NumberFormatException.
     */
    private List<AnsweredQuestion> sortAnswers(String answer) {
        String[] splittedAnswer = answer.split(",");
        List<AnsweredQuestion> answeredQuestions = new ArrayList<>();
        for (String ans : splittedAnswer) {
            String[] firstSplit = ans.split(":");
            String question = trimFirstLetter(firstSplit[0]);
            String answerQuestion = trimFirstLetter(firstSplit[1]);
            answeredQuestions.add(new AnsweredQuestion(Integer.valueOf(question), Integer.valueOf(answerQuestion)));
        }
        // Sorting by question number puts each key's pairs in a fixed order.
        Collections.sort(answeredQuestions, (answeredQuestion, answeredQuestion2) -> {
            return answeredQuestion.questionNumber - answeredQuestion2.questionNumber;
        });
        return answeredQuestions;
    }

    private String trimFirstLetter(String word) {
        word = word.substring(1, word.length());
        return word;
    }
}
