package com.caltador.document.signature.entity;

/**
 * EventBus message between screens.
 */
public class MessageEvent {

    /**
     * False for any event not built by refreshUserEvent, so receivers check it before refreshing.
     */
    private boolean refreshUser;

    /**
     * The user logged in or out, so screens showing the user refresh.
     */
    public static MessageEvent refreshUserEvent() {
        MessageEvent event = new MessageEvent();
        event.refreshUser = true;
        return event;
    }

    public boolean isRefreshUser() {
        return refreshUser;
    }
}
