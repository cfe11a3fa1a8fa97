// Stand-in for the EaseMob IM SDK 2.x, which can't be had here: base of the message bodies.
package com.easemob.chat;

public abstract class MessageBody {
}
