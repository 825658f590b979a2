/*
 * Builds the request URLs for one device from its host and port. HostUri gives the base address,
 * and subclasses supply each endpoint, from media list and status to live show and OTA.
 */
package com.yk.heplus.device;

import com.youku.androidlib.utils.NetWorkUtils;

public abstract class DeviceUries {

	protected String mHost;
	protected int mPort;
	private DeviceContext mContext;

	public DeviceUries(DeviceContext context, String host, int port) {
		mHost = host;
		mPort = port;
		mContext = context;
	}

	/**
	 * The context is the owning Device, which builds this object during its own constructor, so
	 * getDeviceInfo returns null on it until that constructor finishes.
	 */
	protected DeviceContext getContext() {
		return mContext;
	}

	protected String HostUri() {
		return NetWorkUtils.ipAddressToUrl(mHost, mPort);
	}

	public abstract String deviceInfoUri();

	public abstract String mediaListUri();

	public abstract String stautsUri();

	public abstract String deleteFileUri(final String filePathInSdcard);

	public abstract String shootVideoUri(boolean isStart);

	public abstract String setOptionUri(String optionIndex, String optionValue);
	
	public abstract String syncTimeUri();

	/**
	 * 开启、停止直播
	 * 
	 * @param isLiveShow
	 * @return
	 */
	public abstract String liveShowCtrlUri(boolean isLiveShow);
	
	/**
	 * 直播地址
	 * @return
	 */
	public abstract String liveShowUri();
	
	/**
	 * 视频/拍照模式切换
	 * @param isShootVideo
	 * @return
	 */
	public abstract String shootModeUri(boolean isShootVideo);
	
	/**
	 * 开始OTA
	 * @return
	 */
	public abstract String startOtaUri();
	
	/**
	 * push ota 包
	 */
	public abstract String pushOtaPackageUri();
}
