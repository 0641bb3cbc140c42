/*
 * Supplies one page of a paged grid of label chips: each adapter shows itemCount labels starting
 * at index pagePosition times ten of the labels list. Selection is single-choice and is held in
 * the selectedLabels and preViews lists the caller passes in, so adapters given the same lists
 * share one selection. Tapping an unselected chip paints it in the main color, repaints the chip
 * recorded in preViews as unselected, resets both lists to the new label and view, and then
 * notifies the LabelClickListener.
 */
package fm.taolue.letu.nearby;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.util.PublicFunction;

import java.util.List;

public class SlideLabelAdapter extends BaseAdapter{
    static class ViewHolder {
        private TextView groupType;

        public ViewHolder(View view) {
            groupType = (TextView) view.findViewById(R.id.groupType);
            view.setTag(this);
        }
    }

    /**
     * Labels per page; getView adds pagePosition * PAGE_PER_NUM to the position, so page 2,
     * position 3 reads label index 23.
     */
    private static final int PAGE_PER_NUM = 10;
    private Context context;
    private int pagePosition;
    /**
     * Number of chips on this page as given by the caller; if page offset plus position runs past
     * the end of labels, getView throws IndexOutOfBoundsException.
     */
    private int itemCount;
    private List<String> labels;
    /**
     * After any click handled here, this holds exactly the tapped label.
     */
    private List<String> selectedLabels;
    /**
     * Corner radius in pixels, converted once from 15dp.
     */
    int roundRadius;
    /**
     * Holds the convertView of the last selected chip; the click handler reads element 0 to
     * repaint it, so it needs an entry whenever selectedLabels is non-empty.
     */
    private List<View> preViews;

    public SlideLabelAdapter(Context context, int pagePosition, List<String> labels, int itemCount, List<String> selectedLabels, List<View> preViews) {
        this.pagePosition = pagePosition;
        this.context = context;
        this.labels = labels;
        this.roundRadius = PublicFunction.dip2px(context, 15);
        this.itemCount = itemCount;
        this.selectedLabels = selectedLabels;
        this.preViews = preViews;
    }
    /**
     * Called from onClick with no null check, so it must be set before an unselected label can be
     * tapped.
     */
    private LabelClickListener labelClickListener;
    public void setLabelClickListener(LabelClickListener labelClickListener) {
        this.labelClickListener = labelClickListener;
    }
    public static interface LabelClickListener {
        void onLabelClickListener(String label);
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        // Labels are read straight from the list by index in getView, so no item object is
        // returned.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater
                    .from(context).inflate(
                            R.layout.group_label_search_item,
                            parent, false);
            // The ViewHolder constructor stores itself as the view's tag, which the next line
            // reads back.
            new ViewHolder(convertView);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        String label = labels.get(pagePosition * PAGE_PER_NUM + position);
        holder.groupType.setText(label);
        // A label already in selectedLabels is drawn in the selected colors when its chip is
        // bound.
        if (selectedLabels.contains(label)) {
            holder.groupType.setBackground(getGradientDrawable(true));
            holder.groupType.setTextColor(context.getResources().getColor(R.color.white));
        }
        final View finalConvertView = convertView;
        holder.groupType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recomputes the absolute index from the captured page and position to find the
                // tapped label.
                int index = pagePosition * PAGE_PER_NUM + position;
                String label = labels.get(index);
                // Tapping the label that is already selected does nothing, so taps can replace a
                // selection but not clear it.
                if (!selectedLabels.contains(label)) {
                    holder.groupType.setBackground(getGradientDrawable(true));
                    holder.groupType.setTextColor(context.getResources().getColor(R.color.white));
                    //clear the last selected label
                    if (selectedLabels.size() > 0) {
                        ((ViewHolder)preViews.get(0).getTag()).groupType.setBackground(getGradientDrawable(false));
                        ((ViewHolder)preViews.get(0).getTag()).groupType.setTextColor(context.getResources().getColor(R.color.gray_title));
                        // Both lists are cleared together so preViews and selectedLabels stay in
                        // step.
                        preViews.clear();
                        selectedLabels.clear();
                    }
                    preViews.add(finalConvertView);
                    selectedLabels.add(label);
                    labelClickListener.onLabelClickListener(label);
                }
            }
        });
        return convertView;
    }
    /**
     * Returns a new rounded rectangle filled with main_color when b is true (selected) or gray_bg
     * when false; each call makes its own drawable, so no chip shares drawable state with another.
     */
    private GradientDrawable getGradientDrawable(boolean b) {
        GradientDrawable drawable = new GradientDrawable();
        // the stroke color is looked up but not applied to the drawable
        int strokeColor;
        int fillColor;
        if (!b) {
            strokeColor = context.getResources().getColor(R.color.location_stroke);
            fillColor = context.getResources().getColor(R.color.gray_bg);
        } else {
            strokeColor = context.getResources().getColor(R.color.main_color);
            fillColor = context.getResources().getColor(R.color.main_color);
        }
        drawable.setColor(fillColor);
        drawable.setCornerRadius(roundRadius);
        return drawable;
    }


}
