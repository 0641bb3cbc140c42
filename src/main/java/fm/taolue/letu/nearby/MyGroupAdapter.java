/*
 * Binds GroupObject items to mygroup_item rows showing a logo, a name, a member count and a
 * meeting highlight. The onlineVisible flag, fixed at construction, picks one of two modes. When
 * it is true, rows show online and total members. When it is false, rows show the total only, plus
 * a join button for groups the user has not joined. A tap on that button hands the row position to
 * the JoinListener. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package fm.taolue.letu.nearby;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.ListAdapter;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.List;

public class MyGroupAdapter extends ListAdapter<GroupObject> {
    /**
     * Set once in the constructor and never changed, so every row of one adapter uses the same
     * mode.
     */
    private boolean onlineVisible = false;
    private ImageLoader imageLoader;
    /**
     * This must be set through setJoinListener before any join button can be tapped, because the
     * click handler calls it directly.
     */
    private JoinListener joinListener;

    public MyGroupAdapter(Context context, List<GroupObject> data,
            ImageLoader imageLoader,boolean onlineVisible) {
        super(context);
        setList(data);
        this.imageLoader = imageLoader;
        this.onlineVisible = onlineVisible;
    }

    public void setJoinListener(JoinListener listener) {
        this.joinListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.mygroup_item, null);
            new ViewHolder(convertView);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        final GroupObject groupObject = getItem(position);

        String logoUrl = groupObject.getLogo();

        // A null or empty logo URL falls back to default_photo, so a recycled row does not keep
        // the previous group's logo.
        if (!TextUtils.isEmpty(logoUrl)) {
            imageLoader.displayImage(logoUrl, holder.groupAvatar,
                    MyRadioApplication.getInstance().getDisplayImageOptions());
        } else {
            holder.groupAvatar.setImageResource(R.drawable.default_photo);
        }

        holder.groupName.setText(groupObject.getName());

        if (onlineVisible) {
            String onLineCount = groupObject.getOnlineCount();
            // A missing online count is shown as zero. For example, an onlineCount of "" with a
            // memberCount of "12" gives "群成员0/12人".
            if(TextUtils.isEmpty(onLineCount)){
                onLineCount = "0";
            }
            holder.groupNum
                    .setText("群成员"+onLineCount+"/"+groupObject.getMemberCount()+"人");
        } else {
            holder.groupNum.setText("群成员" + groupObject.getMemberCount() + "人");

            // The button is hidden for groups the user has already joined. Otherwise it is shown
            // and gets a fresh listener bound to this row's position.
            if (groupObject.isJoin()) {
                holder.joinBtn.setVisibility(View.GONE);
            } else {
                holder.joinBtn.setVisibility(View.VISIBLE);

                holder.joinBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only the position is passed on; the listener's owner must resolve it
                        // back to the GroupObject in its own list.
                        joinListener.onJoinListener(position);
                    }
                });

            }

        }

        // Both branches reset the background filter and the talking indicator, because a recycled
        // row would otherwise keep the meeting look of an earlier group.
        if (groupObject.isMeeting()) {
            // Highlight groups that are currently in a meeting
            holder.mainLayout.getBackground().setColorFilter(
                    Color.parseColor("#1fffffff"), PorterDuff.Mode.ADD);
            holder.talkingLayout.setVisibility(View.VISIBLE);
        } else {
            holder.mainLayout.getBackground().clearColorFilter();
            holder.talkingLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches every child view of a row once at inflation, so later binds can skip findViewById.
     */
    public static class ViewHolder {
        private RelativeLayout mainLayout;
        private ImageView groupAvatar;
        private TextView groupName;
        private TextView groupNum;
        private LinearLayout groupDistanceLayout;
        private TextView groupDistance;
        private LinearLayout talkingLayout;
        private Button joinBtn;

        public ViewHolder(View v) {
            mainLayout = (RelativeLayout) v.findViewById(R.id.mainLayout);
            groupAvatar = (ImageView) v.findViewById(R.id.groupAvatar);
            groupName = (TextView) v.findViewById(R.id.groupName);
            groupNum = (TextView) v.findViewById(R.id.groupNum);
            groupDistanceLayout = (LinearLayout) v
                    .findViewById(R.id.groupDistanceLayout);
            groupDistance = (TextView) v.findViewById(R.id.groupDistance);
            talkingLayout = (LinearLayout) v.findViewById(R.id.talkingLayout);
            joinBtn = (Button) v.findViewById(R.id.joinBtn);

            v.setTag(this);
        }

    }

    /**
     * A callback for join-button taps. It receives the adapter position of the tapped row.
     */
    public interface JoinListener {
        public void onJoinListener(int position);
    }
}
