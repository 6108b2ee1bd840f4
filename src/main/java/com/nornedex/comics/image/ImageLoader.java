/*
 * Wraps the Fresco pipeline for two uses. The first sets a SimpleDraweeView's controller from a
 * URL string and can report the final image info or failures through ImageCallback. The second
 * fetches a decoded Bitmap without any view. The loadUrl overloads lead to showImage, which builds
 * a progressive request and a controller that reuses the view's old controller. loadBitmap leads
 * to fetchBitmap, which subscribes on the UI-thread immediate executor and passes the bitmap to
 * the callback while it holds a reference, then closes that reference.
 */
package com.nornedex.comics.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.jalmelio.downloader.util.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private static ExecutorService executor = Executors.newScheduledThreadPool(5);

    private static ArrayList<Object> requests = new ArrayList<Object>();

    /**
     * Does nothing for a null view or a null or empty URL; otherwise Fresco loads the image with
     * its default controller and reports nothing back.
     */
    public static void loadUrl(SimpleDraweeView imageView, String cover) {
        if (!TextUtils.isEmpty(cover) && imageView != null) {
            imageView.setImageURI(Uri.parse(cover));
        }
    }

    /**
     * Same as the four-argument form with resource id 0, so no placeholder or failure image is
     * set.
     */
    public static void loadUrl(SimpleDraweeView imageView, String cover, ImageCallback<ImageInfo> callback) {
        loadUrl(imageView, cover, callback, 0);
    }

    /**
     * A placeholder is applied only for a positive resource id; a null cover is treated as empty,
     * and an empty cover is still parsed and passed on.
     */
    public static void loadUrl(SimpleDraweeView imageView, String cover, ImageCallback<ImageInfo> callback, int imageRes) {
        if (imageView != null) {
            if (imageRes > 0) {
                // The same resource becomes both the placeholder and the failure image; the view's
                // hierarchy is changed in place and keeps these settings for later loads.
                GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
                hierarchy.setPlaceholderImage(imageRes);
                hierarchy.setFailureImage(imageRes);
            }
            showImage(imageView, Uri.parse(cover == null ? "" : cover), 0, 0, null, callback);
        }
    }

    /**
     * Requests the full size, since 0, 0 skips resizing. Results are delivered on the UI thread:
     * directly if the caller is already on it, otherwise posted to it.
     */
    public static void loadBitmap(Context context, String cover, ImageCallback<Bitmap> callback) {
        fetchBitmap(context, cover, 0, 0, callback, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * A null or empty cover returns without calling the callback at all, so the caller gets
     * neither success nor failure. Results are delivered on the executor parameter, not on the
     * static field of the same name.
     */
    private static void fetchBitmap(Context context, String cover, int width, int height, final ImageCallback<Bitmap> callback, final Executor executor) {
        if (!TextUtils.isEmpty(cover)) {
            final Uri uri = Uri.parse(cover);
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
            if (width > 0 && height > 0) {
                builder.setResizeOptions(new ResizeOptions(width, height));
            }
            // The double cast retypes the subscriber so that each decoded CloseableImage is
            // treated as a CloseableBitmap. A decoded image of any other kind fails that cast at
            // get() inside the try below and is reported as a failure.
            imagePipeline.fetchDecodedImage(builder.build(), context).subscribe((DataSubscriber<CloseableReference<CloseableImage>>) (DataSubscriber) new BaseDataSubscriber<CloseableReference<CloseableBitmap>>() {

                @Override
                public void onFailureImpl(DataSource<CloseableReference<CloseableBitmap>> dataSource) {
                    // The cause is only logged; the callback receives no cause.
                    Throwable throwable = dataSource.getFailureCause();
                    if (throwable != null){
                        LogUtils.i("frescoUtils", "onFailureImpl bitmap = " + throwable.toString());
                    }
                    if (callback != null) {
                        callback.onFailure();
                    }
                }

                @Override
                public void onNewResultImpl(DataSource<CloseableReference<CloseableBitmap>> dataSource) {
                    // Any source that is not yet finished is reported as a failure and is not
                    // processed further.
                    if (dataSource == null || !dataSource.isFinished()) {
                        LogUtils.i("frescoUtils", "fresco source no finished");
                        if (callback != null) {
                            callback.onFailure();
                        }
                        return;
                    }

                    final CloseableReference<CloseableBitmap> fbDataSource = dataSource.getResult();
                    if (fbDataSource != null){
                        // The clone keeps the bitmap referenced while the callback runs. The
                        // original and the clone are both closed in finally once onSuccess
                        // returns, so a callback that keeps the bitmap beyond that point must copy
                        // it.
                        final CloseableReference<CloseableBitmap> fbDataSourceClone = fbDataSource.clone();
                        try{
                            Bitmap resultBitmap = fbDataSourceClone.get().getUnderlyingBitmap();
                            // A bitmap that is null or already recycled counts as a failure.
                            if (resultBitmap != null && !resultBitmap.isRecycled()) {
                                if (callback != null) {
                                    LogUtils.i("frescoUtils", "fresco loaded onSuccess");
                                    callback.onSuccess(resultBitmap);
                                }
                            } else if (callback != null) {
                                LogUtils.i("frescoUtils", "fresco loaded onFailure");
                                callback.onFailure();
                            }
                        }catch (Exception e){
                            if(callback != null){
                                LogUtils.i("frescoUtils", "fresco loaded onFailure");
                                callback.onFailure();
                            }
                            if(e != null){
                                LogUtils.i("frescoUtils", "fresco loaded exception:" + e.toString());
                            }
                        }finally {
                            // Errors while closing are only logged and do not reach the callback.
                            try{
                                if(fbDataSource != null){
                                    fbDataSource.close();
                                }
                                if (fbDataSourceClone != null){
                                    fbDataSourceClone.close();
                                }
                            }catch (Exception e){
                                if(e != null){
                                    LogUtils.i("frescoUtils", "fresco close exception:" + e.toString());
                                }
                            }

                        }


                    }else if (callback != null) {
                        LogUtils.i("frescoUtils", "fresco loaded result is null");
                        callback.onFailure();
                    }
                }
            }, executor);
        }
    }


    /**
     * Resizing applies only when both sides are positive, and a Postprocessor is attached only
     * when one is given. loadUrl passes 0, 0 and null, so neither applies on that path.
     */
    private static void showImage(SimpleDraweeView simpleDraweeView, Uri uri, int width, int height, Postprocessor listener, final ImageCallback<ImageInfo> callback) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);

        // Progressive JPEGs can show partial scans before the full image has arrived.
        builder.setProgressiveRenderingEnabled(true);

        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }

        // For local file URIs, an embedded thumbnail may be shown before the full decode.
        if (UriUtil.isLocalFileUri(uri)) {
            builder.setLocalThumbnailPreviewsEnabled(true);
        }

        if (listener != null) {
            builder.setPostprocessor(listener);
        }

        ImageRequest request = builder.build();

        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        // Passing the old controller lets Fresco reuse it instead of building a new one for the
        // view.
        controller.setOldController(simpleDraweeView.getController());
        controller.setImageRequest(request);
        if (callback != null){
            // The listener is attached only when a callback is given. A final image calls
            // onSuccess with its ImageInfo, while both final and intermediate failures call
            // onFailure. One load can therefore report a failure and still report success later.
            controller.setControllerListener(new ControllerListener() {
                @Override
                public void onRelease(String id) {

                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    callback.onFailure();
                }

                @Override
                public void onSubmit(String id, Object imageInfo) {

                }

                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    setFinalImage(id, (ImageInfo) imageInfo, animatable);
                }

                @Override
                public void onIntermediateImageSet(String id, Object imageInfo) {
                    setIntermediateImage(id, (ImageInfo) imageInfo);
                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {
                    callback.onFailure();
                }

                public void setFinalImage(String id, ImageInfo imageInfo, Animatable animatable) {
                    callback.onSuccess(imageInfo);
                }

                public void setIntermediateImage(String id, ImageInfo imageInfo) {

                }
            });
        }
        // A failed load can be retried by tapping the view, and animated images start playing as
        // soon as they are set.
        controller.setTapToRetryEnabled(true);
        controller.setAutoPlayAnimations(true);
        simpleDraweeView.setController(controller.build());
    }
}
