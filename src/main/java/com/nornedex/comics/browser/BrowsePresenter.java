/*
 * Drives the comic browse screen: readIntent takes the comic and its entry source from the Intent,
 * the Observable SubscribeModel pushes ApiResult events into update, and update turns them into
 * BrowseView calls for messages, subscribe-button visibility and page refreshes. The source string
 * decides which analytics events fire, whether history is saved and whether a pending subscribe
 * action is resumed. The account service's login check gates the subscribe, history and
 * notification requests. Only the Context constructor registers with SubscribeModel, so unregister
 * must be paired with it to stop further callbacks.
 */
package com.nornedex.comics.browser;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.R;
import com.nornedex.comics.bookshelf.history.ComicListManager;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.subscribe.model.SubscribeModel;
import com.nornedex.comics.ui.base.BasePresenter;
import com.nornedex.comics.utils.AdBlockHelper;
import com.nornedex.comics.utils.statistics.Analytics;
import com.jalmelio.account.PlatformLoginFactory;

import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

public class BrowsePresenter extends BasePresenter<BrowseView> implements Observer {
    // 点击通知订阅后是否在wap页加载成功
    private boolean loaded;
    // 传递过来的对象
    private Comic comic;
    private String from;
    private Context context;

    public BrowsePresenter() {
        super();
    }

    /**
     * Registers this instance as a SubscribeModel observer, which the no-argument constructor does
     * not do; it needs a matching unregister call.
     */
    public BrowsePresenter(Context mContext) {
        context = mContext;
        SubscribeModel.getInstance().addObserver(this);
    }

    /**
     * 响应订阅点击事件，根据订阅结果提示
     */
    @Override
    public void update(Observable observable, final Object data) {
        // Events for every comic arrive here, so results whose payload does not equal the current
        // comic are ignored, as are all results that arrive before readIntent has set a comic.
        ApiResult result = (ApiResult) data;
        // 判断是否是同一个漫画
        if (comic != null && comic.equals(result.payload)) {
            switch (result.code) {
                case 2001: // 订阅成功
                case 2021: // 通知成功
                    comic.isSub = true;
                    view.showMessageRes(R.string.browse_sub_success);
                    // 隐藏订阅按钮
                    view.setSubscribeVisibility(View.GONE);
                    break;
                case 2016:
                    // wapp页面加载完毕，可以订阅
                    loaded = true;
                    // 若当前漫画是订阅的则隐藏按钮
                    view.setSubscribeVisibility(comic.isSub ? View.GONE : View.VISIBLE);
                    // 订阅排队，点击通知进入详情
                    if (isCustomNotify() && isLogin()) {
                        // Resumes the queued action only for a custom_notify entry by a logged-in
                        // user whose comic is not yet subscribed.
                        if (!comic.isSub) {
                            SubscribeModel.getInstance().resumePendingAction();
                        }
                    }
                    break;
                case 2017: // 页面加载失败
                    // A failed load also counts as loaded, but the subscribe button stays hidden.
                    loaded = true;
                    view.setSubscribeVisibility(View.GONE);
                    view.showMessageRes(R.string.common_network_err);
                    break;
                case 2005: // 订阅失败
                    view.showMessageRes(R.string.common_network_err);
                    break;
                case 2007: // 订阅出错，时间不合法
                    view.showMessageRes(R.string.common_wrong_time);
                    break;
                case 2018:
                    // 漫画章节链接加载完毕
                    view.refreshView();
                    break;
            }
        }
    }

    public void unregister() {
        SubscribeModel.getInstance().deleteObserver(this);
    }

    /**
     * 取消订阅或进入订阅排队逻辑
     */
    public void subscribe() {
        // Does nothing unless the user is logged in and a comic is set; the comic is then passed
        // to SubscribeModel.unsubscribe.
        if (isLogin() && comic != null) {
            SubscribeModel.getInstance().unsubscribe(comic);
        }
    }

