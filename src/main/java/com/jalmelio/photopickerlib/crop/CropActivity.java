/*
 * Shows an image file for cropping and writes the chosen region as a JPEG into a shared temporary
 * folder, returning its path to the caller. onCreate reads the path, target size, JPEG quality and
 * fixedsize flag from the launching Intent, decodes a downsampled bitmap, then showCropImage hands
 * it to the CropImageView and cropTask places one centred CropHighlightView on it. Pressing save
 * copies the highlighted region into a new bitmap, recycles the source and posts saveBitmap, which
 * empties the folder, optionally downscales, compresses and finishes with RESULT_OK or
 * RESULT_CANCELED; discard finishes with result code 3.
 */
package com.jalmelio.photopickerlib.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.jalmelio.photopickerlib.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropActivity extends Activity {
    private CropImageView cropImageView;
    private Bitmap bitmap;
    /**
     * Set once a save starts so repeated save taps are ignored; it is never cleared, since the
     * activity finishes after saving.
     */
    boolean saving;
    private String bmpPath;
    private int targetWidth;
    private int targetHeight;

    /**
     * JPEG quality passed to Bitmap.compress, taken from the compress_ratio extra with a default
     * of 100.
     */
    private int compressRatio;
    /**
     * Filled from the fixedsize extra; when true the crop box is a centred square and the saved
     * crop is downscaled toward the target size.
     */
    private boolean compressEnabled;

    /**
     * Created on the main thread, so runnables posted to it run later on the main looper.
     */
    private final Handler handler = new Handler();
    /**
     * The highlight created by applyCropRect, kept so a later run can remove it before adding a
     * new one.
     */
    CropHighlightView cropHighlight;
    /**
     * Highlight the save button crops by; it stays null until cropTask's posted step finds exactly
     * one highlight, so saving does nothing before then.
     */
    CropHighlightView selectedHighlight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives each launch a fresh temp file name from the clock, which
        // PhotoTempStore.getFilePath uses when saving.
        com.jalmelio.photopickerlib.PhotoTempStore.fileName = System.currentTimeMillis() + "";
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tm_usercenter_crop_layout);
        initViews();
        Intent intent = getIntent();
        bmpPath = intent.getStringExtra("bmp_path");
        targetWidth = intent.getIntExtra("bmp_width", 0);
        targetHeight = intent.getIntExtra("bmp_height", 0);
        compressRatio = intent.getIntExtra("compress_ratio", 100);
        // Zero width or height extras only work while fixedsize is true, because the non-square
        // crop box divides by them.
        compressEnabled = intent.getBooleanExtra("fixedsize", false);


        // On a fresh instance bitmap is always null here, so the file is decoded on each create.
        if (bitmap == null) {
            File bmpFile = new File(bmpPath);
            bitmap = loadBitmap(bmpFile, 0);
        }
        // A file that can't be decoded, or that runs out of memory, closes the activity without
        // setting a result.
        if (bitmap == null) {
            finish();
        } else {
            showCropImage();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        cropImageView = (CropImageView) findViewById(R.id.image);
        findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 3 tells the caller the user discarded the crop.
                setResult(3);
                finish();
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndSave();
            }
        });
    }

    /**
     * Decodes the file downsampled by calculateSampleSize and, for a nonzero rotation, rotates it
     * into a filtered copy and recycles the unrotated one; any exception or OutOfMemoryError
     * yields null.
     */
    public Bitmap loadBitmap(File file, int rotation) {
        Bitmap bitmap;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);

        // The sample size comes from a second bounds-only decode inside calculateSampleSize.
        int scale = calculateSampleSize(file);

        opts.inSampleSize = scale;
        opts.inJustDecodeBounds = false;


        try {
            if (rotation == 0) {
                bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
            } else {
                Bitmap bitmapToRotate = BitmapFactory.decodeFile(file.getPath(), opts);
                Matrix matrix = new Matrix();

                matrix.setRotate(rotation);

                bitmap = Bitmap.createBitmap(bitmapToRotate, 0, 0, bitmapToRotate.getWidth(), bitmapToRotate.getHeight(), matrix, true);

                if (bitmapToRotate != null) bitmapToRotate.recycle();
            }
        } catch (OutOfMemoryError ex) {
            bitmap = null;
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Halves both sides while each half stays at least 100 px, doubling the ratio each time, then
     * divides by 8. A 4000×3000 image halves four times to 250×187 (ratio 16) and returns 2; an
     * 800×600 image reaches ratio 4 and returns 0, which BitmapFactory treats like 1. A missing
     * file leaves the bounds at 0 and also returns 0.
     */
    public int calculateSampleSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(new FileInputStream(file), null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        int width = options.outWidth;
        int height = options.outHeight;
        int scaleRatio = 1;
        int minEdge = 100;
        while ((width/2) >= minEdge && (height/2) >= minEdge) {
            width /= 2;
            height /= 2;
            scaleRatio *= 2;
        }
        scaleRatio /= 8;
        return scaleRatio;
    }

    /**
     * Places the initial crop box: run captures the view's current image matrix, then posts the
     * highlight setup to the main looper so it runs after showCropImage returns.
     */
    Runnable cropTask = new Runnable() {
        float scale = 1F;
        Matrix imageMatrix;

        public void run() {
            imageMatrix = cropImageView.getImageMatrix();
            scale = 1f / scale;
            handler.post(new Runnable() {
                public void run() {
                    applyCropRect();
                    cropImageView.invalidate();
                    // Only a single highlight becomes the selection, and that selection is what
                    // lets cropAndSave proceed.
                    if (cropImageView.highlights.size() == 1) {
                        selectedHighlight = cropImageView.highlights.get(0);
                        selectedHighlight.setVisible(true);
                    }
                }
            });
        }

        /**
         * 设置CropRect
         */
        private void applyCropRect() {
            try {
                // Removing the previous box keeps repeated runs from stacking highlights.
                if (cropHighlight != null) {
                    cropImageView.removeHighlight(cropHighlight);
                }
                cropHighlight = new CropHighlightView(cropImageView);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Rect imageRect = new Rect(0, 0, width, height);
                RectF cropRect = null;
                // Square mode uses the shorter edge as the side, centred; for example 1200×800
                // gives (200, 0, 1000, 800).
                if (compressEnabled) {
                    cropRect = new RectF((width - Math.min(width, height)) / 2, (height - Math.min(width, height)) / 2,
                            (width + Math.min(width, height)) / 2, (height + Math.min(width, height)) / 2);
                } else {
                    //image is wider than the target aspect
                    if (width > height * targetWidth / targetHeight) {
                        // Integer math, e.g. 1200×800 with a 400×300 target: 800*400/300 = 1066,
                        // so the box is (67, 0, 1133, 800) at full height.
                        cropRect = new RectF((width - (height * targetWidth / targetHeight)) / 2, 0,
                                (width + (height * targetWidth / targetHeight)) / 2, height);
                    } else {
                        // Otherwise the box spans the full width and is centred vertically with
                        // height width*targetHeight/targetWidth.
                        cropRect = new RectF(0, (height - (width * targetHeight / targetWidth)) / 2,
                                width, (height + (width * targetHeight / targetWidth)) / 2);
                    }
                }
                cropHighlight.setup(imageMatrix, imageRect, cropRect, true);
                cropImageView.addHighlight(cropHighlight);
            } catch (Exception e) {
                // Any failure here, including an ArithmeticException from a zero target size in
                // the non-square branch, closes the activity.
                finish();
            }
        }
    };

    /**
     * 加载裁剪的图片
     */
    private void showCropImage() {
        // Skips showing the image once finish has already been called.
        if (isFinishing())
            return;
        // The bitmap is set before cropTask reads the image matrix, so the captured matrix belongs
        // to this bitmap.
        cropImageView.setImageBitmapResetBase(bitmap, true);
        cropTask.run();
    }

    /**
     * 执行裁剪并保存裁剪的图片
     */
    private void cropAndSave() {
        if (selectedHighlight == null || saving)
            return;
        saving = true;
        // The crop rectangle is used as the source region in the bitmap's own pixels and copied
        // 1:1 into the new bitmap.
        Rect r = selectedHighlight.getCropRect();
        final int width = r.width();
        final int height = r.height();
        // RGB_565 has no alpha channel and uses 2 bytes per pixel; the JPEG output carries no
        // alpha either.
        final Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(cropped);
        Rect dstRect = new Rect(0, 0, width, height);
        canvas.drawBitmap(bitmap, r, dstRect, null);
        // The view is cleared before the source bitmap is recycled and dropped, so only the
        // cropped copy survives.
        cropImageView.clear();
        bitmap.recycle();
        bitmap = null;
        cropImageView.center(true, true);
        cropImageView.highlights.clear();
        // Writing is posted to the main looper so it runs after this click handler returns.
        handler.post(new Runnable() {
            public void run() {
                saveBitmap(cropped);
            }
        });
    }

    /**
     * 保存裁剪后的图片并返回调用页面
     */
    private void saveBitmap(Bitmap cropped) {
        OutputStream os = null;
        boolean written = false;
        try {
            // Every entry in the temp directory is deleted first, so it holds only the newest
            // crop.
            File dir = new File(com.jalmelio.photopickerlib.PhotoTempStore.directory);
            if (dir.exists() && dir.isDirectory()) {
                String[] fileNames = dir.list();
                // Returning here still runs the finally block: os is null, so flush and close
                // throw, written becomes false and the activity finishes with RESULT_CANCELED.
                if (fileNames == null)
                    return;
                for (int i = 0; i < fileNames.length; i++) {
                    new File(com.jalmelio.photopickerlib.PhotoTempStore.directory + fileNames[i]).delete();
                }
            } else {
                dir.mkdirs();
            }
            File file = new File(com.jalmelio.photopickerlib.PhotoTempStore.getFilePath());
            if (file.exists()) {
                file.delete();
            }
            os = new FileOutputStream(file);
            if (compressEnabled) {
                // Downscaling happens only in square mode and by whole sample factors, so the
                // result can be larger than the target.
                cropped = CropActivity.scaleBitmap(cropped, targetWidth, targetHeight);
            }
            // compress returns false when encoding fails, which also leads to RESULT_CANCELED.
            written = cropped.compress(Bitmap.CompressFormat.JPEG, this.compressRatio, os);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Any flush or close failure, including a null stream after a failed open, clears
                // written.
                os.flush();
            } catch (Exception e) {
                written = false;
                e.printStackTrace();
            }
            try {
                os.close();
            } catch (Exception e) {
                written = false;
                e.printStackTrace();
            }
            // RESULT_OK and the path are returned only when the write succeeded.
            if (written) {
                setResult(Activity.RESULT_OK, new Intent().putExtra("photo_path", com.jalmelio.photopickerlib.PhotoTempStore.getFilePath()));
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
            // Every path through saveBitmap ends the activity.
            finish();
        }
    }

    /**
     * 按宽高约束缩放图片
     */
    public static final Bitmap scaleBitmap(Bitmap old, int maxWidth, int maxHeight) {
        // Round-trips the bitmap through lossless PNG bytes so decodeScaledBytes can subsample it;
        // on IOException the original bitmap is returned unchanged.
        Bitmap bitmap = old;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            old.compress(Bitmap.CompressFormat.PNG, 100, os);
            byte[] bitmapBytes = os.toByteArray();
            Bitmap tmpBmp = decodeScaledBytes(bitmapBytes, maxWidth, maxHeight);
            os.close();
            bitmap = tmpBmp;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Decodes bounds only, picks a sample size from them, then decodes the pixels with that size.
     */
    public static final Bitmap decodeScaledBytes(byte[] bytes, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Returns 1 when either requested side is 0 or the image already fits both; otherwise the
     * smaller rounded ratio. An 800×600 image for 300×300 gives round(2.0)=2 and round(2.67)=3, so
     * 2, which decodes at 400×300.
     */
    public static final int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        int widthRatio = 1;
        int heightRatio = 1;
        final int imageHeight = options.outHeight;
        final int imageWidth = options.outWidth;

        int inSampleSize = 1;

        if (width != 0 && height != 0) {
            if (imageHeight > height || imageWidth > width) {

                // Calculate ratios of height and width to requested height and
                // width
                heightRatio = Math.round((float) imageHeight / (float) height);
                widthRatio = Math.round((float) imageWidth / (float) width);

                // Choose the smallest ratio as inSampleSize value
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            }
        }
        return inSampleSize;
    }
}
