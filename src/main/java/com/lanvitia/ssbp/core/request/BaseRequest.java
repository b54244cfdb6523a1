/*
 * Holds the app key that every request carries, plus an integer t and a digest string. makeDigest
 * fills both by passing the app key and a secret key to SSBPUtility.
 */
package com.lanvitia.ssbp.core.request;

import com.lanvitia.ssbp.core.SSBPUtility;

import java.io.Serializable;

public class BaseRequest implements Serializable {
	private static final long serialVersionUID = 8495970546432679989L;

	private String appKey;
	
	public String getAppKey() {
		return this.appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	
	// digest
	private Integer t;
	
	/**
	 * Reports 0 when t was never set, so callers never unbox null.
	 */
	public Integer getT() {
		if (t == null)
			return 0;
		else
			return t;
	}
	public void setT(Integer t) {
		this.t = t;
	}
	
	private String digest;
	
	public String getDigest() {
		return this.digest;
	}
	public void setDigest(String digest) {
		this.digest = digest;
	}
	
	/**
	 * Call after setAppKey, since the app key is read at this point. t takes the value makeDigest
	 * returns, and the digest is then read from getResult.
	 */
	public void makeDigest(String sKey) {
		this.setT(SSBPUtility.makeDigest(this.appKey, sKey));
		this.setDigest(SSBPUtility.getResult());
	}
}
