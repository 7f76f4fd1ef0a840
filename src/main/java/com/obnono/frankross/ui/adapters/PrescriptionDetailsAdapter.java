/*
 * Supplies the row types for a RecyclerView list that shows one prescription: an info row with
 * collapsible patient and doctor sections, dosage rows, arrow rows with a label, a remarks row and
 * a header row. createViewTypes hands five binders to BaseListAdapter. Each binder inflates its
 * own layout into a holder, casts the item it is given to its own item class, and copies that
 * item's public fields into the holder's views. Each binder returns the same number from
 * getViewType as its item class. Click handling is attached only when a listener is passed in, and
 * the info row animates a section's height through animateHeight.
 */
package com.obnono.frankross.ui.adapters;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.api.model.PrescriptionModels.Prescription;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own. The list given to the constructor goes straight to BaseListAdapter,
 * and all row behaviour comes from the binders returned by createViewTypes.
 */
public class PrescriptionDetailsAdapter extends BaseListAdapter {

    public PrescriptionDetailsAdapter(@NonNull final List<ListItem> dataList) {
        super(dataList);
    }

    /**
     * The capacity of 5 matches the five binders added below. InfoBinder is created as an inner
     * instance because its click handlers call this adapter's animateHeight. The other four
     * binders are static and need no adapter.
     */
    @Override
    @NonNull
    protected List<ViewType> createViewTypes() {
        // One binder per supported view type
        final List<ViewType> viewDataBinderList = new ArrayList<>(5);
        viewDataBinderList.add(new InfoBinder());
        viewDataBinderList.add(new SortBinder());
        viewDataBinderList.add(new DosageBinder());
        viewDataBinderList.add(new RemarksBinder());
        viewDataBinderList.add(new TopSellingHeaderBinder());

        return viewDataBinderList;
    }

    /**
     * Header row of type 77. It has one text view and no click handling, and it shows whatever
     * text its TopSellingHeaderItem carries.
     */
    private static class TopSellingHeaderBinder implements ViewType {

        @Override
        public void bind(final RecyclerView.ViewHolder viewHolder, final ListItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            // Both casts assume the holder came from this binder's createViewHolder and the item
            // reports type 77. Any other pairing throws ClassCastException. The same rule holds
            // for every binder in this adapter.
            bindHeader((TopSellingHeaderHolder) viewHolder, (TopSellingHeaderItem) data, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(final ViewGroup parent) {
            return inflateHeader(parent);
        }

        public TopSellingHeaderHolder inflateHeader(final ViewGroup parent) {
            // Inflating against the parent with attachToRoot false applies the layout's own root
            // layout params and leaves attaching the row to the RecyclerView.
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.top_selling_products_list_header, parent, false);

            return new TopSellingHeaderHolder(view);
        }

        public void bindHeader(final TopSellingHeaderHolder viewHolder, final TopSellingHeaderItem data, final int position,
                               final OnItemClickListener recyclerViewClickListener) {
            viewHolder.title.setText(data.text);
        }

        @Override
        public int getViewType() {
            return 77;
        }

    }

    private static class TopSellingHeaderHolder extends RecyclerView.ViewHolder {

        private RobotoTextView title;

        public TopSellingHeaderHolder(final View itemView) {
            super(itemView);
            title = (RobotoTextView) itemView.findViewById(R.id.top_selling_products_list_header_tv);
        }

    }

    /**
     * text starts as "Delete this prescription" and, being public, can be replaced before the item
     * is added. bindHeader shows it unchanged.
     */
    public static class TopSellingHeaderItem implements ListItem {

        public String text = "Delete this prescription";

        @Override
        public int getViewType() {
            return 77;
        }
    }



    /**
     * Remarks row of type 78. It is text only and never calls the click listener.
     */
    private static class RemarksBinder implements ViewType {

        @Override
        public void bind(final RecyclerView.ViewHolder viewHolder, final ListItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            bindRemarks((RemarksHolder) viewHolder, (RemarksItem) data, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(final ViewGroup parent) {
            return inflateRemarks(parent);
        }

        public RemarksHolder inflateRemarks(final ViewGroup parent) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.prescription_details_remarks, parent, false);

            return new RemarksHolder(view);
        }

