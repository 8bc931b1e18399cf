package com.galrezo.amigochat.MODELS;

/**
 * One message node of a chat; the screens read its children directly, so only the fields are
 * kept.
 */
public class Chat {
    private String from, message, type, seen;
    private long msgTimeAgo;

    public Chat() {
        // Required empty public constructor
    }
}
