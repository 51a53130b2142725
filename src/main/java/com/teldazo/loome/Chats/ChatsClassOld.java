package com.teldazo.loome.Chats;

/**
 * The earlier message model. MessageActivity still declares a list of it but never fills or
 * reads it, so it carries no fields.
 */
public class ChatsClassOld {

    public ChatsClassOld() {
    }
}
