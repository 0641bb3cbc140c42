/*
 * Lists collected items loaded with `list(0)` from the collection DAO in a swipe-menu list. A
 * swipe reveals a single delete item per row. Deleting animates the row, then after 500 ms removes
 * the item from the DAO and the list and sets the adapter's delete flag. The flag is cleared 500
 * ms after that. Tapping a row stores the whole list and the tapped position in the application
 * object and opens `NewCategoryDetail` with the list wrapped in a `Category` and `comfromCode` 2.
 */
package fm.taolue.letu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.CollectionAdapter;
import fm.taolue.letu.dao.factory.CollectionDAOFactory;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.PlayObject;
import fm.taolue.letu.object.Track;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.swipemenulistview.SwipeMenu;
import fm.taolue.letu.widget.swipemenulistview.SwipeMenuCreator;
import fm.taolue.letu.widget.swipemenulistview.SwipeMenuItem;
import fm.taolue.letu.widget.swipemenulistview.SwipeMenuListView;

import java.util.List;

/**
 * 收藏Activity
 * 
 */
public class Collection extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageView backBt;
	private SwipeMenuListView listView;
	private TextView tipView;
	/**
	 * Read by the adapter, by deletion (which removes from it by position) and by `onItemClick`,
	 * which hands it on as the viewed list.
	 */
	private List<? extends PlayObject> list;
	private CollectionAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection);
		openPlayMarker();

		initUI();
		initData();
		displayData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		list = CollectionDAOFactory.getCollectionDAOInstance(this).list(0);
	}

	/**
	 * 显示数据
	 */
	private void displayData() {
		// With a null or empty list, no adapter is set and only the tip view is shown.
		if (list != null && list.size() > 0) {
			adapter = new CollectionAdapter(this, (List) list,
					imageLoader);
			listView.setAdapter(adapter);
		} else {
			tipView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		backBt = (ImageView) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);
		listView = (SwipeMenuListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		tipView = (TextView) findViewById(R.id.tipView);

		// The creator adds exactly one item to each row's menu, so index 0 in the click listener
		// is always that delete item.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color
						.parseColor("#892a2a")));
				// set item width
				deleteItem.setWidth(PublicFunction.dip2px(Collection.this, 90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);

		// listen for menu item clicks
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				final int pos = position;
				switch (index) {
					case 0:
						deleteCollection(pos);
						break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});
	}

	/**
	 * The removal is delayed 500 ms so the remove animation can play on the row before the data
	 * changes and the list redraws.
	 */
	private void deleteCollection(int position) {
		View view = getViewByPosition(position, listView);
		Animation listviewItemRemoveAnim = AnimationUtils.loadAnimation(
				this, R.anim.listview_item_remove);
		view.startAnimation(listviewItemRemoveAnim);

		Handler h = new Handler();
		final int pos = position;
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Deletion uses the item's category id (the item is cast to `Track`), its id and
				// 0, the same value passed to `list(0)` when loading.
				CollectionDAOFactory
						.getCollectionDAOInstance(Collection.this).delete(
								((Track) list.get(pos)).getCategoryId(),
								list.get(pos).getId(), 0);
				// The in-memory item is removed only after the DAO delete, at the position
				// captured when the swipe menu was clicked.
				list.remove(pos);
				adapter.setDeleteFlag(true);
				adapter.notifyDataSetChanged();

				setDeleteDone();
			}
		}, 500);
	}

	/**
	 * 延迟清除适配器的删除标记
	 */
	private void setDeleteDone() {
		// Clears the delete flag 500 ms after the removal, giving the adapter that window to treat
		// the redraw as a deletion.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.setDeleteFlag(false);
			}
		}, 500);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backBt:
				finishActivity();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The application object receives the list and position before the intent starts, so the
		// detail screen can read them on arrival.
		MyRadioApplication.getInstance().setViewList((List<PlayObject>) list);
		MyRadioApplication.getInstance().setViewPosition(position);
		Category category = new Category();
		category.setTrackList((List<Track>) list);

		Intent intent = new Intent(Collection.this, NewCategoryDetail.class);
		intent.putExtra("category", category);
		intent.putExtra("comfromCode", 2);
		startActivity(intent);
	}

	/**
	 * Get the View object at the given position of a View in a ListView
	 * 
	 * @param pos
	 *            the position of the view
	 * @param listView
	 *            host listview
	 * @return the view at that position
	 */
	private View getViewByPosition(int pos, ListView listView) {
		// Visible rows are the list's children, offset by the first visible position. For example,
		// with first visible 3 and 5 children, rows 3 to 7 are on screen and row 5 is child 2. For
		// row 9, the adapter builds a new view that is not attached to the list.
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

}
