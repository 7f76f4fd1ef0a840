package com.obnono.frankross.api.model.features;

/**
 * Only stored and passed on; Gson ignores every key.
 */
public class NewFeaturesResponse {
}
