/*
 * Compound layout that shows transcoding progress as either an indeterminate spinner or the
 * CircleProgress ring. init inflates the layout into this view and looks up its children, so it
 * runs in every constructor before setProgress can be used. A negative progress value means the
 * amount is unknown; zero or more is passed to the ring.
 */
package com.dorvedor.h5.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dorvedor.h5.R;

public class TranscodeProgressView extends LinearLayout {
    private TextView descTv;
    private ProgressBar progressBar;
    private CircleProgress circleProgress;

    public TranscodeProgressView(Context context) {
        super(context);
        init(context);
    }

    public TranscodeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TranscodeProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull Context context) {
        // With attachToRoot true, the layout's children are added to this view, and the returned
        // root is this view itself.
        View root = LayoutInflater.from(context).inflate(R.layout.liv_progress_layout, this, true);
        descTv = root.findViewById(R.id.liv_transcode_remind_tv);
        circleProgress = root.findViewById(R.id.liv_transcode_circle_progress);
        progressBar = root.findViewById(R.id.liv_transcode_progress);
        Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
        // SRC_IN recolours the spinner drawable's visible pixels white while keeping its shape.
        indeterminateDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        progressBar.setIndeterminateDrawable(indeterminateDrawable);
    }

    public void setProgress(float progress) {
        // Any negative value, such as -1, shows the spinner and hides the ring.
        if (progress < 0) {
            if (progressBar.getVisibility() != VISIBLE) {
                progressBar.setVisibility(VISIBLE);
            }
            if (circleProgress.getVisibility() == VISIBLE) {
                circleProgress.setVisibility(GONE);
            }
        } else {
            // GONE is used rather than INVISIBLE, so the hidden indicator takes no space in the
            // layout.
            if (progressBar.getVisibility() == VISIBLE) {
                progressBar.setVisibility(GONE);
            }
            if (circleProgress.getVisibility() != VISIBLE) {
                circleProgress.setVisibility(VISIBLE);
            }
            // Values above 1 are clamped by CircleProgress itself, so 1.5 shows "100%".
            circleProgress.setProgress(progress);
        }
    }
}
