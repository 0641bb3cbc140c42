/*
 * Bottom bar on the playback screen that inflates its own layout and forwards taps on its five
 * buttons to one PlayBottomClickListener. The host sets the listener, then drives the praise,
 * collect and my-FM buttons through setters: setStatus for the chosen state, and setEnabled or
 * setClickable for whether taps are accepted. onClick maps each button id to exactly one listener
 * callback.
 */
package fm.taolue.letu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.comment.Source;

/**
 * 音频播放底部栏
 * 
 */
public class PlayBottomBar extends LinearLayout implements View.OnClickListener {

	public final static int COMMENT_INDEX = 1;
	public final static int PRIZE_INDEX = 2;
	public final static int COLLECT_INDEX = 3;
	public final static int MYFM_INDEX = 4;
	public final static int SHARE_INDEX = 5;
	private Context context;
	private int discussionId;
	private Source source;
	private LinearLayout commentLayout;
	private LinearLayout prizeLayout;
	private LinearLayout collectLayout;
	private LinearLayout myFmLayout;
	private LinearLayout shareLayout;
	private MyImageButton commentBt;
	private StatusButton praiseBt;
	private StatusButton collectBt;
	private StatusButton myFmBt;
	private MyImageButton shareBt;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;

	/**
	 * Receives every button tap. onClick calls it without a null check, so it must be set before
	 * the user can tap a button.
	 */
	private PlayBottomClickListener playBottomClickListener;
	

	/**
	 * Inflates play_bottom_bar with this view as the attached root before initUI looks up the
	 * buttons.
	 */
	public PlayBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.play_bottom_bar, this, true);
		initUI();
	}

	private void initUI() {
		commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		prizeLayout = (LinearLayout) findViewById(R.id.prizeLayout);
		collectLayout = (LinearLayout) findViewById(R.id.collectLayout);
		myFmLayout = (LinearLayout) findViewById(R.id.myFmLayout);
		shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
		commentBt = (MyImageButton) findViewById(R.id.commentBt);
		praiseBt = (StatusButton) findViewById(R.id.praiseBt);
		collectBt = (StatusButton) findViewById(R.id.collectBt);
		myFmBt = (StatusButton) findViewById(R.id.myFmBt);
		shareBt = (MyImageButton) findViewById(R.id.shareBt);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		// Listeners are set on the five buttons only, so onClick runs for button taps and not for
		// the surrounding layouts or labels. Setting a listener also makes each button clickable.
		commentBt.setOnClickListener(this);
		praiseBt.setOnClickListener(this);
		collectBt.setOnClickListener(this);
		myFmBt.setOnClickListener(this);
		shareBt.setOnClickListener(this);
		
	}


	public void setPlayBottomClickListener(
			PlayBottomClickListener playBottomClickListener) {
		this.playBottomClickListener = playBottomClickListener;
	}


	
	/**
	 * 设置Prize点击状态
	 * 
	 * @param isClickable
	 * */
	public void setPrizeClickable(boolean isClickable) {
		// Turns off the clickable flag that setOnClickListener turned on in initUI, so taps stop
		// reaching onClick while the button stays enabled, unlike setPraiseEnabled.
		praiseBt.setClickable(isClickable);
	}
	
	
	/**
	 * 设置赞按钮状态
	 * 
	 * @param isChoosen
	 * */
	public void setPraiseStatus(boolean isChoosen) {
		// Sets only the chosen state. Whether taps are accepted is controlled separately by
		// setPraiseEnabled and setPrizeClickable.
		praiseBt.setStatus(isChoosen);
	}
	
	/**
	 * 设置收藏按钮状态
	 * 
	 * @param isChoosen
	 * */
	public void setCollectStatus(boolean isChoosen) {
		collectBt.setStatus(isChoosen);
	}
	
	/**
	 * 设置我的FM按钮状态
	 * 
	 * @param isChoosen
	 * */
	public void setMyFmStatus(boolean isChoosen) {
		myFmBt.setStatus(isChoosen);
	}
	
	/**
	 * 设置收藏按钮点击状态
	 * 
	 * @param isEnabled
	 * */
	public void setCollectEnabled(boolean isEnabled) {
		// Enabling is separate from the chosen state, so a disabled button keeps whatever status
		// was last set.
		collectBt.setEnabled(isEnabled);
	}
	
	/**
	 * 设置赞按钮点击状态
	 * 
	 * @param isEnabled
	 * */
	public void setPraiseEnabled(boolean isEnabled) {
		praiseBt.setEnabled(isEnabled);
	}
	
	/**
	 * 设置我的FM按钮点击状态
	 * 
	 * @param isEnabled
	 * */
	public void setMyFmEnabled(boolean isEnabled) {
		myFmBt.setEnabled(isEnabled);
	}

	@Override
	public void onClick(View v) {
		// Each button id maps to one callback; ids of any other view fall to default and are
		// ignored.
		switch (v.getId()) {
		case R.id.commentBt:
			playBottomClickListener.onCommentClick();
			break;
		case R.id.myFmBt:
			playBottomClickListener.onMyFmClick();
			break;
		case R.id.collectBt:
			playBottomClickListener.onCollectClick();
			break;
		case R.id.praiseBt:
			playBottomClickListener.onPraiseClick();
			break;
		case R.id.shareBt:
			playBottomClickListener.onShareClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 播放详情底部栏点击逻辑处理类
	 * 
	 */
	public interface PlayBottomClickListener{
		/**
		 * Host callbacks, one per button. None of them take arguments, so the host must already
		 * know which track the tap refers to.
		 */
		void onCommentClick();
		void onMyFmClick();
		void onCollectClick();
		void onPraiseClick();
		void onShareClick();
	}

}
