/*
 * Supplies the rows of a checkout list: a title header, the delivery recipient, the delivery slot
 * or address, and a doctor and patient name form. createViewTypes registers one delegate per row
 * kind. Each delegate inflates its layout into a holder, and each item class returns the same
 * number as its delegate (131 to 134), which ties items to binders. Binders copy an item's fields
 * into the views and pass taps to the given OnItemClickListener along with the row position and
 * item. The name form writes edits back into its DoctorPatientInfo item through text watchers, and
 * it expands or collapses with a height animation. It records that state in the item so a rebind
 * restores it.
 */
package com.obnono.frankross.ui.adapters;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.customviews.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

public class CheckoutAdapter extends BaseListAdapter {
    public CheckoutAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @NonNull
    @Override
    protected List<ViewType> createViewTypes() {
        // Four delegates, one per row kind, carrying the view types 131, 132, 133 and 134; an item
        // whose getViewType returns any other number has no delegate in this list.
        List<ViewType> viewHolderTypeList = new ArrayList<>(4);
        viewHolderTypeList.add(new HeaderDelegate());
        viewHolderTypeList.add(new DeliverToDelegate());
        viewHolderTypeList.add(new DeliveryAddressDelegate());
        viewHolderTypeList.add(new DoctorPatientInfoDelegate());
        return viewHolderTypeList;
    }

