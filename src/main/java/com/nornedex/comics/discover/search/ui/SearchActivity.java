/*
 * Search screen that shows history and hot words when the input is empty, suggestions while
 * typing, and after a search shows results, an empty-result panel or a no-network panel. Text
 * changes and clicks call into SearchPresenter, and the presenter answers through the SearchView
 * methods here, each of which sets several panels visible or gone at once. The hasSubmitted flag
 * is set when a search finishes and cleared on any text change. It decides whether the search
 * button searches or closes the screen, and whether suggestions may appear. initViews creates the
 * presenter and wires each list to its adapter.
 */
package com.nornedex.comics.discover.search.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornedex.comics.R;
import com.nornedex.comics.discover.search.SearchView;
import com.nornedex.comics.discover.search.presenter.SearchPresenter;
import com.nornedex.comics.discover.search.ui.adapter.SearchHistoryAdapter;
import com.nornedex.comics.discover.search.ui.adapter.SuggestionAdapter;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.utils.Logger2;
import com.nornedex.comics.utils.ToastUtils;
import com.nornedex.comics.utils.statistics.Analytics;
import com.nornedex.comics.widget.click.ViewClickHelper;
import com.nornedex.comics.widget.search.FlowLayout;
import com.nornedex.comics.widget.search.SearchEditText;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

