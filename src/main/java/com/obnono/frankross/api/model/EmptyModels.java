/*
 * Holds EmptyPayload, a type with no fields that Gson writes as an empty JSON object.
 */
package com.obnono.frankross.api.model;

public class EmptyModels {

    public static class EmptyPayload {
    }
}
