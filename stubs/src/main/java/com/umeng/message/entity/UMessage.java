// Stand-in for the UMeng push SDK's message, which can't be had here: a pushed message, its custom
// text and its extra key/value fields.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String msg_id;
    public String custom;
    public Map<String, String> extra = new HashMap<String, String>();
}
