/*
 * Header row for pull-to-refresh with an arrow image, a progress bar and a status text, switched
 * between idle, release, refreshing and message states by public calls. The three children are
 * looked up by id in onFinishInflate, which then shows the idle state. The header must therefore
 * be inflated from a layout containing those ids before any state method is called.
 */
package com.nornedex.comics.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornedex.comics.R;

/**
 * View显示状态：
 * 1.下拉
 * 2.释放
 * 3.正在刷新
 * 4.刷新完毕
 */
public class RefreshHeaderView extends LinearLayout {

    private ImageView imageView;
    private TextView statusText;
    private ProgressBar progressBar;
    /**
     * Status text for showPullDown and reset.
     */
    private String idleText = "\u4e0b\u62c9\u5237\u65b0";
    /**
     * Status text for showRelease.
     */
    private String releaseText = "\u677e\u5f00\u5237\u65b0";
    /**
     * Status text for showRefreshing.
     */
    private String refreshingText = "\u6b63\u5728\u5237\u65b0";
    private Context context;

    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (ImageView) findViewById(R.id.comics_refresh_imageView);
        progressBar = (ProgressBar) findViewById(R.id.comics_refresh_progress);
        statusText = (TextView) findViewById(R.id.comics_refresh_statusText);

        showPullDown();
    }

    public void showPullDown() {
        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusText.setText(idleText);
        imageView.setImageResource(R.drawable.comic_pull_refresh_down);
    }

    /**
     * Unlike showPullDown, reset stops any image animation and keeps the current arrow image.
     */
    public  void reset(){
        imageView.clearAnimation();
        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusText.setText(idleText);
    }

    public void showRelease() {
        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusText.setText(releaseText);
        imageView.setImageResource(R.drawable.comic_pull_refresh_up);
    }

    public void showRefreshing() {
        imageView.clearAnimation();
        imageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(refreshingText);
    }

    /**
     * Hides both indicators so only the given text shows; any exception, such as one from children
     * not yet found, is swallowed.
     */
    public void showMessage(String message) {
        try {
            imageView.clearAnimation();
            imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            statusText.setText(message);
        } catch (Exception e) {

        }
    }
}
