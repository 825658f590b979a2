/*
 * Builds the live control panel for a camera device, with its video preview embedded at the top,
 * media, settings and close buttons, a shutter button, a recording timer and a status bar for
 * battery and Wi-Fi. The media and settings buttons open pages only when the connected device is
 * online and no recording is running. The shutter sends a start or stop recording command and
 * flips mShooting only when the command succeeds. Device status callbacks can also overwrite
 * mShooting from the recording counter. A battery receiver is registered in the constructor, so
 * release() must be called to unregister it and stop the preview.
 */
package com.youku.paike.ui.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.app.ManagedContext;
import com.app.core.app.ManagedContextBase;
import com.yk.heplus.core.Debugger;
import com.yk.heplus.core.DeviceManager;
import com.yk.heplus.device.Device;
import com.yk.heplus.device.DeviceStauts;
import com.yk.heplus.device.hp.HPDevice;
import com.yk.heplus.web.HePlusStore;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.androidlib.utils.NetWorkUtils;
import com.youku.paike.PaiKeApp;
import com.youku.paike.PaiKeFrameFeature;
import com.youku.paike.R;
import com.youku.paike.ui.core.WifiStatusView;

import java.text.DecimalFormat;

public class DeviceLiveShowView extends FrameLayout{
	
	/**
	 * Registered for system battery broadcasts in the constructor and unregistered in release().
	 */
	private BroadcastReceiver mBatteryReceiver;
	
	private ImageView mShootView;
	private TextView mShootVideoTimeView;
	private VideoPreShowView mPreShowView;
	
