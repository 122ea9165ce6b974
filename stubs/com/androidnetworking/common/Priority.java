// Stand-in for Fast Android Networking's com.androidnetworking.common.Priority: the priority a
// request is queued with, mapped onto Volley's.
package com.androidnetworking.common;

import com.android.volley.Request;

/**
 * Unlike the library's, lacks LOW and IMMEDIATE.
 */
public enum Priority {
    MEDIUM(Request.Priority.NORMAL),
    HIGH(Request.Priority.HIGH);

    final Request.Priority volleyPriority;

    Priority(Request.Priority volleyPriority) {
        this.volleyPriority = volleyPriority;
    }
}
