/*
 * Shows a dialog in which the user picks an order cancellation reason from a single expandable
 * group, may type a comment, and submits both to a listener. newInstance puts the reasons and the
 * post-pay flag in the arguments and the listener in the target fragment; onCreate reads them
 * back. bindDialog then wires the views and calls populateReasons to build the group. The group
 * title starts as the placeholder string and is overwritten with the chosen reason by
 * onChildClick. validateReason decides whether anything was picked only by comparing that title
 * with the placeholder.
 */
package com.obnono.frankross.ui.order;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.common.BaseDialogFragment;
import com.obnono.frankross.ui.customviews.AnimatedExpandableListView;
import com.obnono.frankross.ui.customviews.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

public class OrderCancellationDialog extends BaseDialogFragment implements View.OnClickListener,
        ExpandableListView.OnChildClickListener {

    private AnimatedExpandableListView listView;
    private EditText commentInput;
    private RobotoTextView errorText;
    private ReasonAdapter adapter;
    private OrderCancelSubmitListener listener;
    /**
     * Filled from the arguments in onCreate; child positions of the one group index straight into
     * this list.
     */
    private List<String> reasons = new ArrayList<>();
    /**
     * The single group shown; its title doubles as the record of the choice that validateReason
     * checks.
     */
    private ReasonGroup selectedGroup;
    /**
     * Handed to the adapter by reference through setItems, so adding to it and calling
     * notifyDataSetChanged is how rows reach the list.
     */
    private List<ReasonGroup> groups = new ArrayList<>();
    /**
     * Stays empty until a child is tapped; validation never looks at it, only at the group title.
     */
    private String selectedReason = "";
    private boolean isPostPay = false;

    /**
     * The listener, a fragment, becomes the target fragment and the reasons go into the
     * arguments, so a recreated dialog has both again. reasonList must not be null.
     */
    public static OrderCancellationDialog newInstance(OrderCancelSubmitListener orderCancelSubmitListener, List<String> reasonList,
                                                      boolean isPostPay) {
        OrderCancellationDialog fragment = new OrderCancellationDialog();
        fragment.setTargetFragment((Fragment) orderCancelSubmitListener, 0);
        Bundle args = new Bundle();
        args.putStringArrayList("reasons", new ArrayList<>(reasonList));
        args.putBoolean("isPostPay", isPostPay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_cancellation_dialog;
    }

    @Override
    public void bindDialog(final Dialog dialog) {
        // Finds the views, registers this class for submit and child clicks, and sets the adapter
        // before populateReasons runs, because populateReasons calls adapter.notifyDataSetChanged.
        listView = (AnimatedExpandableListView) dialog.findViewById(R.id.order_cancellation_reason_exp_list_view);
        commentInput = (EditText) dialog.findViewById(R.id.order_cancellation_comment_et);
        errorText = (RobotoTextView) dialog.findViewById(R.id.order_cancellation_error_tv);
        RobotoTextView orderCancelSubmitBtn = (RobotoTextView) dialog.findViewById(R.id.order_cancellation_dialog_submit_btn);
        RobotoTextView orderCancellationPostPayMessage = (RobotoTextView) dialog.findViewById(R.id.order_cancellation_dialog_postpay_tv);


        orderCancelSubmitBtn.setOnClickListener(this);
        listView.setOnChildClickListener(this);
        adapter = new ReasonAdapter(getActivity());
        adapter.setItems(groups);
        listView.setAdapter(adapter);

        orderCancellationPostPayMessage.setVisibility(isPostPay ? View.VISIBLE : View.GONE);
        // Returning true tells ExpandableListView the click is handled, so it skips its own expand
        // and collapse and the animated versions run instead.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                showKeyboard(getActivity().getApplicationContext(), v);
                if (parent.isGroupExpanded(groupPosition)) {
                    listView.animateCollapseGroup(groupPosition);
                } else {
                    listView.animateExpandGroup(groupPosition);
                }
                return true;
            }
        });
        populateReasons();
    }

    /**
     * Builds one group whose children follow the reasons in order; for example, reasons [A, B]
     * give a group titled with the placeholder, holding A at position 0 and B at position 1.
     */
    private void populateReasons() {
        selectedGroup = new ReasonGroup();
        selectedGroup.title = getString(R.string.order_cancel_select_reason);
        for (String reason : reasons) {
            ReasonItem child = new ReasonItem();
            child.reason = reason;
            selectedGroup.reasons.add(child);
        }
        groups.add(selectedGroup);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts rely on newInstance: a target fragment that does not implement
        // OrderCancelSubmitListener throws ClassCastException here.
        listener = (OrderCancelSubmitListener) getTargetFragment();
        reasons = getArguments().getStringArrayList("reasons");
        isPostPay = getArguments().getBoolean("isPostPay");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.order_cancellation_dialog_submit_btn:
                // Only the reason is required and the comment may be empty; the dialog is
                // dismissed and the keyboard hidden before onSubmit runs.
                if (validateReason()) {
                    getDialog().dismiss();
                    hostActivity.hideKeyboard();
                    listener.onSubmit(selectedReason, commentInput.getText().toString());
                }
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        errorText.setVisibility(View.GONE);
        // childPosition indexes reasons directly, which holds because the only group lists them in
        // the same order. Tapping child 1 of [A, B] sets the title and selectedReason to B. The
        // refresh redraws the header with it, and since the children were visible the group was
        // open and now collapses.
        selectedGroup.title = reasons.get(childPosition);
        selectedReason = reasons.get(childPosition);
        adapter.notifyDataSetChanged();
        if (parent.isGroupExpanded(groupPosition)) {
            listView.animateCollapseGroup(groupPosition);
        } else {
            listView.animateExpandGroup(groupPosition);
        }
        return true;
    }

    private boolean validateReason() {
        boolean isReasonValid = false;
        // Uses equals on the exact placeholder string, so once any child is tapped the title is a
        // reason and the check passes, unless a reason equals the placeholder text.
        if (selectedGroup.title.equals(getString(R.string.order_cancel_select_reason))) {
            errorText.setVisibility(View.VISIBLE);
        } else {
            errorText.setVisibility(View.GONE);
            isReasonValid = true;
        }
        return isReasonValid;
    }

    public interface OrderCancelSubmitListener {
        void onSubmit(String reason, String comment);
    }

    /**
     * Reads groups straight from the list given to setItems without copying it; ids are the raw
     * positions, and they are reported as stable.
     */
    public class ReasonAdapter extends AnimatedExpandableListView.AnimatedExpandableAdapter {
        private LayoutInflater inflater;
        private List<ReasonGroup> items;

        public ReasonAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setItems(List<ReasonGroup> items) {
            this.items = items;
        }

        public ReasonItem getChildItem(int groupPosition, int childPosition) {
            return items.get(groupPosition).reasons.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getActualChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ReasonItem item = getChildItem(groupPosition, childPosition);
            ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = inflater.inflate(R.layout.custom_drop_down_item, parent, false);
                holder.text = (TextView) convertView.findViewById(R.id.drop_down_text);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            holder.text.setText(item.reason);

            return convertView;
        }

        @Override
        public int getActualChildrenCount(int groupPosition) {
            return items.get(groupPosition).reasons.size();
        }

        public ReasonGroup getGroupItem(int groupPosition) {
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ReasonGroup item = getGroupItem(groupPosition);
            GroupViewHolder holder;

            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = inflater.inflate(R.layout.order_cancel_group_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.order_cancel_group_title_tv);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            // The header is drawn in the header colour while its title still contains the
            // placeholder, and in black once a reason replaces it.
            holder.title.setTextColor(item.title.contains(getString(R.string.order_cancel_select_reason)) ?
                    getResources().getColor(R.color.common_header_text_color) :
                    getResources().getColor(R.color.black_text_color));
            holder.title.setText(item.title);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return this.getChildItem(groupPosition, childPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.getGroupItem(groupPosition);
        }
    }

    /**
     * Holds the header text and the child rows of one group; the title changes with the selection.
     */
    private static class ReasonGroup {
        String title;
        List<ReasonItem> reasons = new ArrayList<>();
    }

    private static class ReasonItem {
        String reason;
    }

    private static class GroupViewHolder {
        TextView title;
    }

    private static class ChildViewHolder {
        TextView text;
    }
}