    public boolean isLogin() {
        return PlatformLoginFactory.getAccountService().isLoggedIn();
    }

    /**
     * 获取详情页面需要的数据
     */
    public void readIntent(Intent intent) {
        // Either extra may be absent, leaving comic or from null; the is* checks compare constants
        // against from, so a null from matches none of them.
        comic = (Comic) intent.getSerializableExtra("comic");
        from = intent.getStringExtra("from");

        // 埋点：通知订阅从订阅页进入详情页
        if ("custom_notify".equals(from)) {
            Analytics.onEvent("Trace_Content_Source_Click_HX", "source", "notify");
        } else if ("notify".equals(from)) {
            // 通知
            Analytics.onEvent("Trace_Content_Source_Click_HX", "source", "notify");
            Analytics.onEvent("Trace_Alert_Click_HX", "source", "remind");
        }
        // 未登录设置订阅状态
        if (isCustomNotify() && !isLogin()) {
            // Because the comic counts as unsubscribed here, the 2016 page-loaded event will later
            // make the subscribe button visible.
            comic.isSub = false;
        }
    }

    /**
     * 通知订阅
     */
    public boolean isCustomNotify() {
        return "custom_notify".equals(from);
    }

    /**
     * 系统通知
     */
    public boolean isNotify() {
        return "notify".equals(from);
    }

    public boolean isHistory() {
        return "history".equals(from);
    }

    /**
     * 保存历史阅读记录
     */
    public void saveHistory(String source, String url) {
        // History is recorded only for a logged-in user with a comic set, and never for a
        // custom_notify entry.
        if (comic != null && isLogin() && !isCustomNotify()) {
            // Whole seconds: for example, 5,999 ms becomes 5.
            long timestamp = System.currentTimeMillis() / 1000;
            // Passes the comic's stored history URL alongside the newly given url.
            ComicListManager.getInstance().recordWatch(comic, timestamp, comic.history.url, url);
        }
    }

    public void refreshNotify() {
        // 清除漫画推送信息
        if (PlatformLoginFactory.getAccountService().isLoggedIn() && SubscribeModel.getInstance().hasPendingComic()) {
            // Both branches require login and a pending comic; custom_notify entries unsubscribe
            // the comic, while other sources resume SubscribeModel's pending action.
            if (isCustomNotify()) {
                SubscribeModel.getInstance().unsubscribe(comic);
            } else {
                // 发送请求
                SubscribeModel.getInstance().resumePendingAction();
            }
        }
    }

    /**
     * These accessors dereference comic directly, so they need readIntent to have found a comic;
     * isComicNull tells the caller whether it did.
     */
    public String getTitle() {
        return comic.title;
    }

    public boolean isSubscribed() {
        return comic.isSub;
    }

    public String getHistoryUrl() {
        return comic.history.url;
    }

    public Comic getComic() {
        return comic;
    }

    public String getFrom() {
        return from;
    }

    public boolean isChaptersEmpty() {
        return comic.chapters.isEmpty();
    }

    public boolean isComicNull() {
        return comic == null;
    }

    /**
     * chapterIndex must be within the chapters list, or List.get throws.
     */
    public String getChapterUrl(int chapterIndex) {
        return comic.chapters.get(chapterIndex).url;
    }

    public void updateHistoryUrl(String url) {
        // Only non-empty URLs outside a custom_notify entry are considered, and only those
        // AdBlockHelper recognises as reader pages replace the stored history URL.
        if (!TextUtils.isEmpty(url)
                && !isCustomNotify()) {
            if (AdBlockHelper.isReaderPage(url)) {
                comic.history.url = url;
            }
        }
    }

    /**
     * 打点收集
     */
    public void trackSubscribe(String source) {
        // LinkedHashMap keeps source ahead of content in the event parameters.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("source", source);
        map.put("content", getTitle());
        Analytics.onEvent("Trace_New_Subscribe_Click_HX", map);
    }
}
