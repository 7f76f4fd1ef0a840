package com.obnono.frankross.api.model;

/**
 * A recently ordered pharmacy item; the server names its fields like a cart line.
 */
public class RecentPharmaItem extends CartResponse.CartItem {
}
