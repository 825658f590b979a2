/*
 * A page controller that hosts a DeviceListView and keeps it current. While attached to its stub
 * it subscribes to DeviceManager device-state refreshes, and it redraws the list on each
 * activation and each refresh event. gotoBackGround lets the user drop the device link: after
 * confirmation, connectWifi joins a Wi-Fi network other than any cached device's SSID.
 * DeviceManager is then asked to recheck the connection state.
 */
package com.youku.paike.ui.device;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;
import com.yk.heplus.core.DeviceCache;
import com.yk.heplus.core.DeviceManager;
import com.yk.heplus.core.MainThread;
import com.yk.heplus.device.Device;
import com.youku.androidlib.utils.NetWorkUtils;
import com.youku.paike.ui.core.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class DeviceController extends Controller implements DeviceManager.DeviceStateRefreshListener
{  
  private   DeviceListView  mDeviceListView  ;
  
  public DeviceController( ManagedContextBase mumContext)  
  {   
    // canBack defaults to false, which puts the logo in the list header in place of a back action.
    this( mumContext  ,  false);  
  }  
  
  public DeviceController( ManagedContextBase mumContext,boolean canBack)  
  {   
    super(mumContext );   
    this.mDeviceListView = new DeviceListView(getContext(),canBack);
    this.setContentView(mDeviceListView); 
  }   
  
  @Override
  protected void onAttachToStub( )
  {
    super.onAttachToStub( );
    // Paired with the removal in onDetachFromStub, so refresh events reach the list only while
    // this page is attached.
    DeviceManager.get().addDeviceStateRefreshListener( this);
  }
  
  
  @Override
  protected void onDetachFromStub( )
  {
    super.onDetachFromStub( ); 
    DeviceManager.get().removeDeviceStateRefreshListener( this);
  }
  
  
  @Override
  protected void onActive( boolean firstActive)
  {
    super.onActive( firstActive); 
    this.mDeviceListView.refreshView( ); 
  }

  @Override
  public void onDeciveStateRefresh( Device device)
  {
    this.mDeviceListView.refreshView( ); 
  }

  public void gotoBackGround(){
    // With no connected device nothing is asked; otherwise only the OK choice leads on to
    // connectWifi.
    Device  aDevice = DeviceManager.get().getConnectedDevice() ;
    if( aDevice != null ){
       (new YesNoDialog(this.getContext(), "", "继续浏览需连接至互联网，是否断开与设备的连接", new YesNoDialog.OnFinishListener(){
      @Override
      public void onOk()
      { 
        connectWifi( ) ;
      }
      })).show();
    } 
  } 
  
  private void connectWifi( ){  
    // The SSIDs of every cached device form the exclusion list, so connectWifiExcept avoids
    // rejoining a device network.
    List<String>  mSSIDList = new ArrayList<String>() ;
    List<DeviceCache> mCachelist = DeviceManager.get().getDeviceCacheList() ;
    for( DeviceCache cache : mCachelist )
      mSSIDList.add( cache.mSSID ) ;
    
    NetWorkUtils.connectWifiExcept( this.getContext(), mSSIDList, new NetWorkUtils.WifiConnectHandler()
    {

      @Override
      public void onWifiConnectDone(boolean isOk, String error){
        // The state is checked here whatever isOk is, and again by the task below 4000 ms after
        // the request. That timer runs on its own, whether or not this callback has fired.
        DeviceManager.get().forceCheckConnDeviceState( null) ;
      }
    
    });
    
    Runnable  checkTask = new Runnable(){
      @Override
      public void run(){
       DeviceManager.get().forceCheckConnDeviceState( null) ;
      }
    };
    MainThread.runLater( checkTask , 4 * 1000) ;
  }
  
}
