/*
 * A vertical layout with a single-column HatGridView holding a title header, a hat body, and the
 * device list, plus a footer that opens DeviceConnectDialog. The hat body holds the
 * connected-device panel and action shortcuts. refreshView reads DeviceManager's cache list and
 * pulls out the entry whose SSID matches the connected device. It shows that entry in the hat body
 * and hands the rest to DeviceAdapter. Tapping an unconnected row joins that network and, on
 * success, passes this view as ScanDeviceListener to the progress dialog, so the result returns
 * through onScanDeviceOk or onScanDeviceError. The shortcuts push pages onto the PaiKeFrameFeature
 * stack.
 */
package com.youku.paike.ui.device;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContext;
import com.app.core.app.ManagedContextBase;
import com.app.ui.view.HatGridView;
import com.yk.heplus.core.DeviceCache;
import com.yk.heplus.core.DeviceManager;
import com.yk.heplus.device.Device;
import com.youku.androidlib.utils.NetWorkUtils;
import com.youku.paike.PaiKeFrameFeature;
import com.youku.paike.R;
import com.youku.paike.ui.core.HeaderView;
import com.youku.paike.ui.store.DeviceWebController;

import java.util.LinkedList;
import java.util.List;

public class DeviceListView extends LinearLayout implements View.OnClickListener , DeviceManager.ScanDeviceListener
{   
  
  private HatGridView    mListView  ;
  private DeviceAdapter  mDeviceAdapter  ;
  private View           mStoreView ;
  private View           mConnectedDevView ;
  private View           mListTitleView ;
  
  public DeviceListView( Context context , boolean canback  )
  {
    super(context) ;
    this.setOrientation( VERTICAL );
    
    this.mListView = new HatGridView( context ) ;
    // One column makes the grid lay items out as a plain vertical list.
    this.mListView.setNumColumns(1) ; 
     // add Header   
     HeaderView mHeaderView = new HeaderView(this.getContext()) ;
     mHeaderView.setCenterTitle( this.getResources().getString(R.string.general__share__device));
     // Only without back support is the header's back icon replaced by the logo, and its handler
     // just returns true with no navigation.
     if(!canback){
     mHeaderView.setOnBackRes( R.drawable.general__header_view__logo  );
     mHeaderView.setOnBackListener(new HeaderView.OnBackListener()
     {

      @Override
      public boolean onBack( ){ 
        
        return true ;
      }
       
     });
     }
     this.mListView.setTitleView( mHeaderView );   
     // add listview 
    this.mDeviceAdapter = new DeviceAdapter( ) ;
    this.mListView.setAdapter( this.mDeviceAdapter ) ; 
    this.setBackgroundColor(this.getResources().getColor(R.color.general__color__eeeeee));
  
    // Zero height with weight 1 lets the list take all the height the footer leaves.
    this.addView( this.mListView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1) );
    //添加设备  title
    View    footerView = LayoutInflater.from( this.getContext())
                                          .inflate( R.layout.device__list_footer_view, this, false); 
    this.addView( footerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    // Footer taps go to this view's onClick, which opens the connect dialog.
    footerView.setOnClickListener( this );
    
    // add header 
    View    headerView = LayoutInflater.from(context)
                                       .inflate(R.layout.device__list_header_view, mListView, false) ;

    this.bindViewOnClickEvent( headerView.findViewById( R.id.device__list_header_view__take_video));
    this.bindViewOnClickEvent( headerView.findViewById( R.id.device__list_header_view__browser_videoes));
    // The shortcuts share one handler, which picks the page by the view id.
    this.bindViewOnClickEvent( headerView.findViewById( R.id.device__list_header_view__dev_setting)); 
    
    mStoreView = headerView.findViewById( R.id.device__list_header_view__store);
    this.bindViewOnClickEvent( this.mStoreView);   
    mListTitleView = headerView.findViewById( R.id.device__list_header_view__list_title );
    
    
    this.mListView.setOnItemClickListener(new HatGridView.OnItemClickListener()
    {

      @Override
      public void onItemClick( HatGridView gridView ,  View itemView ,  int position)
      { 
        final DeviceCache  cache = mDeviceAdapter.getItem(position);
        // Tapping the row of the device already connected does nothing.
        if( !isConnected(cache)){
          // The progress dialog stays up through the Wi-Fi join; here it is dismissed only on
          // failure, and on success autoConnectDevice carries on with this view as the listener.
          final DevConnProgressDailog dailog  = new DevConnProgressDailog(DeviceListView.this.getContext());
          dailog.show();
          NetWorkUtils.connectWifi(DeviceListView.this.getContext(), cache.mSSID, new  NetWorkUtils.WifiConnectHandler()
          {
            @Override
            public void onWifiConnectDone(boolean successs, String reason)
            { 
              if(successs)
                dailog.autoConnectDevice(  DeviceListView.this );
              else {
                // The failure toast names the device and appends the reason only when it is
                // non-empty.
                String msg = "连接"+cache.getDevName() + "失败!" ;
                Toast.makeText(DeviceListView.this.getContext()
                    , (msg + (TextUtils.isEmpty(reason) ?"":reason))
                    , Toast.LENGTH_LONG).show()  ;
                dailog.dismiss();
              }
            }
          
          });
        }
      } 
    });
    // Looked up before refreshView runs, because refreshView and the adapter's getEmptyView both
    // read its visibility.
    this.mConnectedDevView = headerView.findViewById(R.id.device__list_header_view__connected_dev) ; 
    this.mListView.setHatBodyView( headerView ) ;  
    
    this.refreshView( );
  }
  
