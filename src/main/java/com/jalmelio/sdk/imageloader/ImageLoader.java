/*
 * Loads bitmaps into RecyclingImageView, first from the shared ImageCache memory cache on the
 * calling thread, otherwise through a BitmapWorkerTask run on AsyncTask.DUAL_THREAD_EXECUTOR. Each
 * task is tied to its view by an AsyncDrawable placeholder that holds a weak reference to the
 * task, which lets cancelPotentialWork and getAttachedImageView tell whether a view still waits
 * for that task. In the background the task checks the disk or zip disk cache, then picks a source
 * by LoadType, and puts what it decodes into the memory cache. setPauseWork holds tasks on a
 * shared lock until work resumes or the task is cancelled.
 */
package com.jalmelio.sdk.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.jalmelio.sdk.imageloader.utils.AsyncTask;
import com.jalmelio.sdk.imageloader.utils.MxLogUtils;
import com.jalmelio.sdk.imageloader.utils.PhoneUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {

	/**
	 * Single instance shared by every RecyclingImageView, created on the first getInstance call.
	 */
	private static ImageLoader mImageLoader = null;
	private ImageCache mCache;
	/**
	 * Monitor guarding mPauseWorkFlag; tasks wait on it while the flag is true, and
	 * setPauseWork(false) and onCancelled call notifyAll on it.
	 */
	private final Object mPauseWorkLock = new Object();
	private boolean mPauseWorkFlag = false;

	private ImageLoader() {
		// 缓存配置
		mCache = ImageCache.getInstance();
	}

	/**
	 * The outer test skips the lock once the instance exists; the inner test stops two threads
	 * that both saw null from each creating one.
	 */
	public static ImageLoader getInstance() {
		if (mImageLoader == null) {
			synchronized (ImageLoader.class) {
				if (mImageLoader == null) {
					mImageLoader = new ImageLoader();
				}
			}
		}
		return mImageLoader;
	}

	/**
	 * Only clearing the flag notifies; setting it affects a task only when it reaches the wait
	 * loop in doInBackground, so tasks already past that loop still finish.
	 */
	public void setPauseWork(boolean pauseWork) {
		MxLogUtils.d("setPauseWork = " + pauseWork);
		synchronized (mPauseWorkLock) {
			mPauseWorkFlag = pauseWork;
			if (!mPauseWorkFlag) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	FileInputStream getZipInputStream(String url) {
		FileInputStream in = null;
		if (mCache != null) {
			in = mCache.getZipInputStream(url);
		}
		
		return in;
	}

	/**
	 * The requested size is the view's current width and height, so a view that is not yet laid
	 * out would pass 0 by 0; RecyclingImageView holds back its first load until onLayout.
	 */
	void loadImage(RecyclingImageView imageView, String url, CacheConfig.LoadType loadType, CacheConfig.ShowType showType) {
		MxLogUtils.d("loadImage : " + url);
		imageView.setIsLoading();
		Bitmap bitmap = null;
		int reqWidth = imageView.getWidth();
		int reqHeight = imageView.getHeight();

		if (mCache != null) {
			bitmap = mCache.getBitmapFromMemCache(url, reqWidth, reqHeight);
		}

		if (bitmap != null) {
			MxLogUtils.d("loadImage getBitmapFromMemCache : " + url);
			imageView.setImageBitmap(bitmap, showType);
			imageView.setLoadSuccess();
		} else if (cancelPotentialWork(url, imageView) || imageView.getIsLoadFail()) {
			MxLogUtils.d("loadImage background : " + url);
			BitmapWorkerTask task = new BitmapWorkerTask(url, imageView, loadType, showType);
			Drawable d = null;
			try {
				// The placeholder holds no bitmap, only the weak link to the task that
				// getBitmapWorkerTask reads; if creating it runs out of memory the task still
				// runs, but getAttachedImageView then finds another drawable and the task returns
				// null.
				d = new AsyncDrawable(imageView.getResources(), null, task);
				imageView.setImageDrawable(d);
			} catch (OutOfMemoryError e) {
				MxLogUtils.e(e);
			}
			task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
		} else {
			MxLogUtils.d("loadImage cancel : " + url);
		}
	}

	/**
	 * Copies the view's size and context at construction so the background code reads no view
	 * state for them; the view itself is held only through a weak reference.
	 */
	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private String mUrl;
		private int mReqWidth;
		private int mReqHeight;
		private CacheConfig.LoadType mLoadType;
		private CacheConfig.ShowType mShowType;
		private final WeakReference<RecyclingImageView> mImageViewReference;
		private Context mContext;

		BitmapWorkerTask(String url, RecyclingImageView imageView, CacheConfig.LoadType loadType, CacheConfig.ShowType showType) {
			mContext = imageView.getContext();
			mImageViewReference = new WeakReference<RecyclingImageView>(imageView);
			mUrl = url;
			mLoadType = loadType;
			mShowType = showType;
			mReqWidth = imageView.getWidth();
			mReqHeight = imageView.getHeight();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			// Stops early when the view has been collected or now shows another task's
			// placeholder.
			RecyclingImageView imageView = getAttachedImageView();
			if (imageView == null) {
				return bitmap;
			}

			Drawable drawable = imageView.getBackground();
			if (drawable != null) {
				drawable.setCallback(null);
			}

			// The loop rechecks both conditions after each wake or interrupt, so it leaves only
			// once work resumes or the task is cancelled.
			synchronized (mPauseWorkLock) {
				while (mPauseWorkFlag && !isCancelled()) {
					MxLogUtils.d("load thread pause ...");
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
						MxLogUtils.w(e.toString());
					}
				}
			}

			// Only NET and NET_ZIP read a disk copy; every other type goes straight to its loader
			// below.
			if (mCache != null && !isCancelled()) {
				if (mLoadType == CacheConfig.LoadType.NET) {
					bitmap = mCache.getBitmapFromDiskCache(mUrl, mReqWidth, mReqHeight);
				} else if (mLoadType == CacheConfig.LoadType.NET_ZIP) {
					bitmap = mCache.getBitmapFromZipDiskCache(mUrl, mReqWidth, mReqHeight);
				}
			}

			// The Throwable catch also takes OutOfMemoryError and NumberFormatException from the
			// loaders, leaving a null result that onPostExecute turns into the default image.
			if (bitmap == null && !isCancelled()) {
				try {
					switch (mLoadType) {
					case NET:
						bitmap = loadFromNet();
						break;
					case LOCAL:
						bitmap = loadFromLocal();
						break;
					case UNINSTALL_APK:
						bitmap = loadFromUninstallApk();
						break;
					case INSTALL_APK:
						bitmap = loadFromInstalledApk();
						break;
					case RESOURCE:
						bitmap = loadFromResource();
						break;
					case NET_ZIP:
						bitmap = loadFromNetZip();
						break;
					}
				} catch (Throwable e) {
					MxLogUtils.e(e);
				}
			}

			return bitmap;
		}

		/**
		 * A cancelled result is dropped, and any result is applied only if the view still shows
		 * this task's placeholder, so a reused view never gets an image for its old url.
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null;
			}

			RecyclingImageView imageView = getAttachedImageView();
			if (imageView != null) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap, mShowType);
					imageView.setLoadSuccess();
				} else {
					imageView.setDefaultImageOrNull();
					imageView.setLoadFail();
				}
			}
		}

		@Override
		protected void onCancelled(Bitmap bitmap) {
			// Wakes tasks waiting in the pause loop so they recheck isCancelled.
			super.onCancelled(bitmap);
			synchronized (mPauseWorkLock) {
				mPauseWorkLock.notifyAll();
			}
		}

		/**
		 * Returns the ImageView associated with this task as long as the
		 * ImageView's task still points to this task as well. Returns null
		 * otherwise.
		 */
		private RecyclingImageView getAttachedImageView() {
			// A cleared reference gives null here, getBitmapWorkerTask maps that to null, and the
			// comparison then fails.
			RecyclingImageView imageView = mImageViewReference.get();
			BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
			if (this == bitmapWorkerTask) {
				return imageView;
			}

			return null;
		}

		/**
		 * With the disk cache on, the response is streamed into it and the bitmap is then read
		 * back from disk at the requested size; with it off, the stream is decoded directly at
		 * full size, as WebP when the content type says so.
		 */
		private Bitmap loadFromNet() {
			MxLogUtils.d("load from net : " + mUrl);
			Bitmap bitmap = null;
			if (PhoneUtils.getNetworkConnectionStatus(mContext)) {
				try {
					URL url = new URL(mUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					// Connect and read each time out after 10 seconds.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);

					if (mCache != null && mCache.isDiskCacheEnable()) {
						InputStream in = conn.getInputStream();
						mCache.addStreamToDiskCache(mUrl, in);
					} else {
						MxLogUtils.w("decode stream from net");
						if(conn.getContentType().contains("webp")){
							bitmap = ImageDecoder.decodeWebPFromNetStream(conn.getInputStream());
						}else{
							bitmap = BitmapFactory.decodeStream(conn.getInputStream());
						}
					}

					conn.disconnect();
				} catch (Throwable e) {
					MxLogUtils.e(e);
				}
			}

			// This disk read also runs when offline or when the request failed, so an earlier
			// stored copy can still be returned.
			if (mCache != null && mCache.isDiskCacheEnable()) {
				bitmap = mCache.getBitmapFromDiskCache(mUrl, mReqWidth, mReqHeight);
			}
			
			if (bitmap != null) {
				mCache.addBitmapToMemCache(bitmap, mUrl, mReqWidth, mReqHeight);
			}

			return bitmap;
		}

		private Bitmap loadFromLocal() {
			MxLogUtils.w("load from local : " + mUrl);
			Bitmap bitmap = ImageDecoder.decodeBitmapFromFile(mUrl, mReqWidth, mReqHeight);
			if (mCache != null && bitmap != null) {
				mCache.addBitmapToMemCache(bitmap, mUrl, mReqWidth, mReqHeight);
			}
			return bitmap;
		}

		private Bitmap loadFromUninstallApk() {
			MxLogUtils.d("load from uninstalled apk : " + mUrl);
			Bitmap bitmap = ImageDecoder.getUnsDrawableGrid(mContext, mUrl, "jalmelio_preview_thumbnail", mReqWidth,
					mReqHeight);
			// Three resource names are tried in order and the first non-null bitmap wins.
			if (bitmap == null) {
				bitmap = ImageDecoder.getUnsDrawableGrid(mContext, mUrl, "vlocker_widget_preview", mReqWidth,
						mReqHeight);
			}
			if (bitmap == null) {
				bitmap = ImageDecoder.getUnsDrawableGrid(mContext, mUrl, "jalmelio_preview", mReqWidth,
						mReqHeight);
			}

			if (mCache != null && bitmap != null) {
				mCache.addBitmapToMemCache(bitmap, mUrl, mReqWidth, mReqHeight);
			}

			return bitmap;
		}

		private Bitmap loadFromInstalledApk() {
			MxLogUtils.d("load from installed apk : " + mUrl);
			Bitmap bitmap = ImageDecoder.getInsDrawab(mContext, mUrl, "jalmelio_preview", mReqWidth,
					mReqHeight);
			if (mCache != null && bitmap != null) {
				mCache.addBitmapToMemCache(bitmap, mUrl, mReqWidth, mReqHeight);
			}

			return bitmap;
		}

		private Bitmap loadFromResource() {
			MxLogUtils.d("load from resource : " + mUrl);
			// For RESOURCE the url string holds a decimal resource id, for example "2131230720"
			// becomes that int.
			Bitmap bitmap = ImageDecoder.decodeResources(mContext, Integer.valueOf(mUrl), mReqWidth, mReqHeight);
			if (mCache != null && bitmap != null) {
				mCache.addBitmapToMemCache(bitmap, mUrl, mReqWidth, mReqHeight);
			}
			return bitmap;
		}

		/**
		 * Unlike loadFromNet there is no direct decode here, so with the disk cache off this
		 * always returns null.
		 */
		private Bitmap loadFromNetZip() {
			MxLogUtils.d("load from net zip : " + mUrl);
			if (PhoneUtils.getNetworkConnectionStatus(mContext)) {
				try {
					URL url = new URL(mUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);

					if (mCache != null && mCache.isDiskCacheEnable()) {
						InputStream in = conn.getInputStream();
						mCache.addStreamToDiskCache(mUrl, in);
					} else {
						MxLogUtils.w("decode stream from net");
					}

					conn.disconnect();
				} catch (Throwable e) {
					MxLogUtils.e(e);
				}
			}

			Bitmap bitmap = null;
			if (mCache != null && mCache.isDiskCacheEnable()) {
				bitmap = mCache.getBitmapFromZipDiskCache(mUrl, mReqWidth, mReqHeight);
			}
			
			if (bitmap != null) {
				mCache.addBitmapToMemCache(bitmap, mUrl, mReqWidth, mReqHeight);
			}

			return bitmap;
		}
	}

	/**
	 * The task is held weakly, so the placeholder does not by itself keep a finished or cancelled
	 * task reachable.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * @param url The URL of the image that will be loaded into this ImageView.
	 * @param imageView The ImageView that will be used to execute the task.
	 * @return True if no task is attached to the ImageView or the attached
	 *         task was cancelled because it loads a different url.
	 */
	private static boolean cancelPotentialWork(String url, ImageView imageView) {
		boolean isCancel = true;
		BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final String bitmapUrl = bitmapWorkerTask.mUrl;
			// Example: a view whose task loads a.png, asked again for a.png, returns false and
			// starts nothing; asked for b.png, it cancels the a.png task and returns true.
			if (bitmapUrl != null && bitmapUrl.equals(url)) {
				isCancel = false;
			} else {
				try {
					// The cancelled task's result is later discarded by the isCancelled check in
					// onPostExecute.
					bitmapWorkerTask.cancel(true);
				} catch (Exception e) {
					MxLogUtils.e(e);
				}
			}
		}
		return isCancel;
	}

	/**
	 * @param imageView Any imageView
	 * @return Retrieve the currently active work task (if any) associated with
	 *         this imageView. null if there is no such task.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		BitmapWorkerTask workerTask = null;
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			// Any other drawable, including a loaded bitmap, means no task is pending for this
			// view.
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				workerTask = asyncDrawable.getBitmapWorkerTask();
			}
		}
		return workerTask;
	}
}
