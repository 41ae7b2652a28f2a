/*
 * Stand-in for the UnionPay payment plugin's screen dimensions. Only the shadow radii that
 * DrawableTables reads are here, as fixed pixel sizes.
 */
package com.unionpay.mobile.android.global;

public class Dimensions {

    public static float primaryShadowRadius = 4.0f;

    public static float secondaryShadowRadius = 3.0f;

    public static float tertiaryShadowRadius = 2.0f;

    public static float baseShadowRadius = 1.0f;
}
