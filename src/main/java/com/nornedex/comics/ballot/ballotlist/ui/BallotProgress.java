/*
 * Draws a two-sided vote bar. setData stores the left vote count and the remainder, and onDraw
 * splits the view width in that proportion. The left share is filled with one gradient and the
 * right share with another, each with a rounded outer end, and a thin highlight strip is drawn
 * along the top. Colors and the inset come from styled attributes read once in the constructor,
 * and width and height are kept up to date by onSizeChanged.
 */
package com.nornedex.comics.ballot.ballotlist.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.nornedex.comics.R;
import com.nornedex.comics.pojo.BallotCard;
import com.nornedex.comics.utils.DensityUtils;

/**
 * 投票百分比
 */
public class BallotProgress extends View {

    /**
     * -1 means no data has been set yet; until setData replaces it, onDraw paints only the
     * background.
     */
    private float leftVotes = -1;
    private float rightVotes = -1;

    private Paint paint;

    private int width;
    private int height;

    private int leftStartColor, leftEndColor;
    private int rightStartColor, rightEndColor;
    private int highlightColor;
    private int backgroundColor;
    private int barInset;

    public BallotProgress(Context context) {
        this(context, null);
    }

    public BallotProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public BallotProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        setWillNotDraw(false);

        Resources.Theme theme = context.getTheme();
        // Attributes are read by index within the MyChartView styleable, and each color falls back
        // to a color resource when the attribute is absent.
        TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.MyChartView, defStyleAttr, 0);

        leftStartColor = ta.getColor(0, getResources().getColor(R.color.ballots_left_start_color));
        leftEndColor = ta.getColor(1, getResources().getColor(R.color.ballots_left_end_color));

        rightStartColor = ta.getColor(2, getResources().getColor(R.color.ballots_right_start_color));
        rightEndColor = ta.getColor(3, getResources().getColor(R.color.ballots_right_end_color));

        highlightColor = ta.getColor(5, getResources().getColor(R.color.ballots_hight_color));

        backgroundColor = ta.getColor(4, getResources().getColor(R.color.ballots_background_color));

        // Vertical inset of the bar from the top and bottom edges, in pixels, defaulting to 2 when
        // the attribute is unset.
        barInset = ta.getDimensionPixelSize(6, 2);

        ta.recycle();

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 投票数据
     *
     * @param ballotCard
     */
    public void setData(BallotCard ballotCard) {
        this.leftVotes = ballotCard.leftVoteNum;
        // The right side is the total minus the left count, so votesNum 10 and leftVoteNum 4 give
        // a split of 4 to 6.
        this.rightVotes = ballotCard.votesNum - ballotCard.leftVoteNum;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);


        if (leftVotes != -1) {

            paint = new Paint();
            paint.setAntiAlias(true);


            // The left share of the width: with width 300 and votes of 4 to 6, barLength is
            // (int)(300 * 0.4) = 120. If both counts are 0 the ratio is NaN, and the int cast
            // turns it into 0.
            int barLength = (int) (width * (leftVotes / (leftVotes + rightVotes)));


            LinearGradient shaderLeft = new LinearGradient(0, barInset, barLength,
                    height - barInset, leftStartColor, leftEndColor, Shader.TileMode.MIRROR);
            paint.setShader(shaderLeft);


            // A 16dp round rect gives the left end its rounded cap, and the plain rect from 8dp to
            // barLength - 8dp fills the rest of the left share with square edges.
            canvas.drawRoundRect(new RectF(0, barInset, DensityUtils.dpToPx(getContext(), 16), height - barInset)
                    , DensityUtils.dpToPx(getContext(), 10)
                    , DensityUtils.dpToPx(getContext(), 10)
                    , paint);
            canvas.drawRect(DensityUtils.dpToPx(getContext(), 8)
                    , barInset, barLength - DensityUtils.dpToPx(getContext(), 8), height - barInset, paint);

            //绑定右边渐变色
            LinearGradient shaderRight = new LinearGradient(barLength, barInset, width,
                    height - barInset, rightStartColor, rightEndColor, Shader.TileMode.MIRROR);
            paint.setShader(shaderRight);


            // The right round rect starts at barLength - 8dp. The plain rect then covers its
            // rounded left corners, so only the far right end stays round and the seam with the
            // left side is square.
            canvas.drawRoundRect(new RectF(barLength - DensityUtils.dpToPx(getContext(), 8)
                    , barInset, width, height - barInset)
                    , DensityUtils.dpToPx(getContext(), 10)
                    , DensityUtils.dpToPx(getContext(), 10)
                    , paint);
            canvas.drawRect(barLength - DensityUtils.dpToPx(getContext(), 8), barInset,
                    width - DensityUtils.dpToPx(getContext(), 8), height - barInset, paint);


            // A strip barInset pixels tall along the top edge, across the full width.
            paint.setColor(highlightColor);
            canvas.drawRect(0, barInset, width, barInset + barInset, paint);

            paint = null;
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stored size drives the bar proportions and gradient extents on the next onDraw.
        width = w;
        height = h;

    }
}
