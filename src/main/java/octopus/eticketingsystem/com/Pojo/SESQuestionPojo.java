package octopus.eticketingsystem.com.Pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one get_SES_question entry; SES_QuestionAdapter writes the yes/no answer back.
 */
public class SESQuestionPojo {

    public static class SESQuestion {

        @SerializedName("question_id")
        private String question_id;

        @SerializedName("question")
        private String question;

        private String answer;

        public String getQuestion_id() {
            return question_id;
        }

        public String getQuestion() {
            return question;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }
}
