/*
 * Each factory method returns a StoreRequest whose run method holds one query against the local
 * SQLite store. A CartItemQuantityTask supplies the writable database and delivers run's return
 * value to the request's callback. Recent searches are kept one row per variant in
 * TABLE_RECENT_SEARCH, and the guest cart as variant_id and quantity rows in TABLE_GUEST_CART. A
 * request does nothing until a task executes it.
 */
package com.obnono.frankross.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obnono.frankross.api.model.CartItemRequest;
import com.obnono.frankross.data.db.model.Suggestion;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the operations a CartItemQuantityTask runs on the local store: the guest cart and the
 * recent searches.
 */
public final class CartItemQuantityTaskFactory {

    /**
     * Operation code of createRequest: deletes the whole search history.
     */
    public static final byte CLEAR_SEARCH_HISTORY = 52;

    /**
     * Operation code of createRequest: deletes the whole guest cart.
     */
    public static final byte CLEAR_GUEST_CART = 53;

    /**
     * Not instantiable; only the static factory methods are meant to be used.
     */
    private CartItemQuantityTaskFactory() {
    }

    /**
     * One operation on the database; its result goes to the callback.
     */
    public abstract static class StoreRequest {
        /**
         * Null when the caller wants no result, as with createInsertRequest.
         */
        final CartItemQuantityCallback callback;

        StoreRequest(CartItemQuantityCallback callback) {
            this.callback = callback;
        }

        /**
         * Called on the task's background thread; the value it returns is exactly what the
         * callback receives.
         */
        abstract Object run(SQLiteDatabase db);
    }

    /**
     * Delivers the recent searches as a List of Suggestion, newest first.
     */
    public static StoreRequest createReadRequest(CartItemQuantityCallback callback) {
        return new StoreRequest(callback) {
            @Override
            Object run(SQLiteDatabase db) {
                List<Suggestion> suggestions = new ArrayList<>();
                // A repeated search for a variant gets a fresh row, because createInsertRequest
                // deletes the old row before inserting. The variant is therefore listed at its
                // latest search, not its first.
                Cursor cursor = db.query(LocalStoreHelper.TABLE_RECENT_SEARCH, null, null, null, null, null, "_id DESC");
                try {
                    while (cursor.moveToNext()) {
                        Suggestion suggestion = new Suggestion();
                        // getColumnIndexOrThrow throws if a column is missing; the finally block
                        // still closes the cursor in that case.
                        suggestion.setVariantId(cursor.getLong(cursor.getColumnIndexOrThrow("variant_id")));
                        suggestion.setPharma(cursor.getInt(cursor.getColumnIndexOrThrow("pharma")) != 0);
                        suggestion.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                        suggestion.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                        suggestion.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
                        suggestion.setPackSize(cursor.getString(cursor.getColumnIndexOrThrow("pack_size")));
                        suggestion.setPrice(cursor.getDouble(cursor.getColumnIndexOrThrow("price")));
                        suggestion.setManufacturer(cursor.getString(cursor.getColumnIndexOrThrow("manufacturer")));
                        suggestions.add(suggestion);
                    }
                } finally {
                    cursor.close();
                }
                return suggestions;
            }
        };
    }

    /**
     * Stores a search as the newest one. An earlier search for the same variant is replaced.
     */
    public static StoreRequest createInsertRequest(final Suggestion suggestion) {
        return new StoreRequest(null) {
            @Override
            Object run(SQLiteDatabase db) {
                // Deleting first keeps one row per variant, so repeating a search never creates a
                // duplicate entry.
                db.delete(LocalStoreHelper.TABLE_RECENT_SEARCH, "variant_id = ?",
                        new String[]{String.valueOf(suggestion.getVariantId())});
                ContentValues values = new ContentValues();
                values.put("variant_id", suggestion.getVariantId());
                values.put("pharma", suggestion.isPharma() ? 1 : 0);
                values.put("name", suggestion.getName());
                values.put("description", suggestion.getDescription());
                values.put("display_name", suggestion.getDisplayName());
                values.put("pack_size", suggestion.getPackSize());
                values.put("price", suggestion.getPrice());
                values.put("manufacturer", suggestion.getManufacturer());
                // The new row id, or -1 on failure, is returned but dropped, since this request
                // has no callback.
                return db.insert(LocalStoreHelper.TABLE_RECENT_SEARCH, null, values);
            }
        };
    }

