/*
 * Marks an SSBPEvent as either a normal result or an error.
 */
package com.lanvitia.ssbp.core.event;

public enum SSBPEventType {
    RESULT,
    ERROR;
}
