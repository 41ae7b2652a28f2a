/*
 * Stand-in for the runtime of a native packer. The packed app keeps its method bodies in native
 * code and reaches them through these entry points, passing the receiver, the arguments and the
 * index of the body. This stand-in runs no hidden body: each entry point returns the zero value
 * of its type.
 */
package com.bangcle.andJni;

public class JniLib1526377878 {

    public static void cV(Object... args) {
    }

    public static int cI(Object... args) {
        return 0;
    }

    public static Object cL(Object... args) {
        return null;
    }

    public static boolean cZ(Object... args) {
        return false;
    }
}