        public void bindRemarks(final RemarksHolder viewHolder, final RemarksItem data, final int position,
                                final OnItemClickListener recyclerViewClickListener) {
            // RemarksItem starts text as an empty string, so a remark that was never set shows a
            // blank row.
            viewHolder.remarks.setText(data.text);

        }

        @Override
        public int getViewType() {
            return 78;
        }

    }

    private static class RemarksHolder extends RecyclerView.ViewHolder {

        private RobotoTextView remarks;

        public RemarksHolder(final View itemView) {
            super(itemView);
            remarks = (RobotoTextView) itemView.findViewById(R.id.prescription_details_remarks_tv);
        }

    }

    public static class RemarksItem implements ListItem {

        public String text = "";

        @Override
        public int getViewType() {
            return 78;
        }
    }


    /**
     * Row of type 21 that shows a label next to a forward arrow. Only the label's text view
     * receives the click, not the whole row view.
     */
    private static class SortBinder implements ViewType {

        @Override
        public void bind(final RecyclerView.ViewHolder viewHolder, final ListItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            bindSort((SortHolder) viewHolder, (SortItem) data, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(final ViewGroup parent) {
            return inflateSort(parent);
        }

        public SortHolder inflateSort(final ViewGroup parent) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sort_products_list_item, parent, false);

            // The context is passed so the holder can load the arrow drawable once, when it is
            // built.
            return new SortHolder(view, parent.getContext());
        }

