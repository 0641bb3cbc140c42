/*
 * Builds the list of example photos a user should take as accident evidence, choosing one set of
 * images, titles and descriptions by the accident type held in `AccidentType.accoutType`. The
 * constructor reads that static value once and points `imgs`, `titles` and `contents` at one of
 * seven parallel array groups, so row k shows `imgs[k]`, `titles[k]` and `contents[k]`. `getView`
 * numbers each row from 1, loads its image through ImageLoader, and opens `PictureActivity` with
 * that image's resource id when the row is tapped.
 */
package fm.taolue.letu.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.AccidentType;
import fm.taolue.letu.activity.PictureActivity;

public class PhotoEvidenceAdapter extends BaseAdapter {

	/**
	 * Used both to inflate rows and to start `PictureActivity` from a row click.
	 */
	private Context context;
	/**
	 * Set by the constructor to one of `imgs0`..`imgs6`; its length is the row count, so `titles`
	 * and `contents` must be at least this long.
	 */
	private int[] imgs;
	/**
	 * Sample image resource ids for each accident type; each array is paired by index with the
	 * title and content array of the same digit.
	 */
	private int[] imgs0 = { // 单方事故
			R.drawable.single0, R.drawable.single1, R.drawable.single2,
			R.drawable.single3, R.drawable.single4, R.drawable.single5,
			R.drawable.single6 };
	private int[] imgs1 = { // 双方事故
			R.drawable.doubling0, R.drawable.doubling1, R.drawable.doubling2,
			R.drawable.doubling3, R.drawable.doubling4, R.drawable.doubling5,
			R.drawable.doubling6, R.drawable.doubling7 };
	private int[] imgs2 = { // 追尾
			R.drawable.pileup0, R.drawable.pileup1, R.drawable.pileup2,
			R.drawable.pileup3, R.drawable.pileup4, R.drawable.pileup5,
			R.drawable.pileup6, R.drawable.pileup7 };
	private int[] imgs3 = { // 逆行
			R.drawable.other0, R.drawable.other1, R.drawable.other2,
			R.drawable.other3, R.drawable.other4, R.drawable.other19,
			R.drawable.other20, R.drawable.other21 };
	private int[] imgs4 = { //有障碍物
			R.drawable.other5, R.drawable.other6, R.drawable.other7,
			R.drawable.other8, R.drawable.other19, R.drawable.other20,
			R.drawable.other21 };
	private int[] imgs5 = { //上下坡
			R.drawable.other9, R.drawable.other10, R.drawable.other11,
			R.drawable.other12, R.drawable.other19, R.drawable.other20,
			R.drawable.other21 };
	private int[] imgs6 = { //其他
			R.drawable.other13, R.drawable.other14, R.drawable.other15,
			R.drawable.other16, R.drawable.other17, R.drawable.other18,
			R.drawable.other19, R.drawable.other20, R.drawable.other21 };
	/**
	 * Row headings paired by index with the image array of the same digit; each title array here
	 * has the same length as its image array.
	 */
	private String[] title0 = {
			"车前20米", //单方事故
			"车后20米", 
			"碰撞点",
			"碰撞细节、受损情况", 
			"驾驶证", 
			"行驶证", 
			"交强保险单"
			};
	private String[] title1 = {
			"两车正前方", //双方事故
			"两车正后方", 
			"碰撞点",
			"碰撞细节", 
			"并线车号牌",
			"驾驶证", 
			"行驶证", 
			"交强保险单"
			};
	private String[] title2 = {
			"车头45°",//追尾
			"车尾45°", 
			"碰撞点", 
			"受损情况", 
			"追尾车辆车牌",
			"驾驶证", 
			"行驶证", 
			"交强保险单"
			};
	private String[] title3 = {
			"逆行车尾",//逆行
			"逆行车头", 
			"逆行碰撞", 
			"逆行碰撞细节",
			"逆行车牌号",
			"驾驶证", 
			"行驶证", 
			"交强保险单"
			};
	private String[] title4 = {
			"有障碍物", //有障碍物
			"有障碍物碰撞", 
			"有障碍物碰撞细节", 
			"有障碍物碰撞车牌号",
			"驾驶证", 
			"行驶证", 
			"交强保险单"
			}; 
	private String[] title5 = {
			"上下坡位置", //上下坡
			"上下坡碰撞细节",
			"上下坡碰撞细节", 
			"上下坡碰撞对方车牌号",
			"驾驶证", 
			"行驶证", 
			"交强保险单"
			};	
	private String[] title6 = {
			"其他事故示意图", //其他事故
			"其他事故两车道路位置示意图", 
			"其他事故两车碰撞示意图", 
			"其他事故两车碰撞细节",
			"其他事故A车牌",
			"其他事故B车牌",
			"驾驶证", 
			"行驶证", 
			"交强保险单"
			};	
	/**
	 * Row descriptions paired by index with the image arrays; each is at least as long as its
	 * image array, so every row index up to `getCount()` has text.
	 */
	private String[] content0 = {
			"车前20米",
			"车后20米", 
			"碰撞点", 
			"碰撞细节、受损情况", 
			"驾驶证", 
			"行驶证", 
			"交强保险单"
			};
	private String[] content1 = {
			"含车牌、道路标线",
			"含车牌、道路标线",
			"两车的碰撞点",
			"双方车辆受损情况",
			"并线车号牌", 
			"双方的驾驶证",
			"双方的行驶证",
			"双方的交强保险单",
			"交强保险单"
			};
	private String[] content2 = {
			"含车牌、道路标线", 
			"含车牌、道路标线",
			"两车的碰撞点", 
			"双方车辆受损情况",
			"追尾事故车辆的车牌", 
			"双方的驾驶证",
			"双方的行驶证", 
			"双方的交强保险单"
			};
	private String[] content3 = {
			"逆行车尾，要能反映道路方向",
			"逆行车头，要能反映道路方向", 
			"两车的碰撞点",
			"两车的碰撞细节", 
			"逆行车车牌号码",
			"双方的驾驶证",
			"双方的行驶证",
			"双方的交强保险单"
			};
	private String[] content4 = {
			"有障碍一方车辆位置示意图", 
			"两车的碰撞点",
			"两车的碰撞细节",
			"对方的车牌号码",
			"双方的驾驶证", 
			"双方的行驶证",
			"双方的交强保险单"
			}; 
	private String[] content5 = {
			"坡道位置示意图，上下坡具体位置",
			"两车的上下坡情形和碰撞点",
			"两车的碰撞细节",
			"对方的车牌号码",
			"双方的驾驶证", 
			"双方的行驶证",
			"双方的交强保险单"
			};	
	private String[] content6 = {
			"尽量包括道路指向、红绿灯、停车让行等标志",
			"其他事故两车道路位置示意图", 
			"其他事故两车碰撞示意图",
			"其他事故两车碰撞细节",
			"其他事故A车牌",
			"其他事故B车牌",
			"双方的驾驶证", 
			"双方的行驶证",
			"双方的交强保险单"
			};	
	/**
	 * All images are bundled drawables, so they are cached in memory only and down-sampled by
	 * powers of two; `default_photo` shows while loading or when a load fails.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)
			.showImageOnLoading(R.drawable.default_photo)
			.showImageForEmptyUri(R.drawable.default_photo)
			.showImageOnFail(R.drawable.default_photo).cacheInMemory(true)
			.cacheOnDisk(false).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build(); //设置图片Uri为空或是错误的时候显示的图片
	
	/**
	 * `titles` and `contents` are assigned together with `imgs` in the constructor and read by
	 * position in `getView`.
	 */
	private String[] titles;
	private String[] contents;
	/**
	 * The accident type is read once here, so a later change to `AccidentType.accoutType` only
	 * takes effect in a newly built adapter.
	 */
	public PhotoEvidenceAdapter(Context context) {
		this.context = context;
		// Case values 0 to 6 map to arrays 0 to 6, for example type 2 selects `imgs2`, `title2`
		// and `content2`, which gives eight rows.
		switch (AccidentType.accoutType){//按事故类型选择示例图片与说明
		case 0: //单方
			imgs = imgs0;
			titles = title0;
			contents = content0;
			break;
		case 1: //双方
			imgs = imgs1;
			titles = title1;
			contents = content1;
			break;
		case 2: //追尾
			imgs = imgs2;
			titles = title2;
			contents = content2;
			break;
		case 3: //逆行
			imgs = imgs3;
			titles = title3;
			contents = content3;
			break;
		case 4: //有障碍物
			imgs = imgs4;
			titles = title4;
			contents = content4;
			break;
		case 5: //上下坡
			imgs = imgs5;
			titles = title5;
			contents = content5;
			break;
		case 6: //其他
			imgs = imgs6;
			titles = title6;
			contents = content6;
			break;
		default:
		}
	}
	
