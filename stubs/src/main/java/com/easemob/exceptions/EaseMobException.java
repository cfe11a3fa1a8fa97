// Stand-in for the EaseMob IM SDK 2.x, which can't be had here: the SDK's checked exception.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    public EaseMobException(String message) {
        super(message);
    }
}
