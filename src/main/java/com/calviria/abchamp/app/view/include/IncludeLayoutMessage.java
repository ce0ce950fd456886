/*
 * Wires a message panel already present in the activity layout to a MessageCallback: nine
 * suggestion buttons send their own label, the send button sends what is typed in the text area,
 * and cancel calls close. All listeners are attached before callback.init() runs, and the callback
 * is kept for the clicks that follow.
 */
package com.calviria.abchamp.app.view.include;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calviria.abchamp.app.R;

public class IncludeLayoutMessage {

    private final MessageCallback callback;

    public IncludeLayoutMessage(Activity activity, MessageCallback callback) {
        this.callback = callback;
        // The method reference has to fit OnClickListener's View parameter, so it resolves to the
        // View overload below.
        activity.findViewById(R.id.messageSuggestion1).setOnClickListener(this::messageTextAreaSend);
        activity.findViewById(R.id.messageSuggestion2).setOnClickListener(this::messageTextAreaSend);
        activity.findViewById(R.id.messageSuggestion3).setOnClickListener(this::messageTextAreaSend);
        activity.findViewById(R.id.messageSuggestion4).setOnClickListener(this::messageTextAreaSend);
        activity.findViewById(R.id.messageSuggestion5).setOnClickListener(this::messageTextAreaSend);
        activity.findViewById(R.id.messageSuggestion6).setOnClickListener(this::messageTextAreaSend);
        activity.findViewById(R.id.messageSuggestion7).setOnClickListener(this::messageTextAreaSend);
        activity.findViewById(R.id.messageSuggestion8).setOnClickListener(this::messageTextAreaSend);
        activity.findViewById(R.id.messageSuggestion9).setOnClickListener(this::messageTextAreaSend);
        // The EditText is looked up again on every tap rather than once at setup.
        activity.findViewById(R.id.messageTextAreaSend).setOnClickListener(view -> this.messageTextAreaSend((EditText) activity.findViewById(R.id.messageTextAreaText)));
        activity.findViewById(R.id.messageCancelButton).setOnClickListener(view -> this.callback.close());
        callback.init();
    }

    private void messageTextAreaSend(EditText text) {
        // Blank or whitespace-only input is dropped; otherwise the text goes out untrimmed, so "
        // hi " is sent as " hi ", and the field is then cleared.
        if (text.getText().toString().trim().length() > 0) {
            this.callback.message(text.getText().toString());
            text.setText("");
        }
    }

    private void messageTextAreaSend(View view) {
        // The clicked view must be a Button or a subclass of it, or this cast throws
        // ClassCastException.
        Button button = (Button) view;
        this.callback.message(button.getText().toString());
    }

    public interface MessageCallback {

        void init();

        void close();

        void message(String message);
    }

}
