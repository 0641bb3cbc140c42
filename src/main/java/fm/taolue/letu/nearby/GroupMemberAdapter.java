/*
 * Binds a list of GroupMember items to rows of group_member_item, showing an avatar, a name and a
 * creator tag. Avatars load through the supplied ImageLoader with the application's shared display
 * options. Rows are recycled, and each row's ViewHolder travels as the view's tag.
 */
package fm.taolue.letu.nearby;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.ListAdapter;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.List;

public class GroupMemberAdapter extends ListAdapter<GroupMember> {
    /**
     * Supplied by the caller and shared with it; this adapter never creates or configures its own
     * loader.
     */
    private ImageLoader imageLoader;

    public GroupMemberAdapter(Context context, List<GroupMember> data,
            ImageLoader imageLoader) {
        super(context);

        setList(data);
        this.imageLoader = imageLoader;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows inflate a layout; the ViewHolder constructor stores itself with setTag, so
        // the instance it returns does not need to be kept.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.group_member_item, null);
            new ViewHolder(convertView);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        final GroupMember groupMember = getItem(position);

        String avatar = groupMember.getAvatar();

        // A null or empty avatar URL falls back to default_photo. The else branch matters because
        // a recycled row would otherwise keep the previous member's image.
        if (!TextUtils.isEmpty(avatar)) {
            imageLoader.displayImage(avatar, holder.memberAvatar,
                    MyRadioApplication.getInstance().getDisplayImageOptions());
        } else {
            holder.memberAvatar.setImageResource(R.drawable.default_photo);
        }

        holder.memberName.setText(groupMember.getName());

        // Both branches set the visibility so that a recycled row never keeps a creator tag from
        // the member it showed before.
        if (groupMember.isCreator()) {
            holder.groupCreatorTag.setVisibility(View.VISIBLE);
        } else {
            holder.groupCreatorTag.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Looks up the row's three child views once, so later binds can skip findViewById.
     */
    public static class ViewHolder {
        private ImageView memberAvatar;
        private TextView memberName;
        private TextView groupCreatorTag;

        public ViewHolder(View v) {
            memberAvatar = (ImageView) v.findViewById(R.id.memberAvatar);
            memberName = (TextView) v.findViewById(R.id.memberName);
            groupCreatorTag = (TextView) v.findViewById(R.id.groupCreatorTag);

            v.setTag(this);
        }

    }

}
