/*
 * Lets an object supply a string tag identifying its requests.
 */
package com.obnono.frankross.api.request;

public interface ApiTagged {
    public String getRequestTag();
}
