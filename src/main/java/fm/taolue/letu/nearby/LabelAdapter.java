/*
 * Shows label strings as rounded pills and toggles each one's selection on tap. The selected
 * labels live in a list the caller owns, and clicks change it in place, so the caller reads the
 * current selection straight from its own list. A selected pill is filled with main_color and has
 * white text. An unselected pill is white with a location_stroke border and black text. The
 * selection is capped at MAX_NUM entries.
 */
package fm.taolue.letu.nearby;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.adapter.ListAdapter;
import fm.taolue.letu.util.PublicFunction;

import java.util.List;

public class LabelAdapter extends ListAdapter<String> {
    /**
     * The same list object the caller passed in. This adapter adds and removes entries in it; it
     * never copies it.
     */
    private List<String> selectedLabels;
    /**
     * The highest number of selected labels a tap may add; a tap at this count leaves the list
     * unchanged.
     */
    private static final int MAX_NUM = 4;
    /**
     * The border width and corner radius, converted once in the constructor from 1dp and 15dp to
     * pixels for this context's screen.
     */
    int strokeWidth;
    int roundRadius;

    public LabelAdapter(Context context, List<String> labelData,
            List<String> selectedLabels) {
        super(context);
        setList(labelData);
        this.selectedLabels = selectedLabels;
        strokeWidth = PublicFunction.dip2px(context, 1f);
        roundRadius = PublicFunction.dip2px(context, 15f);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View
                    .inflate(context, R.layout.group_label_grid_item, null);
            new ViewHolder(convertView);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        final String labelTitle = getItem(position);

        holder.groupType.setText(labelTitle);

        // The pill style is worked out again from selectedLabels on every bind because recycled
        // views keep the style of the label they showed before.
        if (selectedLabels.contains(labelTitle)) {
            holder.groupType.setBackground(getGradientDrawable(true));
            holder.groupType.setTextColor(context.getResources().getColor(
                    R.color.white));
        } else {
            holder.groupType.setBackground(getGradientDrawable(false));
            holder.groupType.setTextColor(Color.parseColor("#000000"));
        }

        // Each bind sets a new listener and replaces the old one, so a recycled view always acts
        // on the position it now shows.
        holder.groupType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String labelTag = getItem(position);
                // There are three outcomes for a tap. A selected label is removed. With 4 labels
                // already selected, a new one is refused, and the user sees a message saying at
                // most 4 labels can be chosen. Otherwise the label is added. For example, with 4
                // selected, tapping a fifth only shows the message, while tapping one of the 4
                // drops the count to 3 so another can be added.
                if (selectedLabels.contains(labelTag)) {
                    selectedLabels.remove(labelTag);
                    holder.groupType.setBackground(getGradientDrawable(false));
                    holder.groupType.setTextColor(Color.parseColor("#000000"));
                } else if (selectedLabels.size() == MAX_NUM) {
                    ((BaseActivity) context).showMsg("最多只能选择4个标签");
                }
                else {
                    selectedLabels.add(labelTag);
                    holder.groupType
                            .setBackground(getGradientDrawable(true));
                    holder.groupType.setTextColor(context.getResources()
                            .getColor(R.color.white));
                }
            }
        });

        return convertView;
    }

    /**
     * Builds a new drawable on each call, so no two pills share one drawable's state.
     */
    private GradientDrawable getGradientDrawable(boolean selected) {
        GradientDrawable gd = new GradientDrawable();
        int strokeColor = 0;
        int fillColor = 0;
        if (!selected) {
            strokeColor = context.getResources().getColor(
                    R.color.location_stroke);
            fillColor = context.getResources().getColor(R.color.white);
        } else {
            strokeColor = context.getResources().getColor(R.color.main_color);
            fillColor = context.getResources().getColor(R.color.main_color);
        }
        gd.setColor(fillColor);
        gd.setCornerRadius(roundRadius);
        gd.setStroke(strokeWidth, strokeColor);
        return gd;
    }

    /**
     * Holds the single TextView that serves as both the label text and the clickable pill.
     */
    public static class ViewHolder {
        private TextView groupType;

        public ViewHolder(View v) {
            groupType = (TextView) v.findViewById(R.id.groupType);
            v.setTag(this);
        }

    }

}
