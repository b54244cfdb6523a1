/*
 * Describes the device and app that send a request, on top of DeviceRequest. The fields are a
 * device token, a platform number, the system version, model and locale, a package name, an app
 * version and an idfa string. All of them are plain fields with no checks.
 */
package com.lanvitia.ssbp.core.request;

public class DeviceInfoRequest extends DeviceRequest {
	private static final long serialVersionUID = 2723579425942706144L;

	private String deviceToken;

	public String getDeviceToken() {
		return this.deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	private Integer platform;

	/**
	 * Reports 0 when no platform was set, so the boxed value is never returned as null.
	 */
	public Integer getPlatform() {
		if (platform == null)
			return 0;
		else
			return platform;
	}

	public void setPlatform(Integer platform) {
		this.platform = platform;
	}

	private String sysVer;

	public String getSysVer() {
		return this.sysVer;
	}

	public void setSysVer(String sysVer) {
		this.sysVer = sysVer;
	}

	private String sysModel;

	public String getSysModel() {
		return this.sysModel;
	}

	public void setSysModel(String sysModel) {
		this.sysModel = sysModel;
	}

	private String sysLocale;

	public String getSysLocale() {
		return this.sysLocale;
	}

	public void setSysLocale(String sysLocale) {
		this.sysLocale = sysLocale;
	}

	/**
	 * The field is named bundleId, but its accessors call it the package name. Both names refer to
	 * this one value.
	 */
	private String bundleId;

	public String getPackageName() {
		return bundleId;
	}

	public void setPackageName(String packageName) {
		this.bundleId = packageName;
	}

	/**
	 * Read and written through getAppVersion and setAppVersion.
	 */
	private String appVer;

	public String getAppVersion() {
		return appVer;
	}

	public void setAppVersion(String appVersion) {
		this.appVer = appVersion;
	}
	
	private String idfa;

	public String getIdfa() {
		return idfa;
	}

	public void setIdfa(String idfa) {
		this.idfa = idfa;
	}

}
