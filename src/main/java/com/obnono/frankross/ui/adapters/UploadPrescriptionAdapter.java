/*
 * Supplies the rows of a prescription upload list: a section header, one row per product with its
 * name and strip info, and an upload button. createViewTypes registers one delegate per row kind,
 * and each item class returns the same number as its delegate (171 to 173). Holders restyle or
 * trim borrowed layouts once at creation, and binders only copy text. The upload button is the
 * only view here that reports taps, passing the row position and item to the OnItemClickListener.
 */
package com.obnono.frankross.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.customviews.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

public class UploadPrescriptionAdapter extends BaseListAdapter {
    public UploadPrescriptionAdapter(@NonNull List<ListItem> dataList) {
        super(dataList);
    }

    @NonNull
    @Override
    protected List<ViewType> createViewTypes() {
        // Three delegates, one for each of the view types 171, 172 and 173.
        List<ViewType> viewHolderTypeList = new ArrayList<>(3);
        viewHolderTypeList.add(new TopSellingHeaderDelegate());
        viewHolderTypeList.add(new PrescriptionItemDelegate());
        viewHolderTypeList.add(new UploadPrescriptionDelegate());
        return viewHolderTypeList;
    }

    /**
     * Borrows the top-selling list header layout to show this list's section title.
     */
    private static class TopSellingHeaderDelegate implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener clickListener) {
            bindTopSellingHeader((TopSellingHeaderHolder) holder, (TopSellingHeaderItem) item, position, clickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateViewHolder(parent);
        }

        @Override
        public int getViewType() {
            return 171;
        }

        public TopSellingHeaderHolder inflateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_selling_products_list_header, parent, false);
            // The parent's context is passed so the holder can read dimensions and colors while
            // restyling.
            return new TopSellingHeaderHolder(view, parent.getContext());
        }

        /**
         * Only the title changes per item; the styling is applied once in the holder.
         */
        public void bindTopSellingHeader(TopSellingHeaderHolder viewHolder, final TopSellingHeaderItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            viewHolder.headerText.setText(data.headerTitle);
        }
    }

    private static class TopSellingHeaderHolder extends RecyclerView.ViewHolder {
        private RobotoTextView headerText;

        public TopSellingHeaderHolder(View itemView, Context context) {
            super(itemView);
            headerText = itemView.findViewById(R.id.top_selling_products_list_header_tv);
            // Cart dimensions replace the layout's own padding, and the text is set to left
            // gravity, the regular face and the black text color, so the borrowed header takes
            // these values rather than the top-selling ones.
            headerText.setPadding(
                    context.getResources().getDimensionPixelOffset(R.dimen.cart_header_text_left_margin),
                    context.getResources().getDimensionPixelOffset(R.dimen.cart_header_text_top_margin),
                    context.getResources().getDimensionPixelOffset(R.dimen.cart_order_summary_left_padding),
                    context.getResources().getDimensionPixelOffset(R.dimen.cart_header_text_bottom_margin));
            headerText.setGravity(Gravity.LEFT);
            headerText.setRobotoFaceType(RobotoTextView.FaceType.REGULAR);
            headerText.setTextColor(context.getResources().getColor(R.color.black_text_color));
        }
    }

    public static class TopSellingHeaderItem implements ListItem {
        /**
         * Left null unless set by the caller.
         */
        public String headerTitle;

        @Override
        public int getViewType() {
            return 171;
        }
    }

    /**
     * Binds product rows; the click listener is ignored, so taps on them report nothing.
     */
    private static class PrescriptionItemDelegate implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener clickListener) {
            bindPrescriptionItem((PrescriptionItemHolder) holder, (PrescriptionItem) item, position, clickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateViewHolder(parent);
        }

        @Override
        public int getViewType() {
            return 172;
        }

        public PrescriptionItemHolder inflateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_upload_prescription_list_item, parent, false);
            return new PrescriptionItemHolder(view);
        }

        public void bindPrescriptionItem(PrescriptionItemHolder viewHolder, final PrescriptionItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            viewHolder.productName.setText(data.productName);
            viewHolder.stripInfo.setText(data.stripInfo);
        }
    }

    private static class PrescriptionItemHolder extends RecyclerView.ViewHolder {
        private RobotoTextView productName;
        private RobotoTextView stripInfo;

        public PrescriptionItemHolder(View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.cart_upload_prescription_list_item_product_name_tv);
            stripInfo = itemView.findViewById(R.id.cart_upload_prescription_list_item_product_strip_info_tv);
        }
    }

    /**
     * Plain data for one product row; both fields start null.
     */
    public static class PrescriptionItem implements ListItem {
        public String productName;
        public String stripInfo;

        @Override
        public int getViewType() {
            return 172;
        }
    }

    /**
     * Binds the upload row, whose button is the only tap target in this adapter.
     */
    private static class UploadPrescriptionDelegate implements ViewType {

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListItem item, int position, OnItemClickListener clickListener) {
            bindUploadPrescription((UploadPrescriptionHolder) holder, (UploadPrescriptionItem) item, position, clickListener);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return inflateViewHolder(parent);
        }

        @Override
        public int getViewType() {
            return 173;
        }

        public UploadPrescriptionHolder inflateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_uplaod_prescription, parent, false);
            return new UploadPrescriptionHolder(view, parent.getContext());
        }

        /**
         * The item carries no data, so the listener learns of an upload tap only from the item's
         * class and the position.
         */
        public void bindUploadPrescription(UploadPrescriptionHolder viewHolder, final UploadPrescriptionItem data, final int position, final OnItemClickListener recyclerViewClickListener) {
            if (recyclerViewClickListener != null)
                viewHolder.uploadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerViewClickListener.onItemClick(position, v, data);
                    }
                });
        }
    }

    /**
     * Trims the home upload layout down to its button once at creation; binds never change these
     * views.
     */
    private static class UploadPrescriptionHolder extends RecyclerView.ViewHolder {
        private LinearLayout searchLayout, uploadButtonLayout, orLayout;
        private RobotoTextView uploadText;
        private Button uploadButton;

        public UploadPrescriptionHolder(View itemView, Context context) {
            super(itemView);
            searchLayout = itemView.findViewById(R.id.home_search_linLay);
            uploadButtonLayout = itemView.findViewById(R.id.home_upload_button_linLay);
            orLayout = itemView.findViewById(R.id.home_or_linLay);
            uploadText = itemView.findViewById(R.id.home_upload_text);
            uploadButton = itemView.findViewById(R.id.home_upload_button);
            // Reuse the home upload layout, showing only the upload button
            searchLayout.setVisibility(View.GONE);
            orLayout.setVisibility(View.GONE);
            uploadText.setVisibility(View.GONE);
            itemView.findViewById(R.id.home_upload_prescription_vertical_saperator).setVisibility(View.GONE);
            // The same dimension is used for the top and bottom padding and none at the sides,
            // which gives the button equal space above and below.
            uploadButtonLayout.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.cart_upload_prescription_top_margin), 0, context.getResources().getDimensionPixelSize(R.dimen.cart_upload_prescription_top_margin));

        }
    }

    /**
     * Has no fields; it only places the upload row, view type 173, in the list.
     */
    public static class UploadPrescriptionItem implements ListItem {
        @Override
        public int getViewType() {
            return 173;
        }
    }
}
