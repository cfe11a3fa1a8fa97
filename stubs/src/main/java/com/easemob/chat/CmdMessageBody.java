// Stand-in for the EaseMob IM SDK 2.x, which can't be had here: a command body. Command messages
// are not stored in conversations.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {

    public String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }
}
