package com.obnono.frankross.api.model.features;

/**
 * Has no fields; Gson writes it as {}.
 */
public class NewTagRequest {
}
