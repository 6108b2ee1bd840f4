/*
 * "Mine" tab screen that shows the signed-in user's avatar, nickname and gender, plus rows leading
 * to sign-in, ballots, feedback, settings and daily news. MinePresenter is created and attached in
 * onCreate, then started from initView once the header views exist. It sends user data back
 * through showUser and showAvatar. Rows that need an account send logged-out users to
 * AccountActivity instead. onDestroy detaches the presenter, which also clears the cached user.
 */
package com.nornedex.comics.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nornedex.comics.R;
import com.nornedex.comics.ballot.myballots.ui.MyBallotsActivity;
import com.nornedex.comics.mine.account.ui.AccountActivity;
import com.nornedex.comics.mine.account.ui.LrqdSignActivity;
import com.nornedex.comics.mine.feedback.FeedBackActivity;
import com.nornedex.comics.mine.setting.ui.MineEditActivity;
import com.nornedex.comics.mine.setting.ui.MineSettingActivity;
import com.nornedex.comics.mine.view.MinePublicItemView;
import com.nornedex.comics.pojo.User;
import com.nornedex.comics.ui.EmptyFragment;
import com.nornedex.comics.utils.statistics.Analytics;
import com.nornedex.comics.widget.RoundImageView;
import com.nornedex.comics.widget.click.ViewClickHelper;
import com.jalmelio.account.PlatformLoginFactory;

public class MineFragment extends EmptyFragment implements View.OnClickListener, MineView {

