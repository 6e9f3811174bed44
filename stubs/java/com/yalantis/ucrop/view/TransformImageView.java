// Stand-in for uCrop 2.2.x, AndroidX API (com.yalantis.ucrop, not served here; Central has only the support-library
// 2.2.0, which lacks the calls below): only the members this app calls.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/** An ImageView drawn through a matrix that is moved, scaled and rotated; loads the image from a Uri. */
public class TransformImageView extends ImageView {
    /**
     * A fixed cap; uCrop works its cap out from the device.
     */
    private static final int MAX_BITMAP_SIZE = 2048;

    protected final Matrix mCurrentImageMatrix = new Matrix();
    protected TransformImageListener mTransformImageListener;
    protected Bitmap mBitmap;
    protected Uri mOutputUri;

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        mTransformImageListener = listener;
    }

    /**
     * Decodes the image (at most 2048 px a side, turned upright by its EXIF orientation) and shows it; the result
     * is reported to the listener (onLoadComplete or onLoadFailure). outputUri is where the crop is saved.
     */
    public void setImageUri(Uri imageUri, Uri outputUri) throws Exception {
        mOutputUri = outputUri;
        // Decodes on the calling thread, so the listener is told before this returns; uCrop loads
        // on a background task and reports later.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContext().getContentResolver().openInputStream(imageUri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_BITMAP_SIZE) options.inSampleSize *= 2;
            Bitmap bitmap;
            try (InputStream in = getContext().getContentResolver().openInputStream(imageUri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) throw new IOException("Cannot decode " + imageUri);
            // Only the rotation is applied, so mirrored EXIF orientations stay mirrored; uCrop
            // also applies the flip.
            int degrees;
            try (InputStream in = getContext().getContentResolver().openInputStream(imageUri)) {
                degrees = new ExifInterface(in).getRotationDegrees();
            } catch (Exception e) {
                degrees = 0;
            }
            if (degrees != 0) {
                Matrix rotate = new Matrix();
                rotate.setRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate, true);
            }
            mBitmap = bitmap;
            setImageBitmap(bitmap);
            onImageLaidOut();
        } catch (Exception e) {
            if (mTransformImageListener != null) mTransformImageListener.onLoadFailure(e);
            return;
        }
        if (mTransformImageListener != null) mTransformImageListener.onLoadComplete();
    }

    /** Called when a new image is shown; subclasses place it. */
    protected void onImageLaidOut() {}

    public Bitmap getViewBitmap() {
        return mBitmap;
    }

    public float getCurrentScale() {
        float[] v = new float[9];
        mCurrentImageMatrix.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    /** Degrees. */
    public float getCurrentAngle() {
        float[] v = new float[9];
        mCurrentImageMatrix.getValues(v);
        return (float) -Math.toDegrees(Math.atan2(v[Matrix.MSKEW_X], v[Matrix.MSCALE_X]));
    }

    public void postTranslate(float deltaX, float deltaY) {
        mCurrentImageMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(mCurrentImageMatrix);
    }

    public void postScale(float deltaScale, float px, float py) {
        mCurrentImageMatrix.postScale(deltaScale, deltaScale, px, py);
        setImageMatrix(mCurrentImageMatrix);
        if (mTransformImageListener != null) mTransformImageListener.onScale(getCurrentScale());
    }

    public void postRotate(float deltaAngle, float px, float py) {
        mCurrentImageMatrix.postRotate(deltaAngle, px, py);
        setImageMatrix(mCurrentImageMatrix);
        if (mTransformImageListener != null) mTransformImageListener.onRotate(getCurrentAngle());
    }
}
