/*
 * Shows hot keywords as tappable text labels, ten per page, wrapped left to right into rows.
 * setFlowLayout stores the list and the listener, computes the page count and shows the first
 * page. Each later showPage call replaces the children with the next page and wraps back to the
 * first page after the last. onMeasure and onLayout run the same row-wrapping walk over visible
 * children, using MarginLayoutParams that generateLayoutParams and showPage supply.
 */
package com.nornedex.comics.widget.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornedex.comics.R;
import com.nornedex.comics.http.response.ApiHotWordsResponse;

import java.util.List;

/**
 * 热词的流式布局
 */
public class FlowLayout extends ViewGroup {

    private float horizontalSpacing;
    private float verticalSpacing;
    private float textSize;
    private int textColor = Color.BLACK;
    private int backgroundRes = R.drawable.searc_flowlayout_round_bg;
    /**
     * Number of ten-keyword pages, set by setFlowLayout; showPage resets pageIndex to 0 once it
     * passes pageCount - 1.
     */
    private int pageCount = 0;
    private List<ApiHotWordsResponse.KeyWord> keywords;
    private int pageIndex = 0;
    private OnWordClickListener wordClickListener;

    /**
     * Also reused as each label's left margin, so it sets the gap between labels in a row.
     */
    private int horizontalPadding;//item 内边距
    private int verticalMargin;//item 外边距

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Fixed label height in pixels applied by showPage, not derived from the text.
     */
    private int itemHeight;//item高度

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by position, so indices 0 to 7 must follow the order of the
        // FlowLayout styleable declaration; missing dimensions fall back to 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyleAttr, 0);
        horizontalSpacing = ta.getDimension(0, 0);
        verticalSpacing = ta.getDimension(1, 0);
        backgroundRes = ta.getResourceId(4, R.drawable.searc_flowlayout_round_bg);
        textSize = ta.getDimension(2, 0);
        // With no color attribute the text color keeps the black default field value.
        textColor = ta.getColor(3, textColor);

        horizontalPadding = (int) ta.getDimension(5, 0);
        verticalMargin = (int) ta.getDimension(6, 0);

        itemHeight = (int) ta.getDimension(7, 0);

        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        //记录宽度和高度
        int width = 0;
        int height = 0;
        int lineWidth = 0;
        int lineHeight = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (View.GONE == view.getVisibility()) {
                continue;
            }
            //测量view
            measureChild(view, widthMeasureSpec, heightMeasureSpec);

            //child的布局参数
            MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
            //实际的view的宽高
            int viewWidth = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int viewHeight = view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // A child that would overflow the width inside the padding starts a new row, and the
            // finished row's width and height are folded in first; a first child wider than the
            // row folds in a zero-height row.
            if (lineWidth + viewWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                width = Math.max(width, lineWidth);

                lineWidth = viewWidth;

                height += lineHeight;

                lineHeight = viewHeight;
            } else {
                lineWidth += viewWidth;//累加
                lineHeight = Math.max(lineHeight, viewHeight);
            }

            // The open row is closed only when i is the last index, adding that child's height.
            if (i == childCount - 1) {
                width = Math.max(width, lineWidth);
                height += viewHeight;
            }
        }


        // Under EXACTLY the given size is used; otherwise it is the widest row and the summed row
        // heights plus padding, e.g. rows 300 and 260 wide with padding 16 on each side give a
        // width of 332.
        width = widthMode == MeasureSpec.EXACTLY ? widthSize : width + getPaddingLeft() + getPaddingRight();
        height = heightMode == MeasureSpec.EXACTLY ? heightSize : height + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int width = getWidth();
        int right = width - getPaddingRight();
        int left = 0 + getPaddingLeft();
        int top = 0 + getPaddingTop();
        //记录当前的坐标
        int cl = left, ct = top;
        int childWidth, childHeight;
        int childLeft, childTop, childRight, childBottom;

        int lineHeight = 0;

        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (View.GONE == view.getVisibility()) {
                continue;
            }

            childWidth = view.getMeasuredWidth();
            childHeight = view.getMeasuredHeight();
            //实际的view的宽高
            MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
            int viewWidth = childWidth + lp.leftMargin + lp.rightMargin;
            int viewHeight = childHeight + lp.topMargin + lp.bottomMargin;

            // Layout repeats the measuring walk: cl is the x where the next child starts, and
            // passing the right padding edge moves ct down by the previous child's height with
            // margins and restarts at the left padding.
            if (cl + viewWidth > right) {
                //设置最后的位置
                ct += lineHeight;
                lineHeight = viewHeight;

                //换行了
                childLeft = left + lp.leftMargin;
                childTop = ct + lp.topMargin;
                childRight = childLeft + childWidth;
                childBottom = childTop + childHeight;

                cl = left + viewWidth;
            } else {
                lineHeight = viewHeight;

                childLeft = cl + lp.leftMargin;
                childTop = ct + lp.topMargin;
                childRight = childLeft + childWidth;
                childBottom = childTop + childHeight;

                cl += viewWidth;
            }

            view.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    /**
     * Rebuilds the children for page pageIndex and then advances the index, and it needs
     * setFlowLayout to have set keywords first; with 23 keywords pageCount is 3, so calls show
     * indexes 0-9, 10-19 and 20-22, then the fourth call wraps to 0-9.
     */
    public void showPage() {
        removeAllViews();
        // With an empty list pageCount is 0, so this always resets to 0 and the loop adds nothing.
        if (pageIndex > pageCount - 1) {
            pageIndex = 0;
        }
        for (int i = pageIndex * 10; i < ((pageIndex + 1) * 10
                > keywords.size() ? keywords.size() : (pageIndex + 1) * 10); i++) {

            final TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setLines(1);
            textView.setMaxEms(10);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(textColor);
            textView.setClickable(true);
            textView.setBackgroundResource(backgroundRes);
            textView.setText(keywords.get(i).keyword);
            textView.setPadding(horizontalPadding, 0, horizontalPadding, 0);

            MarginLayoutParams params = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
            // Width is the measured text plus padding on both sides, e.g. 84 px of text with
            // padding 12 gives 108; the WRAP_CONTENT values above are overwritten.
            params.width = (int) (textView.getPaint().measureText(keywords.get(i).keyword) + horizontalPadding * 2);
            params.height = itemHeight;
            params.topMargin = params.bottomMargin = verticalMargin;
            params.leftMargin = horizontalPadding;

            textView.setLayoutParams(params);
            addView(textView, params);

            // The listener is captured when the page is built, and it receives the label's text.
            if (wordClickListener != null) {
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wordClickListener.onWordClick(textView.getText().toString());
                    }
                });
            }
        }
        pageIndex++;
    }


    /**
     * Children inflated from XML get MarginLayoutParams, which the casts in onMeasure and onLayout
     * require.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    public void setFlowLayout(List<ApiHotWordsResponse.KeyWord> keywords, OnWordClickListener wordClickListener) {
        pageIndex = 0;
        this.keywords = keywords;
        this.wordClickListener = wordClickListener;
        // Ceiling division by 10: 20 keywords give 2 pages, 21 give 3.
        pageCount = keywords.size() % 10 == 0 ? keywords.size() / 10 : keywords.size() / 10 + 1;
        showPage();
    }

    public interface OnWordClickListener {
        void onWordClick(String keywords);
    }

}
