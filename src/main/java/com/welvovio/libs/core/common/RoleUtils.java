package com.welvovio.libs.core.common;

/**
 * The order of a title's characters by their role: main ones, then supporting ones, then the rest.
 */
public final class RoleUtils {

    private RoleUtils() {
    }

    public static int compareRoles(String first, String second) {
        return Integer.compare(rank(first), rank(second));
    }

    private static int rank(String role) {
        return role.equals("Main") ? 0 : role.equals("Supporting") ? 1 : 2;
    }
}
