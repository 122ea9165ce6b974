/*
 * Marks who wrote a stored chat message; SELF is its only value.
 */
package com.norvalia.enums;

/**
 * Who wrote a chat message; stored with each message.
 */
public enum ChatSender {
    SELF
}
