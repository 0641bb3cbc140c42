/*
 * Shows new car entries, each with a thumbnail, a title and a description, loading the thumbnail
 * through the shared ImageLoader instance. Views are recycled through a ViewHolder that stores
 * itself as the view's tag. Only the last cell shows its rightView, and each thumbnail plays fade
 * animations as it is touched.
 */
package fm.taolue.letu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.object.HomeNewCarObject;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.List;

public class HomeNewCarAdapter extends BaseAdapter{
	private Context context;
	private List<HomeNewCarObject> newCarObjects;

	
	public HomeNewCarAdapter(Context context,List<HomeNewCarObject> newCarObjects) {
		super();
		this.context = context;
		this.newCarObjects = newCarObjects;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row.
		return newCarObjects == null? 0 : newCarObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.new_car_item, null);
			// The constructor stores the holder as the view's tag, so the getTag below returns it
			// for new and recycled views alike.
			holder = new ViewHolder(view);
		}
		holder = (ViewHolder) view.getTag();
		HomeNewCarObject homeNewCarObject = newCarObjects.get(position);
		ImageLoader.getInstance().displayImage(homeNewCarObject.getThumb(), holder.newCarIV, MyRadioApplication.getInstance().getDisplayImageOptions());
		holder.newCarTitle.setText(homeNewCarObject.getTitle());
		holder.newCarSub.setText(homeNewCarObject.getDesc());
		// Only the final entry shows rightView, and recycled views hide it again, so it never
		// lingers on an earlier cell.
		if(position  == getCount()-1){
			holder.rightView.setVisibility(View.VISIBLE);
		}else{
			holder.rightView.setVisibility(View.GONE);
		}
		// The fades follow the touch phase, with cancel treated like release. Returning true
		// consumes the whole gesture, so the thumbnail gets no click from these touches.
		holder.newCarIV.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Animation animationDown = AnimationUtils.loadAnimation(context, R.anim.image_alpha_down);
					v.startAnimation(animationDown);
					break;
				case MotionEvent.ACTION_UP:
					Animation animationUp = AnimationUtils.loadAnimation(context, R.anim.image_alpha_up);
					v.startAnimation(animationUp);
					break;
				case MotionEvent.ACTION_MOVE:
					Animation animationMove = AnimationUtils.loadAnimation(context, R.anim.image_alpha_move);
					v.startAnimation(animationMove);
					break;
				case MotionEvent.ACTION_CANCEL:
					Animation animationCANCEL = AnimationUtils.loadAnimation(context, R.anim.image_alpha_up);
					v.startAnimation(animationCANCEL);
					break;
				}
				return true;
			}
		});
		return view;
	}
	
	static class ViewHolder{
		ImageView newCarIV;
		TextView newCarTitle;
		TextView newCarSub;
		View leftView;
		View rightView;
		public ViewHolder(View v){
			newCarIV = (ImageView) v.findViewById(R.id.newCarIV);
			newCarTitle = (TextView) v.findViewById(R.id.newCarTitle);
			newCarSub = (TextView) v.findViewById(R.id.newCarSub);
			leftView = v.findViewById(R.id.leftView);
			rightView = v.findViewById(R.id.rightView);
			
			v.setTag(this);
		}
	}
}
