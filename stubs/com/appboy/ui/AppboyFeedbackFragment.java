// Stand-in for Appboy's AppboyFeedbackFragment (not served): a form (e-mail, message, "this is a
// bug") whose Send hands the feedback to Appboy.submitFeedback; Send and Cancel then tell the
// FeedbackFinishedListener (b_2).
package com.appboy.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.appboy.Appboy;

public class AppboyFeedbackFragment extends Fragment {
    private b_2 listener;

    public void setFeedbackFinishedListener(b_2 listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText email = new EditText(getActivity());
        email.setHint("E-mail");
        final EditText message = new EditText(getActivity());
        message.setHint("Message");
        final CheckBox bug = new CheckBox(getActivity());
        bug.setText("This is a bug");
        Button send = new Button(getActivity());
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Appboy.getInstance(getActivity()).submitFeedback(email.getText().toString(),
                        message.getText().toString(), bug.isChecked())) {
                    message.setText("");
                    finished();
                }
            }
        });
        Button cancel = new Button(getActivity());
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finished();
            }
        });
        form.addView(email);
        form.addView(message);
        form.addView(bug);
        form.addView(send);
        form.addView(cancel);
        return form;
    }

    private void finished() {
        if (listener != null) {
            listener.onFeedbackFinished();
        }
    }
}
