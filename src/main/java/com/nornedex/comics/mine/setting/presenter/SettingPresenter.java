/*
 * Presenter for the settings screen. logout signs out of the account service, notifies
 * UserManager, and then calls the view's hideLoading, which MineSettingActivity uses to close
 * itself. checkUpdate starts one version check at a time and reports its outcome through the
 * UpdateView callbacks.
 */
package com.nornedex.comics.mine.setting.presenter;

import android.content.Context;

import com.nornedex.comics.R;
import com.nornedex.comics.mine.UserManager;
import com.nornedex.comics.mine.setting.view.UpdateView;
import com.nornedex.comics.ui.base.BasePresenter;
import com.jalmelio.account.PlatformLoginFactory;
import com.jalmelio.sdk.update.MXUpdateClient;
import com.jalmelio.sdk.update.VersionFetchListener;
import com.jalmelio.sdk.update.info.UpdateInfo;

public class SettingPresenter extends BasePresenter<UpdateView>{

    private Context context;
    /**
     * True while a checkVersion request is outstanding; each of the three callbacks clears it, so
     * a later tap can check again.
     */
    private boolean checkingUpdate;

    public SettingPresenter(){
        checkingUpdate = false;
    }

    public SettingPresenter(Context context){
        this.context = context;
        checkingUpdate = false;
    }

    public void logout(){
        PlatformLoginFactory.getAccountService().logout();
        UserManager.getInstance().notifyLogout();
        view.hideLoading();
    }

    public void checkUpdate(){
        if (checkingUpdate) {
            // A tap during a running check shows a "checking" message instead of starting a second
            // request.
            view.showMessageRes(R.string.mine_setting_check_update_checking);
        } else {
            // Set before the request starts, so a callback that runs synchronously still leaves
            // the flag cleared.
            checkingUpdate = true;
            MXUpdateClient.checkVersion(new VersionFetchListener() {
                @Override
                public void onNewVersion(UpdateInfo info) {
                    checkingUpdate = false;
                    view.onUpdateInfo(info);
                }

                @Override
                public void onAlreadyLatest(String s) {
                    checkingUpdate = false;
                    view.showMessageRes(R.string.mine_setting_check_update_success);
                }

                @Override
                public void onFailed() {
                    checkingUpdate = false;
                    view.showMessageRes(R.string.mine_setting_check_update_failed);
                }
            });
        }
    }
}
