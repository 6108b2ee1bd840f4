/*
 * Mediates between the search screen and a SearchModel: user actions call into the model, and the
 * model, together with the shared SubscribeModel, reports back through update() with an ApiResult
 * whose code selects which view methods run. The presenter also owns the adapters for history,
 * results and suggestions, and it serves item counts and items straight from the model's lists.
 * The Context constructor registers both observers and release() removes them, so the two must be
 * paired over the screen's lifetime.
 */
package com.nornedex.comics.discover.search.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.R;
import com.nornedex.comics.discover.search.SearchModel;
import com.nornedex.comics.discover.search.SearchView;
import com.nornedex.comics.discover.search.ui.adapter.SearchHistoryAdapter;
import com.nornedex.comics.discover.search.ui.adapter.SearchResultAdapter;
import com.nornedex.comics.discover.search.ui.adapter.SuggestionAdapter;
import com.nornedex.comics.http.response.ApiHotWordsResponse;
import com.nornedex.comics.subscribe.model.SubscribeModel;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.ui.base.BasePresenter;
import com.nornedex.comics.utils.Logger2;
import com.jalmelio.account.PlatformLoginFactory;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchPresenter extends BasePresenter<SearchView> implements Observer {

	private SearchModel repository;
	private Context mContext;
	private SearchHistoryAdapter mHistoryAdapter;
	private SearchResultAdapter mResultAdapter;// 搜索列表适配器
	private SuggestionAdapter mSuggestAdapter;// 提示列表适配器
	private String mKeyword;

	/**
	 * Leaves the model, context and adapters unset, so only the Context constructor prepares the
	 * presenter for the other methods.
	 */
	public SearchPresenter() {

	}

	public SearchPresenter(Context context) {
		this.mContext = context;
		repository = new SearchModel();
		// Registering both observers here means their results reach update(); release() is where
		// both are removed again.
		repository.addObserver(this);
		SubscribeModel.getInstance().addObserver(this);
		mHistoryAdapter = new SearchHistoryAdapter(this);
		mResultAdapter = new SearchResultAdapter(context, this);
		mSuggestAdapter = new SuggestionAdapter(context);
	}

	/**
	 * 加载搜索历史.
	 */
	public void loadData() {
		repository.loadHistory(mContext);
	}

	/**
	 * 获取热词
	 */
	public void loadHotWords() {
		repository.loadHotWords();
	}

	/**
	 * Saves history through the model and then detaches from both observables; the activity calls
	 * this from onDestroy.
	 */
	public void release() {
		repository.deleteAllHistory(mContext);
		repository.saveHistory(mContext);
		repository.deleteObserver(this);
		SubscribeModel.getInstance().deleteObserver(this);
	}

	/**
	 * 根据关键词查询漫画
	 * 
	 * @param keyword 关键词
	 */
	public void search(String keyword) {
		// The emptiness check runs on the raw keyword, so input made only of < > / characters
		// passes it and reaches the model as an empty keyword after sanitizing.
		if (!TextUtils.isEmpty(keyword)) {
			view.setClearEnabled(false);
			// Old results are cleared and the list redrawn before the new query starts, and the
			// clear button stays disabled until onSearchSubmitted enables it again.
			repository.clearComics();
			view.refreshResults();
			repository.setKeyword(sanitizeKeyword(keyword));
			repository.resetPaging();
			repository.loadComics(false);
			// History stores the keyword as typed, while the query uses the sanitized form, e.g.
			// "a/b" is saved as "a/b" but searched as "ab".
			repository.addHistory(keyword);
		} else {
			view.showMessageRes(R.string.search_keyword_null);
		}
	}

	public void setLoadingMore(boolean isLoadingMore) {
		repository.loadComics(isLoadingMore);
	}

	/**
	 * 清楚某个历史
	 * 
	 * @param item
	 */
	public void removeHistory(String item) {
		repository.removeHistory(mContext, item);
	}

	/**
	 * 清除所有历史.
	 */
	public void clearHistory() {
		repository.clearHistory(mContext);
	}

	/**
	 * 重置搜索.
	 * 清除数据.
	 */
	public void resetSearch() {
		repository.clearComics();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Both observed models must pass an ApiResult as data, since this cast fails for anything
		// else; unlisted codes fall to default and are ignored.
		ApiResult result = (ApiResult) data;
		switch (result.code) {
		// Each code that ends a search attempt (3001, 3002, 3004, 3005) also calls
		// onSearchSubmitted so the activity flips its button to cancel; 3003 only shows a message.
		case 3001:// 显示搜索结果.
			view.showResult();
			view.onSearchSubmitted();
			break;
		case 3002:// 显示无网络.
			view.showNoNetwork();
			view.onSearchSubmitted();
			break;
		case 3003:
			view.showMessageRes(R.string.common_wrong_time);
			break;
		case 3004:// 无结果.
			view.showNoResult();
			view.onSearchSubmitted();
			break;
		case 3005:// 刷新结果列表.
			view.showResultList();
			view.onSearchSubmitted();
			break;
		case 3006:
			view.refreshHistory();// 刷新历史.
			view.showHistory();// 显示搜索历史.
			break;
		case 3007:
			view.refreshHistory();
			view.hideHistory(); // 隐藏搜索历史.
			break;
		case 3008: // 隐藏搜索历史.
			view.refreshHistory();
			view.hideHistory();
			break;
		case 3009:// 显示热词.
			Logger2.log("hl_comics", "EVENT_SEARCH_HOT_WORDS_SUCCESS");
			view.setupHotWords();
			view.showHotWords();
			break;
		case 3011:
			view.refreshHistory();// 更新历史记录
			// History is redrawn every time, but the panel is hidden only once the model's history
			// list is empty.
			if (repository.getHistory().isEmpty()) {
				view.hideHistory(); // 隐藏搜索历史.
			}
			break;
		case 3012:// 显示搜索联想词.
			mSuggestAdapter.setSuggestions(repository.getSuggestions(), mKeyword);
			view.showSuggest();
			break;
		case 3013:// 隐藏搜索联想词.
			view.hideSuggest();
			break;
		case 30010:// 隐藏热词.
			view.hideHotWords();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取热词.
	 * @return
	 */
	public List<ApiHotWordsResponse.KeyWord> getHotWords() {
		return repository.getHotWords();
	}

	public void refreshHistory() {
		repository.notifyHistoryState();
	}

	public SearchHistoryAdapter getHistoryAdapter() {
		return mHistoryAdapter != null ? mHistoryAdapter : null;
	}

	public SearchResultAdapter getResultAdapter() {
		return mResultAdapter != null ? mResultAdapter : null;
	}

	public SuggestionAdapter getSuggestAdapter() {
		return mResultAdapter != null ? mSuggestAdapter : null;
	}

	public void setFooterVisible(boolean isVisible) {
		mResultAdapter.setFooterVisible(isVisible);
	}

	public void notifyHistoryChanged() {
		mHistoryAdapter.notifyDataSetChanged();
	}

	public void notifyResultChanged() {
		mResultAdapter.notifyDataSetChanged();
	}

	/**
	 * Resumes the subscription model's pending action only when an account is logged in and a
	 * pending comic exists; the activity calls this from onResume.
	 */
	public void syncSearchState() {
		if (PlatformLoginFactory.getAccountService().isLoggedIn()
				&& SubscribeModel.getInstance().hasPendingComic()) {
			SubscribeModel.getInstance().resumePendingAction();
		}
	}
	
	/** 过滤掉关键词中的 < > / 字符
	 * @param rawKeyword
	 * @return
	 */
	private String sanitizeKeyword(final String rawKeyword) {
		// Every <, > and / is removed and the rest trimmed, e.g. "  <One/Piece>  " becomes
		// "OnePiece".
		final String unsafe = "[<>/]";
		Matcher matcher = Pattern.compile(unsafe).matcher(rawKeyword);
		
		return matcher.replaceAll("").trim();
	}

	/**
	 * 获取结果的漫画数量. 
	 * @return
	 */
	public int getResultCount() {
		return repository.getComics().size();
	}

	/**
	 * 获取位置上的结果漫画对象. 
	 * @param position
	 * @return
	 */
	public Comic getComic(int position) {
		return repository.getComics().get(position);
	}

	/**
	 * 获取历史记录中的item值. 
	 * @param position
	 * @return
	 */
	public String getHistoryItem(int position) {
		return repository.getHistory().get(position);
	}

	/**
	 * 获取历史记录数量. 
	 * @return
	 */
	public int getHistoryCount() {
		return repository.getHistory().size();
	}

	/**
	 * 设置关键词并加载联想词. 
	 * @param text
	 */
	public void setKeyword(String text) {
		// Stored before loading so that update() can pass this text to the suggestion adapter when
		// code 3012 arrives.
		this.mKeyword = text;
		repository.loadSuggestions(text);
	}

}
