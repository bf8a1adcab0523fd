/*
 * Stand-in for chatkit, which no registry here serves: the box under a chat, with an attachment
 * button, the text and a send button. Send hands non-blank text to the InputListener and clears
 * the box when it answers true.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        // Unlike chatkit, which inflates its own layout and reads its style attributes from attrs,
        // this stub builds a plain "+" button, a text field and a "Send" button in code and passes
        // attrs only to LinearLayout.
        super(context, attrs);
        Button attachment = new Button(context);
        attachment.setText("+");
        final EditText text = new EditText(context);
        text.setHint("Message");
        Button send = new Button(context);
        send.setText("Send");
        addView(attachment);
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(send);
        attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (attachmentsListener != null) {
                    attachmentsListener.onAddAttachments();
                }
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inputListener != null && text.getText().toString().trim().length() > 0
                        && inputListener.onSubmit(text.getText())) {
                    text.setText("");
                }
            }
        });
    }

    public void setInputListener(InputListener listener) {
        inputListener = listener;
    }

    public void setAttachmentsListener(AttachmentsListener listener) {
        attachmentsListener = listener;
    }

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }
}
