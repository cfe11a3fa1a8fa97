// Stand-in for the EaseMob IM SDK 2.x, which can't be had here: an event passed to
// EMEventListener. The data is an EMMessage, or a List<EMMessage> for EventOfflineMessage.
package com.easemob;

public class EMNotifierEvent {

    public enum Event {
        EventNewMessage,
        EventOfflineMessage,
        EventDeliveryAck,
        EventNewCMDMessage,
        EventReadAck
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