    /**
     * Row views bound and configured in initView; clicks are routed through their ids.
     */
    private MinePublicItemView signInItem, ticketItem, feedbackItem,
            settingItem, readNewsItem;
    private TextView nameView;
    private RoundImageView avatarView;
    private ImageView genderView;
    /**
     * Created in onCreate, so it exists before initView and before any click.
     */
    private MinePresenter presenter;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MinePresenter();
        presenter.attachView(this);
    }

    private void showName(User user) {
        nameView.setText(user.nickname);
    }

    /**
     * Gender code 1 shows the male icon and 2 the female icon. Any other value, such as 0, hides
     * the icon with INVISIBLE, which keeps its space so the header layout does not shift.
     */
    private void showGender(User user) {
        if (user.gender == 1) {
            genderView.setVisibility(View.VISIBLE);
            genderView.setImageResource(R.drawable.mine_main_header_icon_gender_male);
        } else if (user.gender == 2) {
            genderView.setVisibility(View.VISIBLE);
            genderView.setImageResource(R.drawable.mine_main_header_icon_gender_female);
        } else {
            genderView.setVisibility(View.INVISIBLE);
        }
    }

    private void showAvatarImage(User user) {
        // A null or empty avatar URL sets the default drawable directly, without a Glide request.
        // The same drawable serves as placeholder and error image, so a failed download looks the
        // same as having no avatar.
        if (!TextUtils.isEmpty(user.avatar)) {
            Glide.with(this)
                    .load(user.avatar)
                    .placeholder(R.drawable.account_default_avatar_bg)
                    .error(R.drawable.account_default_avatar_bg)
                    .centerCrop()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false)
                    .into(avatarView);
        } else {
            avatarView.setImageResource(R.drawable.account_default_avatar_bg);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // detach clears the shared user and unregisters the observer, so UserManager events stop
        // reaching this fragment.
        presenter.detach();
        presenter.detachView(this);
    }

    @Override
    public void onClick(View v) {
        // Every row opens its screen with the same slide-in animation. getActivity() is relied on
        // being non-null, which holds while the fragment is attached and receiving clicks.
        switch (v.getId()) {
            case R.id.mxtools_comics_mine_headeruserinfo:
                // Header tap: logged-out users go to login, and logged-in users go to profile
                // editing with an analytics event.
                if (!presenter.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), AccountActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                } else {
                    Analytics.onEvent("Trace_Mine_Edit_CLICK");
                    startActivity(new Intent(getActivity(), MineEditActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                }
                break;
            case R.id.mxtools_comics_mine_item_sign_in:
                Analytics.onEvent("Trace_Sign_In_Click_HX");
                startActivity(new Intent(getActivity(), LrqdSignActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
            case R.id.mxtools_comics_mine_item_ticket:
                // Checks login through the account service directly, the same call that
                // presenter.isLoggedIn wraps.
                if (!PlatformLoginFactory.getAccountService().isLoggedIn()) {
                    startActivity(new Intent(getActivity(), AccountActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                } else {
                    Analytics.onEvent("Trace_Join_Vote_Click_HX");
                    startActivity(new Intent(getActivity(), MyBallotsActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                }
                break;
            case R.id.mxtools_comics_mine_item_feedback:
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
            case R.id.mxtools_comics_mine_item_setting:
                startActivity(new Intent(getActivity(), MineSettingActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

                break;
            case R.id.mxtools_comics_mine_item_readnews:
                startActivity(new Intent(getActivity(), MineReadNewsActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
        }
    }

    @Override
    public void showMessageRes(int res) {

    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showUser(User user) {
        // Login state comes from the account service, not from user. When logged out, the header
        // resets to the login prompt, the default avatar and a hidden gender icon, whatever user
        // contains.
        if (!presenter.isLoggedIn()) {
            nameView.setText("立即登录");
            avatarView.setImageResource(R.drawable.account_default_avatar_bg);
            genderView.setVisibility(View.INVISIBLE);
        } else {
            showAvatarImage(user);
            showGender(user);
            showName(user);
        }
    }

    @Override
    public void showAvatar(Bitmap avatar) {
        // Receives the bitmap returned by an avatar upload, bypassing Glide.
        avatarView.setImageBitmap(avatar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // These three are bound before presenter.start, because results delivered through showUser
        // write to them.
        avatarView = (RoundImageView) view.findViewById(R.id.mxtools_comics_mine_header_avatar_iv);
        nameView = (TextView) view.findViewById(R.id.mxtools_comics_mine_header_name_tv);
        genderView = (ImageView) view.findViewById(R.id.mxtools_comics_mine_header_sex_iv);

        ViewClickHelper.setOnClickListener(view.findViewById(R.id.mxtools_comics_mine_headeruserinfo), this);
        signInItem = (MinePublicItemView) view.findViewById(R.id.mxtools_comics_mine_item_sign_in);
        ViewClickHelper.setOnClickListener(signInItem, this);
        signInItem.setTitle(getResources().getString(R.string.mxtools_comics_mine_item_sign_in_title));
        signInItem.setIcon(R.drawable.mine_item_icon_packet);
        // Only the sign-in row shows the red-packet marker.
        signInItem.setmRedPacketVisibility(View.VISIBLE);

        ticketItem = (MinePublicItemView) view.findViewById(R.id.mxtools_comics_mine_item_ticket);
        // The ticket and news rows use literal titles, while the other rows use string resources.
        ticketItem.setTitle("我参与的票票");
        ticketItem.setIcon(R.drawable.mine_item_icon_ticket);
        ViewClickHelper.setOnClickListener(ticketItem, this);

        feedbackItem = (MinePublicItemView) view.findViewById(R.id.mxtools_comics_mine_item_feedback);
        feedbackItem.setTitle(getResources().getString(R.string.mxtools_comics_mine_item_feedback_title));
        ViewClickHelper.setOnClickListener(feedbackItem, this);
        feedbackItem.setIcon(R.drawable.mine_item_icon_feedback);

        settingItem = (MinePublicItemView) view.findViewById(R.id.mxtools_comics_mine_item_setting);
        settingItem.setTitle(getResources().getString(R.string.mxtools_comics_mine_item_setting_title));
        ViewClickHelper.setOnClickListener(settingItem, this);
        settingItem.setIcon(R.drawable.mine_item_icon_setting);

        // Starts observing UserManager and loading user info. The news row is bound after this,
        // which works because presenter callbacks only touch the header views.
        presenter.start();

        readNewsItem = (MinePublicItemView) view.findViewById(R.id.mxtools_comics_mine_item_readnews);
        readNewsItem.setTitle("每日资讯");
        readNewsItem.setIcon(R.drawable.mine_item_icon_readnews);
        ViewClickHelper.setOnClickListener(readNewsItem, this);
    }

    @Override
    protected void initData() {

    }

}
