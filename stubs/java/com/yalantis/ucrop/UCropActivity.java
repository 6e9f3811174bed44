// Stand-in for uCrop 2.2.x, AndroidX API (com.yalantis.ucrop, not served here; Central has only the support-library
// 2.2.0, which lacks the calls below): only the members this app calls.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.UCropView;

/**
 * The crop screen: a bar with cancel and done over a UCropView showing the input image in a frame of the asked
 * aspect ratio (centred, covering it at first; pinch and drag move it when allowed). Done writes the framed part
 * to the output Uri (PNG when its path ends in .png, otherwise JPEG) and returns RESULT_OK with the output Uri;
 * cancel, or an image that cannot be read or written, returns RESULT_CANCELED.
 */
public class UCropActivity extends Activity {
    public static final int NONE = 0;
    public static final int SCALE = 1;
    public static final int ROTATE = 2;
    public static final int ALL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        int barColor = intent.getIntExtra(UCrop.Options.EXTRA_TOOL_BAR_COLOR, Color.BLACK);
        getWindow().setStatusBarColor(intent.getIntExtra(UCrop.Options.EXTRA_STATUS_BAR_COLOR, barColor));

        float density = getResources().getDisplayMetrics().density;
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(barColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barButton("取消");
        TextView done = barButton("完成");
        bar.addView(cancel);
        bar.addView(new TextView(this), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(done);

        UCropView cropView = new UCropView(this, null);
        cropView.setBackgroundColor(Color.BLACK);
        GestureCropImageView image = cropView.getCropImageView();
        OverlayView overlay = cropView.getOverlayView();
        overlay.setCircleDimmedLayer(intent.getBooleanExtra(UCrop.Options.EXTRA_CIRCLE_DIMMED_LAYER, false));
        overlay.setShowCropGrid(intent.getBooleanExtra(UCrop.Options.EXTRA_SHOW_CROP_GRID, true));
        overlay.setShowCropFrame(intent.getBooleanExtra(UCrop.Options.EXTRA_SHOW_CROP_FRAME, true));
        overlay.setCropFrameColor(intent.getIntExtra(UCrop.Options.EXTRA_CROP_FRAME_COLOR, Color.WHITE));
        int[] gestures = intent.getIntArrayExtra(UCrop.Options.EXTRA_ALLOWED_GESTURES);
        boolean scale = gestures == null, rotate = gestures == null;
        // uCrop applies only the selected tab's entry; this stub enables a gesture that any tab
        // allows.
        for (int g : gestures == null ? new int[0] : gestures) {
            scale |= g == SCALE || g == ALL;
            rotate |= g == ROTATE || g == ALL;
        }
        image.setScaleEnabled(scale);
        image.setRotateEnabled(rotate);
        float x = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), y = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        image.setTargetAspectRatio(x > 0 && y > 0 ? x / y : 0);
        image.setTransformImageListener(new com.yalantis.ucrop.view.TransformImageView.TransformImageListener() {
            @Override
            public void onLoadComplete() {}

            @Override
            public void onLoadFailure(Exception e) {
                // uCrop returns UCrop.RESULT_ERROR with the error; this stub returns
                // RESULT_CANCELED.
                finishWith(RESULT_CANCELED, null);
            }

            @Override
            public void onRotate(float currentAngle) {}

            @Override
            public void onScale(float currentScale) {}
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (56 * density)));
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        cancel.setOnClickListener(v -> finishWith(RESULT_CANCELED, null));
        done.setOnClickListener(v -> {
            try {
                String path = output.getPath();
                // uCrop takes the format from its options, JPEG by default; this stub picks PNG by
                // the path's extension.
                image.cropAndSaveImage(path != null && path.toLowerCase().endsWith(".png")
                        ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90);
                // uCrop also puts the crop's aspect ratio, size and offsets in the result; this
                // stub puts only the Uri.
                finishWith(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
            } catch (Exception e) {
                finishWith(RESULT_CANCELED, null);
            }
        });
        try {
            image.setImageUri(input, output);
        } catch (Exception e) {
            finishWith(RESULT_CANCELED, null);
        }
    }

    private TextView barButton(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, 0, pad, 0);
        return view;
    }

    private void finishWith(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
