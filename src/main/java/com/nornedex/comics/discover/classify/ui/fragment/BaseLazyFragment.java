/*
 * Defers a fragment's data load until the fragment is both visible to the user and has a view, and
 * reports visibility changes to subclasses. needsLoad starts true after onCreate and is cleared
 * just before loadDataIfNeeded runs. The base loadDataIfNeeded sets the flag back when there is no
 * network, so the next gain of visibility retries. The load starts from setUserVisibleHint when
 * the view already exists, or from onViewCreated when the hint arrived earlier. resetState
 * restores the initial flags on create and on destroy.
 */
package com.nornedex.comics.discover.classify.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.ui.base.BaseListFragment;
import com.nornedex.comics.utils.NetworkUtils;

/**
 * <ul>
 * 
 * <li>Fragment的生命周期,针对需要懒加载或者嵌套使用的Fragment提供以下回调方法:
 * onVisibilityChanged()
 * loadDataIfNeeded
 * resetState()
 * </li>
 * 
 * </ul>
 */
public class BaseLazyFragment extends BaseListFragment {
    private boolean needsLoad;
    private boolean isShown;
    private View rootView;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before onViewCreated are ignored here; onViewCreated checks the
        // current hint itself.
        if (rootView != null) {
            if (needsLoad && isVisibleToUser) {
                needsLoad = false;
                loadDataIfNeeded();
            }
            if (isVisibleToUser) {
                isShown = true;
                onVisibilityChanged(true);
            } else if (isShown) {
                isShown = false;
                onVisibilityChanged(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view ;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only the first view is recorded. rootView is not cleared in onDestroyView, only in
        // resetState, so a recreated view skips this block until then.
        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint()) {
                if (needsLoad) {
                    needsLoad = false;
                    loadDataIfNeeded();
                }
                onVisibilityChanged(true);
                isShown = true;
            }
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetState();
    }

    public void resetState() {
        needsLoad = true;
        isShown = false;
        rootView = null;
    }

    public void setNeedsLoad(boolean needsLoad) {
        this.needsLoad = needsLoad;
    }

    /**
     *  是否可见回调
     * @param visible   是否可见
     */
    protected void onVisibilityChanged(boolean visible) {
    }

    protected void loadDataIfNeeded() {
        if (NetworkUtils.isNoNetwork(ComicsApplication.getInstance())) {
            // Puts the flag back, so the load is tried again the next time the fragment becomes
            // visible.
            needsLoad = true;
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView(View viewRoot, Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {

    }

}
