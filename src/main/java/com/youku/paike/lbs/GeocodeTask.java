/*
 * Runs Geocoder.getFromLocation on the AsyncTask background thread, and only on success stores the
 * base address, the full address and the place names under the instance lock. onPostExecute then
 * messages the handler passed to execute(). Callers should read the getters after that message.
 * Before it, and after a failure, they return empty strings and the caller's own copied list.
 */
package com.youku.paike.lbs;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.youku.paike.Youku;
import com.youku.paike.po.LocationInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 由经纬度反查地址（系统的 Geocoder）。做完后给传入的 Handler 发 GEOCODE_SUCCESS 或 GEOCODE_FAILED。
 * getBaseAddress() 是省市区一级的地址，getDefaultAddress() 是第一个结果的完整地址，
 * getLocationInfos() 是附近的各个地名（反查之前是调用者给的那些）。
 */
public class GeocodeTask extends AsyncTask<Handler, Void, Boolean> {

	/**
	 * Message what-codes for the handler; they must not clash with other codes that the same
	 * handler processes.
	 */
	public static final int GEOCODE_SUCCESS = 2500;
	public static final int GEOCODE_FAILED = 2501;

	private static final int MAX_RESULTS = 10;

	private final List<LocationInfo> mLocationInfos;
	private final String mLatitude;
	private final String mLongitude;
	private String mBaseAddress = "";
	private String mDefaultAddress = "";
	/**
	 * Taken in doInBackground from execute()'s first argument; stays null when none is given, and
	 * then no message is sent.
	 */
	private Handler mHandler;

	public GeocodeTask(List<LocationInfo> locationInfos, String latitude, String longitude) {
		// 一份自己的副本：调用者常常清空自己的列表后再把这里的结果加进去
		mLocationInfos = locationInfos != null ? new ArrayList<LocationInfo>(locationInfos)
				: new ArrayList<LocationInfo>();
		mLatitude = latitude;
		mLongitude = longitude;
	}

	@Override
	protected Boolean doInBackground(Handler... handlers) {
		mHandler = handlers.length > 0 ? handlers[0] : null;
		List<Address> addresses;
		try {
			Geocoder geocoder = new Geocoder(Youku.context, Locale.CHINA);
			addresses = geocoder.getFromLocation(Double.parseDouble(mLatitude),
					Double.parseDouble(mLongitude), MAX_RESULTS);
		} catch (IOException e) {
			return false;
		} catch (RuntimeException e) {
			// 经纬度不是数字，或者没有反查服务
			return false;
		}
		// An empty answer counts as failure and leaves every result field unchanged.
		if (addresses == null || addresses.isEmpty()) {
			return false;
		}
		// Each address gives its feature name, or its thoroughfare when that is empty, and is
		// skipped if both are empty; success is still reported when no names are found.
		List<LocationInfo> infos = new ArrayList<LocationInfo>();
		for (Address address : addresses) {
			String name = address.getFeatureName();
			if (TextUtils.isEmpty(name)) {
				name = address.getThoroughfare();
			}
			if (!TextUtils.isEmpty(name)) {
				infos.add(new LocationInfo(name));
			}
		}
		// Only the first result feeds the base address. Because appendPart checks by substring,
		// 北京市 + 北京市 + 朝阳区 gives 北京市朝阳区, and any part that already appears inside the text so far
		// is also dropped.
		Address first = addresses.get(0);
		StringBuilder base = new StringBuilder();
		appendPart(base, first.getAdminArea());
		appendPart(base, first.getLocality());
		appendPart(base, first.getSubLocality());
		synchronized (this) {
			mBaseAddress = base.toString();
			// getMaxAddressLineIndex() is -1 when the address has no lines, and the base address
			// is used then.
			mDefaultAddress = first.getMaxAddressLineIndex() >= 0 ? first.getAddressLine(0)
					: mBaseAddress;
			// The constructor's copy is replaced only here, after a successful lookup.
			mLocationInfos.clear();
			mLocationInfos.addAll(infos);
		}
		return true;
	}

	private static void appendPart(StringBuilder builder, String part) {
		// 直辖市的省和市同名，只写一次
		if (!TextUtils.isEmpty(part) && builder.indexOf(part) < 0) {
			builder.append(part);
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(Boolean.TRUE.equals(success) ? GEOCODE_SUCCESS : GEOCODE_FAILED);
		}
	}

	public synchronized String getBaseAddress() {
		return mBaseAddress;
	}

	public synchronized String getDefaultAddress() {
		return mDefaultAddress;
	}

	/**
	 * Returns the internal list itself, so a caller that modifies it changes what later calls see.
	 */
	public synchronized List<LocationInfo> getLocationInfos() {
		return mLocationInfos;
	}
}
