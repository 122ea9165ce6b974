package com.norvalia.model;

/**
 * The session under the name the member adapter uses; the values are UserSession's.
 */
public class SessionInfo extends UserSession {
}
