/*
 * Hosts the four home tabs (bookshelf, discover, ballot, mine) in a pager driven by bottom
 * buttons, and remembers the chosen tab across launches. It creates a HomePresenter in initViews
 * and acts as its HomeView, so model events decide bottom-bar visibility and account opening. The
 * back key consults the presenter's flags before exiting. Startup also runs a once-a-day version
 * check and the storage and notification permission checks, and starts the service alarm.
 */
package com.nornedex.comics.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.PermissionChecker;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.bookshelf.BookshelfFragment;
import com.nornedex.comics.ballot.ballotlist.ui.fragment.BallotListFragment;
import com.nornedex.comics.discover.recommend.ui.RecommendFragment;
import com.nornedex.comics.jpush.JpushUtil;
import com.nornedex.comics.mine.MineFragment;
import com.nornedex.comics.mine.account.ui.AccountActivity;
import com.nornedex.comics.services.ComicsService;
import com.nornedex.comics.ui.EmptyFragment;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.utils.DateUtils;
import com.nornedex.comics.utils.PrefsUtils;
import com.nornedex.comics.utils.SettingsNavigator;
import com.nornedex.comics.utils.ToastUtils;
import com.nornedex.comics.utils.crash.LastActivityStore;
import com.nornedex.comics.utils.statistics.Analytics;
import com.nornedex.comics.widget.NoScrollViewPager;
import com.nornedex.comics.widget.dialog.NotificationPermissionDialog;
import com.nornedex.comics.widget.dialog.UpdateDialog;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;
import com.jalmelio.sdk.update.MXUpdateClient;
import com.jalmelio.sdk.update.VersionFetchListener;
import com.jalmelio.sdk.update.info.UpdateInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class HomeActivity extends BaseActivity implements View.OnClickListener, HomeView {

    private ImageButton shelfButton;
    private ImageButton discoverButton;
    private ImageButton ballotButton;
    private ImageButton mineButton;

    private NoScrollViewPager viewPager;
    private LinearLayout bottomBar;

    /**
     * Time of the last back press that showed the exit toast. A second press within 2000 ms of it
     * is let through.
     */
    private long lastBackPressTime;

    /**
     * List order fixes the tab indices: 0 bookshelf, 1 discover, 2 ballot, 3 mine, matching
     * selectTab and onClick.
     */
    private List<EmptyFragment> fragments = new ArrayList<>();
    /**
     * Starts at -1 so the first selectTab call always runs, whatever position it gets.
     */
    private int selectedPosition = -1;

    private HomePresenter presenter;

    /**
     * Matched in onRequestPermissionsResult to recognise the storage request.
     */
    private static final int REQUEST_CODE_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.home_activity);
        super.onCreate(savedInstanceState);
        JpushUtil jpushUtil = new JpushUtil();
        jpushUtil.checkNewVersion();

        TokenExpiryHandler tokenExpiryHandler = new TokenExpiryHandler();
        tokenExpiryHandler.checkTokenValidity(this);
    }

    @Override
    public void initViews() {
        // onResume, onDestroy and onKeyDown all dereference the presenter, so it must be created
        // before any of them runs.
        presenter = new HomePresenter(this);
        presenter.attachView(this);

        bottomBar = (LinearLayout) findViewById(R.id.home_bottom_ll_bar);
        shelfButton = (ImageButton) findViewById(R.id.home_bottom_ib_book_shelf);
        discoverButton = (ImageButton) findViewById(R.id.home_bottom_ib_discover);
        ballotButton = (ImageButton) findViewById(R.id.home_bottom_ib_ballot);
        mineButton = (ImageButton) findViewById(R.id.home_bottom_ib_mine);

        // Clears every button's selected state; selectTab later marks one.
        resetButtons();

        checkUpdate();
        checkPermissions();
    }

    @Override
    public void initListeners() {
        discoverButton.setOnClickListener(this);
        shelfButton.setOnClickListener(this);
        ballotButton.setOnClickListener(this);
        mineButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        BookshelfFragment bookshelfFragment = BookshelfFragment.newInstance();
        RecommendFragment recommendFragment = RecommendFragment.newInstance();
        BallotListFragment ballotListFragment = BallotListFragment.newInstance();
        MineFragment mineFragment = MineFragment.newInstance();
        fragments.add(bookshelfFragment);
        fragments.add(recommendFragment);
        fragments.add(ballotListFragment);
        fragments.add(mineFragment);

        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        // With four pages, a limit of 3 on each side keeps every tab's fragment alive when
        // switching.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), fragments));

        PrefsUtils.getBoolean(this, "ballot_is_update", false);

        // Restores the last tab saved by selectTab, or discover (1) on first launch.
        int position = PrefsUtils.getInt(this, "home_selected_position", 1);
        // selectTab uses viewPager, so it can only be called after the adapter is set above.
        selectTab(position);

        LastActivityStore.saveFirstLaunchTime((Context) this);
        ComicsService.startAlarm(this);
    }

    private void resetButtons() {
        shelfButton.setSelected(false);
        discoverButton.setSelected(false);
        ballotButton.setSelected(false);
        mineButton.setSelected(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes a pending subscription action, but only when the account is logged in.
        presenter.syncIfLoggedIn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clearUserData removes all observers from the shared models and clears the stored user.
        presenter.clearUserData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_bottom_ib_book_shelf:
                selectTab(0);
                break;
            case R.id.home_bottom_ib_discover:
                selectTab(1);
                break;
            case R.id.home_bottom_ib_ballot:
                selectTab(2);
                break;
            case R.id.home_bottom_ib_mine:
                selectTab(3);
                break;
            default:
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in order. A forced hide shows the bar and asks for a sync. A plain hide
        // shows the bar and asks for a refresh. Otherwise the first press only shows the exit
        // toast. Example: with lastBackPressTime at 10,000 ms, a press at 11,500 ms is 1,500 ms
        // later and passes to the default handling, while one at 12,500 ms shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (presenter.isForcedHidden()) {
                // The presenter's update handles code 2023, sent by requestSync, by clearing both
                // hide flags and showing the bar.
                presenter.requestSync();

                bottomBar.setVisibility(View.VISIBLE);
                return true;
            } else if (presenter.isBarHidden()) {
                // Code 40010, sent by requestRefresh, clears barHidden in the presenter's update.
                presenter.requestRefresh();

                bottomBar.setVisibility(View.VISIBLE);
                return true;
            } else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtils.showToastResId(ComicsApplication.getInstance(), R.string.home_exit);
                lastBackPressTime = System.currentTimeMillis();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 选中tab
     */
    private void selectTab(int position) {
        // Reselecting the current tab does nothing, not even saving or logging.
        if (selectedPosition != position) {
            resetButtons();

            // Saved before the switch, so even a value outside 0..3 becomes the restored tab on
            // the next launch.
            PrefsUtils.setInt(this, "home_selected_position", position);
            switch (position) {
                case 0:
                    shelfButton.setSelected(true);
                    viewPager.setCurrentItem(position, false);
                    selectedPosition = position;
                    Analytics.onEvent("Trace_bookrack_Open_HX");
                    break;
                case 1:
                    discoverButton.setSelected(true);
                    viewPager.setCurrentItem(position, false);
                    selectedPosition = position;
                    Analytics.onEvent("Trace_Discover_Open_HX");
                    break;
                case 2:
                    ballotButton.setSelected(true);
                    viewPager.setCurrentItem(position, false);
                    selectedPosition = position;
                    Analytics.onEvent("Trace_Vote_Open_HX");
                    break;
                case 3:
                    mineButton.setSelected(true);
                    viewPager.setCurrentItem(position, false);
                    selectedPosition = position;
                    Analytics.onEvent("Trace_Mine_Open_HX");
                    break;
                // Any other position marks the discover button and sends no analytics event.
                default:
                    discoverButton.setSelected(true);
                    viewPager.setCurrentItem(position, false);
                    selectedPosition = position;
                    break;
            }
        }
    }



    @Override
    public void showMessageRes(int resId) {

    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void setBottomBarVisibility(int visibility) {
        // The presenter calls this with View.VISIBLE or View.GONE when model events change the
        // bar.
        bottomBar.setVisibility(visibility);
    }

    @Override
    public void openAccount() {
        // The presenter calls this on result code 2006.
        startActivity(new Intent(this, AccountActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * 每天只检查一次更新
     */
    public void checkUpdate() {
        // A default of 1 ms after the epoch is never today, so the first launch always checks.
        long lastTime = PrefsUtils.getLong(this, "comics_check_time", 1L);
        if (!DateUtils.isSameDay(System.currentTimeMillis(), lastTime)) {
            // The time is stored before the request, so a failed check still counts as today's.
            PrefsUtils.setLong(this, "comics_check_time", System.currentTimeMillis());

            MXUpdateClient.checkVersion(new VersionFetchListener() {
                @Override public void onNewVersion(UpdateInfo updateInfo) {
                    // Only forced updates show a dialog. Optional updates, the already-latest case
                    // and failures are ignored.
                    if (updateInfo.isForceUpdate) {
                        showUpdateDialog(updateInfo);
                    }
                }

                @Override public void onAlreadyLatest(String versionName) {

                }

                @Override public void onFailed() {

                }
            });
        }
    }

    /**
     * 检查权限
     */
    public void checkPermissions(){
        // Runtime permissions exist from API 23 on. If either storage permission is missing, both
        // are requested together under REQUEST_CODE_STORAGE.
        if (Build.VERSION.SDK_INT >= 23){
            try {
                int storagePermissionWrite = PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int storagePermissionRead = PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                //检查储存权限
                if (storagePermissionWrite != PermissionChecker.PERMISSION_GRANTED|| storagePermissionRead != PermissionChecker.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //检查通知栏权限
        if (Build.VERSION.SDK_INT >= 21) {
            // Runs on API 21 and up whenever notifications are off, so the dialog appears each
            // time this check is reached while they stay disabled.
            if (!isNotificationEnabled()) {
                //! 跳转到开启通知的页面
                MxStatisticsAgent.onEvent("Trace_Notification_DIALOG_SHOW");
                NotificationPermissionDialog.Builder builder = new NotificationPermissionDialog.Builder(this);
                NotificationPermissionDialog dialog = builder.setListener(new NotificationPermissionDialog.ButtonListener() {
                    @Override
                    public void onConfirm() {
                        MxStatisticsAgent.onEvent("Trace_Notification_DIALOG_CLICK_OPEN");
                        SettingsNavigator.openNotificationSettings(HomeActivity.this);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).create();
                dialog.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_STORAGE) {
            // One denied permission is enough to show the settings dialog once. An empty result
            // array shows nothing.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog();
                    break;
                }
            }
        }
    }

    private boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    /**
     * 检查储存权限请求框
     */
    public void showPermissionDialog(){
        // Built with UpdateDialog's builder; confirming opens the app's permission settings.
        UpdateDialog.Builder updateBuilder = new UpdateDialog.Builder(this);
        updateBuilder.setTitle("授予权限");
        updateBuilder.setConfirmText("确认");
        updateBuilder.setContent("您已拒绝示例应用使用“存储权限”,请前往设置页面允许授予权限");
        UpdateDialog dialog = updateBuilder.setListener(new UpdateDialog.ButtonListener() {
            @Override public void onConfirm() {
                SettingsNavigator.openPermissionSettings(HomeActivity.this);
            }

            @Override
            public void onCancel() {

            }
        }).create();
        dialog.show();
    }
    public void showUpdateDialog(final UpdateInfo updateInfo) {
        // Both buttons share one LinkedHashMap. source stays first and action is added after it,
        // so the event lists source, then action.
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("source", "auto");

        UpdateDialog.Builder updateBuilder = new UpdateDialog.Builder(this);
        updateBuilder.setTitle("发现新版本");
        updateBuilder.setContent(updateInfo.updatePrompt);

        updateBuilder.setListener(new UpdateDialog.ButtonListener() {
            @Override
            public void onConfirm() {
                updateInfo.update(true);
                params.put("action", "update");
                Analytics.onEvent("Trace_Update_Dialog_HX", params);
            }

            @Override
            public void onCancel() {
                params.put("action", "exit");
                Analytics.onEvent("Trace_Update_Dialog_HX", params);
            }
        });

        UpdateDialog dialog = updateBuilder.create();
        dialog.show();
    }


    public void showDiscover() {
        // selectTab does nothing when discover is already selected, so the pager is moved here as
        // well.
        viewPager.setCurrentItem(1, false);
        selectTab(1);
    }
}
