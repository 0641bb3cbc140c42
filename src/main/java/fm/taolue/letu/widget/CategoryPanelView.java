/*
 * Shows one titled category panel: a type name, a more button and a grid of recommended
 * categories. The more button opens ClassifiedCategorys filtered to that type, and grid taps open
 * CategoryMain. setData must run before any tap, since it stores the data and the full category
 * set that onRecommendClick reads.
 */
package fm.taolue.letu.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.CategoryMain;
import fm.taolue.letu.activity.ClassifiedCategorys;
import fm.taolue.letu.adapter.FmRecommendAdapter;
import fm.taolue.letu.object.CategorysAllData;
import fm.taolue.letu.object.Track2Category;
import fm.taolue.letu.object.Track2CategorysData;

public class CategoryPanelView extends LinearLayout implements FmRecommendAdapter.OnRecommendClickListener{
	
	private Context context;
	private ImageView moreView;
	private TextView typeName;
	private MyGridView categoryGridView;
	private FmRecommendAdapter adapter;
	private Track2CategorysData categorysData;
	private CategorysAllData allData;
	public CategoryPanelView(Context context) {
		// Delegates to the two-argument constructor, which inflates the layout and looks up the
		// child views.
		this(context, null);
		this.context = context;
	}
	public CategoryPanelView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.category_panel, this, true);
		initUI();
	}
	public void setData(final Track2CategorysData data, ImageLoader imageLoader, 
			CategorysAllData allData, ViewGroup.LayoutParams params) {
		this.allData = allData;
		typeName.setText(data.getTypeName());
		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context must be an Activity, because the slide transition is applied by
				// casting it.
				Intent intent = new Intent(context, ClassifiedCategorys.class);
				intent.putExtra("selected_type", data.getTypeName());
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.in_from_right, R.anim.base_slide_remain);
			}
		});
		categorysData = data;
		// The adapter gets the grid, the panel's list, the caller's image loader, the layout
		// params and the number 3. Tapped positions come back through onRecommendClick.
		adapter = new FmRecommendAdapter(context, categoryGridView,
				data.getList(), imageLoader, params, 3);
		categoryGridView.setAdapter(adapter);
		adapter.setOnRecommendClickListener(this);
	}

	private void initUI() {
		typeName = (TextView) findViewById(R.id.typeName);
		moreView = (ImageView) findViewById(R.id.moreView);
		categoryGridView = (MyGridView) findViewById(R.id.categoryGridView);
	}
	
	@Override
	public void onRecommendClick(int position) {
		Intent intent = new Intent(context, CategoryMain.class);
		// The element at the tapped position is cast to Track2Category. Its category and the full
		// allData set go to CategoryMain as extras.
		intent.putExtra("category", ((Track2Category)categorysData.getList().get(position)).getCategory());
		intent.putExtra("categorys", allData);
		context.startActivity(intent);
		
	}

}
