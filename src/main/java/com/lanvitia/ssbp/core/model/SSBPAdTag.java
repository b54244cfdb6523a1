package com.lanvitia.ssbp.core.model;

import java.io.Serializable;

/**
 * An ad tag: the HTML for the page head and for its body.
 */
public class SSBPAdTag implements Serializable {
	private static final long serialVersionUID = -3969091215849710760L;

	private String head;
	private String body;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
