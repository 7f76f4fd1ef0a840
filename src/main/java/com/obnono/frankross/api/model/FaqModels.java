/*
 * One question-and-answer pair parsed by Gson from "question" and "answer"; both getters return
 * null when a key is missing.
 */
package com.obnono.frankross.api.model;

import com.google.gson.annotations.SerializedName;

public class FaqModels {
    public static class FaqItem {
        @SerializedName("question")
        private String question;

        @SerializedName("answer")
        private String answer;

        public String getQuestion() {
            return question;
        }

        public String getAnswer() {
            return answer;
        }
    }
}
