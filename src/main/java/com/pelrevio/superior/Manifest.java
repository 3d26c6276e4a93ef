/*
 * Exposes one permission name string as a constant in a nested class.
 */
package com.pelrevio.superior;

public final class Manifest {
    public static final class permission {
        public static final String superior = "getui.permission.GetuiService.com.pelrevio.superior";
    }
}
