/*
 * Carries the saved nickname in a single public field for subscribers.
 */
package com.calnelio.video.model;

/**
 * EventBus event posted after the nickname was saved.
 */
public class NickNameChangedEvent {

    public String newNickName;

    public NickNameChangedEvent(String newNickName) {
        this.newNickName = newNickName;
    }
}
