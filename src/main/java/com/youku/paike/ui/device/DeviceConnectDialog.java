/*
 * A full-screen dialog that takes the user from Wi-Fi setup to a device scan, then offers two
 * actions on the device it found. A private status drives showConnect, which rebinds texts and
 * buttons and shows one of three frames: the connecting frame during a scan, the device frame on
 * success, and the Wi-Fi setting frame otherwise. The flow starts in CONNECT_UNDO. The setting
 * button calls gotoWifiSetting, whose callback either returns to CONNECT_UNDO or moves to
 * CONNECT_SCAN and starts doConnectDevice. The scan listener then sets CONNECT_SUCCESS or
 * CONNECT_ERROR, and every transition stores mStatus before redrawing with it.
 */
package com.youku.paike.ui.device;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.core.app.ManagedContext;
import com.app.core.app.ManagedContextBase;
import com.yk.heplus.core.Debugger;
import com.yk.heplus.core.DeviceManager;
import com.yk.heplus.device.Device;
import com.youku.paike.PaiKeActivity;
import com.youku.paike.PaiKeApp;
import com.youku.paike.PaiKeFrameFeature;
import com.youku.paike.R;

public class DeviceConnectDialog extends Dialog { 

	/**
	 * WIFI_SETTING is assigned in gotoWifiSetting without a redraw, so it only marks the wait for
	 * the Wi-Fi callback, and showConnect rebinds nothing for it.
	 */
	private enum ConnStatus{CONNECT_UNDO, WIFI_SETTING,  CONNECT_SCAN , CONNECT_SUCCESS ,  CONNECT_ERROR } ;
	
	/**
	 * Last state reached by the flow; each callback writes it first and then passes it to
	 * showConnect.
	 */
	private ConnStatus  mStatus = ConnStatus.CONNECT_UNDO ;
	
	/**
	 * Three frames that take turns; for every status, showConnect leaves exactly one of them
	 * visible.
	 */
	private View mDeviceFrame ;
	private View mConnectFrame ;
	private View mWifiSettingFrame ;
	
