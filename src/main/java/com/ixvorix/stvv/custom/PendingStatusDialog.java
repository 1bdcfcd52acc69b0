package com.ixvorix.stvv.custom;

/**
 * Bus event: a source status came back; closeDialog tells the screen whether the check ran under
 * its pending dialog, which it closes once the status is no longer pending.
 */
public class PendingStatusDialog {
    private final String status;
    private final boolean closeDialog;

    public PendingStatusDialog(String status, boolean closeDialog) {
        this.status = status;
        this.closeDialog = closeDialog;
    }

    public String getStatus() {
        return status;
    }

    public boolean closeDialog() {
        return closeDialog;
    }
}
