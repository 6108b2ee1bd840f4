/*
 * Holds one shared user record and reports every change to observers. Each public request (load,
 * gender, nickname, avatar) starts a Retrofit call. Its callback goes to a private handler that
 * checks for an HTTP success status, a non-null body and a body code of 200, updates mUser on
 * success, then calls setChanged and notifyObservers with an ApiResult carrying one of the EVENT_
 * codes. Login and logout make no network call and only broadcast their codes. Observers must be
 * added through addObserver before a request to see its outcome.
 */
package com.nornedex.comics.mine;

import android.graphics.Bitmap;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.http.ApiService2;
import com.nornedex.comics.http.RetrofitClient;
import com.nornedex.comics.http.response.ApiResultResponse;
import com.nornedex.comics.http.response.ApiUserDataResponse;
import com.nornedex.comics.pojo.User;
import com.nornedex.comics.utils.Logger2;

import java.io.File;
import java.io.Serializable;
import java.util.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserManager extends Observable implements Serializable {

    /**
     * Guards against overlapping profile fetches: it is set before the call is queued and cleared
     * in both callbacks, so a second loadInformation while one is in flight returns without doing
     * anything.
     */
    private boolean isLoading = false;
    /**
     * True only after a load whose body code was 200; any load failure sets it back to false, and
     * the update methods never touch it.
     */
    private boolean mIsLoadSuccess = false;

    /**
     * getUser returns this same object, so callers see in-place updates, and clearUser edits its
     * fields rather than replacing it.
     */
    public User mUser = new User();

    /**
     * The JVM initializes this nested class once, on the first getInstance call, so every call
     * returns the same instance.
     */
    private static class SingletonHolder {
        private static final UserManager instance = new UserManager();
    }

    public static UserManager getInstance() {
        return UserManager.SingletonHolder.instance;
    }

    /**
     * These are the ApiResult codes observers switch on, so each value must stay distinct.
     */
    public static final int EVENT_USER_LOAD_SUCCESS = 5003;
    public static final int EVENT_USER_LOAD_FAILURE = 5004;

    public static final int EVENT_USER_UPDATE_NICKNAME_SUCCESS = 5005;
    public static final int EVENT_USER_UPDATE_NICKNAME_FAILURE = 5006;
    public static final int EVENT_USER_UPDATE_GENDER_SUCCESS = 5007;
    public static final int EVENT_USER_UPDATE_GENDER_FAILURE = 5008;

    public static final int EVENT_USER_UPLOAD_SUCCESS = 5001;
    public static final int EVENT_USER_UPLOAD_FAILURE = 5002;
    public static final int EVENT_USER_UPLOAD_FAILURE_TOO_LARGE = 5009;

    public static final int EVENT_USER_LOGIN_SUCCESS = 50010;
    public static final int EVENT_USER_LOGOUT_SUCCESS = 50011;

    public void loadInformation() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        RetrofitClient.getInstance().create(ApiService2.class)
                .fetchUserData(ComicsUrls.getUserGetUrl())
                .enqueue(new Callback<ApiUserDataResponse>() {

                    @Override
                    public void onResponse(Call<ApiUserDataResponse> call, Response<ApiUserDataResponse> response) {
                        // Observers are notified while isLoading is still true, so a
                        // loadInformation call made from inside an observer returns at once.
                        onLoadResponse(response);
                        isLoading = false;
                    }

                    @Override
                    public void onFailure(Call<ApiUserDataResponse> call, Throwable t) {
                        onLoadFailure();
                        isLoading = false;
                    }
                });
    }

    /**
     * A non-2xx status, a null body and a body code other than 200 all end in onLoadFailure. Only
     * a body code of 200 copies the four fields from resp.data.
     */
    private void onLoadResponse(Response<ApiUserDataResponse> response) {
        ApiUserDataResponse resp = response.body();

        if (!response.isSuccessful() || resp == null) {
            onLoadFailure();
            return;
        }

        if (resp.code == 200) {
            mIsLoadSuccess = true;
            mUser.nickname = resp.data.nickname;
            mUser.gender = resp.data.gender;
            mUser.avatar = resp.data.avatar;
            mUser.userId = resp.data.userId;
            // Observable.notifyObservers does nothing unless the changed flag is set, and it
            // clears the flag afterwards, so each notification needs its own setChanged.
            setChanged();
            notifyObservers(new ApiResult(EVENT_USER_LOAD_SUCCESS));
        } else {
            onLoadFailure();
        }
    }

    /**
     * setChanged is protected in Observable; this lets code outside the class mark a change before
     * calling the public notifyObservers, as notifyLoginSuccess and notifyLogout do.
     */
    public void setStateChanged() {
        setChanged();
    }

    /**
     * mUser keeps whatever values it held before the failed load.
     */
    private void onLoadFailure() {
        mIsLoadSuccess = false;
        setChanged();
        notifyObservers(new ApiResult(EVENT_USER_LOAD_FAILURE));
    }

    /**
     * mUser.gender changes only after the server answers with body code 200, so observers of the
     * failure event still see the old value.
     */
    public void updateGender(final int gender) {

        RetrofitClient
                .getInstance()
                .create(ApiService2.class)
                .setGender(ComicsUrls.getUserUpdateUrl(), gender)
                .enqueue(new Callback<ApiResultResponse>() {
                    @Override
                    public void onResponse(Call<ApiResultResponse> call, Response<ApiResultResponse> response) {
                        onGenderResponse(response, gender);
                    }

                    @Override
                    public void onFailure(Call<ApiResultResponse> call, Throwable t) {
                        onGenderFailure();
                    }
                });
    }

    private void onGenderResponse(Response<ApiResultResponse> response, int gender) {
        ApiResultResponse resp = response.body();

        if (!response.isSuccessful() || resp == null) {
            onGenderFailure();
            return;
        }

        if (resp.code == 200) {
            mUser.gender = gender;
            setChanged();
            notifyObservers(new ApiResult(EVENT_USER_UPDATE_GENDER_SUCCESS));
        } else {
            onGenderFailure();
        }
    }

    private void onGenderFailure() {
        setChanged();
        notifyObservers(new ApiResult(EVENT_USER_UPDATE_GENDER_FAILURE));
    }

    /**
     * As with gender, the stored nickname is replaced only on a body code of 200.
     */
    public void updateNickName(final String nickName) {

        RetrofitClient.getInstance()
                .create(ApiService2.class).updateNickname(ComicsUrls.getUserUpdateUrl(), nickName)
                .enqueue(new Callback<ApiResultResponse>() {
                    @Override
                    public void onResponse(Call<ApiResultResponse> call, Response<ApiResultResponse> response) {
                        onNicknameResponse(response, nickName);
                    }

                    @Override
                    public void onFailure(Call<ApiResultResponse> call, Throwable t) {
                        onNicknameFailure();
                    }
                });
    }

    private void onNicknameResponse(Response<ApiResultResponse> response, String value) {
        ApiResultResponse resp = response.body();

        if (!response.isSuccessful() || resp == null) {
            onNicknameFailure();
            return;
        }

        if (resp.code == 200) {
            mUser.nickname = value;
            setChanged();
            notifyObservers(new ApiResult(EVENT_USER_UPDATE_NICKNAME_SUCCESS));
        } else {
            onNicknameFailure();
        }
    }

    private void onNicknameFailure() {
        setChanged();
        notifyObservers(new ApiResult(EVENT_USER_UPDATE_NICKNAME_FAILURE));
    }

    /**
     * The file at pictureFilePath is the upload body, sent as image/jpeg. The bitmap is never
     * sent; it is only handed back to observers inside the success ApiResult, and mUser.avatar is
     * not changed on this path.
     */
    public void updateAvatar(final String pictureFilePath, final Bitmap bitmap) {
        File file = new File(pictureFilePath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
        RetrofitClient.getInstance().create(ApiService2.class)
                .uploadImage(ComicsUrls.getUserUploadUrl(), requestBody)
                .enqueue(new Callback<ApiResultResponse>() {
                    @Override
                    public void onResponse(Call<ApiResultResponse> call, Response<ApiResultResponse> response) {
                        onAvatarResponse(response, bitmap);
                        Logger2.debug("hl_comics", "updateAvatar onFailure()");
                    }

                    @Override
                    public void onFailure(Call<ApiResultResponse> call, Throwable t) {
                        Logger2.debug("hl_comics", "updateAvatar onFailure() Throwable " + t.toString());
                        onAvatarFailure();
                    }
                });
    }

    private void onAvatarResponse(Response<ApiResultResponse> response, Bitmap bitmap) {
        ApiResultResponse resp = response.body();
        Logger2.debug("hl_comics", "onUpdateAvatarSuccess resp = " + resp);

        if (!response.isSuccessful() || resp == null) {
            onAvatarFailure();
            return;
        }
        Logger2.debug("hl_comics", "onUpdateAvatarSuccess resp.code = " + resp.code);

        // The body code picks the event, even when the HTTP status is 2xx. For example, HTTP 200
        // with body code 200 sends 5001 with the bitmap, and body code 403 sends 5009. Any other
        // body code, a non-2xx status, a null body or a transport error sends 5002.
        if (resp.code == 200 || resp.code == 403) {
            // 403: the uploaded image is too large
            if (resp.code == 403) {
                setChanged();
                notifyObservers(new ApiResult(EVENT_USER_UPLOAD_FAILURE_TOO_LARGE));
            } else {
                setChanged();
                notifyObservers(new ApiResult(EVENT_USER_UPLOAD_SUCCESS, bitmap));
            }
        } else {
            onAvatarFailure();
        }
    }

    private void onAvatarFailure() {
        setChanged();
        notifyObservers(new ApiResult(EVENT_USER_UPLOAD_FAILURE));
    }

    public User getUser() {
        return mUser;
    }

    /**
     * Resets the fields in place but neither notifies observers nor clears mIsLoadSuccess.
     */
    public void clearUser() {
        mUser.nickname = "";
        mUser.avatar = "";
        mUser.gender = 0;
        mUser.userId = 1000L;
    }

    public boolean isLoadSuccess() {
        return mIsLoadSuccess;
    }

    /**
     * Broadcasts the login only; no user data is fetched here.
     */
    public void notifyLoginSuccess() {
        setStateChanged();
        notifyObservers(new ApiResult(EVENT_USER_LOGIN_SUCCESS));
    }

    public void notifyLogout() {
        setStateChanged();
        notifyObservers(new ApiResult(EVENT_USER_LOGOUT_SUCCESS));
    }

    /**
     * Either condition starts a fetch; if one is already running, loadInformation returns early.
     */
    public void reLoad() {
        if (!isLoadSuccess() || mUser.isNickNameEmpty()) {
            loadInformation();
        }
    }
}
