/*
 * Exposes the C2D_MESSAGE permission name as a constant for code to reference.
 */
package com.elsanor.mobifitnessdemo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="me.fitcloud.android.app117.permission.C2D_MESSAGE";
    }
}
