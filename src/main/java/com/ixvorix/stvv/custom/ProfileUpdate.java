/*
 * Immutable event carrying two independent flags, one for a created profile and one for an updated
 * one; both are fixed in the constructor, so either, both or neither can be true.
 */
package com.ixvorix.stvv.custom;

/**
 * Bus event: the local profile was created or updated.
 */
public class ProfileUpdate {
    private final boolean profileCreated;
    private final boolean profileUpdated;

    public ProfileUpdate(boolean profileCreated, boolean profileUpdated) {
        this.profileCreated = profileCreated;
        this.profileUpdated = profileUpdated;
    }

    public boolean isProfileCreated() {
        return profileCreated;
    }

    public boolean isProfileUpdated() {
        return profileUpdated;
    }
}
