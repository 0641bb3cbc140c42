/*
 * Lists categories the user can still add to a favourites list, and moves a category there when it
 * is clicked. On a click, the row's add icon changes and a removal animation plays. After 500 ms
 * the category leaves categoryList, goes into myFmList before its last element, the favourites are
 * written to a cache file and an "add2Favorite" broadcast is sent. Both lists come from the
 * arguments and are changed in place.
 */
package fm.taolue.letu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.CategorysAdapter;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.util.Constant;

import java.io.Serializable;
import java.util.List;

public class CategorysFragment extends BaseFragment implements CategorysAdapter.OnCategoryClickListener {

	private ListView listView;
	private TextView emptyView;
	private CategorysAdapter categorysAdapter;
	private List<Category> categoryList;
	private List<CacheData> myFmList;

	/**
	 * Both lists are stored with a Serializable cast, so the Lists passed in must implement
	 * Serializable.
	 */
	public static CategorysFragment newInstance(List<Category> categoryList,
	      List<CacheData> myFmList) {
		Bundle args = new Bundle();
		args.putSerializable("categoryList", (Serializable) categoryList);
		args.putSerializable("myFmList", (Serializable) myFmList);
		CategorysFragment fragment = new CategorysFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			categoryList = (List<Category>) getArguments().getSerializable(
			      "categoryList");
			myFmList = (List<CacheData>) getArguments()
			      .getSerializable("myFmList");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
	      @Nullable ViewGroup container,
	      @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.categorys_fragment, container, false);

		listView = (ListView) view.findViewById(R.id.listView);
		emptyView = (TextView) view.findViewById(R.id.emptyView);

		// A missing or empty list shows emptyView in place of the list.
		if (categoryList != null && categoryList.size() != 0) {
			categorysAdapter = new CategorysAdapter(getContext(), categoryList,
			      imageLoader);
			categorysAdapter.setOnCategoryClickListener(this);
			listView.setAdapter(categorysAdapter);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onCategoryClick(final int position) {
		View child = getViewByPosition(position, listView);
		ImageView addBt = (ImageView) child.findViewById(R.id.addBt);
		addBt.setImageResource(R.drawable.button_add_choose);
		Animation animation = AnimationUtils.loadAnimation(getContext(),
		      R.anim.listview_item_remove);
		child.startAnimation(animation);

		// The Handler posts to the looper of the calling (UI) thread. The 500 ms delay lets the
		// removal animation play before the data changes.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				addMyFavorite(position);
			}
		}, 500);
	}

	/**
	 * Returns the row as shown on screen when it is visible. Otherwise it builds a new, detached
	 * row from the adapter, so changes made to it do not show. Example: first visible row 5 with 4
	 * children covers 5..8, so position 7 maps to child 2.
	 */
	private View getViewByPosition(int position, ListView listView) {
		int firstListItemPosition = listView.getFirstVisiblePosition();
		int lastListItemPosition = firstListItemPosition
		      + listView.getChildCount() - 1;
		if (position < firstListItemPosition
		      || position > lastListItemPosition) {
			return listView.getAdapter().getView(position, null, listView);
		} else {
			int childIndex = position - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	private void addMyFavorite(int position) {
		Category category = categoryList.get(position);
		// The stored track count starts at 0. FavoriteCategoryFragment compares a favourite's
		// stored count with the one in its category map to decide whether to show the new flag.
		category.setTrackNum(0);
		// Inserting at size() - 1 keeps the current last entry at the end: [A, B, X] plus C gives
		// [A, B, C, X]. myFmList must not be empty, or the index is -1 and add throws
		// IndexOutOfBoundsException.
		myFmList.add(myFmList.size() - 1, category);
		categoryList.remove(category);
		// The flag stays set while the list changes, and setDeleteDone clears it 500 ms later.
		categorysAdapter.setDeleteFlag(true);
		categorysAdapter.notifyDataSetChanged();
		setDeleteDone();
		boolean noMoreCanAdd = false;
		// Once no category is left to add, the trailing entry of myFmList is dropped and the
		// receivers are told through noMoreCanAdd.
		if (categoryList.size() == 0) {
			myFmList.remove(myFmList.size() - 1);
			noMoreCanAdd = true;
			emptyView.setVisibility(View.VISIBLE);
		}
		// The cache is saved after every change to myFmList so the stored copy matches the list
		// that is broadcast.
		FileUtilsFactory.getFileUtilsInstance().saveObject2File(myFmList,
		      Constant.MYFM_CACHE_PATH);
		Intent intent = new Intent();
		intent.setAction("add2Favorite");
		intent.putExtra("category", category);
		intent.putExtra("noMoreCanAdd", noMoreCanAdd);
		getContext().sendBroadcast(intent);
	}

	private void setDeleteDone() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				categorysAdapter.setDeleteFlag(false);
			}
		}, 500);
	}

}
