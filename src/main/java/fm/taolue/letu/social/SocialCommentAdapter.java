/*
 * Renders one post's comments, each as a single TextView with a coloured "name: content" line, or
 * "name:@target content" when isTarStatus is true. SocialCircleAdapter creates one per post and
 * passes the post id as parentCommentId. It reads that id back when a comment is tapped and calls
 * getView directly to measure rows for the list height.
 */
package fm.taolue.letu.social;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.ListAdapter;

import java.util.List;

public class SocialCommentAdapter extends ListAdapter<PostObject> {
	
	/**
	 * The id given at construction. SocialCircleAdapter passes the post's id here and returns it
	 * as the commentId of a reply.
	 */
	private String parentCommentId;
	
	public SocialCommentAdapter(Context context, String parentCommentId, List<PostObject> comments) {
		super(context);
		setList(comments);
		this.parentCommentId = parentCommentId;
	}
	
	public String getParentCommentId() {
		return parentCommentId;
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.social_comment_item, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		String name = getItem(position).getUserName();
		String content = getItem(position).getContent();		
		if (getItem(position).isTarStatus()) {
			String tarName = getItem(position).getTarUserName();
			buildText(holder.comment, name + ":", "@" + tarName + " ", false, content);									
		} else {
			buildText(holder.comment, name + ": ", null, true, content);
		}
		return convertView;
	}
	
	private String buildText(TextView view,String name, String tarName,boolean isSingle,String content) {
		SpannableStringBuilder builder=new SpannableStringBuilder();
		if (!isSingle) {
			builder.append(name);
			builder.append(tarName);
			//设置名字颜色
			builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_name_color)), 
					0, name.length()+tarName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(content);
			//设置内容颜色
			builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_content_color)), 
					name.length()+tarName.length(), name.length()+tarName.length()+content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}else {
			builder.append(name);
			//设置名字颜色
			builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_name_color)), 
					0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(content);
			//设置内容颜色
			builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_content_color)), 
					name.length(), name.length()+content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		view.setText(builder);
		return builder.toString() ;
	}
	
	static class ViewHolder {
		private TextView comment;
		
		public ViewHolder(View view) {
			comment = (TextView) view.findViewById(R.id.comment);
			view.setTag(this);
		}
	}
}
