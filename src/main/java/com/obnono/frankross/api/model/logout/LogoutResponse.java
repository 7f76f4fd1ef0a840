package com.obnono.frankross.api.model.logout;

/**
 * The logout reply is not read; Gson ignores every key.
 */
public class LogoutResponse {
}
