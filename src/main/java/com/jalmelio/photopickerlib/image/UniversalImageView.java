/*
 * An ImageView that loads pictures by URL or Uri through the RecyclingImageView loader and shows a
 * placeholder resource as its background. Setters record display options such as showType, the
 * placeholder, the corner radius and the ratio, which setImageUrl and onDraw read later, so they
 * should be called before the URL is set. Once a ratio is set, onMeasure derives one dimension
 * from the other. For ROUND_CORNER, onDraw replaces the normal drawing with a copy of the bitmap
 * masked to rounded corners and stretched to the view size.
 */
package com.jalmelio.photopickerlib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.jalmelio.photopickerlib.R;
import com.jalmelio.sdk.imageloader.CacheConfig;
import com.jalmelio.sdk.imageloader.RecyclingImageView;

public class UniversalImageView extends RecyclingImageView{

    private static final String TAG = UniversalImageView.class.getName();
    private static final int[] MAX_WIDTH_ATTRS = new int[]{android.R.attr.maxWidth};
    private static final int[] MAX_HEIGHT_ATTRS = new int[]{android.R.attr.maxHeight};

    /**
     * ratio is height divided by width; hasRatio is only ever set to true here.
     */
    private boolean hasRatio = false;
    private float ratio = 0;

    private boolean loadingFlag = false;

    private boolean autoSize = false;
    private int placeholderRes = R.drawable.tm_local_theme_image_loading;
    private ScaleType placeholderScaleType = ScaleType.FIT_XY;
    private int cornerRadius = 0;
    private boolean gifAutoPlay = false;

    private UniversalImagePOJO data;

    int dimColor;

    /**
     * Null until a setter assigns it; passed through to the loader on every setImageUrl call.
     */
    private CacheConfig.ShowType showType;

    public UniversalImageView(Context context) {
        super(context);
        initPaint();
    }

    public UniversalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        placeholderRes = R.drawable.tm_local_theme_image_loading;
        paint = new Paint();
    }

    private Paint paint;

    private int maxWidth;
    private int maxHeight;


    @Override
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setDimColor(int color) {
        this.dimColor = color;
    }

    public void setAsCircle(boolean gen) {
        // Passing false leaves the current show type and placeholder unchanged.
        if (gen) {
            showType = CacheConfig.ShowType.ROUND;
            placeholderRes = R.mipmap.mxauth_default_avatar_bg;
        }
    }

    public void setShowType(CacheConfig.ShowType showType) {
        this.showType = showType;
    }

    public void setCornersRadius(int radius) {
        // Setting a radius also switches drawing to the rounded-corner path in onDraw.
        this.cornerRadius = radius;
        showType = CacheConfig.ShowType.ROUND_CORNER;
    }

    /**
     * Set the placeholder scale type; the drawable itself is not used
     *
     * @param drawable
     *         drawable
     */
    public void setPlaceholderImage(Drawable drawable) {
        this.setPlaceholderImage(drawable, ScaleType.FIT_XY);
    }

    /**
     * Set the placeholder scale type; the drawable itself is not used
     *
     * @param drawable
     *         drawable
     */
    public void setPlaceholderImage(Drawable drawable, ScaleType type) {
        placeholderScaleType = type;
    }

    /**
     * Store a drawable as a placeholder
     *
     * @param resid
     *         drawable resource id
     */
    public void setPlaceholderImage(int resid) {
        this.setPlaceholderImage(resid, ScaleType.FIT_XY);
    }

    /**
     * Store a drawable as a placeholder
     *
     * @param resid
     *         drawable resource id
     */
    public void setPlaceholderImage(int resid, ScaleType type) {
        placeholderRes = resid;
        placeholderScaleType = type;
    }

    public void setRatio(float ratio_) {
        ratio = ratio_;
        hasRatio = true;
    }

    public void setAutoSize(boolean isauto) {
        autoSize = isauto;

    }

    public void setGifAutoPlay(boolean autoPlay) {
        gifAutoPlay = autoPlay;
    }

    public void setData(UniversalImagePOJO data) {
        // data must be non-null. A 600x800 (width x height) image gives ratio 800/600 ≈ 1.33; if
        // either size is unknown, the earlier ratio settings stay.
        this.data = data;
        if (this.data.width > 0 && this.data.height > 0) {
            ratio = data.height / (float) data.width;
            setRatio(ratio);
        }
        setImageUrl(data.url);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec sizes are used and their modes are ignored; width wins. Width 400 with
        // ratio 0.75 measures 400x300, and the int cast truncates. If both sizes are 0, normal
        // measuring applies.
        if (hasRatio) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            if (width > 0) {
                int eheight = (int) (width * ratio);
                this.setMeasuredDimension(width, eheight);
            } else if (height > 0) {
                int ewidth = (int) (height / ratio);
                this.setMeasuredDimension(ewidth, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        }

    }

    @Override
    public void setImageUrl(String url) {
        setImageUrl(url, CacheConfig.LoadType.NET);
    }

    @Override
    public void setImageUrl(String url, CacheConfig.LoadType loadType){
        // A zero placeholder falls back to the default, and it is set as the background so it
        // shows while the loader fetches the image.
        if (placeholderRes == 0){
            placeholderRes = R.drawable.tm_local_theme_image_loading;
        }
        this.setBackgroundResource(placeholderRes);
        super.setImageUrl(url, loadType, showType);
    }

    public void setImageUrl(Uri uri){
        if (placeholderRes == 0){
            placeholderRes = R.drawable.tm_local_theme_image_loading;
        }
        this.setBackgroundResource(placeholderRes);
        // A Uri is loaded as a local source rather than from the network.
        super.setImageUrl(uri.toString(), CacheConfig.LoadType.LOCAL, showType);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The cast to BitmapDrawable throws for other drawable types; the catch then falls back to
        // normal drawing.
        try {
            final Drawable drawable = getDrawable();
            if(drawable != null){

                if (showType == CacheConfig.ShowType.ROUND_CORNER) {
                    Bitmap roundBitmap = ((BitmapDrawable) drawable).getBitmap();
                    // A new rounded bitmap is built on every draw pass.
                    roundBitmap = roundBitmap(roundBitmap, cornerRadius);
                    Rect rect = new Rect(0, 0, roundBitmap.getWidth(),
                            roundBitmap.getHeight());

                    // The destination is the whole view, so the bitmap is stretched to the view
                    // size and the scale type is ignored.
                    Rect rectF = new Rect(0, 0, getWidth(), getHeight());
                    // Clears the SRC_IN mode and color that roundBitmap left on the shared paint,
                    // so the bitmap is drawn as is.
                    paint.reset();
                    canvas.drawBitmap(roundBitmap, rect, rectF, paint);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onDraw(canvas);
            return;
        }
        super.onDraw(canvas);
    }

    private Bitmap roundBitmap(Bitmap source, int r) {
        // Draws an opaque rounded rectangle into a transparent ARGB_8888 bitmap, then draws the
        // source with SRC_IN so only pixels inside the shape keep its colors; r is the corner
        // radius in bitmap pixels.
        Bitmap targetBmp = Bitmap.createBitmap
                (source.getWidth(), source.getHeight(),
                        Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBmp);
        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        source.getWidth();
        canvas.drawRoundRect(rectF, (float) r, (float) r, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        return targetBmp;
    }


}
