/*
 * Shows a full-width drop-down popup listing photo folders in a RecyclerView, sized to the screen
 * height minus 96dp over a semi-transparent black background. The constructor inflates the layout,
 * sets up the list with FolderAdapter and a divider decoration, then turns off touch-modal mode
 * through reflection. Callers hand over folders with setFolders and a selection listener with
 * setFolderSelectListener before showing. Showing plays an up-in animation on the list, and
 * dismissing plays a down-out animation, with the real dismissal held back until that animation
 * ends.
 */
package com.jalmelio.photopickerlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.jalmelio.photopickerlib.R;
import com.jalmelio.photopickerlib.adapter.FolderAdapter;
import com.jalmelio.photopickerlib.model.FolderInfo;
import com.jalmelio.photopickerlib.util.DisplayUtils;

import java.lang.reflect.Method;
import java.util.List;

public class FolderPopupWindow extends PopupWindow {

    private Context context;
    private View contentView;
    /**
     * Guards dismiss so that repeat calls are ignored while the exit animation runs; it is cleared
     * when the animation ends.
     */
    private boolean dismissing = false;
    private RecyclerView folderList;
    private FolderAdapter adapter;

    public FolderPopupWindow(Context context){
        super();
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.window_folder ,null);
        setContentView(contentView);
        setWidth(DisplayUtils.getScreenWidth(context));
        setHeight(DisplayUtils.getScreenHeight(context) - DisplayUtils.dp2px(context, 96.0F));
        setAnimationStyle(R.style.WindowStyle);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(Color.argb(0x99, 0x00, 0x00, 0x00)));
        initViews();
        initListeners();
        // Passing false lets touches outside the popup reach the windows beneath it; see
        // setWindowTouchModal.
        setWindowTouchModal(this, false);
    }

    public void initViews(){
        adapter = new FolderAdapter(context);
        folderList = (RecyclerView)contentView.findViewById(R.id.folder_list);
        folderList.addItemDecoration(new FolderDividerDecoration());
        folderList.setLayoutManager(new LinearLayoutManager(context));
        folderList.setAdapter(adapter);
    }

    public void initListeners(){

    }

    /**
     * Hands the list straight to the adapter that initViews created during construction.
     */
    public void setFolders(List<FolderInfo> folders){
        adapter.setData(folders);
    }
    @Override
    public void showAsDropDown(View anchor) {
        // Opens only when the adapter holds more than one item, so with zero or one entry the call
        // does nothing and no animation plays.
        if(adapter!=null && adapter.getItemCount() > 1) {
            super.showAsDropDown(anchor);
            Animation in = AnimationUtils.loadAnimation(context, R.anim.up_in);
            folderList.startAnimation(in);
        }
    }

    public void setFolderSelectListener(FolderAdapter.FolderSelectListener folderSelectListener){
        adapter.setFolderSelectListener(folderSelectListener);
    }

    @Override
    public void dismiss() {
        // The first call sets the flag and starts the exit animation; the window closes only in
        // onAnimationEnd through the superclass dismiss, so the list stays visible while it slides
        // out.
        if(!dismissing) {
            dismissing = true;
            final Animation out = AnimationUtils.loadAnimation(context, R.anim.down_out);
            folderList.startAnimation(out);
            dismiss();
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismissing = false;
                    FolderPopupWindow.super.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Calls PopupWindow's non-public setTouchModal by reflection. A null window is ignored, and
     * any failure, such as the method not being found, is printed and swallowed, leaving the
     * window's mode unchanged.
     */
    public static void setWindowTouchModal(PopupWindow popupWindow, boolean isTouchModal) {
        if (popupWindow == null){
            return;
        }
        try {
            Method method = PopupWindow.class.getDeclaredMethod(
                    "setTouchModal", boolean.class);
            method.setAccessible(true);
            method.invoke(popupWindow, isTouchModal);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Declared as an inner class so it can use the popup's context to load the divider drawable.
     */
    public class FolderDividerDecoration extends RecyclerView.ItemDecoration{
        private Drawable divider;
        public FolderDividerDecoration(){
            divider = context.getResources().getDrawable(R.drawable.item_divider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent) {
            // Draws a divider under every visible child except the last, inset 16dp from both
            // edges; with 3 children, dividers go under children 0 and 1.
            int left = DisplayUtils.dp2px(parent.getContext(), 16.0F);
            int right = parent.getWidth() - left;
            int childCount = parent.getChildCount();
            for(int i = 0; i < childCount -1; i++){
                View child =  parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left,top,right,bottom);
                divider.draw(c);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            // Reserves space at the bottom of each item equal to the divider drawable's intrinsic
            // width.
            outRect.set(0, 0, 0, divider.getIntrinsicWidth());
        }
    }

}
