/*
 * Immutable product record whose text form is only its title.
 */
package com.buongiorno.wrapper.billing;

/**
 * Stand-in for the billing service's product record.
 */
public class SkuDetail {
    public final String productId;
    public final String title;
    public final String type;

    public SkuDetail(String productId, String title, String type) {
        this.productId = productId;
        this.title = title;
        this.type = type;
    }

    /**
     * What a list shows for it.
     */
    @Override
    public String toString() {
        return title;
    }
}
