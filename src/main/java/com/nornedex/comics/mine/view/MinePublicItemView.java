/*
 * A row view for the mine screen whose children come from XML. onFinishInflate looks each child up
 * by id, and the setters then write the title, icon, switcher image, description, divider padding
 * and red-packet badge. Every setter dereferences one of those fields, so none may be called
 * before inflation finishes or it throws a NullPointerException.
 */
package com.nornedex.comics.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.comics.R;

public class MinePublicItemView extends RelativeLayout {

    private TextView titleText;
    private ImageView lineView;
    private ImageView icon;
    private TextView desText;
    private ImageView switcherIcon;

    private ImageView redPacketIcon;

    /**
     * Only the XML constructor exists, so this row is built by layout inflation rather than
     * directly in code.
     */
    public MinePublicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleText = (TextView) findViewById(R.id.mxtools_comics_mine_main_item_title_tv);
        lineView = (ImageView) findViewById(R.id.mxtools_comics_mine_main_item_line);
        redPacketIcon = (ImageView) findViewById(R.id.home_mine_main_iv_red_packet);

        icon = (ImageView)findViewById(R.id.home_mine_iv_icon);

        switcherIcon = (ImageView)findViewById(R.id.mxtools_comics_mine_main_item_title_itemArrow);

        desText = (TextView)findViewById(R.id.mxtools_comics_mine_main_item_title_des);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setIcon(int resourceID){
        icon.setImageResource(resourceID);
    }

    public void setSwitcherIcon(int resourceID){
        switcherIcon.setImageResource(resourceID);
    }

    /**
     * Setting a description also forces its view visible; nothing in this class hides it again.
     */
    public void setTitleDes(int resourceID){
        desText.setVisibility(VISIBLE);
        desText.setText(resourceID);
    }

    public void setLinePadding(int left, int top, int right, int bottom) {
        lineView.setPadding(left, top, right, bottom);
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setmRedPacketVisibility(int visibility) {
        redPacketIcon.setVisibility(visibility);
    }
}