        public void bindSort(final SortHolder viewHolder, final SortItem data, final int position,
                             final OnItemClickListener recyclerViewClickListener) {
            viewHolder.sortText.setText(data.label);

            // With no listener the row still shows, but taps do nothing. The click reports the
            // position captured at bind time and the SortItem itself, so the listener can tell
            // rows apart by either one.
            if (null != recyclerViewClickListener) {
                viewHolder.sortText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        recyclerViewClickListener.onItemClick(position, view, data);
                    }
                });
            }
        }

        @Override
        public int getViewType() {
            return 21;
        }

    }

    /**
     * The text size and arrow icon are set once, at creation, so every reuse of this holder keeps
     * them. bindSort only replaces the label.
     */
    private static class SortHolder extends RecyclerView.ViewHolder {

        private ImageView indicator;
        private RobotoTextView sortText;

        public SortHolder(final View itemView, final Context context) {
            super(itemView);
            indicator = (ImageView) itemView.findViewById(R.id.sort_indicator_iv);
            sortText = (RobotoTextView) itemView.findViewById(R.id.sort_by_text_tv);
            // setTextSize(float) takes scaled pixels, so this is 17sp and follows the user's font
            // scale.
            sortText.setTextSize(17f);
            indicator.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.nextarrow));
        }

    }

    public static class SortItem implements ListItem {

        public String label;
        public String description;

        @Override
        public int getViewType() {
            return 21;
        }
    }


    /**
     * Row of type 76 for one medicine, showing its name, quantity, status and day count. The whole
     * row view is clickable.
     */
    private static class DosageBinder implements ViewType {

        @Override
        public void bind(final RecyclerView.ViewHolder viewHolder, final ListItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            bindDosage((DosageHolder) viewHolder, (DosageItem) data, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(final ViewGroup parent) {
            return inflateDosage(parent);
        }

        public DosageHolder inflateDosage(final ViewGroup parent) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.prescription_detail_dosage_info, parent, false);

            return new DosageHolder(view);
        }

        public void bindDosage(final DosageHolder viewHolder, final DosageItem data, final int position,
                               final OnItemClickListener recyclerViewClickListener) {
            // All four values are Strings passed straight to setText. DosageItem starts each of
            // them as "NA", so any field left unset shows NA.
            viewHolder.medicineName.setText(data.medicineName);
            viewHolder.quantity.setText(data.quantity);
            viewHolder.status.setText(data.status);
            viewHolder.daysCount.setText(data.daysCount);

            // The listener receives the DosageItem itself, which also carries note, variantId and
            // count that this row does not display.
            if (null != recyclerViewClickListener) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        recyclerViewClickListener.onItemClick(position, view, data);
                    }
                });
            }
        }

        @Override
        public int getViewType() {
            return 76;
        }

    }

    private static class DosageHolder extends RecyclerView.ViewHolder {

        private RobotoTextView medicineName;
        private RobotoTextView quantity;
        private RobotoTextView status;
        private RobotoTextView daysCount;

        public DosageHolder(final View itemView) {
            super(itemView);
            medicineName = (RobotoTextView) itemView.findViewById(R.id.prescription_detail_medicine_name_tv);
            quantity = (RobotoTextView) itemView.findViewById(R.id.prescription_details_medicine_quantity_tv);
            daysCount = (RobotoTextView) itemView.findViewById(R.id.prescription_details_medicine_days_count_tv);
            status = (RobotoTextView) itemView.findViewById(R.id.prescription_details_medicine_status_tv);
        }

    }

    /**
     * The defaults let a partly filled item bind without errors. Its text fields start as NA, note
     * starts empty, and variantId and count start at 0.
     */
    public static class DosageItem implements ListItem {

        public String status = "NA";
        public String daysCount = "NA";
        public String quantity = "NA";
        public String medicineName = "NA";
        public String note = "";
        public long variantId = 0;
        public int count = 0;

        @Override
        public int getViewType() {
            return 76;
        }

    }


    /**
     * Info row of type 73. It is an inner class rather than static because its expand and collapse
     * handlers call the enclosing adapter's animateHeight.
     */
    private class InfoBinder implements ViewType {

        @Override
        public void bind(final RecyclerView.ViewHolder viewHolder, final ListItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            bindInfo((InfoHolder) viewHolder, (InfoItem) data, position, recyclerViewClickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(final ViewGroup parent) {
            return inflateInfo(parent);
        }

        public InfoHolder inflateInfo(final ViewGroup parent) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.prescription_details_info_item, parent, false);
            return new InfoHolder(view);
        }

        public void bindInfo(final InfoHolder viewHolder, final InfoItem data, final int position,
                             final OnItemClickListener recyclerViewClickListener) {
            // A referenceNumber of 0, which is the InfoItem default, is treated as absent and
            // shows "Not available". Any other value is shown in decimal; for example, 1042
            // becomes "1042".
            viewHolder.referenceNumber.setText(data.referenceNumber == 0 ? "Not available" : String.valueOf(data.referenceNumber));
            // A null or empty date shows as blank, while refNo on the next line falls back to NA
            // instead.
            viewHolder.date.setText(TextUtils.isEmpty(data.date) ? "" : data.date);
            viewHolder.refNoText.setText(TextUtils.isEmpty(data.refNo) ? "NA" : data.refNo);
            // patientDetails and doctorDetails must be set on the item, because their getters are
            // called without a null check. Each null or empty value shows the placeholder " - ".
            viewHolder.patientName.setText(TextUtils.isEmpty(data.patientDetails.getName()) ? " - " : data.patientDetails.getName());
            viewHolder.patientAge.setText(TextUtils.isEmpty(data.patientDetails.getAge()) ? " - " : data.patientDetails.getAge());
            viewHolder.patientWeight.setText(TextUtils.isEmpty(data.patientDetails.getWeight()) ? " - " : data.patientDetails.getWeight());
            viewHolder.patientHeight.setText(TextUtils.isEmpty(data.patientDetails.getHeight()) ? " - " : data.patientDetails.getHeight());
            viewHolder.patientGender.setText(TextUtils.isEmpty(data.patientDetails.getGender()) ? " - " : data.patientDetails.getGender());
            // The doctor name goes through AnalyticsUtils.formatName only when it is non-empty. An empty name
            // shows the placeholder unformatted.
            viewHolder.doctorName.setText(TextUtils.isEmpty(data.doctorDetails.getName()) ? " - " : AnalyticsUtils.formatName(data.doctorDetails.getName()));
            viewHolder.doctorAddress.setText(TextUtils.isEmpty(data.doctorDetails.getAddress()) ? " - " : data.doctorDetails.getAddress());
            viewHolder.doctorSpeciality.setText(TextUtils.isEmpty(data.doctorDetails.getSpeciality()) ? " - " : data.doctorDetails.getSpeciality());
            viewHolder.doctorRegNumber.setText(TextUtils.isEmpty(data.doctorDetails.getRegistrationNumber()) ? " - " : data.doctorDetails.getRegistrationNumber());
            viewHolder.doctorMobile.setText(TextUtils.isEmpty(data.doctorDetails.getMobile()) ? " - " : data.doctorDetails.getMobile());
            viewHolder.doctorPhone.setText(TextUtils.isEmpty(data.doctorDetails.getPhone()) ? " - " : data.doctorDetails.getPhone());
            viewHolder.doctorFacility.setText(TextUtils.isEmpty(data.doctorDetails.getFacility()) ? " - " : data.doctorDetails.getFacility());

            // The expand and collapse handlers for both sections are attached only when a listener
            // was passed. The listener itself is never called from this row.
            if (null != recyclerViewClickListener) {
                viewHolder.doctorMoreIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Any state other than VISIBLE, whether GONE or INVISIBLE, counts as
                        // collapsed and leads to expanding.
                        int visibilityState = viewHolder.doctorView.getVisibility();
                        if (visibilityState != View.VISIBLE) {
                            viewHolder.doctorView.setVisibility(View.VISIBLE);
                            // The section is made visible first and then measured at the row's inner
                            // width, so long text wraps as it will be drawn, with unspecified height
                            // to get its natural height. The animation then grows it from 0 to that
                            // height, for example from 0 to 240 px. After expanding, the height
                            // stays fixed at the measured pixel value rather than wrap content.
                            final int widthSpec = View.MeasureSpec.makeMeasureSpec(viewHolder.itemView.getWidth()
                                    - viewHolder.itemView.getPaddingLeft() - viewHolder.itemView.getPaddingRight(), View.MeasureSpec.EXACTLY);
                            final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            viewHolder.doctorView.measure(widthSpec, heightSpec);
                            ValueAnimator mAnimator = animateHeight(0, viewHolder.doctorView.getMeasuredHeight(), viewHolder.doctorView);
                            mAnimator.start();
                            // The arrow flips to 180 degrees as soon as expanding starts, while
                            // the height is still animating.
                            viewHolder.doctorMoreIcon.setRotation(180);
                        } else {
                            // Collapsing starts from the current laid-out height. A section
                            // expanded to 240 px therefore animates from 240 down to 0.
                            viewHolder.doctorMoreIcon.setRotation(0);
                            int finalHeight = viewHolder.doctorView.getHeight();
                            final ValueAnimator mAnimator = animateHeight(finalHeight, 0, viewHolder.doctorView);
                            // Only onAnimationEnd does any work. Once the height reaches 0, the
                            // section is set to GONE, and that is the state the next tap reads to
                            // choose expanding.
                            mAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    viewHolder.doctorView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                            mAnimator.start();
                        }
                    }
                });

                // Runs the same expand and collapse steps as the doctor section, applied to
                // patientView and patientMoreIcon, with the same measuring at the row's inner
                // width.
                viewHolder.patientMoreIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        int visibilityState = viewHolder.patientView.getVisibility();
                        if (visibilityState != View.VISIBLE) {
                            viewHolder.patientView.setVisibility(View.VISIBLE);
                            final int widthSpec = View.MeasureSpec.makeMeasureSpec(viewHolder.itemView.getWidth()
                                    - viewHolder.itemView.getPaddingLeft() - viewHolder.itemView.getPaddingRight(), View.MeasureSpec.EXACTLY);
                            final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            viewHolder.patientView.measure(widthSpec, heightSpec);
                            ValueAnimator mAnimator = animateHeight(0, viewHolder.patientView.getMeasuredHeight(), viewHolder.patientView);
                            mAnimator.start();
                            viewHolder.patientMoreIcon.setRotation(180);
                        } else {
                            viewHolder.patientMoreIcon.setRotation(0);
                            int finalHeight = viewHolder.patientView.getHeight();
                            final ValueAnimator mAnimator = animateHeight(finalHeight, 0, viewHolder.patientView);
                            mAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    viewHolder.patientView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                            mAnimator.start();
                        }
                    }
                });
            }

        }

        @Override
        public int getViewType() {
            return 73;
        }

    }

    /**
     * Returns an unstarted ValueAnimator that steps integer heights from start to end using the
     * default duration and interpolator. Callers add any end listener and call start themselves.
     * Because each step writes an explicit pixel height, the view keeps the last value, such as 0
     * after collapsing, until something writes a new one.
     */
    private ValueAnimator animateHeight(int start, int end, final LinearLayout view) {
        final ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                // The same params object is passed back through setLayoutParams so the view
                // requests a new layout on each frame. Changing the height field alone would not
                // trigger one.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Looks up every view once, when the holder is created. The fields are public so InfoBinder
     * and its click handlers can reach them directly.
     */
    private static class InfoHolder extends RecyclerView.ViewHolder {

        public RobotoTextView date;
        public RobotoTextView patientName;
        public RobotoTextView doctorName;
        public RobotoTextView referenceNumber;
        public RobotoTextView refNoText;

        public LinearLayout patientView;
        public LinearLayout doctorView;

        public ImageView doctorMoreIcon;
        public ImageView patientMoreIcon;


        public RobotoTextView doctorAddress;
        public RobotoTextView doctorSpeciality;
        public RobotoTextView doctorRegNumber;
        public RobotoTextView doctorMobile;
        public RobotoTextView doctorPhone;
        public RobotoTextView doctorFacility;

        public RobotoTextView patientAge;
        public RobotoTextView patientGender;
        public RobotoTextView patientHeight;
        public RobotoTextView patientWeight;


        public InfoHolder(final View itemView) {
            super(itemView);
            date = (RobotoTextView) itemView.findViewById(R.id.prescription_date_tv);
            patientName = (RobotoTextView) itemView.findViewById(R.id.prescriptions_patient_name_tv);
            doctorName = (RobotoTextView) itemView.findViewById(R.id.prescriptions_doctor_name_tv);
            patientView = (LinearLayout) itemView.findViewById(R.id.prescription_patient_view);
            doctorView = (LinearLayout) itemView.findViewById(R.id.prescription_doctor_view);
            doctorMoreIcon = (ImageView) itemView.findViewById(R.id.prescription_doctor_more_iv);
            patientMoreIcon = (ImageView) itemView.findViewById(R.id.prescription_patient_more_iv);
            referenceNumber = (RobotoTextView) itemView.findViewById(R.id.prescription_reference_number_tv);
            refNoText = (RobotoTextView) itemView.findViewById(R.id.prescription_ref_no_tv);
            // The reference number and its title are recoloured to black_text_color here, once per
            // holder, overriding the colour set in the layout.
            referenceNumber.setTextColor(referenceNumber.getResources().getColor(R.color.black_text_color));
            // The title is only recoloured and never rebound, so it is kept as a local rather than
            // a field.
            RobotoTextView title = (RobotoTextView) itemView.findViewById(R.id.prescription_reference_title_tv);
            title.setTextColor(referenceNumber.getResources().getColor(R.color.black_text_color));

            patientAge = (RobotoTextView) itemView.findViewById(R.id.patient_age);
            patientGender = (RobotoTextView) itemView.findViewById(R.id.patient_gender);
            patientHeight = (RobotoTextView) itemView.findViewById(R.id.patient_height);
            patientWeight = (RobotoTextView) itemView.findViewById(R.id.patient_weight);

            doctorRegNumber = (RobotoTextView) itemView.findViewById(R.id.doctor_reg_number_tv);
            doctorPhone = (RobotoTextView) itemView.findViewById(R.id.doctor_phone_number_tv);
            doctorSpeciality = (RobotoTextView) itemView.findViewById(R.id.doctor_speciality_tv);
            doctorMobile = (RobotoTextView) itemView.findViewById(R.id.doctor_mobile_number_tv);
            doctorFacility = (RobotoTextView) itemView.findViewById(R.id.doctor_facility_tv);
            doctorAddress = (RobotoTextView) itemView.findViewById(R.id.doctor_address_tv);
        }

    }

    /**
     * date and refNo start as NA, and a referenceNumber of 0 means none. patientDetails and
     * doctorDetails have no default and must be assigned before the row is bound.
     */
    public static class InfoItem implements ListItem {

        public String date = "NA";
        public String subtitle = "NA";
        public String refNo = "NA";
        public long referenceNumber = 0;
        public Prescription.PatientDetails patientDetails;
        public Prescription.DoctorDetails doctorDetails;

        @Override
        public int getViewType() {
            return 73;
        }
    }

}
