/*
 * Builds a bottom-aligned row of three white text labels and reports which one was tapped, as
 * STYLE_1, STYLE_2 or STYLE_3, through the Callback given to onCreate. onCreate must run first,
 * since the click listener compares the tapped view with the labels it stores. changeLayoutParams
 * is separate and static: it sets a view's width and height to a fixed pixel size for a style
 * constant.
 */
package com.android.brtc.splitscreen;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.brtc.util.ScreenUtil;

public class ToolsView {
    private static final String TAG = "ToolsView";
    public static final int STYLE_1 = 100;
    public static final int STYLE_2 = 101;
    public static final int STYLE_3 = 102;

    public interface Callback {
        void onViewClick(int style);
    }

    private Context mContext;
    private Callback mCallback;
    private TextView mTextView1;
    private TextView mTextView2;
    private TextView mTextView3;

    public View onCreate(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;

        RelativeLayout layout = new RelativeLayout(mContext);
        layout.setGravity(Gravity.BOTTOM);

        LinearLayout linearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        // These margins are raw pixels, not converted from dp, so their visual size varies with
        // screen density.
        params.bottomMargin = 80;   // px
        params.leftMargin = 30;
        // The returned layout holds one label per style, each wired to the click listener.
        mTextView1 = createTextView(mContext, linearLayout, "Style 1");
        mTextView1.setOnClickListener(mTextViewClickListener);
        mTextView2 = createTextView(mContext, linearLayout, "Style 2");
        mTextView2.setOnClickListener(mTextViewClickListener);
        mTextView3 = createTextView(mContext, linearLayout, "Style 3");
        mTextView3.setOnClickListener(mTextViewClickListener);
        layout.addView(linearLayout, params);

        return layout;
    }

    private static TextView createTextView(Context context, LinearLayout linearLayout, String text) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 10;
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        textView.setText(text);
        linearLayout.addView(textView, params);
        return textView;
    }

    /**
     * Only width and height change; gravity and margins already on the view are kept, and any
     * unknown style gets the STYLE_3 size.
     */
    public static void changeLayoutParams(View localLayout, int style) {
        FrameLayout.LayoutParams localParams = (FrameLayout.LayoutParams) localLayout.getLayoutParams();
        if ( localParams == null ) {
            localParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        Log.i(TAG, "ScreenUtil == " + "w:" + ScreenUtil.getScreenWidth() + ", h:" + ScreenUtil.getScreenHeight());

        float hRatio;
        float vRatio;
        if ( style == STYLE_1 ) {
            hRatio = 530;
            vRatio = 432;
        } else if ( style == STYLE_2 ) {
            hRatio = 530;
            vRatio = 530;
        } else {
            hRatio = 700;
            vRatio = 700;
        }

        // The values are pixel sizes, not ratios: STYLE_1 gives 530 by 432 px, STYLE_2 530 by 530
        // px and anything else 700 by 700 px.
        localParams.width = (int) (hRatio);
        localParams.height = (int) (vRatio);

        localLayout.setLayoutParams(localParams);
    }

    /**
     * Created with the object, so it exists before onCreate; taps on views other than the three
     * labels are ignored.
     */
    private View.OnClickListener mTextViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mTextView1) {
                Log.i(TAG, "mTextView1 click!");
                ToolsView.this.onClick(STYLE_1);
            } else if (v == mTextView2) {
                Log.i(TAG, "mTextView2 click!");
                ToolsView.this.onClick(STYLE_2);
            } else if (v == mTextView3) {
                Log.i(TAG, "mTextView3 click!");
                ToolsView.this.onClick(STYLE_3);
            }
        }
    };

    private void onClick(int style) {
        // With no callback the click is dropped silently.
        if (mCallback != null) {
            mCallback.onViewClick(style);
        }
    }

}
