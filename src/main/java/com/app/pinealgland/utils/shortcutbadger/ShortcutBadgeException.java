/*
 * Checked exception that carries only a message; it is marked deprecated.
 */
package com.app.pinealgland.utils.shortcutbadger;

@SuppressWarnings({"unused", "WeakerAccess"})
@Deprecated
public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String exception) {
        super(exception);
    }

}
