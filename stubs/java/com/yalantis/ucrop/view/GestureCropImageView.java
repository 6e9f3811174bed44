// Stand-in for uCrop 2.2.x, AndroidX API (com.yalantis.ucrop, not served here; Central has only the support-library
// 2.2.0, which lacks the calls below): only the members this app calls.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The image under a UCropView's frame. It is placed to cover the frame, centred; pinch scales, drag moves and a
 * two-finger turn rotates it (each when enabled), and on release it is pushed back to cover the frame again.
 */
public class GestureCropImageView extends TransformImageView {
    OverlayView mOverlay;
    private float mTargetAspectRatio;
    private int mMaxResultImageSizeX, mMaxResultImageSizeY;
    private boolean mScaleEnabled = true, mRotateEnabled = true, mGestureEnabled = true;
    private float mLastAngle = Float.NaN;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale has no upper limit here; uCrop caps it at a multiple of the minimum scale.
                if (mScaleEnabled) postScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // uCrop's detector also zooms on double tap; this stub only drags.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                postTranslate(-distanceX, -distanceY);
                return true;
            }
        });
    }

    /** Width / height of the crop frame; 0 takes the image's own. */
    public void setTargetAspectRatio(float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
        onImageLaidOut();
    }

    /** The saved crop is scaled down to fit these, when both are set. */
    public void setMaxResultImageSizeX(int maxResultImageSizeX) {
        mMaxResultImageSizeX = maxResultImageSizeX;
    }

    public void setMaxResultImageSizeY(int maxResultImageSizeY) {
        mMaxResultImageSizeY = maxResultImageSizeY;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        mScaleEnabled = scaleEnabled;
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        mRotateEnabled = rotateEnabled;
    }

    public void setGestureEnabled(boolean gestureEnabled) {
        mGestureEnabled = gestureEnabled;
    }

    /** Rotates about the frame's centre. */
    public void postRotate(float deltaAngle) {
        RectF crop = cropRect();
        postRotate(deltaAngle, crop.centerX(), crop.centerY());
    }

    /** Scales and moves the image so that it covers the frame (at once; animate is not used). */
    public void setImageToWrapCropBounds(boolean animate) {
        RectF crop = cropRect();
        if (mBitmap == null || crop.isEmpty()) return;
        RectF box = frameInBitmap(crop);
        float k = Math.max(box.width() / mBitmap.getWidth(), box.height() / mBitmap.getHeight());
        if (k > 1f) {
            postScale(k, crop.centerX(), crop.centerY());
            box = frameInBitmap(crop);
        }
        float dx = box.left < 0 ? -box.left : Math.min(0, mBitmap.getWidth() - box.right);
        float dy = box.top < 0 ? -box.top : Math.min(0, mBitmap.getHeight() - box.bottom);
        float[] move = {-dx, -dy};
        mCurrentImageMatrix.mapVectors(move);
        postTranslate(move[0], move[1]);
    }

    /** Writes the part of the image inside the frame to the output Uri given to setImageUri. */
    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality) throws IOException {
        // uCrop crops on a background task and reports to a callback; this stub crops on the
        // calling thread and throws on failure.
        RectF crop = cropRect();
        if (mBitmap == null || crop.isEmpty() || mOutputUri == null) throw new IOException("Nothing to crop");
        float scale = getCurrentScale();
        float w = crop.width() / scale, h = crop.height() / scale;
        if (mMaxResultImageSizeX > 0 && mMaxResultImageSizeY > 0) {
            float f = Math.min(1f, Math.min(mMaxResultImageSizeX / w, mMaxResultImageSizeY / h));
            w *= f;
            h *= f;
        }
        Bitmap out = Bitmap.createBitmap(Math.max(1, Math.round(w)), Math.max(1, Math.round(h)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.scale(out.getWidth() / crop.width(), out.getHeight() / crop.height());
        canvas.translate(-crop.left, -crop.top);
        canvas.drawBitmap(mBitmap, mCurrentImageMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        try (OutputStream stream = "file".equals(mOutputUri.getScheme()) ? new FileOutputStream(mOutputUri.getPath())
                : getContext().getContentResolver().openOutputStream(mOutputUri)) {
            if (stream == null || !out.compress(format, quality, stream)) throw new IOException("Cannot write " + mOutputUri);
        }
    }

    private RectF cropRect() {
        return mOverlay != null ? mOverlay.getCropViewRect() : new RectF();
    }

    /** The bounds of the frame's corners in bitmap pixels. */
    private RectF frameInBitmap(RectF crop) {
        Matrix inverse = new Matrix();
        mCurrentImageMatrix.invert(inverse);
        float[] p = {crop.left, crop.top, crop.right, crop.top, crop.right, crop.bottom, crop.left, crop.bottom};
        inverse.mapPoints(p);
        RectF box = new RectF(p[0], p[1], p[0], p[1]);
        for (int i = 2; i < 8; i += 2) box.union(p[i], p[i + 1]);
        return box;
    }

    /** Sets the frame's aspect ratio, then scales the image to cover the frame and centres it. */
    @Override
    protected void onImageLaidOut() {
        if (mOverlay == null) return;
        float ratio = mTargetAspectRatio > 0 || mBitmap == null ? mTargetAspectRatio
                : mBitmap.getWidth() / (float) mBitmap.getHeight();
        mOverlay.setTargetAspectRatio(ratio);
        RectF crop = cropRect();
        if (mBitmap == null || crop.isEmpty()) return;
        float scale = Math.max(crop.width() / mBitmap.getWidth(), crop.height() / mBitmap.getHeight());
        mCurrentImageMatrix.setScale(scale, scale);
        mCurrentImageMatrix.postTranslate(crop.centerX() - mBitmap.getWidth() * scale / 2, crop.centerY() - mBitmap.getHeight() * scale / 2);
        setImageMatrix(mCurrentImageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mGestureEnabled || mBitmap == null) return super.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (mRotateEnabled && event.getPointerCount() == 2 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
            if (!Float.isNaN(mLastAngle)) {
                postRotate(angle - mLastAngle, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
            }
            mLastAngle = angle;
        } else if (event.getPointerCount() != 2) {
            mLastAngle = Float.NaN;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) mLastAngle = Float.NaN;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) setImageToWrapCropBounds(true);
        return true;
    }
}
