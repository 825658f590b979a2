/*
 * A page controller around DeviceLiveShowView for one device. While active it raises the connected
 * device's status fetch frequency, listens for its status changes and requests shoot mode,
 * starting the preview once that reply arrives. Deactivation reverses these steps and stops the
 * preview. While attached to its stub it also takes device-state refreshes, and detaching releases
 * the view.
 */
package com.youku.paike.ui.device;

import android.widget.Toast;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;
import com.yk.heplus.core.Debugger;
import com.yk.heplus.core.DeviceManager;
import com.yk.heplus.device.Device;
import com.yk.heplus.device.DeviceStauts;
import com.yk.heplus.device.DeviceStautsChangeListener;
import com.yk.heplus.web.HePlusStore;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.paike.R;

public class DeviceLiveShowController extends Controller 
                                      implements DeviceStautsChangeListener ,
                                      DeviceManager.DeviceStateRefreshListener
{   
  private DeviceLiveShowView  mLiveShowView ;
  /**
   * Guards the asynchronous shoot-mode reply, so a reply that arrives after onDeactive does not
   * restart the preview.
   */
  private boolean mActive = false ;
  
  public DeviceLiveShowController( ManagedContextBase mumContext , Device device)  
  {   
    super(mumContext );   
    
    this.mLiveShowView = new DeviceLiveShowView(getContext() , device) ;
    this.setContentView( this.mLiveShowView ); 
  }  
  
  @Override
  protected boolean onBack( ) {
    // Back is blocked, with a toast, only while the view is shooting and a device is still
    // connected; otherwise the default back runs.
    if( this.mLiveShowView.isShooting())
    {
      Device device = DeviceManager.get().getConnectedDevice( ) ;
      if(device != null){
        Toast.makeText(getContext(), R.string.general__share__shut_mode, Toast.LENGTH_LONG).show( ); 
        return true ;
      }  
    }
    return super.onBack( );
  } 
  
  @Override
  protected void onDetachFromStub( ) {
    super.onDetachFromStub( );
    // The view is released after the base detach, together with dropping the refresh listener
    // added in onAttachToStub.
    this.mLiveShowView.release( ); 
    DeviceManager.get().removeDeviceStateRefreshListener( this);
  }

  @Override
  protected void onAttachToStub( )  
  {
      super.onAttachToStub( );
      DeviceManager.get().addDeviceStateRefreshListener( this);
  }

  @Override
  protected void onDeactive(){
    super.onDeactive( );
    Debugger.print( "DeviceLiveShowController onDeactive") ;
    // The undo uses DeviceManager's current device, not the device given to the constructor.
    Device device = DeviceManager.get().getConnectedDevice( ) ;
    if(device != null){
      device.setFetchStatusFrequency( false ); 
      device.removeDeviceStautsChangeListener( this );
    }
    // Cleared before the preview stops, so a late shoot-mode reply cannot start it again.
    mActive = false ;
    this.mLiveShowView.startOrStopPreShow(false);
  }
  
  
  @Override
  protected void onActive( boolean firstActive) {
    super.onActive( firstActive);
    Debugger.print( "DeviceLiveShowController onActive") ;
    mActive = true ;
    Device device = DeviceManager.get().getConnectedDevice( ) ;
    // Without a connected device none of this runs, and the preview stays off.
    if(device != null){
      device.setFetchStatusFrequency( true );
      device.addDeviceStautsChangeListener( this );
      // The preview starts only after the shoot-mode request answers, and it starts on success and
      // on error alike, provided the page is still active.
      HePlusStore.get().changeDeviceShootMode(device, true, new ApiWebQueryHandler<String>() {
        @Override
        public void onWebQueryError(String reason) {
          if(mActive)
            mLiveShowView.startOrStopPreShow(true);
        }

        @Override
        public void onWebQueryOk(String result, boolean hasMore) {
          if(mActive)
            mLiveShowView.startOrStopPreShow(true); 
        }
      }); 
    } 
  }

  @Override
  public void onDeviceStautsChanged(Device device, DeviceStauts newStauts) {
    // Null statuses are dropped, so the view only sees real status values.
    if(newStauts!=null)
      mLiveShowView.refreshViewWhenDeviceStatusChanged( device , newStauts ) ;
  }

  @Override
  public void onDeciveStateRefresh( Device device)
  { 
    // Refresh events are passed straight to the view, which handles them.
    this.mLiveShowView.refreshViewWhenDeciveStateRefresh(device);
  }
  
}
