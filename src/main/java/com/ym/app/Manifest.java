/*
 * Holds one custom permission name as a compile-time string constant, nested under a permission
 * class.
 */
package com.ym.app;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.ym.app.permission.JPUSH_MESSAGE";
    }
}
