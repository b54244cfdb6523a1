/*
 * Generic callback that hands one value of type T to its listener.
 */
package com.lanvitia.ssbp.core.listener;

public interface SSBPListener<T> {

    public void onMyListener(T data);
}
