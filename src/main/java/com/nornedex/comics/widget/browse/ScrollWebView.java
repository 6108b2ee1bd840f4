/*
 * Sorts each WebView scroll change into bottom reached, near top, or a large downward or upward
 * step, and fires at most one matching callback on the registered listener.
 */
package com.nornedex.comics.widget.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.nornedex.comics.utils.DensityUtils;

public class ScrollWebView extends WebView {


    private OnScrollChangeListener  listener;

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Content height is scaled to pixels to match the viewport bottom; content 1000 at scale
        // 2.0 with height 800 and scrollY 1200 gives 2000 both ways, which is a bottom hit.
        float webViewContentHeight = this.getContentHeight() * this.getScale();
        float webViewCurrentHeight = (this.getHeight() + this.getScrollY());
        if (listener != null) {
            // Bottom is tested first, so a short page can report bottom instead of top.
            if (Math.abs(webViewContentHeight - webViewCurrentHeight)<1) {
                // 到达底部
                listener.onScrollBottom( l, t, oldl, oldt);
            }else if(this.getScrollY()<=DensityUtils.dpToPx(getContext(),60)){
                listener.onScrollTop( l, t, oldl, oldt);
            } else {
                // Away from both ends, steps of 30 pixels or less fire nothing, so t 500 after
                // oldt 460 is a downward step but 500 after 480 is silent.
                if ((t - oldt) > 30) {
                    // 向下滚动
                    listener.onScrollDown();
                }
                if ((t - oldt) < -30) {
                    // 向上滚动
                    listener.onScrollUp();
                }
            }
        }
    }


    public interface OnScrollChangeListener {
        void onScrollUp();

        void onScrollTop(int scrollX, int scrollY, int oldScrollX, int oldScrollY);

        void onScrollBottom(int scrollX, int scrollY, int oldScrollX, int oldScrollY);

        void onScrollDown();
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.listener = listener;
    }
}
