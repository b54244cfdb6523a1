/*
 * Carries the SSBPLocale list of a response and adds it, space-separated in brackets, to the base
 * response's toString.
 */
package com.lanvitia.ssbp.core.response;

import android.text.TextUtils;

import com.lanvitia.ssbp.core.model.SSBPLocale;

import java.util.ArrayList;
import java.util.List;

public class LocalesResponse extends BaseResponse {
	private static final long serialVersionUID = -123913951156719768L;

	private List<SSBPLocale> locales;

	/**
	 * Never returns null: an unset field is replaced by a new empty list that later calls share.
	 */
	public List<SSBPLocale> getLocales() {
		if (locales == null)
			locales = new ArrayList<SSBPLocale>();
		return locales;
	}

	public void setLocales(List<SSBPLocale> locales) {
		this.locales = locales;
	}

	@Override
	public String toString() {
		String data = super.toString();
		data = data + " locales:[";
		data = data + TextUtils.join(" ", getLocales());
		data = data + "]";
		return data;
	}
}
