package com.obnono.frankross.data.db;

/**
 * Receives the result of one local-store operation on the main thread. Each caller casts the
 * result to the type its operation delivers.
 */
public interface CartItemQuantityCallback {
    <T> void onResult(T result);
}