    /**
     * Runs an operation chosen by code: CLEAR_SEARCH_HISTORY (52) or CLEAR_GUEST_CART (53). The
     * callback gets the number of rows deleted.
     */
    public static StoreRequest createRequest(CartItemQuantityCallback callback, final byte operationCode) {
        return new StoreRequest(callback) {
            @Override
            Object run(SQLiteDatabase db) {
                // Any other code returns null, so the callback receives null instead of a row
                // count.
                switch (operationCode) {
                    case CLEAR_SEARCH_HISTORY:
                        // A null where clause deletes every row, and delete returns how many rows
                        // it removed.
                        return db.delete(LocalStoreHelper.TABLE_RECENT_SEARCH, null, null);
                    case CLEAR_GUEST_CART:
                        return db.delete(LocalStoreHelper.TABLE_GUEST_CART, null, null);
                    default:
                        return null;
                }
            }
        };
    }

    /**
     * Delivers the guest cart as a List of CartItemRequest.
     */
    public static StoreRequest getCartItems(CartItemQuantityCallback callback) {
        return new StoreRequest(callback) {
            @Override
            Object run(SQLiteDatabase db) {
                List<CartItemRequest> cartItems = new ArrayList<>();
                // The column order fixes the indexes read below: 0 is variant_id and 1 is
                // quantity.
                Cursor cursor = db.query(LocalStoreHelper.TABLE_GUEST_CART, new String[]{"variant_id", "quantity"},
                        null, null, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        CartItemRequest cartItem = new CartItemRequest();
                        cartItem.setVariantId(cursor.getLong(0));
                        cartItem.setQuantity(cursor.getInt(1));
                        cartItems.add(cartItem);
                    }
                } finally {
                    cursor.close();
                }
                return cartItems;
            }
        };
    }

    /**
     * Sets the guest-cart quantity of the item's variant, adding the variant if it is new.
     */
    public static StoreRequest saveCartItem(CartItemQuantityCallback callback, final CartItemRequest cartItem) {
        return new StoreRequest(callback) {
            @Override
            Object run(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                values.put("quantity", cartItem.getQuantity());
                // Update comes first; 0 rows changed means the variant is new, so variant_id is
                // added to the same values and a row is inserted. Example: variant 42 absent with
                // quantity 3, the update changes 0 rows and the insert stores (42, 3). A quantity
                // of 0 is stored like any other value.
                int updated = db.update(LocalStoreHelper.TABLE_GUEST_CART, values, "variant_id = ?",
                        new String[]{String.valueOf(cartItem.getVariantId())});
                if (updated == 0) {
                    values.put("variant_id", cartItem.getVariantId());
                    db.insert(LocalStoreHelper.TABLE_GUEST_CART, null, values);
                }
                // Returns the object it was given, not a row read back, so the callback gets the
                // same item whichever path ran.
                return cartItem;
            }
        };
    }

    /**
     * Removes the variant from the guest cart. The callback gets the number of rows deleted.
     */
    public static StoreRequest deleteCartItem(CartItemQuantityCallback callback, final long variantId) {
        return new StoreRequest(callback) {
            @Override
            Object run(SQLiteDatabase db) {
                // The callback gets 0 when the variant was not in the cart.
                return db.delete(LocalStoreHelper.TABLE_GUEST_CART, "variant_id = ?",
                        new String[]{String.valueOf(variantId)});
            }
        };
    }

    /**
     * Delivers the guest-cart quantity of the variant as an Integer, or null when it is not in the
     * cart.
     */
    public static StoreRequest getCartItemQuantity(CartItemQuantityCallback callback, final long variantId) {
        return new StoreRequest(callback) {
            @Override
            Object run(SQLiteDatabase db) {
                Cursor cursor = db.query(LocalStoreHelper.TABLE_GUEST_CART, new String[]{"quantity"}, "variant_id = ?",
                        new String[]{String.valueOf(variantId)}, null, null, null);
                try {
                    // moveToFirst is false when the variant has no row, which gives null; if
                    // several rows matched, only the first is read.
                    return cursor.moveToFirst() ? Integer.valueOf(cursor.getInt(0)) : null;
                } finally {
                    cursor.close();
                }
            }
        };
    }
}
