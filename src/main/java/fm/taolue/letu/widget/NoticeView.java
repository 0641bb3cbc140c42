/*
 * Rotating notice banner that shows one title at a time and cycles through the list every 5000 ms
 * on a Handler. displayComment loads the list and starts the rotation, and destroy stops it. A tap
 * opens the notice currently shown: "radio" notices fetch their category's tracks and open the
 * track list, and any other notice with a target URL opens in WebLink.
 */
package fm.taolue.letu.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.NewCategoryDetail;
import fm.taolue.letu.activity.WebLink;
import fm.taolue.letu.json.TrackFactory;
import fm.taolue.letu.object.AdDomain;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.CategorysAllData;
import fm.taolue.letu.object.Track;
import fm.taolue.letu.stat.StatUtilsFactory;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;

import java.util.List;

import org.cylenor.sdk.network.WebUtil;

/**
 * 提示消息
 * 
 */
public class NoticeView extends RelativeLayout implements View.OnClickListener {

	private Context context;
	private RelativeLayout parentLayout;
	private TextView broadcastTV;
	private List<AdDomain> noticeList;
	private CategorysAllData allData;
	/**
	 * Index into noticeList of the notice on screen; gotoNotice opens this same entry, so a tap
	 * matches what the user sees.
	 */
	private int curPos = 0;
	/**
	 * Created with no Looper, this Handler binds to the thread that builds the view, so the
	 * runnable updates the TextView on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Moves to the next notice, wrapping to 0 past the end, then posts itself again so rotation
	 * continues until removed. With 3 notices, curPos 2 becomes 3, which is >= 3, so it resets to
	 * 0.
	 */
	private Runnable setNoticeRunnable = new Runnable() {

		@Override
		public void run() {
			curPos++;
			if(curPos >= noticeList.size()){
				curPos = 0;
			}
			setNoticeInfo(noticeList.get(curPos));
			handler.postDelayed(setNoticeRunnable, 5000);
		}
	};
	private List<Track> trackList;

	public NoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.notice_widget, this,
				true);
		parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
		parentLayout.setOnClickListener(this);
		broadcastTV = (TextView) findViewById(R.id.broadcastTV);
	}

	/**
	 * 填充广播内容
	 * 
	 * @param messageList
	 *            消息内容对象
	 * @param data
	 *            全部栏目数据
	 */
	public void displayComment(List<AdDomain> messageList, CategorysAllData data) {
		// Clears any pending rotation first, so calling this again does not leave two chains
		// running at once.
		handler.removeCallbacks(setNoticeRunnable);
		noticeList = messageList;
		allData = data;
		curPos = 0;
		// The list must hold at least one item, since index 0 is read. With exactly one item
		// nothing is scheduled and the text stays fixed.
		setNoticeInfo(messageList.get(0));
		if(messageList.size() > 1){
			handler.postDelayed(setNoticeRunnable, 5000);
		}
	}

	private void setNoticeInfo(AdDomain messageObject) {
		broadcastTV.setText(messageObject.getTitle());
	}

	private void gotoNotice() {
		AdDomain noticeObject = noticeList.get(curPos);
		// The type must be non-null, because equals is called on it.
		if(noticeObject.getType().equals("radio")){
			fetchTargetTrack(noticeObject.getCategoryId(), noticeObject.getTrackId(), noticeObject.getId());
		}else{
			if (!TextUtils.isEmpty(noticeObject.getTargetUrl())) {
				Intent intent = new Intent(context, WebLink.class);
				intent.putExtra("link", noticeObject.getTargetUrl());
				String title = noticeObject.getTitle();
				intent.putExtra("title", title);
				context.startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.parentLayout:
			gotoNotice();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取指定的某个普通电台资源
	 * @param categoryId 栏目id
	 * @param trackId 音频id
	 * @param adCode 广告代码id
	 */
	private void fetchTargetTrack(final String categoryId, final String trackId, final String adCode) {
		if (WebUtil.isConnected(context)) {
			String params = "?id=" + categoryId;
			// On success the parsed list is kept in trackList, and on failure it is set to null.
			// onFinish runs after either outcome and acts on that field.
			MyRadioHttpClient.get("http://api.radio-service.example/radio/getById" + params, null, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							String content = new String(response);
							trackList = TrackFactory.getTrackList(content);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							trackList = null;
						}

						@Override
						public void onFinish() {
							super.onFinish();
							if (trackList != null && !trackList.isEmpty()) {
								// Counts entries until a track's id equals trackId. For ids 7, 9,
								// 12 and trackId "9", position ends at 1.
								int position = 0;
								for (Track choosenTrack : trackList) {
									if (String.valueOf(choosenTrack.getId()).equals(trackId)) {
										break;
									}
									position++;
								}
								// 公告点击统计
								StatUtilsFactory.getStatUtilsInstance(context).voiceClickState(adCode);
								Category category = new Category();
								// The category is named after the first track's category and
								// carries the whole fetched list.
								category.setName(trackList.get(0).getCategoryName());
								category.setTrackList(trackList);
								Intent intent = new Intent(context, NewCategoryDetail.class);
								intent.putExtra("category", category);
								// The starting index is passed through the application singleton
								// rather than in the intent.
								MyRadioApplication.getInstance().setViewPosition(position);
								intent.putExtra("categorys", allData);
								intent.putExtra("comfromCode", 9);
								context.startActivity(intent);
							} else {
								// An empty list or a failed request shows the same no-network tip
								// as being offline.
								PublicFunction.noNetworkTip(context);
							}
						}
					});
		} else {
			PublicFunction.noNetworkTip(context);
		}
	}
	
	/**
	 * Removes every pending callback and message on this handler. This is what stops the rotation,
	 * since the runnable reposts itself each time it runs.
	 */
	public void destroy(){
        handler.removeCallbacksAndMessages(null);
	}
}
