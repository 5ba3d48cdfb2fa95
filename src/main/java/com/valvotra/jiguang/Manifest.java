/*
 * Holds the custom permission name string used for JPush messages.
 */
package com.valvotra.jiguang;

/**
 * Define Permission.
 */

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.valvotra.jiguang.permission.JPUSH_MESSAGE";
    }
}
