/*
 * Keeps a url, load type and show type and hands them to the shared ImageLoader only after the
 * view has first been laid out, so the loader sees its measured size. ImageLoader reports back
 * through setIsLoading, setLoadSuccess and setLoadFail, which update three state flags and the
 * optional listener, and through the two-argument setImageBitmap, which rounds the bitmap or fades
 * it in as configured. An empty url shows the default image or nothing.
 */
package com.jalmelio.sdk.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalmelio.sdk.imageloader.utils.MxLogUtils;

import java.io.FileInputStream;

/**
 * ImageView that loads its image through ImageLoader from a url, a local file,
 * an apk or a resource id.
 */
public class RecyclingImageView extends ImageView {

	/**
	 * loadSuccess will be called when bitmap is loaded, also from memory cache.
	 * loadFail will be called when bitmap can't be loaded.
	 */
	public static interface ImageLoadListener {
		void loadSuccess();
		void loadFail();
	}

	private ImageLoader mImageLoader;//图片加载器
	private ImageLoadListener mLoadListener;//图片加载监听器

	private boolean isLoading = false;//是否正在加载
	private boolean isLoaded = false;//是否已经加载
	private boolean isLoadFail = false;//是否加载失败

    private String mUrl;//图片链接
	private CacheConfig.LoadType mLoadType;//图片加载的方式
    private CacheConfig.ShowType mShowType;//图片显示的方式,正常，圆形，圆角

    private int mRoundPixels = 5;//圆角半径
    private boolean isNeedLayout = true;//是否需要布局

    private boolean mFadeInBitmap = false;//是否需要渐显的方式显示
    /**
     * 0 means no default, and setDefaultImageOrNull then clears the image.
     */
    private int mDefaultImageId;//默认图片id

	public RecyclingImageView(Context context) {
		super(context);
		init(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 图片加载器
		mImageLoader = ImageLoader.getInstance();
	}

	public void setImageLoadListener(ImageLoadListener loadListener) {
		mLoadListener = loadListener;
	}

	/**
	 * 设置默认图片
	 * 
	 * @param resId  图片资源
	 */
	public void setDefaultImageResId(int resId) {
		mDefaultImageId = resId;
	}

	/**
	 * 设置圆角半径
	 * 
	 * @param roundPixels  默认半径为5
	 */
	public void setRoundPixels(int roundPixels) {
		mRoundPixels = roundPixels;
	}

	/**
	 * 设置是否渐渐显示
	 * 
	 * @param isFadeIn  是否渐渐显示
	 */
	public void setFadeInBitmap(boolean isFadeIn) {
		mFadeInBitmap = isFadeIn;
	}

	/**
	 * 没有图片的时候显示的图片
	 */
	void setDefaultImageOrNull() {
		MxLogUtils.d("setDefaultImageOrNull");
		try {
			if (mDefaultImageId != 0) {
				setImageResource(mDefaultImageId);
			} else {
				setImageBitmap(null);
			}
		} catch (Exception e) {
			MxLogUtils.e(e);
		}
	}

	/**
	 * 根据bitmap的显示设置显示
	 * 
	 * @param bitmap    图片
	 * @param showType  显示类型
	 */
	protected void setImageBitmap(Bitmap bitmap, CacheConfig.ShowType showType) {
		// Shaping runs each time a bitmap is shown, memory cache hits included.
		if (showType == CacheConfig.ShowType.ROUND) {
			bitmap = ImageDecoder.toRoundBitmap(bitmap);
		} else if (showType == CacheConfig.ShowType.ROUND_CORNER) {
			bitmap = ImageDecoder.toRoundCorner(bitmap, mRoundPixels);
		}

		if (mFadeInBitmap) {
			// Fades in from a transparent ColorDrawable over 400 ms; either branch replaces the
			// AsyncDrawable placeholder, which ends the view's link to its task.
			final BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
			final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(0), drawable });
			setImageDrawable(td);
			td.startTransition(400);
		} else {
			// Calls ImageView's one-argument setImageBitmap, not this overload.
			setImageBitmap(bitmap);
		}
	}

	/**
	 * 设置图片的url
	 * 
	 * @param url      图片url
	 */
	public void setImageUrl(String url) {
		setImageUrl(url, CacheConfig.LoadType.NET);
	}

	/**
	 * 设置图片url及加载类型
	 * 
	 * @param url        图片url
	 * @param loadType   加载类型
	 */
	public void setImageUrl(String url, CacheConfig.LoadType loadType) {
		setImageUrl(url, loadType, CacheConfig.ShowType.NORMAL);
	}

	/**	
	 * 设置图片的url，加载类型及显示样式
	 * 
	 * @param url        图片的url
	 * @param loadType   加载类型
	 * @param showType   显示样式
	 */
	public void setImageUrl(String url, CacheConfig.LoadType loadType, CacheConfig.ShowType showType) {
		MxLogUtils.d("setImageUrl url = " + url + " loadType = " + loadType + " showType = " + showType);
		// A repeat of the current non-empty url is ignored even if the load or show type differs;
		// an empty or null url always passes and, once laid out, shows the default image.
		if (!TextUtils.isEmpty(url) && url.equals(mUrl)) {
			return;
		}

		mUrl = url;
		mLoadType = loadType;
		mShowType = showType;
		loadImageForMe(false);
		return;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only the first layout starts a load; later loads come from setImageUrl.
		if (isNeedLayout) {
			isNeedLayout = false;
			loadImageForMe(true);
		}
	}
	
	private void loadImageForMe(boolean layoutFlag) {
		// Before the first layout setImageUrl only stores its values, and onLayout loads them.
		if (!layoutFlag && isNeedLayout) {
			MxLogUtils.d("loadImageForMe isNeedLayout return");
			return;
		}
		
		if (TextUtils.isEmpty(mUrl)) {
			// On the layout pass an empty url leaves the current image as it is.
			if (!layoutFlag) {
				setDefaultImageOrNull();
			}
		} else {
			try {
				mImageLoader.loadImage(this, mUrl, mLoadType, mShowType);
			} catch (Exception e) {
				MxLogUtils.e(e);
			}
		}
	}
	
	public FileInputStream getZip(String uri) {
		FileInputStream in = null;
		// Returns null when no url is set or the lookup throws.
		if (!TextUtils.isEmpty(mUrl)) {
			try {
				in = mImageLoader.getZipInputStream(mUrl);
			} catch (Exception e) {
				MxLogUtils.e(e);
			}
		}
		return in;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	public boolean getIsLoading() {
		return isLoading;
	}

	public boolean getIsLoad() {
		return isLoaded;
	}
	
	public boolean getIsLoadFail() {
		return isLoadFail;
	}

	/**
	 * Called at the start of every loadImage, including memory cache hits.
	 */
	protected void setIsLoading() {
		isLoading = true;
		isLoaded = false;
		isLoadFail = false;
	}

	/**
	 * Called both on a memory cache hit and after a background load, so the listener fires in
	 * either case.
	 */
	protected void setLoadSuccess() {
		isLoading = false;
		isLoaded = true;
		isLoadFail = false;

		if (mLoadListener != null) {
			mLoadListener.loadSuccess();
		}
	}

	protected void setLoadFail() {
		isLoading = false;
		isLoaded = false;
		isLoadFail = true;

		if (mLoadListener != null) {
			mLoadListener.loadFail();
		}
	}
}
