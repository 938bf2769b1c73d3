/*
 * Shows a list of yes/no questions, each row holding the question text and a radio group. The
 * chosen answer is written straight into the question object in the caller's list, and getView
 * reads it back from there. Because of this, answers survive rows being scrolled away and rebuilt,
 * and the caller can read them from its own list afterwards.
 */
package octopus.eticketingsystem.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import octopus.eticketingsystem.com.Pojo.SESQuestionPojo;
import octopus.eticketingsystem.com.R;

public class SES_QuestionAdapter extends BaseAdapter {

    private ArrayList<SESQuestionPojo.SESQuestion> list;
    private Context mContext;

    public SES_QuestionAdapter(Context mContext, ArrayList<SESQuestionPojo.SESQuestion> dList) {
        // Holds the caller's list by reference, which is what lets answers set below reach the
        // caller.
        this.list = dList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SESQuestionPojo.SESQuestion getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Each row is inflated fresh, so a listener bound to an earlier position never stays
        // attached to this row.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ses_question_item, viewGroup, false);
        TextView textView = view.findViewById(R.id.txtQuestion);
        final RadioGroup radioGroup = view.findViewById(R.id.rgAnswer);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any checked button other than rbYes is stored as "no".
                String answer = radioGroup.getCheckedRadioButtonId() == R.id.rbYes ? "yes" : "no";
                list.get(position).setAnswer(answer);
            }
        });
        SESQuestionPojo.SESQuestion sesQuestion = list.get(position);
        if (sesQuestion.getAnswer() != null) {
            // This check fires the listener set above, which writes the same answer back. A stored
            // answer other than "yes" (in any letter case) checks rbNo.
            radioGroup.check(sesQuestion.getAnswer().equalsIgnoreCase("yes") ? R.id.rbYes : R.id.rbNo);
        }
        // Position 2 with the question "Pain?" displays "Question - 3", with the question text on
        // the next line.
        textView.setText("Question - " + (position + 1) + "\n" + sesQuestion.getQuestion());
        textView.setTag(sesQuestion.getQuestion_id());
        return view;
    }
}
