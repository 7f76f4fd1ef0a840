/*
 * Implementers fill a derived row list in buildUiItems; their row getters see nothing before it
 * runs.
 */
package com.obnono.frankross.api.model;

/**
 * A parsed response that shows as rows on a screen; the request builds the rows right after
 * parsing, before the response is delivered.
 */
public interface UiListSource {
    void buildUiItems();
}
