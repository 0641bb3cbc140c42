/*
 * Search screen that keeps the search history as one comma-joined string in preferences under
 * "search_history". initData rebuilds the history list from that string; submitting from the
 * keyboard or tapping a history entry runs searchLetu, which strips spaces, saves the keyword to
 * history and sends a GET request. The response is parsed into search results, which open in the
 * results activity or lead to a "nothing found" message. Tapping the input's right-hand icon
 * pauses playback through the player service and opens the voice screen.
 */
package fm.taolue.letu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.json.LetuVoiceFactory;
import fm.taolue.letu.object.LetuVoiceData;
import fm.taolue.letu.service.PlayerService;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.widget.XEditText;

import java.util.Arrays;

public class Search extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, XEditText.DrawableRightListener {

	private String keyword;
	private XEditText searchKeyworkView;
	private Button cancelView;
	private TextView clearView;
	private ListView searchHistoryList;
	private TextView resultView;
	private String historyStr;
	private String[] historyArray;
	private ArrayAdapter<String> historyAdapter;
	private static String SEARCH_HIS_KEY = "search_history";
	private TextView tipView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		initUI();
		initData();

	}

	private void initUI() {

		searchKeyworkView = (XEditText) findViewById(R.id.searchKeyworkView);
		cancelView = (Button) findViewById(R.id.cancelView);
		searchHistoryList = (ListView) findViewById(R.id.searchHistoryList);
		clearView = (TextView) findViewById(R.id.clearView);
		resultView = (TextView) findViewById(R.id.resultView);
		tipView = (TextView) findViewById(R.id.tipView);

		cancelView.setOnClickListener(this);
		clearView.setOnClickListener(this);
		searchKeyworkView.setOnEditorActionListener(this);
		searchKeyworkView.setDrawableRightListener(this);
	}

	private void initData() {

		// historyStr is reloaded from preferences on every initData call, so it always mirrors the
		// saved value after a save or clear.
		historyStr = PreferenceUtilsFactory.getPreferenceUtilsInstance(this).getStr(SEARCH_HIS_KEY);
		// With no history the list, clear button and tip are hidden and the result view is shown
		// instead.
		if (TextUtils.isEmpty(historyStr)) {
			searchHistoryList.setVisibility(View.GONE);
			resultView.setVisibility(View.VISIBLE);
			clearView.setVisibility(View.GONE);
			tipView.setVisibility(View.GONE);
		} else {
			tipView.setVisibility(View.VISIBLE);

			clearView.setVisibility(View.VISIBLE);
			resultView.setVisibility(View.GONE);
			// Entries come out newest first because saveHistory prepends, e.g. "c,a,b" gives
			// ["c","a","b"].
			historyArray = historyStr.split(",");

			searchHistoryList.setVisibility(View.VISIBLE);
			historyAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_layout, historyArray);
			searchHistoryList.setAdapter(historyAdapter);
			searchHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Reads the field at click time, so it uses the array built by the latest
					// initData call.
					searchLetu(historyArray[position]);
				}

			});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancelView:
				finish();
				break;
			case R.id.clearView:

				// Saving an empty string and re-running initData takes the empty branch, hiding
				// the list and resetting historyStr.
				PreferenceUtilsFactory.getPreferenceUtilsInstance(this).saveStr(SEARCH_HIS_KEY, "");
				initData();
				break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Only the search action is consumed; any other editor action returns false and keeps its
		// default handling.
		boolean handled = false;

		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			String keyworkd = searchKeyworkView.getText().toString().trim();
			if (!TextUtils.isEmpty(keyworkd)) {
				keyword = keyworkd;
				searchLetu(keyword);
			}

			// Set even when the trimmed text is empty, so an empty search is swallowed without a
			// request.
			handled = true;
		}
		return handled;
	}

	private void searchLetu(String keyword) {
		if (keyword != null) {
			// Removes every space, not just the ends, e.g. "jazz fm" becomes "jazzfm"; the
			// stripped form is what gets saved and sent.
			keyword = keyword.replaceAll(" ", "");
			saveHistory(keyword);
		}
		// The stripped keyword is appended as the text query parameter.
		String url = "http://api.radio.example/voice/getByTag?text=" + keyword;

		Log.d("url", url);

		// The loading indicator is shown in onStart and closed in onFinish, so it is dismissed
		// whether the request succeeds or fails.
		MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				showLoading();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				String answerStr = "";
				hideSoftInput();
				// An empty body and a result with count 0 both end in the same "not found"
				// message.
				if (response != null && response.length() > 0) {
					LetuVoiceData data = LetuVoiceFactory.getLetuResult(response);
					if (data != null && data.getCount() > 0) {
						showSearchResult(data);
					} else {
						answerStr = "非常抱歉，未能找到相关的信息";
						showMsg(answerStr);
					}
				} else {
					answerStr = "非常抱歉，未能找到相关的信息";
					showMsg(answerStr);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}

			@Override
			public void onFinish() {
				super.onFinish();
				closeLoading();
			}

		});

	}

	private void showSearchResult(LetuVoiceData data) {
		// Opens the results screen only if at least one of the radio or category lists is present;
		// otherwise nothing is shown.
		if (data.getRadioList() != null || data.getCategoryList() != null) {
			Intent intent = new Intent(Search.this, LetuVoiceResults.class);
			intent.putExtra("data", data);
			startActivity(intent);
		}

	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchKeyworkView.getWindowToken(), 0);
	}

	private void saveHistory(String keyworkd) {
		// The first keyword is saved alone with no comma; historyStr itself is refreshed by the
		// initData call at the end.
		if (TextUtils.isEmpty(historyStr)) {
			PreferenceUtilsFactory.getPreferenceUtilsInstance(this).saveStr(SEARCH_HIS_KEY, keyworkd);
		} else {
			// 按完整关键词判断是否已存在于历史记录中
			if (!Arrays.asList(historyStr.split(",")).contains(keyworkd)) {
				// New keywords go to the front, e.g. "a,b" plus "c" gives "c,a,b"; a repeated
				// keyword leaves the string and its order unchanged.
				historyStr = keyworkd + "," + historyStr;
				PreferenceUtilsFactory.getPreferenceUtilsInstance(this).saveStr(SEARCH_HIS_KEY, historyStr);
			}
		}
		// Rebuilds the list so the new entry appears right away and reloads historyStr from
		// preferences.
		initData();
	}

	@Override
	public void onDrawableRightClick(View view) {

		// Records whether playback was running before the pause request, and passes it to the
		// voice screen with "from" set to 1.
		boolean playing = false;
		if (MyRadioApplication.getInstance().isPlaying()) {
			playing = true;

			Intent intent2 = new Intent(Search.this, PlayerService.class);
			intent2.setAction("pause");
			startService(intent2);
		}
		Intent intent = new Intent(this, Voice.class);
		intent.putExtra("from", 1);
		intent.putExtra("playing", playing);
		startActivity(intent);

	}

}
