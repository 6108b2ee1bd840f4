/*
 * Shows a paged image carousel inside a frame layout. setImages and setImageLoader supply the
 * data; start builds one view per image through the loader, wraps the list in a pager adapter and
 * posts turnTask on the handler. turnTask, start and the attach and detach callbacks share that
 * handler and the pages list, so automatic turning runs only while the view is in a window and has
 * at least two pages. Page changes of the inner pager are relayed to the optional outside
 * listener.
 */
package com.nornedex.comics.discover.recommend.ui.banner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornedex.comics.discover.recommend.ui.banner.listener.PageSelectionListener;
import com.nornedex.comics.discover.recommend.ui.banner.loader.ImageLoader;
import com.nornedex.comics.discover.recommend.ui.banner.view.BannerViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: one page per image, created and filled by the image loader, turned to the next
 * page every delayTime ms once started. A tap on a page reports its index to the banner listener.
 */
public class Banner extends FrameLayout implements ViewPager.OnPageChangeListener {

    /**
     * Milliseconds before the first turn and between turns. It is read each time the task is
     * posted, so a change takes effect at the next post.
     */
    private int delayTime = 2000;
    private List<String> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private BannerViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private PageSelectionListener bannerListener;
    /**
     * Views built by the last start. The adapter's count and items read this list directly, so it
     * holds exactly the pages the pager shows.
     */
    private final List<View> pages = new ArrayList<>();
    private final Handler handler = new Handler();

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // The task re-posts itself only while there are two or more pages, so with zero or one
            // page the loop ends after this run.
            if (pages.size() > 1) {
                // The modulo wraps the last page round to the first: with 3 pages, index 2 goes to
                // (2 + 1) % 3 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size());
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inner pager fills the frame and reports its page changes to this banner, which
        // relays them.
        viewPager = new BannerViewPager(context);
        viewPager.addOnPageChangeListener(this);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public Banner setImages(List<String> images) {
        this.images = images;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnBannerListener(PageSelectionListener listener) {
        this.bannerListener = listener;
    }

    /**
     * Builds the pages anew from the images, so a second start after new data replaces the old
     * pages, and restarts the turning.
     */
    @SuppressWarnings("unchecked")
    public void start() {
        // Dropping any pending turn first keeps a single loop running even when start is called
        // again.
        handler.removeCallbacks(turnTask);
        pages.clear();
        for (int i = 0; i < images.size(); i++) {
            // imageLoader must be set before start whenever images is non-empty, since every
            // page's view comes from it.
            View page = imageLoader.createImageView(getContext());
            imageLoader.displayImage(getContext(), images.get(i), page);
            // A final copy of the loop index for the click listener, so each tap reports its own
            // page's index.
            final int position = i;
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerListener != null) {
                        bannerListener.onPageSelected(position);
                    }
                }
            });
            pages.add(page);
        }
        // A fresh adapter on each start makes the pager reread the count. The stored view objects
        // themselves are added and removed, so isViewFromObject can compare by identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Swiping is allowed only with more than one page.
        viewPager.setScrollable(pages.size() > 1);
        // Posted even for one page; turnTask then does nothing and does not post again.
        handler.postDelayed(turnTask, delayTime);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before posting avoids a second loop if a turn was still pending when the view
        // is attached again.
        handler.removeCallbacks(turnTask);
        if (pages.size() > 1) {
            handler.postDelayed(turnTask, delayTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops turning while the view is off screen, so the handler keeps no pending task for a
        // detached view.
        handler.removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Relayed only when an outside listener is set; this and the two methods below do nothing
        // else.
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
