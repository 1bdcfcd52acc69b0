package com.ixvorix.stvv.custom;

/**
 * Bus event: the answer to a permission request, handed on by the activity to its fragments.
 */
public class PermissionBean {
    private final int requestCode;
    private final String[] permissions;
    private final int[] grantResults;

    public PermissionBean(int requestCode, String[] permissions, int[] grantResults) {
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
