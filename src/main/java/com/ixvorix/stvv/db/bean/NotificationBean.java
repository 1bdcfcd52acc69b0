package com.ixvorix.stvv.db.bean;

/**
 * One notification switch: its type and whether it is on.
 */
public class NotificationBean {
    private final String notifType;
    private final boolean status;

    public NotificationBean(String notifType, boolean status) {
        this.notifType = notifType;
        this.status = status;
    }

    public String getNotifType() {
        return notifType;
    }

    public boolean isStatus() {
        return status;
    }
}
