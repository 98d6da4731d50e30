package com.onestore.iap.api;

/**
 * Part of the ONE store billing stand-in (see PurchaseClient).
 */
public class IapEnum {

    public enum ProductType {
        IN_APP("inapp"), AUTO("auto");

        private final String type;

        ProductType(String type) {
            this.type = type;
        }

        /** The product type's name as the store and the web page give it. */
        public String getType() {
            return type;
        }
    }
}
