package com.lanvitia.ssbp.core.response;

import java.io.Serializable;

/**
 * The result code and message that every server answer carries; 0 is success.
 */
public class BaseResponse implements Serializable {
	private static final long serialVersionUID = -6093416474387342790L;

	private Integer resultCode;
	private String resultMess;

	/**
	 * Never returns null. An unset code reads as 0.
	 */
	public Integer getResultCode() {
		if (resultCode == null)
			return 0;
		else
			return resultCode;
	}

	public void setResultCode(Integer resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMess() {
		return resultMess;
	}

	public void setResultMess(String resultMess) {
		this.resultMess = resultMess;
	}

	@Override
	public String toString() {
		return "resultCode:" + resultCode + " resultMess:" + resultMess;
	}
}
