/*
 * Shows a comic's chapter catalogue: CatagolueLoader fetches the chapter data, onLoaded fills
 * ChapterAdapter and the header views, and chapter taps or the continue buttons open
 * BrowseActivity at a chosen chapter URL. The last-read chapter arrives from the launching intent,
 * the comic's history, onNewIntent, or BrowseState when resuming, and updateContinueButtons turns
 * it into a selection and a "continue" or "begin" label. Subscription state comes from the
 * SubscribeModel singleton, which this activity observes from onCreate until onDestroy and filters
 * by comic in update. An AppBarStateListener switches between a compact header and the expanded
 * layout as the app bar collapses.
 */
package com.nornedex.comics.browser.catagolue;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornedex.comics.ApiResult;
import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.browser.BrowseActivity;
import com.nornedex.comics.browser.catagolue.view.ExpandableTextView;
import com.nornedex.comics.subscribe.model.SubscribeModel;
import com.nornedex.comics.http.response.ApiBrowseCategolueResponse;
import com.nornedex.comics.image.ImageLoader;
import com.nornedex.comics.mine.account.ui.AccountActivity;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.utils.DisplayUtils;
import com.nornedex.comics.utils.PrefsUtils;
import com.nornedex.comics.utils.ToastUtils;
import com.nornedex.comics.utils.statistics.Analytics;
import com.nornedex.comics.widget.click.ViewClickHelper;
import com.nornedex.comics.widget.dialog.LoginTipDialog;
import com.jalmelio.account.PlatformLoginFactory;

import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

