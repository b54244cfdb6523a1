/*
 * Event object carrying a payload and an optional RESULT or ERROR type. The two-argument
 * constructor leaves the type null.
 */
package com.lanvitia.ssbp.core.event;

import java.util.EventObject;

public class SSBPEvent extends EventObject {
    private Object object;
    private SSBPEventType type;

    public SSBPEvent(Object source, Object argObject) {
        super(source);
        this.object = argObject;
    }

    public SSBPEvent(Object source, SSBPEventType argType, Object argObject) {
        super(source);
        this.object = argObject;
        this.type = argType;
    }

    public Object getObject() {
        return object;
    }

    public SSBPEventType getType() {
        return type;
    }
}
