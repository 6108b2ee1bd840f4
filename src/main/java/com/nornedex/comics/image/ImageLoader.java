package com.nornedex.comics.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.b.f;
import com.facebook.drawee.backends.pipeline.d;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.e.g;
import com.facebook.imagepipeline.i.e;
import com.facebook.imagepipeline.m.c_2;
import com.jalmelio.downloader.util.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    /**
     * Unused by the methods here; loadBitmap passes its own executor.
     */
    private static ExecutorService executor = Executors.newScheduledThreadPool(5);

    private static ArrayList<Object> requests = new ArrayList<Object>();

    public static void loadUrl(SimpleDraweeView imageView, String cover) {
        if (!TextUtils.isEmpty(cover) && imageView != null) {
            imageView.setImageURI(Uri.parse(cover));
        }
    }

    /**
     * Same as the four-argument form with no placeholder resource.
     */
    public static void loadUrl(SimpleDraweeView imageView, String cover, ImageCallback<e> callback) {
        loadUrl(imageView, cover, callback, 0);
    }

    /**
     * A placeholder is applied only for a positive resource id; a null or empty cover is still
     * parsed and passed on.
     */
    public static void loadUrl(SimpleDraweeView imageView, String cover, ImageCallback<e> callback, int imageRes) {
        if (imageView != null) {
            if (imageRes > 0) {
                com.facebook.drawee.e.a_2 hierarchy = imageView.getHierarchy();
                hierarchy.a(imageRes);
                hierarchy.b(imageRes);
            }
            showImage(imageView, Uri.parse(cover), 0, 0, null, callback);
        }
    }

    public static void loadBitmap(Context context, String cover, ImageCallback<Bitmap> callback) {
        // No resize is requested, so the bitmap comes at decoded size.
        fetchBitmap(context, cover, 0, 0, callback, f.b());
    }

    /**
     * Does nothing, and never calls back, when cover is null or empty. Resizing applies only when
     * both width and height are positive.
     */
    private static void fetchBitmap(Context context, String cover, int width, int height, final ImageCallback<Bitmap> callback, final Executor executor) {
        if (!TextUtils.isEmpty(cover)) {
            final Uri uri = Uri.parse(cover);
            g imagePipeline = com.facebook.drawee.backends.pipeline.b_2.c();
            c_2 builder = c_2.a(uri);
            if (width > 0 && height > 0) {
                builder.a(new com.facebook.imagepipeline.d.e(width, height));
            }
            imagePipeline.a(builder.o(), context).a((com.facebook.c.e<com.facebook.common.h.a_2<com.facebook.imagepipeline.i.b_2>>) (com.facebook.c.e) new com.facebook.c.b_2<com.facebook.common.h.a_2<com.facebook.imagepipeline.i.a_2>>() {

                @Override
                public void f(com.facebook.c.c_2<com.facebook.common.h.a_2<com.facebook.imagepipeline.i.a_2>> dataSource) {
                    Throwable throwable = dataSource.f();
                    if (throwable != null){
                        LogUtils.i("frescoUtils", "onFailureImpl bitmap = " + throwable.toString());
                    }
                    if (callback != null) {
                        callback.onFailure();
                    }
                }

                @Override
                public void e(com.facebook.c.c_2<com.facebook.common.h.a_2<com.facebook.imagepipeline.i.a_2>> dataSource) {
                    // Treats a result that is not yet finished as a failure so the caller always
                    // hears back once.
                    if (dataSource == null || !dataSource.b()) {
                        LogUtils.i("frescoUtils", "fresco source no finished");
                        if (callback != null) {
                            callback.onFailure();
                        }
                        return;
                    }

                    final com.facebook.common.h.a_2<com.facebook.imagepipeline.i.a_2> fbDataSource = dataSource.d();
                    if (fbDataSource != null){
                        // The bitmap is read through a clone of the reference; both the original
                        // and the clone are closed in finally, so the bitmap handed to onSuccess
                        // must not be kept past the callback.
                        final com.facebook.common.h.a_2<com.facebook.imagepipeline.i.a_2> fbDataSourceClone = fbDataSource.b();
                        try{
                            Bitmap resultBitmap = fbDataSourceClone.a().a();
                            // A recycled bitmap counts as a failure rather than being passed on.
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
     * Builds a request and controller for the view; the callback, when given, gets onSuccess only
     * for the final image and onFailure for both failure events.
     */
    private static void showImage(SimpleDraweeView simpleDraweeView, Uri uri, int width, int height, com.facebook.imagepipeline.m.a_2 listener, final ImageCallback<e> callback) {
        c_2 builder = c_2.a(uri);

        builder.a(true);

        if (width > 0 && height > 0) {
            builder.a(new com.facebook.imagepipeline.d.e(width, height));
        }

        // The extra builder flag is set only for URIs matching this check.
        if (com.facebook.common.l.f.c(uri)) {
            builder.b(true);
        }

        if (listener != null) {
            builder.a(listener);
        }

        com.facebook.imagepipeline.m.b_2 request = builder.o();

        d controller = com.facebook.drawee.backends.pipeline.b_2.a();
        // Reuses the view's current controller to avoid rebuilding it on rebind.
        controller.a(simpleDraweeView.getController());
        controller.b(request);
        if (callback != null){
            controller.a(new com.facebook.drawee.b.d() {
                @Override
                public void a(String id) {

                }

                @Override
                public void a(String id, Throwable throwable) {
                    callback.onFailure();
                }

                @Override
                public void a(String id, Object imageInfo) {

                }

                @Override
                public void a(String id, Object imageInfo, Animatable animatable) {
                    setFinalImage(id, (e) imageInfo, animatable);
                }

                @Override
                public void b(String id, Object imageInfo) {
                    setIntermediateImage(id, (e) imageInfo);
                }

                @Override
                public void b(String id, Throwable throwable) {
                    callback.onFailure();
                }

                public void setFinalImage(String id, e imageInfo, Animatable animatable) {
                    callback.onSuccess(imageInfo);
                }

                public void setIntermediateImage(String id, e imageInfo) {

                }
            });
        }
        controller.a(true);
        controller.b(true);
        simpleDraweeView.setController(controller.i());
    }
}