public class SearchActivity extends BaseActivity
		implements TextWatcher, TextView.OnEditorActionListener, View.OnClickListener, SearchView {

	/** 输入框 */
	private SearchEditText searchInput;

	private SearchPresenter presenter;

	private ImageView clearButton;

	private LinearLayout historyLayout, noResultLayout, noNetworkLayout, headerLayout, suggestLayout;

	/** 历史 */
	private RecyclerView historyList, resultList, suggestList;

	/** 内容 */
	private LinearLayout contentLayout;

	/** 换一批 */
	private FrameLayout changeBatchLayout;

	/** 搜索 */
	private TextView searchButton;

	/** 热词 */
	private LinearLayout hotWordsLayout;
	private FlowLayout flowLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and focusSearchInput relies on searchInput,
		// which only initViews assigns, so initViews must have run by this point.
		setContentView(R.layout.search_activity);
		super.onCreate(savedInstanceState);
		focusSearchInput();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comics_search_iv_clear:
			// Emptying the text fires onTextChanged, which restores history and hot words and
			// hides suggestions.
			searchInput.setText("");// 清除内容
			// 打开输入法
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
			break;
		case R.id.comics_search_tv_search:
			String text = searchInput.getText().toString().trim();
			// 根据状态判断搜索还是取消.
			if (!hasSubmitted && !TextUtils.isEmpty(text)) {
				presenter.search(text);
			} else {// 点击取消.
				closeActivity();
			}
			break;
		case R.id.comics_search_history_clear:// 清空历史记录.
			Analytics.onEvent("Trace_Clean_History_CLICK");
			presenter.clearHistory();
			break;
		case R.id.comics_search_change_batch:// 设置下一页热词.
			Analytics.onEvent("Trace_Search_CLICK_Refresh_HX");
			flowLayout.showPage();
			break;

		case R.id.comics_ll_no_network:
			// Tapping the no-network panel retries the current text, but only when it is
			// non-blank.
			if (!TextUtils.isEmpty(searchInput.getText().toString().trim())) {
				presenter.search(searchInput.getText().toString().trim());
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void closeActivity() {
		finish();
		// Called right after finish so the closing uses the fade pair instead of the default
		// transition.
		overridePendingTransition(R.anim.search_fade_in, R.anim.search_fade_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 隐藏输入法
		hideKeyboard();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Unlike the search button, the keyboard's search action always calls search, so blank
		// text reaches the presenter and gets its empty-keyword message.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			String text = searchInput.getText().toString().trim();
			presenter.search(text);
			return true;
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 当没有文字时显示历史和热词.
		if (TextUtils.isEmpty(s)) {
			// 显示初始状态.
			showInitialState();
			searchButton.setText(R.string.search_cancle);
			// 隐藏联想词
			hideSuggest();
		} else {
			// 显示内容.
			clearButton.setVisibility(View.VISIBLE);
			searchButton.setText(R.string.search_text);
			showSuggest();
		}
		// Any edit, including setText from a history, hot-word or suggestion tap, clears the flag,
		// so the button and suggestions behave as before a search until the next
		// onSearchSubmitted.
		hasSubmitted = false;
	}

	/**
	 * True from onSearchSubmitted until the next text change; while true the search button closes
	 * the screen and showSuggest does nothing.
	 */
	private boolean hasSubmitted;

	@Override
	public void onSearchSubmitted() {
		// 搜索结束 切换为取消.
		searchButton.setText(R.string.search_cancle);
		hasSubmitted = true;
		// Re-enables the clear button that search() disabled while the query ran.
		setClearEnabled(true);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only non-blank trimmed text loads suggestions; the empty case is handled in
		// onTextChanged instead.
		if (!TextUtils.isEmpty(s.toString().trim())) {
			presenter.setKeyword(s.toString().trim());
		}
	}

	/**
	 * 显示初始状态：即显示搜索历史和热词.
	 */
	private void showInitialState() {
		// Results are cleared in the model before notifyResultChanged so the list redraws empty,
		// and history is refreshed last through the model rather than the adapter directly.
		clearButton.setVisibility(View.INVISIBLE);

		//重置搜索内容.
		presenter.resetSearch();
		presenter.setFooterVisible(false);//隐藏加载更多.
		presenter.notifyResultChanged();// 清除查询数据.

		if (!presenter.getHotWords().isEmpty()) {
			showHotWords();// 显示热词.
		} else {
			hideHotWords();// 隐藏热词.
		}
		presenter.refreshHistory();// 显示搜索历史.
	}

	@Override
	protected void onResume() {
		super.onResume();
		presenter.syncSearchState();
	}

	@Override
	protected void onDestroy() {
		presenter.release();
		super.onDestroy();
	}

	/**
	 * 隐藏键盘输入
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		}
		// Switches the window to always-hidden, the opposite of focusSearchInput, so the keyboard
		// is hidden when the window regains focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * 聚焦
	 */
	private void focusSearchInput() {
		searchInput.setFocusable(true);
		searchInput.setFocusableInTouchMode(true);
		searchInput.requestFocus();
		// Always-visible mode brings up the keyboard with focus on the input when the screen
		// opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * 将px值转换为dp值
	 * 
	 * @param pxValue px值
	 * @return dp值
	 */
	private int pxToDp(float pxValue) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest, e.g. 1698 px at density 3.0 gives
		// 566.5 and so 566 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 结果列表可见区域能容纳的行数（每行 136dp）.
	 */
	private int getVisibleRowCount() {
		// Looks up the platform's status bar height by resource name and uses 0 if that resource
		// is absent.
		int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusBarHeight = statusBarHeightId > 0 ? getResources().getDimensionPixelSize(statusBarHeightId) : 0;
		int headerHeight = headerLayout.getMeasuredHeight();
		int screenHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		int maxHeight = screenHeight - headerHeight - statusBarHeight;
		// Only whole 136 dp rows count, e.g. a 1920 px screen with a 150 px header and 72 px
		// status bar at density 3.0 leaves 1698 px, 566 dp, 4 rows.
		int rows = pxToDp(maxHeight) / 136;
		return rows;
	}

	private void updateLoadMore() {
		LinearLayoutManager layoutManager = (LinearLayoutManager) resultList.getLayoutManager();
		// The load-more footer shows only when the list holds more items than fit on screen, so
		// with 4 visible rows, 5 items show it and 4 do not.
		boolean hasMoreData = layoutManager.getItemCount() > getVisibleRowCount();
		presenter.setFooterVisible(hasMoreData);
	}

	/**
	 * Each show or hide method sets its own group of panels, so the last one called decides the
	 * screen; results, no-result and no-network each hide history, hot words and suggestions.
	 */
	@Override
	public void showResult() {
		MxStatisticsAgent.onEvent("Trace_Search_CLICK_MLY", "result", "success");
		presenter.notifyResultChanged();
		//隐藏输入法.
		hideKeyboard();

		noResultLayout.setVisibility(View.GONE);
		noNetworkLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);

		historyLayout.setVisibility(View.GONE);
		hotWordsLayout.setVisibility(View.GONE);
		suggestLayout.setVisibility(View.GONE);
	}

	@Override
	public void showNoResult() {
		Analytics.onEvent("Trace_Search_CLICK_MLY", "result", "fail");
		//隐藏输入法.
		hideKeyboard();

		noResultLayout.setVisibility(View.VISIBLE);
		noNetworkLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);

		historyLayout.setVisibility(View.GONE);
		hotWordsLayout.setVisibility(View.GONE);
		suggestLayout.setVisibility(View.GONE);
	}

	@Override
	public void showResultList() {
		// Footer visibility is recomputed from the current item count before the list is shown.
		updateLoadMore();
		noResultLayout.setVisibility(View.GONE);
		noNetworkLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		// 隐藏热词相关.
		historyLayout.setVisibility(View.GONE);
		hotWordsLayout.setVisibility(View.GONE);
		suggestLayout.setVisibility(View.GONE);
	}

	@Override
	public void showNoNetwork() {
		//隐藏输入法.
		hideKeyboard();
		noNetworkLayout.setVisibility(View.VISIBLE);
		noResultLayout.setVisibility(View.GONE);// 查询无结果.
		contentLayout.setVisibility(View.GONE);// 内容.

		historyLayout.setVisibility(View.GONE);
		hotWordsLayout.setVisibility(View.GONE);
		suggestLayout.setVisibility(View.GONE);
	}

	@Override
	public void showHistory() {
		// Leaves hot words and suggestions as they are, so history can appear alongside them.
		historyLayout.setVisibility(View.VISIBLE);

		noNetworkLayout.setVisibility(View.GONE);
		noResultLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
	}

	@Override
	public void showHotWords() {
		Logger2.log("hl_comics", "showHotWordsView()");
		hotWordsLayout.setVisibility(View.VISIBLE);

		noNetworkLayout.setVisibility(View.GONE);
		noResultLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		suggestLayout.setVisibility(View.GONE);
	}

	@Override
	public void setupHotWords() {
		// Rebuilds the hot-word flow from the presenter's current list; tapping a word writes it
		// into the input, which fires the text callbacks, and then searches the trimmed text.
		flowLayout.setFlowLayout(presenter.getHotWords(), new FlowLayout.OnWordClickListener() {

			@Override
			public void onWordClick(String content) {
				Analytics.onEvent("Trace_Search_Hotword_CLICK", "content", content);
				searchInput.setText(content);
				String keyword = searchInput.getText().toString().trim();
				presenter.search(keyword);
			}
		});
	}

	@Override
	public void refreshHistory() {
		presenter.notifyHistoryChanged();
	}

	@Override
	public void initViews() {
		// The presenter must exist and be attached before the lookups below, since the list
		// adapters are taken from it.
		presenter = new SearchPresenter(this);
		presenter.attachView(this);

		searchButton = (TextView) findViewById(R.id.comics_search_tv_search);
		searchButton.setSelected(false);
		ViewClickHelper.setOnClickListener(searchButton, this);

		searchInput = (SearchEditText) findViewById(R.id.comics_search_set_search);
		searchInput.setOnEditorActionListener(this);
		searchInput.addTextChangedListener(this);

		clearButton = (ImageView) findViewById(R.id.comics_search_iv_clear);
		clearButton.setOnClickListener(this);

		contentLayout = (LinearLayout) findViewById(R.id.comics_search_ll_content);

		noResultLayout = (LinearLayout) findViewById(R.id.comics_search_ll_no_result);
		noNetworkLayout = (LinearLayout) findViewById(R.id.comics_ll_no_network);
		ViewClickHelper.setOnClickListener(noNetworkLayout, this);

		headerLayout = (LinearLayout) findViewById(R.id.comics_search_header);

		historyLayout = (LinearLayout) findViewById(R.id.comics_search_ll_history);
		hotWordsLayout = (LinearLayout) findViewById(R.id.comics_search_ll_hot_vords);

		// 换一批.
		changeBatchLayout = (FrameLayout) findViewById(R.id.comics_search_change_batch);
		ViewClickHelper.setOnClickListener(changeBatchLayout, this);

		// 设置热词的流式布局.
		flowLayout = (FlowLayout) findViewById(R.id.comics_search_fl);

		historyList = (RecyclerView) findViewById(R.id.comics_search_history_rv_list);
		historyList.setLayoutManager(new LinearLayoutManager(this));
		historyList.setAdapter(presenter.getHistoryAdapter());
		// A history tap fills the input and searches it, and the per-item clear removes just that
		// entry.
		presenter.getHistoryAdapter().setListener(new SearchHistoryAdapter.OnHistoryItemClickListener() {

			@Override
			public void onItemClick(View view, String item) {
				searchInput.setText(item);
				String text = searchInput.getText().toString().trim();
				presenter.search(text);
			}

			@Override
			public void onClearClick(View view, String item) {
				presenter.removeHistory(item);// 清除当前历史记录.
			}

		});
		findViewById(R.id.comics_search_history_clear).setOnClickListener(this);

		resultList = (RecyclerView) findViewById(R.id.comics_search_rv_list);
		resultList.setLayoutManager(new LinearLayoutManager(this));
		resultList.setAdapter(presenter.getResultAdapter());
		resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				int last = layoutManager.findLastCompletelyVisibleItemPosition();
				int total = layoutManager.getItemCount();

				// Loads more once scrolling stops within three items of the end, e.g. 20 items
				// with item 17 fully visible gives 3 and triggers it; with no fully visible item,
				// last is -1, so lists of up to two items also trigger.
				if (newState == RecyclerView.SCROLL_STATE_IDLE // 停止滚动
						&& total - last <= 3) {
					presenter.setLoadingMore(true);
				}
			}
		});

		// Hot words and history are requested once here, and their results come back through the
		// presenter's update().
		presenter.loadHotWords();
		presenter.loadData();

		suggestList = (RecyclerView) findViewById(R.id.search_suggest_list);
		suggestList.setLayoutManager(new LinearLayoutManager(this));
		SuggestionAdapter adapter = presenter.getSuggestAdapter();
		// Suggestions follow the same fill-and-search pattern as history and hot words.
		adapter.setOnSuggestionClickListener(new SuggestionAdapter.OnSuggestionClickListener() {

			@Override
			public void onSuggestionClick(View view, String item) {
				searchInput.setText(item);
				String text = searchInput.getText().toString().trim();
				presenter.search(text);
			}

		});
		suggestList.setAdapter(adapter);
		suggestLayout = (LinearLayout) findViewById(R.id.search_suggest_content);// 联想词.
	}

	@Override
	public void initData() {
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void hideHotWords() {
		// Besides hot words, this also hides the result, no-result, no-network and suggestion
		// panels, leaving history as it was.
		hotWordsLayout.setVisibility(View.GONE);
		noNetworkLayout.setVisibility(View.GONE);

		noResultLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);

		suggestLayout.setVisibility(View.GONE);
	}

	@Override
	public void hideHistory() {
		// Hides history together with the result panels, while leaving hot words and suggestions
		// untouched.
		historyLayout.setVisibility(View.GONE);

		noNetworkLayout.setVisibility(View.GONE);
		noResultLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
	}

	@Override
	public void showSuggest() {
		// Suggestions appear only while no search has finished since the last edit, and only if
		// the panel is currently gone.
		if (!hasSubmitted && suggestLayout.getVisibility() == View.GONE) {
			suggestLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideSuggest() {
		if (suggestLayout.getVisibility() == View.VISIBLE) {
			suggestLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	@Override
	public void showMessageRes(int resId) {
		ToastUtils.showToastResId(this, resId);
	}

	@Override
	public void showToast(String message) {
		ToastUtils.showToast(this, message);
	}

	@Override
	public void hideLoading() {
		// The hide-loading callback closes the screen here.
		closeActivity();// 关闭aty.
	}

	@Override
	public void setClearEnabled(boolean isEnabled) {
		// Disabled by search() and enabled again by onSearchSubmitted.
		clearButton.setEnabled(isEnabled);
	}

	@Override
	public void refreshResults() {
		presenter.notifyResultChanged();
	}

}
