package com.quarotia.core;

/**
 * The session's status, in order; SessionImpl.setStatus is the one place it changes.
 */
public enum SessionStatus {
    NONE(0),
    /** createSession: the plug-ins are loaded and checked. */
    INITIALIZED(1),
    /** createSession: the configuration (URL map) is read; the plug-ins' onCreatedSession ran. */
    CREATED(2),
    /** signIn: a player is signed in (again after a Load option). */
    SIGNED(3);

    private final int value;

    SessionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
