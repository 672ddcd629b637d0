/* Stand-in for the feedback SDK's NotificationType: how a new reply is announced. */
package com.umeng.fb;

public enum NotificationType {
    AlertDialog
}
