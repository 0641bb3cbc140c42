/*
 * Shows a grid of twelve fixed text labels that a button folds to a quarter of its natural height
 * and unfolds again, with the height change animated. initUI wires the grid: two view-tree
 * listeners record its full height, the pre-draw one then shrinks it to a quarter, and the adapter
 * fills the cells from data_list. Each button press starts an animation toward the other stored
 * height and flips isExtended. Every animation frame writes the grid's layout height. The two
 * heights are static, so all Home_ instances share them.
 */
package fm.taolue.letu.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.SimpleAdapter;

import com.nineoldandroids.animation.ValueAnimator;

import fm.taolue.letu.R;
import fm.taolue.letu.widget.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Home_ extends BaseActivity implements View.OnClickListener{
private Button collapseBtn;//收缩法则显示按钮
private	MyGridView gridview;//顶部  频道菜单
private List<Map<String, Object>> data_list;//数据列表
/**
 * False means the grid is at the folded height. onClick flips this after starting each animation,
 * so a press while an animation is still running switches direction.
 */
private boolean isExtended = false;//判断默认  菜单列表的展开状态
private SimpleAdapter sim_adapter ;
//创建数组，菜单名称
private String[] iconName = { "通讯录", "日历", "照相机", "时钟", "游戏", "短信", "铃声", "设置","语音", "天气", "浏览器", "视频"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_);
		initUI();
	}

	private void initUI() {
		gridview = (MyGridView) findViewById(R.id.region_grid);
		collapseBtn = (Button) findViewById(R.id.collapse_btn);
		
		// Runs before every draw but does its work only once, guarded by hasMeasured. It takes the
		// grid's measured full height, folds the grid to a quarter of it using integer division
		// (for example 410 gives 102), and stores that as the folded height. Returning true lets
		// the draw proceed.
		gridview.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
		    @Override
		    public boolean onPreDraw() {
		    	if(!hasMeasured) {
		    		//测量 gradview
		    		EXPAND_HEIGHT = gridview.getMeasuredHeight();//得到   展开的  高度
		    		System.out.println("展开后的高度-----"+EXPAND_HEIGHT);
					ViewGroup.LayoutParams params = gridview.getLayoutParams();
					COLLAPSE_HEIGHT =params.height = EXPAND_HEIGHT/4;
					System.out.println("收缩后的 高度-----"+COLLAPSE_HEIGHT);
		    		gridview.setLayoutParams(params);
		    		hasMeasured = true;
		    	}
		        return true;
		    } 
		});
		
		// Records the laid-out height as the expanded height, then unregisters itself on its first
		// call, so later layouts caused by the animation cannot overwrite it. The older removal
		// method is used below API 16 because the newer name is not available there.
		gridview.getViewTreeObserver().addOnGlobalLayoutListener(
		        new ViewTreeObserver.OnGlobalLayoutListener() {

		          @SuppressLint("NewApi")
		          @Override
		          public void onGlobalLayout() {
		        	  EXPAND_HEIGHT = gridview.getHeight();
		      		  System.out.println("STORED_HEIGHT 高度-----"+EXPAND_HEIGHT);

		            if (Build.VERSION.SDK_INT < 16) {
		            	gridview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		            } else {
		            	gridview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		            }
		          }
		        });
		
		collapseBtn.setOnClickListener(this);
		
		// getData appends to this list, so the list must exist first. The adapter then copies each
		// map's "text" value into the radio_name view of every item layout.
		data_list = new ArrayList<Map<String, Object>>();
		getData();
		//适配器 
		String[] from = { "text"};
		int[] to = { R.id.radio_name};
		sim_adapter = new SimpleAdapter(this, data_list, R.layout.radio_gridview_item, from, to);
		//配置适配器 
		gridview.setAdapter(sim_adapter);
	}

	/**
	 * Appends one map per label, in iconName order, and returns the same list. Calling it again
	 * would add all twelve labels a second time.
	 */
	public List<Map<String, Object>> getData() {
		//生成文字  列表
		for(int i=0;i<iconName.length;i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", iconName[i]);
			data_list.add(map);
		}			
		return data_list;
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
		switch (v.getId())
		{
			case R.id.collapse_btn:
				if(!isExtended)//判断 展开 或收缩的   状态
					expand();
				else
					collapse();
				isExtended = !isExtended;
				break;
			default:
				break;
		}
	}
	
	/**
	 * Static, so heights measured by one Home_ instance are also seen by any other instance until
	 * they are measured again.
	 */
	private static int COLLAPSE_HEIGHT;// 折叠后的高度
	private static int EXPAND_HEIGHT;// 展开出来的高度
	private boolean hasMeasured=false;


	/**
	 * Always animates from the stored folded height up to the stored full height, whatever the
	 * current height is. The grid is made visible first so the growth can be seen.
	 */
	private void expand() {
		gridview.setVisibility(View.VISIBLE);
		final int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		gridview.measure(widthSpec, heightSpec);
		ValueAnimator mAnimator = slideAnimator(COLLAPSE_HEIGHT, EXPAND_HEIGHT);
		mAnimator.start();
	}

	/**
	 * Starts from the grid's current height, so folding during an unfinished unfold shrinks
	 * smoothly from wherever the grid is.
	 */
	private void collapse() {
		int finalHeight = gridview.getHeight();
		ValueAnimator mAnimator = slideAnimator(finalHeight, COLLAPSE_HEIGHT);
		mAnimator.start();
	}

	/**
	 * Builds, but does not start, an integer animator from start to end. Each frame writes the
	 * value into the grid's layout params and reassigns them, so the grid is laid out again at
	 * that height.
	 */
	private ValueAnimator slideAnimator(int start, int end) {
		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// Update Height
				Integer value = (Integer) valueAnimator.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = gridview
						.getLayoutParams();
				layoutParams.height = value;
				gridview.setLayoutParams(layoutParams);
			}
		});
		return animator;
	}
}
