/*
 * Holds static parameter tables for the drawables that DrawableCache builds without reading
 * assets, all filled once in the static initializer. Each array is indexed by id % 1000, and the
 * thousands part of the id selects the group. partIds serves 2xxx ids. strokeStyles,
 * gradientColors, gradientStops and shadowParams together serve 3xxx ids, and fillColors, paddings
 * and cornerRadii together serve 4xxx ids. Rows in each group are read at the same index, so the
 * arrays within a group must stay aligned in length and order.
 */
package com.unionpay.mobile.android.resource;

public final class DrawableTables {
    /**
     * Each row lists child ids that getDrawable resolves recursively and hands to
     * createStateDrawable; a -1 yields a null part. Only entries 0 to 3 of a row are read.
     */
    public final static int[][] partIds;
    /**
     * One int per 3xxx index, passed as the first argument of createGradientDrawable.
     */
    public final static int[] strokeStyles;
    /**
     * One radius per 4xxx index, passed as the third argument of createShapeDrawable.
     */
    public final static float[] cornerRadii;
    /**
     * One color per 4xxx index, passed as the first argument of createShapeDrawable.
     */
    public final static int[] fillColors;
    /**
     * One value per 4xxx index, passed unchanged as the second argument of createShapeDrawable,
     * including the -1 entries.
     */
    public final static int[] paddings;
    /**
     * One color row per 3xxx index, paired with the gradientStops row of the same index.
     */
    public final static int[][] gradientColors;
    /**
     * Positions from 0 to 1 for the colors in the matching gradientColors row.
     */
    public final static float[][] gradientStops;
    /**
     * Four floats per 3xxx index, read as the last four arguments of createGradientDrawable.
     */
    public final static float[][] shadowParams;