public class BrowseCatagolueActivity extends BaseActivity implements
		ChapterAdapter.ChapterSelectListener, View.OnClickListener,
		CatagolueLoader.LoadCallback, Observer {
	/**
	 * Read from the "comic" intent extra; most methods dereference it without a null check.
	 */
	private Comic comic;
	private TextView sortView;
	private SimpleDraweeView coverView;
	/**
	 * URL of the chapter to resume at; it may be null or empty, and then the comic's history URL
	 * is used as the fallback.
	 */
	private String chapterUrl;
	private TextView continueTextView;
	/**
	 * True until the first load, whose performClick reverses the list; it drives the sort icon,
	 * the sort label and which end "begin" starts from.
	 */
	private boolean ascending = true;
	/**
	 * Only ever compared with -1 here, to choose between continuing and starting from the first
	 * chapter.
	 */
	private int selectedChapter = -1;
	private ChapterAdapter chapterAdapter;
	private RecyclerView chapterList;
	private CatagolueLoader loader = null;
	private TextView titleView;
	private ExpandableTextView descView;
	private TextView subNumView;
	private TextView sourceView;
	private TextView tagView;
	private TextView headerTitleView;
	private TextView headerContinueView;
	private ImageView subscribeView;

	private LinearLayout noNetworkView;
	private LinearLayout loadingView;
	/**
	 * Set in onPause and cleared once a resume chapter has been applied, so BrowseState is
	 * consulted only after the activity really went to the background.
	 */
	private boolean paused;
	private View headerView;
	private View updateStatusLayout;
	private TextView updateStatusView;
	private TextView updateChapterCountView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and comic are set before super.onCreate, so anything that call runs can
		// already find the views and the comic.
		setContentView(R.layout.browse_catagolue_activity);
		comic = (Comic) getIntent().getSerializableExtra("comic");
		super.onCreate(savedInstanceState);
		// Registers for subscription results; the matching deleteObserver is in onDestroy.
		SubscribeModel.getInstance().addObserver(this);
	}

	/**
	 * Creates the loader lazily, only once, so retries from the no-network view reuse the same
	 * instance and its in-flight guard.
	 */
	private void loadData() {
		if (loader == null) {
			loader = new CatagolueLoader();
			loader.setCallback(this);
		}
		loader.loadChapters(comic.id);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The reader can hand back the chapter last read through a new intent. Clearing paused
		// here stops onResume from also applying BrowseState.currentChapterUrl.
		paused = false;
		// setIntent is not called, so getIntent() elsewhere still returns the original launch
		// intent with its "from" extra.
		chapterUrl = intent.getStringExtra("chapterUrl");
		updateContinueButtons(chapterUrl);
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshSubscription();
		// Applies a chapter URL left in BrowseState, then clears it so the same value is not
		// applied on a later resume.
		if (paused && !TextUtils.isEmpty(BrowseState.currentChapterUrl)) {
			updateContinueButtons(BrowseState.currentChapterUrl);
			chapterUrl = BrowseState.currentChapterUrl;
			BrowseState.currentChapterUrl = null;
			paused = false;
		}
	}

	/**
	 * Acts only for a logged-in user with a pending comic; a launch whose "from" extra is
	 * "custom_notify" calls unsubscribe for this comic instead of resuming the pending action.
	 */
	public void refreshSubscription() {
		if (PlatformLoginFactory.getAccountService().isLoggedIn()) {
			if (SubscribeModel.getInstance().hasPendingComic()) {
				if ("custom_notify".equals(getIntent().getStringExtra("from"))) {
					SubscribeModel.getInstance().unsubscribe(comic);
				} else {
					SubscribeModel.getInstance().resumePendingAction();
				}
			}
		}
	}

	@Override
	public void onChapterSelected(String url, int index, boolean byUserSelected) {
		continueTextView.setText(R.string.browse_catagolue_continue_tv);
		headerContinueView.setText(R.string.browse_catagolue_continue_tv);
		selectedChapter = index;
		if (shouldShowLoginPrompt()) {
			showLoginDialog();
		} else {
			Intent intent = new Intent(this, BrowseActivity.class);
			intent.putExtra("comic", comic);
			// Records the tapped URL in the comic's history object, which was put in the intent on
			// the previous line.
			comic.history.url = url;
			intent.putExtra("from", getIntent().getStringExtra("from"));
			intent.putExtra("chapterUrl", url);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_right);
		}
	}

	/**
	 * Prompts only for a logged-out user who has not chosen "don't show again" and for whom
	 * history_login_first_shown has been set true; showLoginDialog resets that flag, so one
	 * setting yields one prompt.
	 */
	private boolean shouldShowLoginPrompt() {
		return !PlatformLoginFactory.getAccountService().isLoggedIn()
				&& !PrefsUtils.getBoolean(this, "history_login_nolonger_tip", false)
				&& PrefsUtils.getBoolean(this, "history_login_first_shown", false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.browse_header_continue_look:
		case R.id.browse_catagolue_continue:
			if (shouldShowLoginPrompt()) {
				showLoginDialog();
			} else {
				Intent intent = new Intent(this, BrowseActivity.class);
				intent.putExtra("comic", comic);
				intent.putExtra("from", "catagolue");
				String url;
				// With a selected chapter, the resume URL wins and the history URL is the fallback
				// when it is empty.
				if (selectedChapter != -1) {
					url = TextUtils.isEmpty(chapterUrl) ? comic.history.url : chapterUrl;
					Analytics.onEvent("Trace_Content_Continue_Click_HX");
				} else {
					Analytics.onEvent("Trace_Content_Start_Click_HX");
					// With no chapters yet the history URL is used. Otherwise the end is chosen by
					// ascending: the last index when true, index 0 when false. After the first
					// load, ascending is false, so index 0 is taken; that is the server's last
					// entry, since the list was reversed.
					url = chapterAdapter.getItemCount() == 0 ? comic.history.url :
							chapterAdapter.getChapterUrl(ascending ? chapterAdapter.getItemCount() - 1 : 0);
				}
				intent.putExtra("chapterUrl", url);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			}
			break;
		case R.id.browse_catagolue_sort:
			// The event names the new order: while ascending is true, the tap is about to switch
			// to the reversed order.
			Analytics.onEvent(ascending ? "Trace_Inverted_Seq_Click_HX" : "Trace_Positive_Seq_Click_HX", "source", "content");
			chapterAdapter.reverseChapters();
			ascending = !ascending;
			int drawableRes = ascending ? R.drawable.browse_catagolue_reverse_sort : R.drawable.browse_catagolue_order_sort;
			sortView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(drawableRes), null);
			sortView.setText(ascending ? R.string.browse_catagolue_header_sort_reverse : R.string.browse_catagolue_header_sort_order);
			// Reversing moves the highlighted row, so the adapter's index is mirrored to stay on
			// the same chapter.
			chapterAdapter.flipSelectedIndex();
			break;
		case R.id.browse_catagolue_back:
		case R.id.browse_header_catagolue_back:
			finish();
			break;
		case R.id.browse_catagolue_subscribe:
			SubscribeModel.getInstance().updateSubscription(comic, false);
			LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
			paramsMap.put("source", "content");
			paramsMap.put("content", comic.title);
			Analytics.onEvent("Trace_New_Subscribe_Click_HX", paramsMap);
			break;
		case R.id.comics_ll_no_network:
			// Tapping the no-network panel retries the load and shows the loading panel until
			// onLoaded hides it.
			loadingView.setVisibility(View.VISIBLE);
			loadData();
			break;
		}
	}

	private void showLoginDialog() {
		new LoginTipDialog.Builder(this)
				.setContent("登录才能保存阅读历史呦~")
				.setTitle("登录咯")
				.setConfirmText("去登录")
				.setListener(new LoginTipDialog.ButtonListener() {
					@Override
					public void onConfirm() {
						Intent intent = new Intent(BrowseCatagolueActivity.this, AccountActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
						Analytics.onEvent("Trace_History_Dialog_Click_HX", "action", "login");
					}

					@Override
					public void onCancel() {
						PrefsUtils.setBoolean(BrowseCatagolueActivity.this, "history_login_nolonger_tip", true);
						Analytics.onEvent("Trace_History_Dialog_Click_HX", "action", "not_prompt");
					}
				})
				.create().show();
		// Cleared right after showing, so shouldShowLoginPrompt returns false on later taps.
		PrefsUtils.setBoolean(this, "history_login_first_shown", false);
	}

	/**
	 * Joins tags with single spaces and drops the trailing one, so {"a", "b"} becomes "a b". A
	 * null array leaves the previous text, and an empty array gives "".
	 */
	private void setTags(String[] tags) {
		if (tags != null) {
			StringBuilder text = new StringBuilder();
			for (String tag : tags) {
				text.append(tag).append(" ");
			}
			if (text.length() > 0) {
				text.deleteCharAt(text.length() - 1);
			}
			tagView.setText(text.toString());
		}
	}

	private void bindCatagolue(ApiBrowseCategolueResponse.Data data) {
		descView.setText(data.desc);
		titleView.setText(data.title);
		headerTitleView.setText(data.title);
		subNumView.setText(getResources().getString(R.string.browse_catagolue_sum_sunscribe, data.subNum));
		sourceView.setText(getResources().getString(R.string.browse_catagolue_source_from, data.source));
		// An end_status of 1 shows the finished label with the total chapter count; any other
		// value shows the updating label with the same count.
		if (data.end_status == 1) {
			updateStatusView.setText(R.string.browse_catagolue_update_end);
			updateChapterCountView.setText(getResources().getString(R.string.browse_catagolue_total, data.chapters.size()));
		} else {
			updateStatusView.setText(R.string.browse_catagolue_updateing);
			updateChapterCountView.setText(getResources().getString(R.string.browse_catagolue_update_chapter, data.chapters.size()));
		}
	}

	@Override
	public void onLoaded(final ApiBrowseCategolueResponse.Data data) {
		loadingView.setVisibility(View.GONE);
		noNetworkView.setVisibility(View.GONE);
		// setChapters does not notify the adapter; the following performClick reverses the list,
		// calls notifyDataSetChanged, toggles ascending and updates the sort label.
		chapterAdapter.setChapters(data.chapters);
		sortView.performClick();
		setTags(data.category);
		bindCatagolue(data);
		// Runs after the reversal, so the index found for the resume URL refers to the list as
		// shown.
		updateContinueButtons(chapterUrl);
	}

	/**
	 * Selects the row whose URL matches and labels both continue buttons "continue"; with no
	 * match, including a null or empty URL, they read "begin". Before initViews has created the
	 * adapter, it does nothing.
	 */
	private void updateContinueButtons(String url) {
		if (chapterAdapter != null) {
			selectedChapter = chapterAdapter.selectChapterByUrl(url);
			if (selectedChapter != -1) {
				continueTextView.setText(R.string.browse_catagolue_continue_tv);
				headerContinueView.setText(R.string.browse_catagolue_continue_tv);
			} else {
				continueTextView.setText(R.string.browse_catagolue_begin_tv);
				headerContinueView.setText(R.string.browse_catagolue_begin_tv);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SubscribeModel.getInstance().deleteObserver(this);
	}

	@Override
	public void onError(int code) {
		noNetworkView.setVisibility(View.VISIBLE);
		ToastUtils.showToastResId(ComicsApplication.getInstance(), code == 1 ? R.string.mine_feedback_no_network : R.string.browse_catagolue_load_failure);
	}

	@Override
	public void update(Observable o, Object arg) {
		// Notifications are ApiResult objects for any comic, so those whose payload is not this
		// comic are ignored.
		ApiResult result = (ApiResult) arg;
		if (comic == null || !comic.equals(result.payload)) {
			return;
		}
		switch (result.code) {
			case 2007:
				ToastUtils.showToastResId(this, R.string.common_wrong_time);
				break;
			case 2021:
			// Codes 2021 and 2001 both show the success toast and hide the subscribe button.
			case 2001:
				ToastUtils.showToastResId(this, R.string.browse_sub_success);
				subscribeView.setVisibility(View.GONE);
				break;
			case 2005:
				ToastUtils.showToastResId(this, R.string.common_network_err);
				break;
			case 2016:
				// Visibility follows the payload's isSub, but the pending-action check reads this
				// activity's own comic.
				Comic tmp = (Comic) result.payload;
				subscribeView.setVisibility(tmp.isSub ? View.GONE : View.VISIBLE);
				if (!comic.isSub) {//if comic not subscribed, then refresh subscription
					SubscribeModel.getInstance().resumePendingAction();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void initData() {
		ViewClickHelper.setOnClickListener(findViewById(R.id.browse_catagolue_back), this, 500);
		ViewClickHelper.setOnClickListener(findViewById(R.id.browse_catagolue_continue), this, 500);
		ViewClickHelper.setOnClickListener(subscribeView, this, 500);
		ViewClickHelper.setOnClickListener(findViewById(R.id.browse_header_catagolue_back), this, 500);
		ViewClickHelper.setOnClickListener(findViewById(R.id.browse_header_continue_look), this, 500);
		ViewClickHelper.setOnClickListener(sortView, this, 500);
		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.browse_appbar_layout);
		// Collapsed shows the compact header and pushes the chapter list to 88 dp and the status
		// row to 44 dp. Expanded and idle hide it and use 44 dp and 0.
		appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
			@Override
			public void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffsets) {
				if (state == State.EXPANDED) {
					headerView.setVisibility(View.GONE);
					setTopMargin(chapterList, DisplayUtils.dpToPx(44));
					setTopMargin(updateStatusLayout, 0);
				} else if (state == State.COLLAPSED) {
					headerView.setVisibility(View.VISIBLE);
					setTopMargin(chapterList, DisplayUtils.dpToPx(88));
					setTopMargin(updateStatusLayout, DisplayUtils.dpToPx(44));
				} else {
					headerView.setVisibility(View.GONE);
					setTopMargin(chapterList, DisplayUtils.dpToPx(44));
					setTopMargin(updateStatusLayout, 0);
				}
			}
		});
	}

	/**
	 * The cast requires each view's parent to be a FrameLayout; assigning the params back makes
	 * the new margin take effect.
	 */
	private void setTopMargin(View v, int topMargin) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
		params.topMargin = topMargin;
		v.setLayoutParams(params);
	}

	/**
	 * Does nothing here; errors are shown through ToastUtils in onError and update.
	 */
	@Override
	public void showToast(String message) {

	}

	@Override
	public void initViews() {
		chapterList = (RecyclerView) findViewById(R.id.browse_directory_frag_list);
		chapterAdapter = new ChapterAdapter(this);
		// Chapters are laid out in two columns.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
		chapterList.setLayoutManager(layoutManager);
		chapterList.setAdapter(chapterAdapter);
		continueTextView = (TextView) findViewById(R.id.browse_clopase_continue_look);
		headerContinueView = (TextView) findViewById(R.id.browse_header_continue_look);
		titleView = (TextView) findViewById(R.id.browse_catagolue_title);
		subNumView = (TextView) findViewById(R.id.browse_catagolue_sub_num);
		sourceView = (TextView) findViewById(R.id.browse_catagolue_source);
		sortView = (TextView) findViewById(R.id.browse_catagolue_sort);
		tagView = (TextView) findViewById(R.id.browse_catagolue_tag);
		descView = (ExpandableTextView) findViewById(R.id.browse_catagolue_desc_expand);
		headerTitleView = (TextView) findViewById(R.id.browse_header_catagolue_title);
		subscribeView = (ImageView) findViewById(R.id.browse_catagolue_subscribe);
		noNetworkView = (LinearLayout) findViewById(R.id.comics_ll_no_network);
		noNetworkView.setOnClickListener(this);
		loadingView = (LinearLayout) findViewById(R.id.comics_ll_loading);
		coverView = (SimpleDraweeView) findViewById(R.id.browse_catagolue_cover);
		headerView = findViewById(R.id.browse_coor_header);
		updateStatusLayout = findViewById(R.id.browse_catagolue_update_status_layout);
		updateStatusView = (TextView) findViewById(R.id.browse_catagolue_update_status);
		updateChapterCountView = (TextView) findViewById(R.id.browse_catagolue_update_cur_chapter);
		// An explicit "chapterUrl" extra takes priority over the comic's saved history URL.
		chapterUrl = getIntent().getStringExtra("chapterUrl");
		if (TextUtils.isEmpty(chapterUrl) && comic != null && comic.history != null) {
			chapterUrl = comic.history.url;
		}
	}

	@Override
	public void initListeners() {
		// The order here is subscribe button, then cover, then the chapter request, which is
		// started last.
		updateSubscribeButton();
		updateCover();
		loadData();
	}

	/**
	 * Logged out, the button is simply shown. Logged in, unsubscribe is called for this comic, and
	 * after that the button's visibility is changed only by update().
	 */
	private void updateSubscribeButton() {
		if (!PlatformLoginFactory.getAccountService().isLoggedIn()) {
			subscribeView.setVisibility(View.VISIBLE);
		} else {
			SubscribeModel.getInstance().unsubscribe(comic);
		}
	}

	private void updateCover() {
		// Width over a 156 dp height: for example, a 1080 px screen at density 3 gives 1080 / 468
		// ≈ 2.31.
		float aspectRatio = (float) DisplayUtils.getScreenWidth() / (float) DisplayUtils.dpToPx(156);
		coverView.setAspectRatio(aspectRatio);
		ImageLoader.loadUrl(coverView, comic.cover);
	}

	/**
	 * Does nothing; the loading panel is hidden in onLoaded instead.
	 */
	@Override
	public void hideLoading() {

	}

	@Override
	public void showMessageRes(int resId) {

	}
}