	public DeviceConnectDialog(Context context){
		
		super(context, R.style.general__share__full_screen_dialog);
		
		this.setContentView(R.layout.device__connect_dialog_view);
		this.getWindow().setWindowAnimations(R.style.general__dialog_right_inout_animation);
		// Stretching the window to MATCH_PARENT in both directions makes the dialog cover the
		// whole screen instead of wrapping its content.
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Closing only dismisses; mStatus and any pending Wi-Fi or scan callbacks are left as they
		// are.
		this.findViewById(R.id.device__connect_dialog_view__close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		
		mDeviceFrame = findViewById(R.id.device__connect_dialog_view__device) ;
		mConnectFrame = findViewById(R.id.device__connect_dialog_view__connecting) ;
		mWifiSettingFrame = findViewById(R.id.device__connect_dialog_view__setting) ;
		
		mStatus = ConnStatus.CONNECT_UNDO ;
		
		// The first draw has no device, so the Wi-Fi prompt and setting button show in the setting
		// frame.
		showConnect(mStatus, null) ;
	}
	
	/**
	 * The status picks which texts and click handlers are bound, and device is read only for
	 * CONNECT_SUCCESS; a null device there gives an empty name text.
	 */
	private void showConnect( final ConnStatus status , Device device ){
		Debugger.print("showConnect: " + status.toString());
 
		switch( status ){
		case CONNECT_SUCCESS:
			this.bindDeviceViewBtnsClickEvent(device);
			String msg = this.getContext().getResources() 
					.getString(R.string.general__share__connect_device_success);
			String msg2 = this.getContext().getResources() 
					.getString(R.string.general__share__connect_device_success2);
			// Example: a device whose info name is exactly E2000 shows msg2 alone, while a device
			// named X shows "X " followed by msg.
			if(device!=null&&device.getDeviceInfo().getName().equals("E2000")){
				this.setViewText(R.id.device__connect_dialog_view__device_name, msg2);
			}else {
				this.setViewText(R.id.device__connect_dialog_view__device_name, device==null?""
			    :(device.getDeviceInfo().getName()+" "+msg ));
			}
		
			break ;
		// Error and undo both use the setting frame and its button, and differ only in the
		// message; the button restarts the Wi-Fi setting step either way.
		case CONNECT_ERROR:{
			this.setViewText(R.id.device__connect_dialog_view__setting_msg, R.string.general__share__connect_device_error);
			this.findViewById(R.id.device__connect_dialog_view__setting_btn).setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) {
					gotoWifiSetting( );  
				}
			});
			break ;
		}
		case CONNECT_UNDO:
			this.setViewText(R.id.device__connect_dialog_view__setting_msg, R.string.general__share__connect_wifi);
			this.findViewById(R.id.device__connect_dialog_view__setting_btn).setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) {
					gotoWifiSetting( );  
				}
			});
			break;
		case WIFI_SETTING:
			break ;
		default : break ;
		}
	    
		// Worked cases: CONNECT_SCAN shows only the connecting frame, CONNECT_SUCCESS only the
		// device frame, and CONNECT_ERROR, CONNECT_UNDO and WIFI_SETTING only the setting frame.
		// INVISIBLE keeps each hidden frame's layout space.
		if( status == ConnStatus.CONNECT_SCAN ){
			this.mConnectFrame.setVisibility( View.VISIBLE );
			this.mDeviceFrame.setVisibility( View.INVISIBLE );
			this.mWifiSettingFrame.setVisibility( View.INVISIBLE );
		} else {
			this.mConnectFrame.setVisibility( View.INVISIBLE );
			this.mDeviceFrame.setVisibility( status == ConnStatus.CONNECT_SUCCESS ? View.VISIBLE : View.INVISIBLE );
			this.mWifiSettingFrame.setVisibility( status != ConnStatus.CONNECT_SUCCESS ? View.VISIBLE : View.INVISIBLE  );
		}
	}
	
	/**
	 * Both overloads require vid to be a TextView in this dialog's content; this one takes a
	 * string resource id, the other a literal string.
	 */
	private void setViewText( int vid , int rid ){
		TextView txt = (TextView)findViewById(vid) ;
		txt.setText(rid);
	}
	
	private void setViewText( int vid , String msg ){
		TextView txt = (TextView)findViewById(vid) ;
		txt.setText(msg);
	}
	
	/**
	 * Bound only after a successful scan. Take-video opens the live-show page with the scanned
	 * device, while show-videos reads DeviceManager's connected device. Each dismisses first and
	 * disables the tapped view, which nothing here re-enables.
	 */
	private void bindDeviceViewBtnsClickEvent(final Device device){
		this.findViewById(R.id.device__connect_dialog_view__device_take_video).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismiss( );
				
				view.setEnabled(false);
				ManagedContextBase mumContext = ManagedContext.of(getContext());
				DeviceLiveShowController liveStaffController = new DeviceLiveShowController(mumContext,device);
				mumContext.queryFeature(PaiKeFrameFeature.class).pushPageSmoothly(liveStaffController, null) ;
			}
		});
		this.findViewById(R.id.device__connect_dialog_view__device_show_videoes).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismiss( );
				
				view.setEnabled(false);
				ManagedContextBase mumContext = ManagedContext.of(getContext());
				VideoBrowserController vbController = new VideoBrowserController(mumContext,DeviceManager.get().getConnectedDevice());
				mumContext.queryFeature(PaiKeFrameFeature.class).pushPageSmoothly(vbController, null) ;
			}
		});
	}
	
	private void gotoWifiSetting(  ){
		mStatus = ConnStatus.WIFI_SETTING  ; 
		// The cast requires the top activity to be a PaiKeActivity; any other type throws
		// ClassCastException.
		PaiKeActivity  aActivity = (PaiKeActivity)PaiKeApp.get().getTopActivity() ;
		aActivity.doWifiSetting( new PaiKeActivity.WifiSettingCallBack(){

			@Override
			public void onWifiSettingDone( boolean isOk) {
				// On success the spinner frame is drawn before the scan starts; on failure the
				// dialog goes back to the Wi-Fi prompt.
				mStatus = isOk ? ConnStatus.CONNECT_SCAN :  ConnStatus.CONNECT_UNDO  ; 
				showConnect( mStatus , null ) ;
				if(isOk) doConnectDevice( ) ;
			}
		}) ;
	}
	
	private void doConnectDevice( ){
		// The scan ends in one of the two callbacks below, and the error reason is only logged by
		// name, not shown.
		DeviceManager.get().scanDevice( getContext(), new DeviceManager.ScanDeviceListener(){

			@Override
			public void onScanDeviceError( String reson) {
				Debugger.print("doConnectDevice: onScanDeviceError")  ;
				mStatus =  ConnStatus.CONNECT_ERROR ; 
				showConnect( mStatus , null ) ;
			}

			@Override
			public void onScanDeviceOk(Device device) {
				mStatus =  ConnStatus.CONNECT_SUCCESS ; 
				showConnect( mStatus , device ) ;
			}
		
		});
	}
	
}
