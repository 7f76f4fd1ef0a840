/*
 * Feeds an animated expandable list with FAQ groups and their children: each group is drawn as a
 * title row with a rotating expand icon, and each child as a single text row. Every lookup indexes
 * into the one list of groups held in items, so group g and its children all come from
 * items.get(g). Rows are recycled: a layout is inflated only when convertView is null, and its
 * holder is stored as the view tag so later binds reuse the child views it found.
 */
package com.obnono.frankross.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.customviews.AnimatedExpandableListView;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.ui.faq.FaqData;

import java.util.ArrayList;
import java.util.List;

public class FaqExpandableListAdapter extends AnimatedExpandableListView.AnimatedExpandableAdapter
{
    /**
     * Starts as an empty list, so the group count is zero and no row is requested before setItems
     * is called.
     */
    private List<FaqData.FaqGroup> items = new ArrayList<>(1);
    private final Context context;

    public FaqExpandableListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list by reference, so the adapter reads the caller's list directly from then
     * on.
     */
    public void setItems(List<FaqData.FaqGroup> items) {
        this.items = items;
    }

    @Override
    public FaqData.FaqChild getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).children.get(childPosition);
    }

    /**
     * Ids are plain positions, so getChildId(2, 3) gives 3, and children in different groups share
     * the same ids.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Called for real child rows; a non-null convertView must carry the FaqChildHolder tag that is
     * set in the inflate branch below.
     */
    @Override
    public View getActualChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        FaqData.FaqChild item = getChild(groupPosition, childPosition);
        FaqData.FaqChildHolder faqChildHolder;
        if (convertView == null) {
            faqChildHolder = new FaqData.FaqChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.faq_expandable_child_item, parent, false);
            faqChildHolder.textView = (RobotoTextView) convertView.findViewById(R.id.faq_expandable_child_tv);
            faqChildHolder.container = (LinearLayout) convertView.findViewById(R.id.faq_expandable_child_parent_linLyt);
            convertView.setTag(faqChildHolder);
        } else {
            faqChildHolder = (FaqData.FaqChildHolder) convertView.getTag();
        }
        // The text is set on every call because a recycled view still shows the previous child's
        // text.
        faqChildHolder.textView.setText(item.text);
        return convertView;
    }

    @Override
    public int getActualChildrenCount(int groupPosition) {
        // Throws if groupPosition is outside items, as getChild and getGroup also do.
        return items.get(groupPosition).children.size();
    }

    @Override
    public FaqData.FaqGroup getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        FaqData.FaqGroup item = getGroup(groupPosition);
        FaqData.FaqGroupHolder faqGroupHolder;
        if (convertView == null)
        {
            faqGroupHolder = new FaqData.FaqGroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.faq_expandable_group_item, parent, false);
            faqGroupHolder.titleText = (RobotoTextView) convertView.findViewById(R.id.faq_expandable_group_title_tv);
            faqGroupHolder.expandIcon = (ImageView) convertView.findViewById(R.id.faq_expandable_group_expand_iv);
            faqGroupHolder.container = (LinearLayout) convertView.findViewById(R.id.faq_expandable_group_parent_linLyt);
            faqGroupHolder.border = convertView.findViewById(R.id.faq_expandable_group_border);
            convertView.setTag(faqGroupHolder);
        } else {
            faqGroupHolder = (FaqData.FaqGroupHolder) convertView.getTag();
        }
        // Both branches set all four properties so a recycled group view never keeps the other
        // state; for example, a view last drawn expanded with its icon at 180 degrees is reset to
        // 0 degrees, and its border is shown again when it is reused for a collapsed group.
        if (isExpanded) {
            faqGroupHolder.expandIcon.setRotation(180.0f);
            faqGroupHolder.container.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.background_darker_grey));
            faqGroupHolder.titleText.setTextColor(convertView.getContext().getResources().getColor(R.color.common_sub_title_header_text_color));
            faqGroupHolder.border.setVisibility(View.GONE); //hide the border when group view expanded
        } else {
            faqGroupHolder.expandIcon.setRotation(0.0f);
            faqGroupHolder.container.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.white_background));
            faqGroupHolder.titleText.setTextColor(convertView.getContext().getResources().getColor(R.color.pharmacy_dash_board_text_color));
            faqGroupHolder.border.setVisibility(View.VISIBLE); //show the border when group view collapsed
        }
        faqGroupHolder.titleText.setText(item.title);
        return convertView;
    }

    /**
     * Reports stable ids even though ids are positions, so an id follows whatever row sits at that
     * index.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Every child row can be selected.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
