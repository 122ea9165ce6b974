package com.norvalia.model;

/**
 * The session as the receipt loaders and a few screens name it: the same static values as
 * UserSession, so a status stored here is the one the screens read there.
 */
public class SessionData extends UserSession {
}
