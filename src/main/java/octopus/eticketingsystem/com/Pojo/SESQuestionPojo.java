package octopus.eticketingsystem.com.Pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a get_SES_question entry, as SES_QuestionAdapter reads it. The answer is not sent
 * by the server; the adapter writes "yes" or "no" into it.
 */
public class SESQuestionPojo {

    public static class SESQuestion {

        @SerializedName("question_id")
        private String mQuestionId;

        @SerializedName("question")
        private String mQuestion;

        private String mAnswer;

        public String getQuestion_id() {
            return mQuestionId;
        }

        public String getQuestion() {
            return mQuestion;
        }

        public String getAnswer() {
            return mAnswer;
        }

        public void setAnswer(String mAnswer) {
            this.mAnswer = mAnswer;
        }
    }
}
