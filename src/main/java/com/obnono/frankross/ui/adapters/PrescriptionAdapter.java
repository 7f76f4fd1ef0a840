/*
 * Drives a prescription screen whose list mixes four kinds of row: an image pager with a circle
 * indicator, an upload button, a prescription details card, and a filters row. createViewTypes
 * registers one ViewType per kind, each pairing an item class whose VIEW_TYPE identifies it with a
 * holder class that looks up its child views once when inflated. On bind, each type casts the
 * holder and item to its own classes, fills the views from the item's public fields, and, where a
 * listener is given, forwards taps as onItemClick(position, view, item). The pager row takes no
 * click listener; the other three do.
 */
package com.obnono.frankross.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.api.model.PrescriptionInfo;
import com.obnono.frankross.ui.customviews.CirclePageIndicator;
import com.obnono.frankross.ui.customviews.RobotoTextView;
import com.obnono.frankross.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionAdapter extends BaseListAdapter{

    public PrescriptionAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @Override
    @NonNull
    protected List<ViewType> createViewTypes() {
        // Sized for the four view types added below.
        List<ViewType> viewDataBinderList = new ArrayList<ViewType>(4);
        viewDataBinderList.add(new PrescriptionPagerViewType());
        viewDataBinderList.add(new PrescriptionUploadViewType());
        viewDataBinderList.add(new PrescriptionInfoViewType());
        viewDataBinderList.add(new PrescriptionFiltersViewType());
        return viewDataBinderList;
    }

    private static class PrescriptionFiltersViewType implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item,
                         int position, OnItemClickListener listener) {
            // The casts assume the holder came from this type's createViewHolder and the item is a
            // PrescriptionFiltersItem; any other pairing throws ClassCastException.
            bindItem((PrescriptionFiltersViewHolder) holder, (PrescriptionFiltersItem) item, position, listener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateViewHolder(parent);
        }

        @Override
        public int getViewType() {
            return PrescriptionFiltersItem.VIEW_TYPE;
        }

        public PrescriptionFiltersViewHolder inflateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.prescription_view_filters_item, parent, false);
            return new PrescriptionFiltersViewHolder(view);
        }

        public void bindItem(final PrescriptionFiltersViewHolder viewHolder,
                             final PrescriptionFiltersItem data, final int position, final OnItemClickListener
                                     recyclerViewClickListener) {
            // The filters row shows nothing from the item, so binding only attaches the tap
            // handler to the whole row; the item passed back carries no data beyond its type.
            if (recyclerViewClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });
            }
        }
    }

    public static class PrescriptionFiltersItem implements ListItem {
        /**
         * The four VIEW_TYPE constants in this adapter are all distinct, which keeps each item
         * class tied to one registered view type.
         */
        public static final int VIEW_TYPE = 0x4A;

        @Override
        public int getViewType() {
            return VIEW_TYPE;
        }

    }

    /**
     * Holds no child views; the row layout is shown as inflated.
     */
    private static class PrescriptionFiltersViewHolder extends RecyclerView.ViewHolder {

        public PrescriptionFiltersViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class PrescriptionInfoViewType implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item,
                         int position, OnItemClickListener listener) {
            bindItem((PrescriptionInfoViewHolder) holder, (PrescriptionInfoItem) item, position, listener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateViewHolder(parent);
        }

        @Override
        public int getViewType() {
            return PrescriptionInfoItem.VIEW_TYPE;
        }

        public PrescriptionInfoViewHolder inflateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.prescription_info_item, parent, false);
            return new PrescriptionInfoViewHolder(view);
        }

        public void bindItem(final PrescriptionInfoViewHolder viewHolder,
                             final PrescriptionInfoItem data, final int position,
                             final BaseListAdapter.OnItemClickListener recyclerViewClickListener) {

            // An id of 0 is shown as the text Not available and any other id as its decimal
            // digits, so 1042 shows 1042; a null or empty reference number shows NA.
            viewHolder.referenceNumberView.setText(data.prescription.getId() == 0 ? "Not available" : String.valueOf(data.prescription.getId()) );
            viewHolder.refNoView.setText(TextUtils.isEmpty(data.prescription.getRefNo()) ? "NA" : data.prescription.getRefNo());
            // Text views are set on every bind because a recycled holder still shows the previous
            // prescription's values.
            viewHolder.dateView.setText(data.prescription.getDate());
            viewHolder.patientNameView.setText(data.prescription.getPatientName() );
            viewHolder.doctorNameView.setText(AnalyticsUtils.formatName(data.prescription.getDoctorName()));
            viewHolder.dateView.setText(data.prescription.getDate() );

            // A non-empty more count is parsed as an int, so it must be numeric or parseInt throws
            // NumberFormatException. When it is above zero, both dosage lines and the more panel
            // are shown, which needs at least two dosage entries; for example a count of 3 with
            // entries A and B shows A, B and 3. A count that is null, empty, 0 or negative falls
            // to the size-based branch below.
            if(!TextUtils.isEmpty(data.prescription.getMoreCount()) && Integer.parseInt( data.prescription.getMoreCount()) > 0) {
                viewHolder.dosageProductsView.setVisibility(View.VISIBLE);
                viewHolder.dosageMoreView.setVisibility(View.VISIBLE);
                viewHolder.dosageInfo1View.setVisibility(View.VISIBLE);
                viewHolder.dosageInfo2View.setVisibility(View.VISIBLE);
                viewHolder.dosageInfo1View.setText(data.prescription.getDosage().get(0));
                viewHolder.dosageInfo2View.setText(data.prescription.getDosage().get(1) );
                // The more-count text is shown as stored rather than as the parsed number, so a
                // value such as 03 appears with its leading zero.
                viewHolder.dosageMoreInfoView.setText(data.prescription.getMoreCount());

            } else {
                viewHolder.dosageMoreView.setVisibility(View.GONE);
                // The dosage list must be non-null here. With one entry the second line is hidden,
                // and with none the whole products section is hidden. A list of three or more
                // entries matches no case, so the products section keeps the visibility and text
                // left by the holder's previous binding.
                switch (data.prescription.getDosage().size()) {
                    case 0:
                        viewHolder.dosageProductsView.setVisibility(View.GONE);
                        break;
                    case 1:
                        viewHolder.dosageProductsView.setVisibility(View.VISIBLE);
                        viewHolder.dosageInfo1View.setVisibility(View.VISIBLE);
                        viewHolder.dosageInfo1View.setText(data.prescription.getDosage().get(0));
                        viewHolder.dosageInfo2View.setVisibility(View.GONE);
                        break;
                    case 2:
                        viewHolder.dosageProductsView.setVisibility(View.VISIBLE);
                        viewHolder.dosageInfo1View.setVisibility(View.VISIBLE);
                        viewHolder.dosageInfo2View.setVisibility(View.VISIBLE);
                        viewHolder.dosageInfo1View.setText(data.prescription.getDosage().get(0));
                        viewHolder.dosageInfo2View.setText(data.prescription.getDosage().get(1));
                        break;
                }
            }

            // Taps anywhere on the card are reported with the PrescriptionInfoItem, whose
            // prescription field gives the caller the bound record.
            if(recyclerViewClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerViewClickListener.onItemClick(position,v,data);
                    }
                });
            }
        }
    }

    public static class PrescriptionInfoItem implements ListItem {
        public static final int VIEW_TYPE = 0x49;

        /**
         * Must be non-null when bound; bindItem reads its id, reference number, date, patient and
         * doctor names, more count and dosage list without checks.
         */
        public PrescriptionInfo prescription;

        @Override
        public int getViewType() {
            return VIEW_TYPE;
        }

    }

    private static class PrescriptionInfoViewHolder extends RecyclerView.ViewHolder {
        private RobotoTextView titleView;
        private RobotoTextView referenceNumberView;
        private RobotoTextView dateView;
        private RobotoTextView refNoView;
        private RobotoTextView patientNameView;
        private RobotoTextView doctorNameView;
        private RobotoTextView dosageInfo1View;
        private RobotoTextView dosageInfo2View;
        private RobotoTextView dosageMoreInfoView;
        private LinearLayout dosageProductsView;
        private LinearLayout dosageMoreView;
        private LinearLayout patientView;
        private LinearLayout doctorView;
        private LinearLayout dosageView;


        /**
         * Looks up each child view once per inflated row so bindItem can set text and visibility
         * without searching the view tree again.
         */
        public PrescriptionInfoViewHolder(View itemView) {
            super(itemView);
            titleView = (RobotoTextView) itemView.findViewById(R.id.prescription_reference_title_tv);
            referenceNumberView = (RobotoTextView) itemView.findViewById(R.id.prescription_reference_number_tv);
            dateView = (RobotoTextView) itemView.findViewById(R.id.prescription_date_tv);
            patientNameView = (RobotoTextView)itemView.findViewById(R.id.prescriptions_patient_name_tv);
            doctorNameView = (RobotoTextView)itemView.findViewById(R.id.prescriptions_doctor_name_tv);
            dosageInfo1View = (RobotoTextView)itemView.findViewById(R.id.prescriptions_dosage_info1_tv);
            dosageInfo2View = (RobotoTextView)itemView.findViewById(R.id.prescriptions_dosage_info2_tv);
            dosageMoreInfoView = (RobotoTextView)itemView.findViewById(R.id.prescription_dosage_info_more_tv);
            refNoView = (RobotoTextView)itemView.findViewById(R.id.prescription_ref_no_tv);

            patientView = (LinearLayout) itemView.findViewById(R.id.prescription_patient_view);
            doctorView = (LinearLayout) itemView.findViewById(R.id.prescription_doctor_view);
            dosageMoreView = (LinearLayout) itemView.findViewById(R.id.prescriptions_dosage_more_linLyt);
            dosageView = (LinearLayout) itemView.findViewById(R.id.prescription_dosage_linLy);
            dosageProductsView = (LinearLayout) itemView.findViewById(R.id.prescriptions_dosage_products_linLyt);
        }
    }

    private static class PrescriptionUploadViewType implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item,
                         int position, OnItemClickListener listener) {
            bindItem((PrescriptionUploadViewHolder) holder, (PrescriptionUploadItem) item, position, listener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateViewHolder(parent);
        }

        @Override
        public int getViewType() {
            return PrescriptionUploadItem.VIEW_TYPE;
        }

        public PrescriptionUploadViewHolder inflateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.prescription_upload_item, parent, false);
            return new PrescriptionUploadViewHolder(view);
        }

        public void bindItem(final PrescriptionUploadViewHolder viewHolder,
                             final PrescriptionUploadItem data, final int position, final OnItemClickListener
                                     recyclerViewClickListener) {
            // Only the upload button is clickable in this row; the item passed back is the
            // field-less PrescriptionUploadItem, so callers tell the action apart by its type or
            // by the button view.
            if (recyclerViewClickListener != null) {
                viewHolder.uploadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });
            }
        }
    }

    public static class PrescriptionUploadItem implements ListItem {
        public static final int VIEW_TYPE = 0x48;

        @Override
        public int getViewType() {
            return VIEW_TYPE;
        }

    }

    private static class PrescriptionUploadViewHolder extends RecyclerView.ViewHolder {
        public Button uploadButton;

        public PrescriptionUploadViewHolder(View itemView) {
            super(itemView);
            uploadButton = (Button) itemView.findViewById(R.id.prescription_upload_button);
        }
    }

    private static class PrescriptionPagerViewType implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item,
                         int position, OnItemClickListener listener) {
            // The pager row passes the listener along but bindItem never uses it, so no tap on
            // this row reaches onItemClick.
            bindItem((PrescriptionPagerViewHolder) holder, (PrescriptionPagerItem) item, position, listener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateViewHolder(parent);
        }

        @Override
        public int getViewType() {
            return PrescriptionPagerItem.VIEW_TYPE;
        }

        public PrescriptionPagerViewHolder inflateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.prescription_pager_item, parent, false);
            return new PrescriptionPagerViewHolder(view);
        }

        public void bindItem(final PrescriptionPagerViewHolder viewHolder,
                             final PrescriptionPagerItem data, final int position, final OnItemClickListener
                                     recyclerViewClickListener) {
            // A new OffersPagerAdapter is built from the item's URL list on every bind, so
            // rebinding a recycled row replaces the pages it showed before.
            viewHolder.pager.setAdapter(new OffersPagerAdapter(data.imageUrls));
            // Drawable alpha runs from 0 to 255, so 178 leaves the indicator background about 70
            // percent opaque.
            viewHolder.pagerIndicator.getBackground().setAlpha(178);
            viewHolder.pagerIndicator.setViewPager(viewHolder.pager);

            // The page listener keeps the indicator's highlighted dot on the selected page; its
            // position argument is the page index and hides the bound row position of the same
            // name.
            viewHolder.pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    viewHolder.pagerIndicator.setCurrentItem(position);
                }
            });
        }
    }

    public static class PrescriptionPagerItem implements ListItem {
        public static final int VIEW_TYPE = 0x47;
        /**
         * URLs of the pager images, handed unchanged to OffersPagerAdapter on each bind.
         */
        public List<String> imageUrls;

        @Override
        public int getViewType() {
            return VIEW_TYPE;
        }

    }

    private static class PrescriptionPagerViewHolder extends RecyclerView.ViewHolder {
        private ViewPager pager;
        private com.obnono.frankross.ui.customviews.CirclePageIndicator pagerIndicator;


        public PrescriptionPagerViewHolder(View itemView) {
            super(itemView);
            // Both lookups assume the layout declares a ViewPager and a CirclePageIndicator under
            // these ids; a different view class makes the cast fail.
            pager = (ViewPager) itemView.findViewById(R.id.prescription_pager);
            pagerIndicator = (com.obnono.frankross.ui.customviews.CirclePageIndicator) itemView.findViewById(R.id.prescription_pager_indicator);
        }
    }


}