	/**
	 * Time of the last shutter click that was accepted, used to ignore clicks that follow within
	 * two seconds.
	 */
	private long mShootViewClickTime = 0;
	/**
	 * Set by a successful shutter command and by status updates, where a nonzero recording counter
	 * means recording. It blocks navigation and closing while true.
	 */
	private boolean mShooting = false;
	
	
	/**
	 * The device is passed only to the preview view. Every button handler looks up the currently
	 * connected device from DeviceManager when it is clicked.
	 */
	public DeviceLiveShowView(Context context, final Device device) {
		super(context);
		
		inflate(context, R.layout.device__live_show_view, this);
		
		final ViewGroup liveGroup = (ViewGroup) findViewById(R.id.device__live_show_view__live);
		mPreShowView = new VideoPreShowView(getContext(), device);
		liveGroup.addView(mPreShowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		findViewById(R.id.device__live_show_view__media).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isDeviceOnline shows the offline toast itself, so nothing else is done here when
				// it returns false.
				if(isDeviceOnline()){
					if(mShooting){
						Toast.makeText(getContext(), R.string.general__share__shut_mode, Toast.LENGTH_LONG).show();
					}else{
						ManagedContextBase contextBase = ManagedContext.of(getContext());
						VideoBrowserController controller = new VideoBrowserController(contextBase, DeviceManager.get().getConnectedDevice());
						contextBase.queryFeature(PaiKeFrameFeature.class).pushPageSmoothly(controller, null);
					}
				}
			}
		});
		
		findViewById(R.id.device__live_show_view__setting).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isDeviceOnline()){
					if(mShooting){
						Toast.makeText(getContext(), R.string.general__share__shut_mode, Toast.LENGTH_LONG).show();
					}else{
						ManagedContextBase contextBase = ManagedContext.of(getContext());
						DeviceSettingController controller = new DeviceSettingController(contextBase, DeviceManager.get().getConnectedDevice());
						contextBase.queryFeature(PaiKeFrameFeature.class).pushPageSmoothly(controller, null);
					}
				}
			}
		});
		
		findViewById(R.id.device__live_show_view__close).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the media and settings buttons, close does not require the device to be
				// online. It is blocked only while recording.
				if(mShooting){
					Toast.makeText(getContext(), R.string.general__share__shut_mode, Toast.LENGTH_LONG).show();
				}else{
					Activity activity = PaiKeApp.get().getTopActivity();
					// Back is sent only to a top activity that exists and is not already
					// finishing.
					if(activity != null && !activity.isFinishing()){
						activity.onBackPressed();
					}
				}
			}
		});
		
		mShootVideoTimeView = (TextView) findViewById(R.id.device__live_show_view__video_time);
		mShootView = (ImageView) findViewById(R.id.device__live_show_view__shutter);
		mShootView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// Clicks are debounced against the last accepted click, not the last click. For
				// example, a click at t=0 is accepted, one at 1500 ms is ignored, and one at 2100
				// ms is accepted.
				if(System.currentTimeMillis() - mShootViewClickTime < 2000){
					return;
				}
				mShootViewClickTime = System.currentTimeMillis();
				
				final Device conndev = DeviceManager.get().getConnectedDevice();
				if(conndev != null && conndev.isOnline(getContext())){
					final boolean isHPDev = conndev instanceof HPDevice;
					// The button stays disabled until the command's success or error callback
					// re-enables it, so a second command cannot start meanwhile.
					v.setEnabled(false);
					if(isHPDev){
						// For HP devices the preview is paused while the command runs. Both
						// callbacks restart it.
						mPreShowView.pauseORrestart(false);
					}
					// The argument !mShooting asks the device to start when idle and to stop when
					// recording.
					HePlusStore.get().doDeviceShootVideo(conndev, !mShooting, new ApiWebQueryHandler<String>() {
						
						@Override
						public void onWebQueryError(String errMsg) {
							if(isHPDev){
								mPreShowView.pauseORrestart(true);
							}
							v.setEnabled(true);
							if(TextUtils.isEmpty(errMsg)){
								// Falls back to a generic command error message when the server
								// gives none.
								errMsg = getResources().getString(R.string.general__share__cmd_error);
							}
							Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onWebQueryOk(String data, boolean fromCache) {
							// The recording state changes only after the device accepts the
							// command. The shutter image changes only when the next status update
							// arrives.
							mShooting = !mShooting;
							if(isHPDev){
								mPreShowView.pauseORrestart(true);
							}
							v.setEnabled(true);
						}
					});

				}else{
					Toast.makeText(getContext(), R.string.general__share__device_offline, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		TextView cameraBatteryDesView = (TextView) findViewById(R.id.device__live_show_view__camera_battery_des);
		cameraBatteryDesView.setText(Html.fromHtml(getResources().getString(R.string.heplus__share__camera_battery)));
		
		TextView phoneBatteryDesView = (TextView) findViewById(R.id.device__live_show_view__phone_battery_des);
		phoneBatteryDesView.setText(Html.fromHtml(getResources().getString(R.string.heplus__share__phone_battery)));
		
		TextView connectStatusView = (TextView) findViewById(R.id.device__live_show_view__connect_status_des);
		connectStatusView.setText(Html.fromHtml(getResources().getString(R.string.heplus__share__connect_stauts)));
		
		mBatteryReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// level and scale are the standard extras of ACTION_BATTERY_CHANGED. For example,
				// level 45 with scale 50 gives (45*100)/50 = 90.
				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				int level = -1;
				// If either extra is missing or scale is not positive, level stays -1 and "-1" is
				// shown.
				if (rawlevel >= 0 && scale > 0) {
					level = (rawlevel * 100) / scale;
				}
				// A null camera value leaves the camera label unchanged, so only the phone battery
				// and Wi-Fi level are refreshed.
				refreshBottomStatus(null, Integer.toString(Math.round(level)));
			}
		};
		IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// The receiver is registered with the view's context. release() unregisters it from the
		// same context.
		getContext().registerReceiver(mBatteryReceiver, batteryLevelFilter);
	}
	
	/**
	 * Pairs with the constructor. Calling it is the only place where the battery receiver is
	 * unregistered.
	 */
	public void release(){
		mPreShowView.release();
		getContext().unregisterReceiver(mBatteryReceiver);
	}
	
	public boolean isShooting(){
		return mShooting;
	}
	
	public void startOrStopPreShow(boolean start){
		mPreShowView.startOrStopShow(start);
	}
	
	public void refreshViewWhenDeciveStateRefresh(Device device){
		// A null device counts as offline.
		boolean show = (device != null && device.isOnline(getContext()));
		// When the device is offline, a translucent black overlay (alpha 100 of 255) dims the
		// whole panel. When it is online, the overlay is transparent.
		setForeground(new ColorDrawable(show ? Color.TRANSPARENT : Color.argb(100, 0, 0, 0)));
	}
	
	public void refreshViewWhenDeviceStatusChanged(Device device, DeviceStauts stauts){
		long time = 0;
		String cameraBattery = "0";
		// A failure in the lookup or the parse resets time to 0, which marks recording as stopped.
		// In that case the camera battery label is given "0".
		try{
			String timestr = stauts.getDevStatusValue(device.getDevStatusId("video_progress_counter"));
			Debugger.print("timestr: " + timestr);
			time = Long.valueOf(timestr);
			cameraBattery = stauts.getDevStatusValue(device.getDevStatusId("internal_battery_present"));
		}catch(Exception e){
			time = 0;
		}
		// Recording is inferred from the counter alone: any nonzero value means recording.
		mShooting = (time != 0);
		mShootView.setImageResource(mShooting ? R.drawable.general__share__shoot_pause : R.drawable.general__share__shoot);
		// The counter is split as seconds. For example, 3725 gives hour 1, min 2 and sec 5, which
		// is shown as "01 : 02 : 05".
		long hour = time / 3600;
		long min = (time - hour*3600)/60;
		long sec = time - hour*3600 - min*60;
		DecimalFormat df = new DecimalFormat("00");
		mShootVideoTimeView.setText(df.format(hour)+" : "+df.format(min) + " : " + df.format(sec));
		// The phone battery is passed as null so the last broadcast value stays on screen.
		refreshBottomStatus(cameraBattery, null);
	}
	
	
	/**
	 * A null or empty argument leaves that label untouched, so each caller passes only the value
	 * it has. The Wi-Fi indicator is recomputed on every call.
	 */
	private void refreshBottomStatus(String cameraBattery, String phoneBattery){
		if(!TextUtils.isEmpty(phoneBattery)){
			TextView phoneBatteryView = (TextView) findViewById(R.id.device__live_show_view__phone_battery);
			phoneBatteryView.setText(phoneBattery);
		}
		if(!TextUtils.isEmpty(cameraBattery)){
			TextView cameraBatteryView = (TextView) findViewById(R.id.device__live_show_view__camera_battery);
			cameraBatteryView.setText(cameraBattery);
		}
		
		Device conndev = DeviceManager.get().getConnectedDevice();
		// When there is no connected device or it is offline, the indicator shows level 0 instead
		// of the phone's Wi-Fi strength.
		int level = (conndev == null || !conndev.isOnline(getContext())) ? 0 : NetWorkUtils.getWiFiConnectLevel(getContext());
		WifiStatusView connectStatusView = (WifiStatusView) findViewById(R.id.device__live_show_view__connect_status);
		connectStatusView.setLevel(level);
	}
	
	/**
	 * Returns true only for a connected device that reports itself online. Otherwise it also shows
	 * the offline toast as a side effect.
	 */
	private boolean isDeviceOnline(){
		boolean isOk = false;
		Device conndev = DeviceManager.get().getConnectedDevice();
		if(conndev != null && conndev.isOnline(getContext())){
			isOk = true;
		}else{
			Toast.makeText(getContext(), R.string.general__share__device_offline, Toast.LENGTH_SHORT).show();
		}
		return isOk;
	}
}
