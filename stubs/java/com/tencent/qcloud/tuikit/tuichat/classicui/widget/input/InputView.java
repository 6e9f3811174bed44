/* Stand-in for Tencent TUIChat as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.input;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

/**
 * The chat page's input row: a text field and a send button. The fork adds voice, emoji, custom faces, images
 * and files; none of those can be recorded or picked here, so only text is sent.
 */
public class InputView extends LinearLayout {
    private final EditText inputText;
    private final Button sendButton;
    private OnInputViewListener onInputViewListener;
    private boolean emojiInputDisabled;
    private boolean customFaceDisabled;

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inputText = new EditText(context);
        sendButton = new Button(context);
        sendButton.setText("发送");
        addView(inputText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The page's send action: it gets the typed text, which the field then drops. */
    public void setOnSendListener(SendListener listener) {
        sendButton.setOnClickListener(v -> {
            String text = inputText.getText().toString();
            if (text.trim().isEmpty()) return;
            listener.send(text);
            inputText.setText("");
        });
    }

    public EditText getInputText() {
        return inputText;
    }

    public void setOnInputViewListener(OnInputViewListener listener) {
        onInputViewListener = listener;
    }

    public void disableEmojiInput(boolean disable) {
        emojiInputDisabled = disable;
    }

    public void disableShowCustomFace(boolean disable) {
        customFaceDisabled = disable;
    }

    /** The typed text stays in the field while the page is away. */
    public void setDraft() {
    }

    public interface SendListener {
        void send(String text);
    }

    public interface OnInputViewListener {
        void onStartGroupMemberSelectActivity();

        void onUpdateChatBackground();

        default void onCustomFaceImageSelected(String localPath, List<String> localPaths) {
        }

        default void onCustomFaceFileSelected(String localPath) {
        }
    }
}
