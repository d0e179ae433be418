package com.renrirel.knownuggetssdk.bus.events;

/**
 * The answer to a permission request made for a shift row's start or end of shift.
 */
public class ShiftPermissionEvent {

    private final int requestCode;
    private final String[] permissions;
    private final int[] grantResults;

    public ShiftPermissionEvent(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int[] getGrantResults() {
        return grantResults;
    }
}