    /**
     * Binds HeaderItem rows by setting the title and subtitle text only; the position and click
     * listener are ignored, so header rows report no taps.
     */
    private static class HeaderDelegate implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener clickListener) {
            bindHeader((HeaderHolder) holder, (HeaderItem) item, position, clickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateViewHolder(parent);
        }

        @Override
        public int getViewType() {
            // Same value as HeaderItem.getViewType; changing one without the other breaks the
            // pairing between these items and this delegate.
            return 131;
        }

        public HeaderHolder inflateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_out_header, parent, false);
            return new HeaderHolder(view);
        }

        public void bindHeader(HeaderHolder viewHolder, final HeaderItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            viewHolder.subTitleText.setText(data.subTitle);
            viewHolder.titleText.setText(data.title);
        }
    }

    /**
     * Looks up both text views once when the holder is created, so each bind only sets text.
     */
    private static class HeaderHolder extends RecyclerView.ViewHolder {
        public RobotoTextView subTitleText;
        public RobotoTextView titleText;

        public HeaderHolder(View itemView) {
            super(itemView);
            subTitleText = itemView.findViewById(R.id.check_out_header_sub_title_tv);
            titleText = itemView.findViewById(R.id.check_out_header_title_tv);
        }
    }

    public static class HeaderItem implements ListItem {
        public String title;
        public String subTitle;

        @Override
        public int getViewType() {
            return 131;
        }
    }

    /**
     * Binds the recipient row: the label goes on the change link, and the name and address lines
     * each show only when they hold text.
     */
    private class DeliverToDelegate implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener clickListener) {
            bindDeliverAddress((DeliverToHolder) holder, (DeliverToItem) item, position, clickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateViewHolder(parent);
        }

        @Override
        public int getViewType() {
            return 132;
        }

        public DeliverToHolder inflateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_out_deliver_to, parent, false);
            return new DeliverToHolder(view);
        }

        public void bindDeliverAddress(DeliverToHolder viewHolder, final DeliverToItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            viewHolder.changeText.setText(data.label);
            viewHolder.mobileText.setText(data.mobile);
            // An empty or null name hides the line with GONE, so the address moves up instead of
            // leaving a blank gap; the else branch also undoes a VISIBLE left on a recycled holder
            // by an earlier item.
            if (!TextUtils.isEmpty(data.userName)) {
                viewHolder.userNameText.setText(data.userName);
                viewHolder.userNameText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.userNameText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(data.address)) {
                viewHolder.fullAddressText.setText(data.address);
                viewHolder.fullAddressText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.fullAddressText.setVisibility(View.GONE);
            }
            // Only the change link is a tap target in this row; with a null listener nothing is
            // attached here.
            if (recyclerViewClickListener != null)
                viewHolder.changeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The handler captures this bind's position and item, and it is replaced
                        // each time the holder is bound again.
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });
            // The mobile line is hidden on every bind, whatever data.mobile holds.
            viewHolder.mobileText.setVisibility(View.GONE);
        }
    }

    public static class DeliverToHolder extends RecyclerView.ViewHolder {
        private RobotoTextView headerText;
        private RobotoTextView changeText;
        private RobotoTextView userNameText;
        private RobotoTextView fullAddressText;
        private RobotoTextView mobileText;
        private ImageView nextIcon;

        public DeliverToHolder(View view) {
            super(view);
            headerText = view.findViewById(R.id.check_out_deliver_to_header_tv);
            changeText = view.findViewById(R.id.check_out_deliver_to_change_tv);
            userNameText = view.findViewById(R.id.check_out_deliver_to_user_name_tv);
            fullAddressText = view.findViewById(R.id.check_out_deliver_to_full_address_tv);
            mobileText = view.findViewById(R.id.check_out_deliver_to_mobile_number_tv);
            nextIcon = view.findViewById(R.id.check_out_deliver_to_next_icon_iv);
            // The heading is set once at creation because every row of this kind shows the same
            // heading string.
            headerText.setText(headerText.getContext().getString(R.string.check_out_deliver_to));
        }
    }

    /**
     * Fields start as empty strings, so an unset name or address hides its line rather than
     * showing blank text.
     */
    public static class DeliverToItem implements ListItem {
        public String userName = "";
        public String address = "";
        public String mobile = "";
        public String label = "";

        @Override
        public int getViewType() {
            return 132;
        }
    }

    /**
     * Reuses the recipient layout check_out_deliver_to for the slot row, so its holder maps the
     * same view IDs to different roles.
     */
    private class DeliveryAddressDelegate implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener clickListener) {
            bindDeliverySlot((DeliveryAddressHolder) holder, (DeliveryAddressItem) item, position, clickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateViewHolder(parent);
        }

        @Override
        public int getViewType() {
            return 133;
        }

        public DeliveryAddressHolder inflateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_out_deliver_to, parent, false);
            return new DeliveryAddressHolder(view, parent.getContext());
        }

        public void bindDeliverySlot(DeliveryAddressHolder viewHolder, final DeliveryAddressItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            // With a slot, the heading takes check_out_choose_delivery_slot and the slot line
            // shows; without one, the heading takes check_out_deliver_to_header and the slot line
            // is hidden. Both branches set the heading, so a recycled holder never keeps the other
            // case's text.
            if (!TextUtils.isEmpty(data.slotText)) {
                viewHolder.headerText.setText(viewHolder.headerText.getResources().getString(R.string.check_out_choose_delivery_slot));
                viewHolder.slotText.setVisibility(View.VISIBLE);
                viewHolder.slotText.setText(data.slotText);
            } else {
                viewHolder.headerText.setText(viewHolder.headerText.getResources().getString(R.string.check_out_deliver_to_header));
                viewHolder.slotText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(data.addressText)) {
                viewHolder.addressText.setVisibility(View.VISIBLE);
                viewHolder.addressText.setText(data.addressText);
            } else {
                viewHolder.addressText.setVisibility(View.GONE);
            }
            // Here the whole row is the tap target, because this holder hides the change link.
            if (recyclerViewClickListener != null)
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });
        }
    }

    public static class DeliveryAddressHolder extends RecyclerView.ViewHolder {
        private RobotoTextView headerText;
        private RobotoTextView changeText;
        private RobotoTextView slotText;
        private RobotoTextView addressText;
        private RobotoTextView mobileText;
        private ImageView nextIcon;

        public DeliveryAddressHolder(View view, Context context) {
            super(view);
            headerText = view.findViewById(R.id.check_out_deliver_to_header_tv);
            changeText = view.findViewById(R.id.check_out_deliver_to_change_tv);
            // The user-name view of the shared layout holds the slot text in this row.
            slotText = view.findViewById(R.id.check_out_deliver_to_user_name_tv);
            addressText = view.findViewById(R.id.check_out_deliver_to_full_address_tv);
            mobileText = view.findViewById(R.id.check_out_deliver_to_mobile_number_tv);
            nextIcon = view.findViewById(R.id.check_out_deliver_to_next_icon_iv);
            // Mobile and change views are hidden once at creation, since this row's binder never
            // shows them; the next arrow is made visible but disabled.
            mobileText.setVisibility(View.GONE);
            changeText.setVisibility(View.GONE);
            nextIcon.setVisibility(View.VISIBLE);
            nextIcon.setEnabled(false);
            // Overrides the container background for this row only; recipient rows built from the
            // same layout keep the layout's own background.
            view.findViewById(R.id.card_view_linLyt).setBackgroundColor(context.getResources().getColor(R.color.white_background));
        }
    }

    /**
     * With both fields left empty, both lines are hidden and the heading falls back to the
     * deliver-to string.
     */
    public static class DeliveryAddressItem implements ListItem {
        public String slotText = "";
        public String addressText = "";

        @Override
        public int getViewType() {
            return 133;
        }
    }

    /**
     * Binds the doctor and patient name form; the DoctorPatientInfo item is both the source of the
     * shown names and the store for what the user types.
     */
    private static class DoctorPatientInfoDelegate implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener clickListener) {
            bindDoctorInfo((DoctorPatientInfoHolder) holder, (DoctorPatientInfo) item, position, clickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateViewHolder(parent);
        }

        @Override
        public int getViewType() {
            return 134;
        }

        public DoctorPatientInfoHolder inflateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkout_doctor_patient_info, parent, false);
            return new DoctorPatientInfoHolder(view);
        }

        public void bindDoctorInfo(final DoctorPatientInfoHolder viewHolder, final DoctorPatientInfo data, final int position, final OnItemClickListener recyclerViewClickListener) {
            // The watchers of an earlier bind go before the names are set below, so they write
            // into no other item. A collapse leaves a height of 0, which the fields shown open
            // must not keep.
            viewHolder.doctorNameEdit.removeTextChangedListener(viewHolder.doctorWatcher);
            viewHolder.patientNameEdit.removeTextChangedListener(viewHolder.patientWatcher);
            viewHolder.infoLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Hide the separate prefix label when the name already carries the doctor prefix
            if (data.doctorName.startsWith(viewHolder.doctorNameEdit.getContext().getString(R.string.checkout_doctor_prefix) + " ")) {
                viewHolder.doctorPrefixText.setVisibility(View.GONE);
            } else {
                viewHolder.doctorPrefixText.setVisibility(View.VISIBLE);
            }
            // The edit icons only move focus to their field and request the soft keyboard;
            // SHOW_IMPLICIT marks the request as implicit rather than forced.
            viewHolder.patientEditIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.patientNameEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) viewHolder.patientNameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(viewHolder.patientNameEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            viewHolder.doctorEditIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.doctorNameEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) viewHolder.doctorNameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(viewHolder.doctorNameEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            // Optional mode uses the optional hints and lets the form fold away; mandatory mode
            // uses the mandatory hints, hides the arrow and keeps the fields open.
            if (data.optionalNames) {
                viewHolder.doctorNameEdit.setHint(viewHolder.doctorNameEdit.getContext().getString(R.string.cart_checkout_doctor_name_hint_optional));
                viewHolder.patientNameEdit.setHint(viewHolder.doctorNameEdit.getContext().getString(R.string.cart_checkout_patient_name_hint_optional));
                // setText runs while no watcher is attached, so filling the fields does not write
                // back into the item.
                viewHolder.doctorNameEdit.setText(data.doctorName);
                viewHolder.patientNameEdit.setText(data.patientName);


                // data.expanded restores the folded or open state on rebind, and the arrow is
                // rotated 180 degrees for open and 0 for folded.
                if (data.expanded) {
                    viewHolder.headerArrow.setRotation(180);
                    viewHolder.infoLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.headerArrow.setRotation(0);
                    viewHolder.infoLayout.setVisibility(View.GONE);
                }
                viewHolder.headerArrow.setVisibility(View.VISIBLE);
                // The listener only gates whether the header toggles; the toggle itself never
                // calls it.
                if (recyclerViewClickListener != null) {
                    // Tapping the header expands or collapses the name fields with a height animation
                    viewHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The direction is decided by what is on screen now, not by
                            // data.expanded, so a tap always reverses the visible state.
                            int visibilityState = viewHolder.infoLayout.getVisibility();

                            if (visibilityState != View.VISIBLE) {
                                data.expanded = true;
                                viewHolder.infoLayout.setVisibility(View.VISIBLE);
                                // Focus moves to the patient field as soon as the form opens.
                                viewHolder.patientNameEdit.requestFocus();
                                // Measuring with UNSPECIFIED specs gives the content's own height,
                                // which becomes the end value. For example, a measured 240 runs
                                // the animator from 0 to 240, so the form grows from nothing.
                                int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                viewHolder.infoLayout.measure(widthSpec, heightSpec);
                                ValueAnimator mAnimator = createHeightAnimator(0, viewHolder.infoLayout.getMeasuredHeight(), viewHolder.infoLayout);
                                mAnimator.start();
                                viewHolder.headerArrow.setRotation(180);
                            } else {
                                data.expanded = false;
                                viewHolder.headerArrow.setRotation(0);
                                // The collapse starts from the height currently on screen, so it
                                // reaches 0 wherever an expand stopped.
                                final int finalHeight = viewHolder.infoLayout.getHeight();
                                ValueAnimator mAnimator = createHeightAnimator(finalHeight, 0, viewHolder.infoLayout);
                                mAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // The keyboard is hidden on a later pass of the view's
                                        // message queue, after the end callback has returned.
                                        viewHolder.infoLayout.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                InputMethodManager imm = (InputMethodManager) viewHolder.infoLayout.getContext().getSystemService(viewHolder.infoLayout.getContext().INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(viewHolder.infoLayout.getWindowToken(), 0);
                                            }
                                        });
                                        // GONE after the height reaches 0 makes the next tap read
                                        // a non-visible state and expand again.
                                        viewHolder.infoLayout.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                                mAnimator.start();
                            }
                        }
                    });
                }
            } else {
                // Mandatory mode uses no toggle, so no header click handler is set on this path.
                viewHolder.doctorNameEdit.setHint(viewHolder.doctorNameEdit.getContext().getString(R.string.cart_checkout_doctor_name_hint_mandatory));
                viewHolder.patientNameEdit.setHint(viewHolder.doctorNameEdit.getContext().getString(R.string.cart_checkout_patient_name_hint_mandatory));
                viewHolder.headerArrow.setVisibility(View.GONE);
                viewHolder.doctorNameEdit.setText(data.doctorName);
                viewHolder.patientNameEdit.setText(data.patientName);
                // Always open in mandatory mode, whatever data.expanded holds.
                viewHolder.infoLayout.setVisibility(View.VISIBLE);
            }
            // Puts the cursor after the last character, for example at 5 for a five-letter name,
            // so typing appends; an empty field is left alone.
            if (!TextUtils.isEmpty(viewHolder.doctorNameEdit.getText().toString()))
                viewHolder.doctorNameEdit.setSelection(viewHolder.doctorNameEdit.getText().length());
            if (!TextUtils.isEmpty(viewHolder.patientNameEdit.getText().toString()))
                viewHolder.patientNameEdit.setSelection(viewHolder.patientNameEdit.getText().length());
            // A forced focus request applies only in mandatory mode; in optional mode the patient
            // field gets focus only when the form is opened by a tap.
            if (!data.optionalNames && data.focusPatientName) {
                viewHolder.patientNameEdit.requestFocus();
            }
            // namesLocked disables both fields together, while the edit icons still try to focus
            // them.
            viewHolder.doctorNameEdit.setEnabled(!data.namesLocked);
            viewHolder.patientNameEdit.setEnabled(!data.namesLocked);
            // Fresh watchers capture this bind's item, and they are kept on the holder so the next
            // bind can remove exactly these.
            viewHolder.doctorWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null && !TextUtils.isEmpty(s.toString())) {
                        data.doctorName = s.toString();
                    } else {
                        data.doctorName = s.toString();
                    }
                }
            };
            viewHolder.doctorNameEdit.addTextChangedListener(viewHolder.doctorWatcher);
            viewHolder.patientWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit updates the item, so typed names survive scrolling and rebinding.
                    data.patientName = s.toString();
                }
            };
            viewHolder.patientNameEdit.addTextChangedListener(viewHolder.patientWatcher);
        }
    }

    /**
     * Holds the view references plus the two watchers attached by the latest bind, which belong to
     * the holder rather than to any item.
     */
    public static class DoctorPatientInfoHolder extends RecyclerView.ViewHolder {
        private RobotoTextView headerText, doctorPrefixText;
        private LinearLayout infoLayout;
        private EditText doctorNameEdit, patientNameEdit;
        private ImageView headerArrow;
        private LinearLayout headerLayout;
        private ImageView doctorEditIcon, patientEditIcon;
        private TextWatcher doctorWatcher, patientWatcher;

        public DoctorPatientInfoHolder(View view) {
            super(view);
            headerText = view.findViewById(R.id.checkout_prescription_details_header_tv);
            doctorPrefixText = view.findViewById(R.id.checkout_doctor_name_prefix_tv);
            infoLayout = view.findViewById(R.id.checkout_prescription_info_linLyt);
            doctorNameEdit = view.findViewById(R.id.checkout_doctor_name_et);
            patientNameEdit = view.findViewById(R.id.checkout_patient_name_et);
            headerArrow = view.findViewById(R.id.checkout_prescription_details_header_iv);
            headerLayout = view.findViewById(R.id.checkout_prescription_details_header_linLay);
            doctorEditIcon = view.findViewById(R.id.checkout_doctor_name_edit_iv);
            patientEditIcon = view.findViewById(R.id.checkout_patient_name_edit_iv);
        }
    }

    /**
     * Defaults give empty names, a folded form, optional mode, no forced focus and editable
     * fields.
     */
    public static class DoctorPatientInfo implements ListItem {
        public String doctorName = "";
        public String patientName = "";
        public boolean expanded = false;
        public boolean optionalNames = true;
        public boolean focusPatientName = false;
        public boolean namesLocked = false;

        @Override
        public int getViewType() {
            return 134;
        }
    }

    // Animates the layout's height between the given values
    private static ValueAnimator createHeightAnimator(int start, int end, final LinearLayout view) {
        // ofInt produces whole pixel heights between start and end, and each frame writes one into
        // the layout params and reapplies them so the view is laid out again. For example,
        // ofInt(240, 0) shrinks the layout step by step until its height is 0.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

}
