package com.obnono.frankross.api.model.changenumber;

/**
 * Only checked for null; Gson ignores every key.
 */
public class ChangeNumberResponse {
}