  @Override
  public void onClick( View view ){ 
    (new DeviceConnectDialog(getContext())).show();
  }

  @Override
  public void onScanDeviceError( String reson){
    Toast.makeText(getContext(), "设备连接失败!" , Toast.LENGTH_LONG ).show( );
  }

  @Override
  public void onScanDeviceOk( Device device){
    // Refreshed before the toast so the header already shows the newly connected device.
    this.refreshView( ) ;
    Toast.makeText(getContext(), "设备连接成功!" , Toast.LENGTH_LONG ).show( );
  }
  
  /**
   * Example: caches [A, B, C] with the connected SSID matching B give a header showing B's name, a
   * hidden store entry and list rows [A, C]. With no match the store shows, the panel is gone and
   * all three are listed. Only the first match is taken.
   */
  public void refreshView( ){
    DeviceCache connectedDev = null ;
    
    List<DeviceCache>  mCachelist = DeviceManager.get().getDeviceCacheList() ;
    for(DeviceCache cache : mCachelist){
      if( this.isConnected(cache))
      {
        connectedDev  = cache ;
        break ; 
      }
    }
    
    if(connectedDev != null ){
      // The removal happens on the same list object that is later handed to the adapter, so the
      // connected entry never appears as a row.
      mCachelist.remove(connectedDev) ;
      
      this.setViewText(mConnectedDevView, R.id.device__list_header_view__dev_name, connectedDev.getDevName());
    }
    this.mStoreView.setVisibility( connectedDev!=null ? View.GONE : View.VISIBLE);
    this.mConnectedDevView.setVisibility( connectedDev!=null ? View.VISIBLE : View.GONE);
    
    // The list title hides when no device other than the connected one is left.
    this.mListTitleView.setVisibility( mCachelist.size() >0 ? View.VISIBLE : View.GONE );
    
    this.mDeviceAdapter.setData( mCachelist ) ; 
  }
  
  private void setViewText(View parentView , int viewId , String text )
  { 
    TextView txtView = (TextView)parentView.findViewById( viewId ) ;
    txtView.setText( text );
  }
  
  private boolean isConnected( DeviceCache cache )
  {
    Device mConnectedDevice = DeviceManager.get().getConnectedDevice( ) ;
    // Case-insensitive SSID match against the connected device's auth info; false whenever nothing
    // is connected.
    return  mConnectedDevice==null?false: mConnectedDevice.getAuthInfo().getDevSSID().equalsIgnoreCase(cache.mSSID) ;
  }
  
