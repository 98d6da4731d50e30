package com.onestore.iap.api;

/**
 * Part of the ONE store billing stand-in (see PurchaseClient): a product's details. No caller reads
 * any of them.
 */
public class ProductDetail {
}
