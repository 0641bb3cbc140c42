/*
 * Shows the user's favourite channels ("my FM") as pages of covers in a ViewPager and keeps that
 * list up to date. onCreate runs in a fixed order: register the receiver, then initUI sets the
 * page size and cover width, then initData builds the id-to-Category map and loads or seeds
 * myFmList, then displayData pages it. Without initUI first, displayData would page with the
 * default size and hit a null positionBar. The broadcast receiver, the click, long-click and
 * dialog callbacks all change the shared myFmList and call displayData again. The list is written
 * to the cache file when it is seeded or an item is deleted, and again in onDestroy.
 */
package fm.taolue.letu.activity;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.transition.ChangeTransform;
import android.transition.Explode;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.FavoriteCategoryAdapter;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.listener.OnCategoryClickListener;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.CategorysAllData;
import fm.taolue.letu.object.PlayObject;
import fm.taolue.letu.object.Radio;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.ColorPositionBar;
import fm.taolue.letu.widget.MyCustomDialog;
import fm.taolue.letu.widget.Playbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.cylenor.sdk.device.Device;

/**
 * 主页
 */
public class Main extends PlaybarFragmentActivity implements View.OnClickListener,
		OnCategoryClickListener, MyCustomDialog.ClickListener,
		Playbar.PlaybarClick {

	/**
	 *成功添加到我的频道栏目
	 */
	public static final String ACTION_ADD_CATEGORY = "add2Favorite";

	/**
	 * 播放
	 */
	public static final String ACTION_PLAY = "play";

	/** 返回按钮 */
	private ImageView backBt;

	/** 设置按钮 */
	private ImageView settingBt;

	/** 左右滑动view */
	private ViewPager viewPager;
	/**
	 * Number of pages, set in displayData as the list size divided by numPerPage, rounded up.
	 */
	private int pageCount;

	/** 定位导航 */
	private ColorPositionBar positionBar;
	/**
	 * Last page the user swiped to; displayData restores it after rebuilding the adapter if that
	 * page still exists.
	 */
	private int selectedPosition;

	/** ViewPager的Pager */
	private FavoriteCategoryAdapter adapter;

	/** 我的FM数据 */
	private List<CacheData> myFmList;

	/** 每个封面的宽度 */
	private int width;

	/** 用来查询我的FM列表中ID对应的Category */
	private HashMap<Integer, Category> categorysMap = new HashMap<Integer, Category>();

	/** 用来存储长按事件点击的item的position */
	private int deletePosition = -1;

	/**
	 * Replaced in initUI by a value worked out from the screen size.
	 */
	private int numPerPage = 9; // 默认每页显示9个

	/** 来自推送的消息 */
	private boolean fromNotification = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Volume keys adjust the media stream while this screen is in front, not the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.main_activity);
		openPlayMarker();
		this.regReceiver();
		this.initUI();
		this.initData();
		this.displayData();
	}

	/**
	 * Only records the flag; onResume, which runs after this, acts on it.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			fromNotification = bundle.getBoolean("fromNotification", false);
		}
	}

	protected void onResume() {
		super.onResume();

		StatService.onResume(this);

		// Rebuilds the pager on every resume, so list changes made on other screens show up here.
		this.displayData();

		if (fromNotification) {
			fromNotification = false;
			// Opens the detail screen one second after resuming, when a notification brought the
			// user here.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					gotoCategoryDetail();
				}
			}, 1000);
		}
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		// Persists the list, including changes from updateData and the receiver that were not
		// saved when they happened.
		FileUtilsFactory.getFileUtilsInstance().saveObject2File(myFmList,
				Constant.MYFM_CACHE_PATH);
		// Clears the application's reference to this activity so it is not called back after
		// destruction.
		MyRadioApplication.getInstance().setOnCategoryClickListener(null);
		super.onDestroy();
	}

	private Handler handler = new Handler();

	/**
	 * 注册接收广播接收器
	 */
	private void regReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_ADD_CATEGORY);
		filter.addAction(ACTION_PLAY);
		filter.addAction("update_myfm_from_category");
		filter.addAction("update_myfm");
		// From API 33 a runtime receiver must say whether it is exported. RECEIVER_NOT_EXPORTED
		// keeps broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, filter);
		}
	}

	private void initUI() {
		// 根据大小设置每页的数量
		int displayWidth = Device.getDisplayWidth(this);
		int displayHeight = Device.getDisplayHeight(this);
		// Cover width scales with screen width, e.g. 1080 px gives 1080*202/719 = 303 px.
		int width = displayWidth * 202 / 719;
		int statusBarHeight = PublicFunction.getStatusBarHeight(this);
		int cutHeight = PublicFunction.dip2px(this, 150);
		int gridViewHeight = displayHeight - statusBarHeight - cutHeight;
		// Whole rows that fit the grid height, times three per row, e.g. grid height 1398 px with
		// 303 px covers gives 4 rows and 12 per page.
		numPerPage = (gridViewHeight / width) * 3;

		System.out.println("---------" + numPerPage + "-------------");

		this.width = width;

		backBt = (ImageView) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);
		settingBt = (ImageView) findViewById(R.id.settingBt);
		settingBt.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.pager);

		positionBar = (ColorPositionBar) findViewById(R.id.positionBar);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// If the category cache is missing, nothing below runs and myFmList stays null, so
		// displayData hides the position bar.
		CategorysAllData fmCategorysAll = (CategorysAllData) FileUtilsFactory
				.getFileUtilsInstance().readObjectFromFile(
						CategorysAllData.CACHE_PATH);
		if (fmCategorysAll != null) {
			Map<String, List<Category>> list = fmCategorysAll.getList();
			List<String> titles = new ArrayList<String>();
			Iterator<Entry<String, List<Category>>> iterator = list.entrySet()
					.iterator();
			while (iterator.hasNext()) { // 获取所有类型的名称
				Entry<String, List<Category>> entry = iterator.next();
				titles.add(entry.getKey());
			}

			List<Category> categorys = new ArrayList<Category>();
			if (list != null) {
				Iterator<Entry<String, List<Category>>> iterator2 = list
						.entrySet().iterator();
				while (iterator2.hasNext()) { // 获取所有的Category
					Entry<String, List<Category>> entry = iterator2.next();
					categorys.addAll(entry.getValue());
				}
			}

			Iterator<Category> iterator3 = categorys.iterator();
			// Categories with the same id overwrite earlier ones, so the map holds one entry per
			// id.
			while (iterator3.hasNext()) { // 按ID存储Category
				Category category = iterator3.next();
				categorysMap.put(category.getId(), category);
			}

			// 接收消息
			Bundle bundle = getIntent().getExtras();
			// On first launch the notification flag comes from the launching intent; later
			// launches deliver it to onNewIntent.
			if (bundle != null) {
				fromNotification = bundle.getBoolean("fromNotification", false);
			}

			if (categorysMap != null) {
				myFmList = (List<CacheData>) FileUtilsFactory
						.getFileUtilsInstance().readObjectFromFile(
								Constant.MYFM_CACHE_PATH);
				// A missing or empty saved list is seeded with every preset category, in HashMap
				// order rather than category order.
				if (myFmList == null || myFmList.size() == 0) {
					myFmList = new ArrayList<CacheData>();
					if (categorysMap != null && categorysMap.size() > 0) {
						int total = categorysMap.size();
						Iterator<Entry<Integer, Category>> iterator4 = categorysMap
								.entrySet().iterator();
						while (iterator4.hasNext()) {
							Entry<Integer, Category> entry = iterator4.next();
							if (entry.getValue().isPreset()) {
								myFmList.add(entry.getValue());
							}
						}
						// The "添加" placeholder is appended only when some categories are not yet
						// in the list, e.g. 10 categories with 4 preset gives 4 items plus the
						// placeholder.
						if (total > myFmList.size()) {
							myFmList
									.add(new Category(
											"添加",
											null, null));
						}
					}
					FileUtilsFactory.getFileUtilsInstance().saveObject2File(
							myFmList, Constant.MYFM_CACHE_PATH);

				} else {
					// A saved list that lacks a trailing placeholder gets one back while there are
					// still categories left to add; the list is non-empty here, so reading its
					// last item is allowed.
					if (categorysMap != null
							&& !myFmList
									.get(myFmList.size() - 1)
									.getName()
									.equals("添加")
							&& myFmList.size() < categorysMap.size()) {
						myFmList.add(new Category(
								"添加", null,
								null));
						FileUtilsFactory.getFileUtilsInstance().saveObject2File(
								myFmList, Constant.MYFM_CACHE_PATH);
					}
				}
			}
		}
	}

	/**
	 * 显示数据
	 */
	private void displayData() {
		if (myFmList == null || myFmList.size() == 0) {
			positionBar.setVisibility(View.GONE);
		} else {
			if (categorysMap != null) {
				MyRadioApplication.getInstance()
						.setOnCategoryClickListener(this);
				// Rounds up, e.g. 13 items at 12 per page gives 2 pages, and 12 items gives 1.
				pageCount = myFmList.size() % numPerPage > 0 ? myFmList.size()
						/ numPerPage + 1 : myFmList.size() / numPerPage;
				// A new adapter is built on each call, so the pages always reflect the current
				// list.
				adapter = new FavoriteCategoryAdapter(
						this.getSupportFragmentManager(), myFmList,
						categorysMap, numPerPage, pageCount, this, width);
				viewPager.setAdapter(adapter);
				// The position bar and page listener are only needed when there is more than one
				// page.
				if (pageCount > 1) {
					positionBar.setVisibility(View.VISIBLE);
					positionBar.setPageCount(pageCount);

					viewPager
							.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

								@Override
								public void onPageSelected(int position) {
									Main.this.selectedPosition = position;
									positionBar.setCurrentPage(position);
								}

								@Override
								public void onPageScrolled(int arg0,
										float arg1, int arg2) {
								}

								@Override
								public void onPageScrollStateChanged(int arg0) {
								}
							});
					// After a deletion removes the last page, the old position is skipped and the
					// pager stays on its default page.
					if (selectedPosition < pageCount) {
						viewPager.setCurrentItem(selectedPosition);
					}
				} else { // 不显示引导条
					positionBar.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 更新数据
	 */
	private void updateData(Category category, boolean noMoreCanAdd) {
		if (myFmList != null) {
			// Inserts before the last item, the "添加" placeholder, e.g. [A, B, 添加] plus C gives [A,
			// B, C, 添加]; when nothing more can be added, the placeholder is then dropped, giving
			// [A, B, C].
			myFmList.add(myFmList.size() - 1, category);
			if (noMoreCanAdd) {
				myFmList.remove(myFmList.size() - 1);
			}
			this.displayData();
		}
	}

	/**
	 * 显示删除相应对话框
	 */
	private void showDelDialog() {
		MyCustomDialog dialog = new MyCustomDialog(this,
				R.style.fullScreenDialog);
		dialog.setText("提示", "是否删除？", "是", "否");
		dialog.setClickListener(this);
		dialog.show();
	}

	/**
	 * 转到新的频道详情界面
	 */
	private void gotoCategoryDetail() {
		// Does nothing unless something is playing and the application can resolve the playing
		// category id.
		if (MyRadioApplication.getInstance().isPlaying()) {
			int categoryId = MyRadioApplication.getInstance()
					.getPlayingCategoryId();
			Category category = MyRadioApplication.getInstance().getCategory(
					categoryId);
			if (category != null) {
				Intent i = new Intent(Main.this, NewCategoryDetail.class);
				i.putExtra("category", category);
				i.putExtra("comfromCode", 3);
				startActivity(i);
			}
		}
	}

	/**
	 * 接收广播接收器
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			// The sender puts the new category and the noMoreCanAdd flag in the extras.
			if (ACTION_ADD_CATEGORY.equals(action)) { // 成功后更新MyFm
				Category category = (Category) bundle.getSerializable("category");
				boolean noMoreCanAdd = bundle.getBoolean("noMoreCanAdd");
				updateData(category, noMoreCanAdd);
			} else if (ACTION_PLAY.equals(action)) {
				// 播放时不做处理
			} else if ("update_myfm_from_category"
					.equals(action)
					|| "update_myfm".equals(action)) { // 正常更新
				// Takes the application's list in place of the local one, so later edits and the
				// save in onDestroy apply to that list.
				myFmList = MyRadioApplication.getInstance().getMyFmList();
				displayData();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			this.finishActivity();
			break;
		case R.id.settingBt:
			this.gotoActivity(UserCenter.class, false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCategoryClick(int position, int categoryColor) {
		// The placeholder is recognised only by its name, so a real item with that name would open
		// the channel list instead.
		if (myFmList.get(position).getName()
				.equals("添加")) {
			this.gotoActivity(Categorys.class, false); // 如果点击添加则直接转到频道界面
		} else {
			if (myFmList.get(position) instanceof Category) { // 如果是频道
				// Swaps the stored item for the Category with the same id from the freshly loaded
				// map before passing it on.
				myFmList.set(
						position,
						categorysMap.get(((Category) myFmList.get(position))
								.getId()));
				Intent i = new Intent(this, CategoryMain.class);
				i.putExtra("category", myFmList.get(position));
				this.startActivity(i);
			} else if (myFmList.get(position) instanceof Radio) {
				// The radio detail screen gets a one-item list, so position 0 and a colour map
				// keyed by 0 match that item.
				MyRadioApplication.getInstance().setViewPosition(0);
				List<Radio> list = new ArrayList<Radio>();
				list.add((Radio) myFmList.get(position));
				Intent i = new Intent(this, RadioDetail.class);
				i.putExtra("radio", (Serializable) list);
				Map<Integer, Integer> colorMap = new HashMap<Integer, Integer>();
				colorMap.put(0, categoryColor);
				i.putExtra("colorMap", (Serializable) colorMap);
				i.putExtra("comfromCode", 1);
				this.startActivity(i);
			}
		}
	}

	@Override
	public void onCategoryLongClick(int position) {
		// The placeholder cannot be deleted; the position is kept until the dialog answers.
		if (!myFmList.get(position).getName()
				.equals("添加")) { // 不处理添加项
			deletePosition = position;
			showDelDialog();
		}
	}

	@Override
	public void onClickLeft() {
		// Confirming removes the item chosen by the long press, then makes sure the list still
		// ends with the placeholder.
		myFmList.remove(deletePosition);

		deletePosition = -1;

		if (!myFmList.get(myFmList.size() - 1).getName()
				.equals("添加")) { // 添加添加项
			myFmList.add(new Category("添加",
					null, null));
		}

		// Saves at once, so the deletion survives even if onDestroy never runs.
		FileUtilsFactory.getFileUtilsInstance().saveObject2File(myFmList,
				Constant.MYFM_CACHE_PATH);
		displayData();
	}

	@Override
	public void onClickRight() {
		// Cancelling only forgets the pending position.
		deletePosition = -1;
	}

	@Override
	public void OnPlaybarClick(List<CacheData> list) {
		if (list != null) {
			// The type of the first entry decides whether the track list or the radio list opens.
			if (list.get(0) instanceof Category) { // 当回调第一个类型是Category则播放时显示Category
				Intent it = new Intent(Main.this, TrackList.class);
				it.putExtra("category", list.get(0));
				startActivityForResult(it, 1);
			} else if (list.get(0) instanceof Radio) { // 否则显示RadioList
				Intent intent2 = new Intent(Main.this, RadioList.class);
				intent2.putExtra("radio", list.get(0));
				startActivity(intent2);
			}
		} else {
			// A null list means there is nothing to play.
			showMsg("没有播放列表，请添加！");
		}
	}

	@Override
	protected void trackPlay(PlayObject object) {
		super.trackPlay(object);
	}

	@Override
	protected void trackResumePlaying() {
	}

	@Override
	protected void trackPause() {
	}

	@Override
	protected void trackStreamError() {
		this.showMsg("发生错误");
	}

	@Override
	protected void trackBuffering(int percentage) {
	}

	@Override
	protected void trackProgress(int currentSeconds, int totalSeconds) {
	}

	@Override
	protected void playerStop() {
	}

	@Override
	protected void turnToNowPlay(Category category) {
		Intent toNowPlay = new Intent(Main.this, NewCategoryDetail.class);
		toNowPlay.putExtra("category", category);
		toNowPlay.putExtra("comfromCode", 7);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			new ChangeTransform().setDuration(3000);
			// On API 21 and later, this screen explodes out and the detail screen opens with a
			// scene transition; older versions open it with no animation.
			getWindow().setExitTransition(new Explode());
			Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(
					Main.this).toBundle();
			startActivity(toNowPlay, bundle);
		} else {
			startActivity(toNowPlay);
		}
	}
}
