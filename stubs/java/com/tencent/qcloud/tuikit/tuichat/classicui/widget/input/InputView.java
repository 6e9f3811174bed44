/* Stand-in for Tencent TUIChat as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.input;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat page's input row: a text field and a send button; below them a hold-to-talk button, which records AMR
 * with the device's MediaRecorder into a file "voice_*.amr" of the app's cache and, on release, hands its bytes,
 * the seconds held and its path to the page (nothing when the recorder wrote no bytes), and a picture and a file
 * button (hidden by disableShowCustomFace(true)). Those open the system picker (pictures as the app's
 * GalleryActivity asks for them, several allowed; any openable document), copy what is picked into the app's
 * cache and hand the copies' paths to the OnInputViewListener. The fork's emoji and custom-face panels are not here.
 */
public class InputView extends LinearLayout {
    private final EditText inputText;
    private final Button sendButton;
    private final Button voiceButton;
    private final Button imageButton;
    private final Button fileButton;
    private OnInputViewListener onInputViewListener;
    private VoiceListener voiceListener;
    private ActivityResultLauncher<Intent> picker;
    private MediaRecorder recorder;
    private File recording;
    private boolean emojiInputDisabled;
    private boolean customFaceDisabled;

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inputText = new EditText(context);
        sendButton = new Button(context);
        sendButton.setText("发送");
        LinearLayout textRow = new LinearLayout(context);
        textRow.addView(inputText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        textRow.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        voiceButton = new Button(context);
        voiceButton.setText("按住说话");
        voiceButton.setOnTouchListener(this::onVoiceTouch);
        imageButton = new Button(context);
        imageButton.setText("图片");
        imageButton.setOnClickListener(v -> pick(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), true));
        fileButton = new Button(context);
        fileButton.setText("文件");
        fileButton.setOnClickListener(v -> pick(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), false));
        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.addView(voiceButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttonRow.addView(imageButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        buttonRow.addView(fileButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(buttonRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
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

    /** The page's voice action: it gets each recording that holds bytes. */
    public void setOnVoiceListener(VoiceListener listener) {
        voiceListener = listener;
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
        imageButton.setVisibility(disable ? GONE : VISIBLE);
        fileButton.setVisibility(disable ? GONE : VISIBLE);
    }

    /** The typed text stays in the field while the page is away. */
    public void setDraft() {
    }

    private ComponentActivity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof ComponentActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof ComponentActivity ? (ComponentActivity) context : null;
    }

    /** Starts [intent] for a result through the page's activity and copies each picked item into the cache. */
    private void pick(Intent intent, boolean pictures) {
        ComponentActivity activity = activity();
        if (activity == null) return;
        picker = activity.getActivityResultRegistry().register("InputView.pick",
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    picker.unregister();
                    Intent data = result.getData();
                    if (result.getResultCode() != Activity.RESULT_OK || data == null) return;
                    List<Uri> uris = new ArrayList<>();
                    if (data.getClipData() != null) {
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) uris.add(data.getClipData().getItemAt(i).getUri());
                    } else if (data.getData() != null) {
                        uris.add(data.getData());
                    }
                    copyAndHand(uris, pictures);
                });
        picker.launch(intent);
    }

    /** Copies off the main thread, as GalleryActivity does, then hands the copies' paths to the listener. */
    private void copyAndHand(List<Uri> uris, boolean pictures) {
        Context context = getContext();
        new Thread(() -> {
            List<String> paths = new ArrayList<>();
            for (Uri uri : uris) {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    File copy = pictures ? File.createTempFile("img_", ".jpg", context.getCacheDir())
                            : new File(context.getCacheDir(), displayName(context, uri));
                    try (OutputStream out = new FileOutputStream(copy)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    }
                    paths.add(copy.getAbsolutePath());
                } catch (Exception e) {
                    // an item that can't be read (or a null stream) is left out
                }
            }
            post(() -> {
                if (paths.isEmpty() || onInputViewListener == null) return;
                if (!pictures) onInputViewListener.onCustomFaceFileSelected(paths.get(0));
                else onInputViewListener.onCustomFaceImageSelected(paths.get(0), paths.size() > 1 ? paths : null);
            });
        }).start();
    }

    /** The picked document's name (its file name goes out with the message), else its URI's last segment. */
    private static String displayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
        } catch (Exception e) {
            // no provider answers for this URI
        }
        return new File(String.valueOf(uri.getLastPathSegment())).getName();
    }

    private boolean onVoiceTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startRecording();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            stopRecording(event.getActionMasked() == MotionEvent.ACTION_UP, event.getEventTime() - event.getDownTime());
        }
        return true;
    }

    private void startRecording() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ComponentActivity activity = activity();
            if (activity != null) ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            return;
        }
        try {
            recording = File.createTempFile("voice_", ".amr", getContext().getCacheDir());
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recording.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            voiceButton.setText("松开发送");
        } catch (Exception e) {
            if (recorder != null) recorder.release();
            recorder = null;
        }
    }

    /** Ends the recording; a release (not a cancel) hands it on when it holds bytes, whole seconds held rounded up. */
    private void stopRecording(boolean send, long heldMillis) {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before the recorder received any audio: the file is no recording
            send = false;
        }
        recorder.release();
        recorder = null;
        voiceButton.setText("按住说话");
        byte[] voice = new byte[(int) recording.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(recording))) {
            in.readFully(voice);
        } catch (IOException e) {
            voice = new byte[0];
        }
        if (send && voice.length > 0 && voiceListener != null) {
            voiceListener.send(voice, (int) ((heldMillis + 999) / 1000), recording.getAbsolutePath());
        } else {
            recording.delete();
        }
    }

    public interface SendListener {
        void send(String text);
    }

    public interface VoiceListener {
        void send(byte[] voiceData, int seconds, String path);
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
