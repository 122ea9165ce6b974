/*
 * Single-method callback that delivers all loaded ChatItem messages as one list.
 */
package com.norvalia.callbacks;

import com.norvalia.model.ChatItem;

import java.util.ArrayList;

/**
 * Receives the chat messages loaded by OldChatRequest.
 */
public interface ChatListCallback {
    void onResult(ArrayList<ChatItem> chats);
}
