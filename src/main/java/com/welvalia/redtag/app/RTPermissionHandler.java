package com.welvalia.redtag.app;

/**
 * Answer of the permission explanation dialog shown by RTUtils.permissionDialog.
 */
public interface RTPermissionHandler {

    /** The user agreed: the caller asks for the permission. */
    void allowPermission();

    /** The user declined the explanation. */
    void cancelPermission();
}
