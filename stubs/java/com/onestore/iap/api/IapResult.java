package com.onestore.iap.api;

/**
 * Part of the ONE store billing stand-in (see PurchaseClient): a failed request's result.
 */
public enum IapResult {
    RESULT_NEED_LOGIN
}
