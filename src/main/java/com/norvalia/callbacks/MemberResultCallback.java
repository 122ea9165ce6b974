/*
 * Single-method callback that delivers the loaded MemberItem entries in one list.
 */
package com.norvalia.callbacks;

import com.norvalia.model.MemberItem;

import java.util.ArrayList;

/**
 * Receives the member list loaded by MemberListRequest.
 */
public interface MemberResultCallback {
    void onResult(ArrayList<MemberItem> members);
}