	@Override
	public int getCount() {
		// One row per sample image of the chosen accident type.
		return imgs.length;
	}

	@Override
	public Object getItem(int arg0) {
		// Rows handle their own taps, so nothing in this adapter looks items up by position.
		return null;
	}
	
	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when no recycled view is offered; a recycled view already carries
		// its holder as a tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.photo_evidence_item, null);
			// The holder stores itself on the view through `setTag`, so the instance does not need
			// to be kept here.
			new ViewHolder(convertView);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The displayed number is 1-based, so position 0 shows "1".
		holder.num.setText((position+1)+"");
		ImageLoader.getInstance().displayImage("drawable://"+imgs[position], holder.img, options);
		holder.title.setText(titles[position]);
		holder.content.setText(contents[position]);
		
		// A new listener is set on every bind, so a recycled view always opens the image for its
		// current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PictureActivity.class);
				Bundle bundle = new Bundle();
				// The resource id itself is passed, so `PictureActivity` can show the same
				// drawable at full size.
				bundle.putInt(PictureActivity.IMG_ID, imgs[position]);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	/**
	 * Caches the four child views of a row so that they are found only once per inflated view.
	 */
	static class ViewHolder {
		TextView num;
		ImageView img;
		TextView title;
		TextView content;

		public ViewHolder(View v) {
			num = (TextView) v.findViewById(R.id.num);
			img = (ImageView) v.findViewById(R.id.img);
			title = (TextView) v.findViewById(R.id.title);
			content = (TextView) v.findViewById(R.id.content);
			// Tagging the view lets `getView` recover this holder from a recycled `convertView`.
			v.setTag(this);
		}
	}
}
