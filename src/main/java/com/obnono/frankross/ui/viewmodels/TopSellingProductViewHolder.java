/*
 * Looks up the product card's views once, when the holder is created, and fixes the styling that
 * never changes between rows.
 */
package com.obnono.frankross.ui.viewmodels;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.obnono.frankross.R;
import com.obnono.frankross.ui.customviews.RobotoTextView;

public class TopSellingProductViewHolder extends RecyclerView.ViewHolder {

    public RobotoTextView price, offerPrice, offerText, addToCartText, title, brand, cashbackText;
    public NetworkImageView icon;
    public LinearLayout cashbackLayout;

    public TopSellingProductViewHolder(View itemView) {
        super(itemView);

        price = itemView.findViewById(R.id.top_selling_product_price_tv);
        offerPrice = itemView.findViewById(R.id.top_selling_product_offer_price_tv);
        offerText = itemView.findViewById(R.id.top_selling_product_offer_tv);
        icon = itemView.findViewById(R.id.top_selling_product_icon_iv);
        title = itemView.findViewById(R.id.top_selling_product_title_tv);
        brand = itemView.findViewById(R.id.top_selling_product_brand_tv);
        addToCartText = itemView.findViewById(R.id.top_selling_product_add_to_cart_tv);
        cashbackLayout = itemView.findViewById(R.id.top_selling_product_cashback_message_linLyt);
        cashbackText = itemView.findViewById(R.id.top_selling_product_cashback_message_tv);

        // OR-ing in the flag keeps the text's existing paint flags while adding the strike-through
        // used for the MRP.
        price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // NetworkImageView shows the default image while a URL loads or when none is set, and the
        // error image when loading fails; both here are the product logo.
        icon.setDefaultImageResId(R.drawable.product_logo);
        icon.setErrorImageResId(R.drawable.product_logo);


    }
}
