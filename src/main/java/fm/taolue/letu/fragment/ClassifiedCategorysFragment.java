/*
 * Receives its category list through the fragment arguments, so the list survives the fragment
 * being re-created. newInstance writes the list and onCreate reads it back. onCreateView builds
 * the adapter, or shows the text view when there is nothing to list, and onItemClick passes the
 * tapped Category to CategoryMain.
 */
package fm.taolue.letu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.CategoryMain;
import fm.taolue.letu.adapter.ClassifiedCategorysAdapter;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.util.MyRadioApplication;

import java.io.Serializable;
import java.util.List;

/**
 * One page of ClassifiedCategorys: the categories of one type. Tapping a row opens that
 * category's page.
 */
public class ClassifiedCategorysFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListView listView;
	private TextView emptyView;
	private ClassifiedCategorysAdapter adapter;
	private List<Category> categoryList;

	/**
	 * The list must be Serializable at runtime, or the cast throws ClassCastException.
	 */
	public static ClassifiedCategorysFragment newInstance(List<Category> categoryList) {
		Bundle args = new Bundle();
		// Stored under "categoryList", the same key that onCreate reads.
		args.putSerializable("categoryList", (Serializable) categoryList);
		ClassifiedCategorysFragment fragment = new ClassifiedCategorysFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, categoryList stays null and onCreateView shows the empty view.
		if (getArguments() != null) {
			categoryList = (List<Category>) getArguments().getSerializable("categoryList");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.classified_categorys_fragment, container, false);

		listView = (ListView) view.findViewById(R.id.listView);
		emptyView = (TextView) view.findViewById(R.id.emptyView);

		// A null or empty list shows emptyView in place of the list.
		if (categoryList != null && categoryList.size() > 0) {
			// imageLoader is not declared here, so it comes from BaseFragment.
			adapter = new ClassifiedCategorysAdapter(getContext(), categoryList, imageLoader);
			listView.setAdapter(adapter);
			// The click listener is set only when there are rows, so onItemClick never runs
			// against a null or empty list.
			listView.setOnItemClickListener(this);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Resets the shared view position before opening a category's page, as Categorys does.
		// CategoryMain reads the full category data from the cache when none is passed.
		MyRadioApplication.getInstance().setViewPosition(0);
		Intent intent = new Intent(getContext(), CategoryMain.class);
		// The Category goes in as an extra, so the tapped position indexes the same list the
		// adapter shows.
		intent.putExtra("category", categoryList.get(position));
		startActivity(intent);
	}

}
