package com.lanvitia.ssbp.core.model;

import java.io.Serializable;

/**
 * Beacon information sent by the server.
 */
public class SSBPBeaconInfo implements Serializable {
	private static final long serialVersionUID = -2186609167834468090L;

}
