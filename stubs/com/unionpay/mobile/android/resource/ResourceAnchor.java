/*
 * Stand-in for a class of the UnionPay payment plugin's resource package. DrawableCache only uses
 * its class loader to read assets/data.bin.
 */
package com.unionpay.mobile.android.resource;

public class ResourceAnchor {
}
