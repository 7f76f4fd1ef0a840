package com.obnono.frankross.api.model.order;

/**
 * Not read by the app; Gson ignores every key.
 */
public class OrderResponse {
}