    static {
        // Row i serves id 2000 + i, as the row comments show. For example, getDrawable(2004) reads
        // 1007, -1, -1, 1008, so its second and third parts are null.
        partIds = new int[][] {
                new int[] {     // 2000
                    1018, 1019, -1, -1,
                },
                new int[] {     // 2001
                    4000, 4001, -1, -1,
                },
                new int[] {     // 2002
                    4002, 4003, -1, -1,
                },
                new int[] {     // 2003
                    1036, 1037, -1, -1,
                },
                new int[] {     // 2004
                    1007, -1, -1, 1008,
                },
                new int[] {     // 2005
                    4005, 4006, -1, -1,
                },
                new int[] {     // 2006
                    4007, 4008, -1, -1,
                },
                new int[] {     // 2007
                    1006, 1005, 1004, -1, -1,
                },
                new int[] {     // 2008
                    1006, 1005, 1004, -1, -1,
                },
                new int[] {     // 2009
                    1024, 1024, -1, -1,
                },
                new int[] {     // 2010
                    1025, 1025, -1, -1,
                },
                new int[] {     // 2011
                    4012, 4013, -1, -1,
                },
                new int[] {     // 2012
                    4014, 4015, -1, -1,
                },
                new int[] {     // 2013
                    1013, 1013, -1, -1,
                },
                new int[] {     // 2014
                    1013, 1014, 1014, -1,
                }
        };
        // Ten entries cover ids 3000 to 3009, matching the ten rows of the other 3xxx tables.
        strokeStyles = new int[] {
                0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0x00000000,
                0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000,
        };
        // Sixteen entries cover ids 4000 to 4015, the highest 4xxx id named in partIds.
        cornerRadii = new float[] {
                3.0f, 3.0f, 3.0f, 3.0f, 5.0f,
                3.0f, 3.0f, 18.0f, 18.0f, 5.0f,
                5.0f, 5.0f, 0.0f, 0.0f, 0.0f,
                0.0f,
        };
        // Sixteen entries, aligned with cornerRadii and paddings.
        fillColors = new int[] {
                0xFF006CB1, 0xFF003D74, 0xFF006CB1, 0xFF002B58, 0xFFFFFFFF,
                0xFF006CB1, 0xFF003D74, 0xFFFD0909, 0xFF972024, 0xFF1271C6,
                0xFF0B58B5, 0xFF95B5DC, 0xFFF5F5F5, 0xFFCCCCCC, 0xFFFFFFFF,
                0xFFCCCCCC,
        };
        // Sixteen entries, aligned with fillColors and cornerRadii.
        paddings = new int[] {
                8, 8, 4, 4, -1,
                12, 12, -1, -1, -1,
                -1, -1, 0, 0, 0,
                0,
        };
        // Row 3008 has four colors while the others have three; its gradientStops row has four
        // positions to match.
        gradientColors =  new int[][] {
                new int[] {     // 3000
                    0xFF62C63F, 0xFF2FA200, 0xFF6DBF4E,
                },
                new int[] {     // 3001
                    0xFF4AB32D, 0xFF228A02, 0xFF228A02,
                },
                new int[] {     // 3002
                    0xFF3C98F0, 0xFF2786DB, 0xFF1271C6,
                },
                new int[] {     // 3003
                    0xFF2A82EB, 0xFF1A6BCF, 0xFF0B58B5,
                },
                new int[] {     // 3004
                    0xFF4BAAFF, 0xFF389BF3, 0xFF298DE6,
                },
                new int[] {     // 3005
                    0xFF217CE0, 0xFF2E8AF0, 0xFF3C9CFE,
                },
                new int[] {     // 3006
                    0xFFF2F5F5, 0xFFE6EBEC, 0xFFDBE0E1,
                },
                new int[] {     // 3007
                    0xFFD3DBDB, 0xFFE1E6E7, 0xFFF2F2F3,
                },
                new int[] {     // 3008
                    0xFF5CA3DA, 0xFF5CA3DA, 0xFF5CA3DA, 0xFF5CA3DA,
                },
                new int[] {     // 3009
                    0xFF0079E3, 0xFF0065BC, 0xFF004A8A,
                },
        };
        // In every row the positions rise from 0.00 to 1.0, one per color in the gradientColors
        // row at the same index.
        gradientStops = new float[][] {
                new float[] {   // 3000
                    0.00f, 0.95f, 1.0f,
                },
                new float[] {   // 3001
                    0.00f, 0.95f, 1.0f,
                },
                new float[] {   // 3002
                    0.00f, 0.50f, 1.0f,
                },
                new float[] {   // 3003
                    0.00f, 0.50f, 1.0f,
                },
                new float[] {   // 3004
                    0.00f, 0.50f, 1.0f,
                },
                new float[] {   // 3005
                    0.00f, 0.50f, 1.0f,
                },
                new float[] {   // 3006
                    0.00f, 0.50f, 1.0f,
                },
                new float[] {   // 3007
                    0.00f, 0.50f, 1.0f,
                },
                new float[] {   // 3008
                    0.00f, 0.25f, 0.50f, 1.0f,
                },
                new float[] {   // 3009
                    0.00f, 0.50f, 1.0f,
                },
        };
        // In every row the first three values are 0.0f. The fourth is copied from a Dimensions
        // field when this class is initialized, so later changes to that field do not reach these
        // arrays.
        shadowParams = new float[][] {
                new float[] {   // 3000
                    0.0f, 0.0f, 0.0f, com.unionpay.mobile.android.global.Dimensions.primaryShadowRadius,
                },
                new float[] {   // 3001
                    0.0f, 0.0f, 0.0f, com.unionpay.mobile.android.global.Dimensions.primaryShadowRadius,
                },
                new float[] {   // 3002
                    0.0f, 0.0f, 0.0f, com.unionpay.mobile.android.global.Dimensions.primaryShadowRadius,
                },
                new float[] {   // 3003
                    0.0f, 0.0f, 0.0f, com.unionpay.mobile.android.global.Dimensions.primaryShadowRadius,
                },
                new float[] {   // 3004
                    0.0f, 0.0f, 0.0f, com.unionpay.mobile.android.global.Dimensions.secondaryShadowRadius,
                },
                new float[] {   // 3005
                    0.0f, 0.0f, 0.0f, com.unionpay.mobile.android.global.Dimensions.secondaryShadowRadius,
                },
                new float[] {   // 3006
                    0.0f, 0.0f, 0.0f, com.unionpay.mobile.android.global.Dimensions.secondaryShadowRadius,
                },
                new float[] {   // 3007
                    0.0f, 0.0f, 0.0f, com.unionpay.mobile.android.global.Dimensions.secondaryShadowRadius,
                },
                new float[] {   // 3008
                    0.0f, 0.0f, 0.0f, com.unionpay.mobile.android.global.Dimensions.tertiaryShadowRadius,
                },
                new float[] {   // 3009
                    0.0f, 0.0f, 0.0f, com.unionpay.mobile.android.global.Dimensions.baseShadowRadius,
                }
        };
    }
}
