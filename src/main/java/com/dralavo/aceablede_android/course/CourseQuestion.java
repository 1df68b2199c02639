/*
 * Turns one question's JSON into fixed fields: question text, image URL, answered and correct
 * flags, explanation, the chosen and correct answer texts, and a list of CourseAnswer choices.
 * Everything is read in the constructor, and the getters only return those values.
 */
package com.dralavo.aceablede_android.course;

import com.dralavo.aceablede_android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A question of a test with the user's result: the chosen answer's text (getAnswer), the right
 * one's (getCorrectAnswer) and whether they match.
 */
public class CourseQuestion {
    private final String mQuestion;
    private final String mImageUrl;
    private final boolean mAnswered;
    private final boolean mCorrect;
    private final String mExplanation;
    private final String mAnswer;
    private final String mCorrectAnswer;
    /**
     * Filled only by the constructor, in the order of the "answers" array; getAnswerCount and
     * getAnswerAtIndex read from it.
     */
    private final List<CourseAnswer> mAnswers = new ArrayList<>();

    public CourseQuestion(JSONObject data) {
        mQuestion = JSONUtil.getString(data, "question");
        mImageUrl = JSONUtil.getString(data, "imageUrl");
        mAnswered = JSONUtil.getBoolean(data, "answered");
        mCorrect = JSONUtil.getBoolean(data, "correct");
        mExplanation = JSONUtil.getString(data, "explanation");
        mAnswer = JSONUtil.getString(data, "answer");
        mCorrectAnswer = JSONUtil.getString(data, "correctAnswer");
        // The loop checks for null before calling length, so when getArray yields null the list
        // stays empty instead of failing. Three entries give getAnswerCount() of 3.
        JSONArray answers = JSONUtil.getArray(data, "answers");
        for (int i = 0; answers != null && i < answers.length(); i++) {
            mAnswers.add(new CourseAnswer(JSONUtil.getJSONObject(answers, i)));
        }
    }

    public String getQuestion() {
        return mQuestion;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public boolean isAnswered() {
        return mAnswered;
    }

    public boolean isCorrect() {
        return mCorrect;
    }

    public String getExplanation() {
        return mExplanation;
    }

    public String getAnswer() {
        return mAnswer;
    }

    public String getCorrectAnswer() {
        return mCorrectAnswer;
    }

    public int getAnswerCount() {
        return mAnswers.size();
    }

    /**
     * Like List.get, this throws IndexOutOfBoundsException for an index outside 0 to
     * getAnswerCount() - 1.
     */
    public CourseAnswer getAnswerAtIndex(int index) {
        return mAnswers.get(index);
    }
}