  private void gotoDeviceCachePage( final DeviceCache cache ){
    ManagedContextBase  mumContext = ManagedContext.of( this.getContext() );
        // The Runnable given to the cache page calls refreshView, so the list is rebuilt whenever
        // that page runs it.
        DeviceCacheController cachePage = new DeviceCacheController(mumContext ,cache, new Runnable(){
          @Override
          public void run() {
           refreshView() ;
          }
        });
        mumContext.queryFeature(PaiKeFrameFeature.class).pushPageSmoothly( cachePage , null);
  }
  
  private void bindViewOnClickEvent( final View  view ) 
  {
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView){
        // Disabling blocks repeated taps while the page is pushed; the Runnable passed to
        // pushPageSmoothly enables the view again.
        clickedView.setEnabled(false); 
        Controller   itemContentController = null;
        int  viewId = view.getId() ;
        // May be null when nothing is connected; it is handed to the device pages as it is, while
        // the store page takes no device.
        Device device = DeviceManager.get().getConnectedDevice( ) ;
        ManagedContextBase  mumContext = ManagedContext.of( getContext() );
        if( viewId == R.id.device__list_header_view__take_video )
          itemContentController = new  DeviceLiveShowController(mumContext , device) ; 
        if( viewId == R.id.device__list_header_view__browser_videoes)
          itemContentController = new VideoBrowserController(mumContext,device); 
        if( viewId == R.id.device__list_header_view__dev_setting )
          itemContentController = new DeviceSettingController(mumContext,device); 
        if( viewId == R.id.device__list_header_view__store )
          itemContentController = new DeviceWebController(mumContext); 
         
        mumContext.queryFeature(PaiKeFrameFeature.class).pushPageSmoothly(itemContentController, new Runnable() {
          @Override
          public void run() {
            view.setEnabled(true);
          }
        });
      }
    });
    
  } 

  private class DeviceAdapter extends HatGridView.GridAdapter
  {  
    /**
     * Starts as an empty list so counts work before the first setData, which then keeps the
     * caller's list by reference.
     */
    private List<DeviceCache>  mCachelist = new LinkedList<DeviceCache>();
    public DeviceAdapter( )  {}
    
    public void setData( List<DeviceCache>  list )
    {
      this.mCachelist = list ;
      this.notifyItemsChanged() ; 
    }
    
    @Override
    public int getItemCount(){
      // A null list counts as zero items.
      return this.mCachelist == null ? 0 : this.mCachelist.size() ;
    }

    @Override
    public DeviceCache getItem( int pos){
      return this.mCachelist == null ? null : this.mCachelist.get(pos) ;
    }

    @Override
    public View getItemView(int pos, View convertView, ViewGroup parent)
    {
      
      // A recycled row keeps its layout, but the setting listener is rebound each time, so it
      // always opens the cache at the current position.
      View    textView = convertView  ;
      if(textView == null )
        textView = LayoutInflater.from(DeviceListView.this.getContext())
                      .inflate( R.layout.device__list_item_view, parent, false);  
      final DeviceCache cache = this.getItem(pos) ;
      
      // Row text is the device name, a space, and the SSID.
      DeviceListView.this.setViewText(textView, R.id.device__list_item_view__name, cache.getDevName() + " " + cache.mSSID) ;
      textView.findViewById(R.id.device__list_item_view__setting).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          DeviceListView.this.gotoDeviceCachePage( cache ) ; 
        }
      });
      
      return textView ;
    }

    @Override
    public View getEmptyView(View contentview , ViewGroup parentView )
    {
      // An empty list shows the empty layout only while the connected-device panel is hidden; with
      // a device connected it shows nothing.
      return DeviceListView.this.mConnectedDevView.getVisibility()==View.VISIBLE ?  null : LayoutInflater.from(DeviceListView.this.getContext())
          .inflate( R.layout.device__list_empty_view, parentView, false);
    }
    
  }
}
