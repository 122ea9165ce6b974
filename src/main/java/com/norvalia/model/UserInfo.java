package com.norvalia.model;

/**
 * The logged-in user's data under the name MemberOutstanding uses; the values are UserSession's.
 */
public class UserInfo extends UserSession {
}
