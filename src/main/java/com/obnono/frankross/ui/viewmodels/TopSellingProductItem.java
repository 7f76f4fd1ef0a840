/*
 * Holds the display and cart state for one product card, filled from a search result by fill; view
 * type 1 routes it to TopSellingProductDelegate.
 */
package com.obnono.frankross.ui.viewmodels;

import com.obnono.frankross.algolia.model.AlgoliaProduct;
import com.obnono.frankross.algolia.model.AlgoliaProductInfo;
import com.obnono.frankross.ui.adapters.BaseListAdapter;

public class TopSellingProductItem implements BaseListAdapter.ListItem {
    public long id;
    public String title = "";
    public String brand = "";
    public String imageUrl = "";
    public String sku = "";
    public double price = 0;
    public double offerPrice = 0;
    public float discountPercent = 0;
    public boolean inStock = false;
    public boolean showAddToCart = false;
    public boolean addToCartEnabled = false;
    public int quantity = 0;
    public String color = "";
    public String size = "";
    public String variant = "";
    public int maxQuantity = 0;
    public boolean showCashback = false;
    public String cashbackMessage = "";
    /** Picks the detail screen: "001" for a medicine, "002" for other products. */
    public boolean pharma = false;

    /**
     * Fills the card from a product search hit; id is the variant id.
     */
    public void fill(AlgoliaProduct product) {
        // product, its product info and its category details must all be non-null, because each is
        // dereferenced here.
        AlgoliaProductInfo info = product.getProductInfo();
        id = product.getProductId();
        pharma = product.getCategoryDetails().isPharma();
        title = product.getProductName();
        brand = product.getBrandName();
        imageUrl = product.getMainImageUrl();
        // price takes the MRP and offerPrice the promotional price; the delegate shows price
        // struck through only when discountPercent is nonzero.
        price = info.getMrp();
        offerPrice = info.getPromotionalPrice();
        discountPercent = info.getDiscountPercent();
        inStock = info.isAvailable();
        maxQuantity = info.getMaxOrderableQuantity();
        showCashback = info.isCashBack();
        // fill leaves showAddToCart, addToCartEnabled, sku, quantity, color, size and variant
        // untouched, so a new item hides its add-to-cart text until those fields are set.
        cashbackMessage = info.getCashBackDesc();
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
