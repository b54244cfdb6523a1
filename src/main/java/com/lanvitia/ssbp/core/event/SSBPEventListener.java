/*
 * Callback that receives each SSBPEvent through its single result method.
 */
package com.lanvitia.ssbp.core.event;

import java.util.EventListener;

public interface SSBPEventListener extends EventListener {
    public void result(SSBPEvent event);
}
