/*
 * Shows one hotel on a Tencent map and offers navigation to it. onCreate reads the HotelInfo from
 * the launching intent or the saved state, sets up the title bar, and then centres a MapView on
 * the hotel's coordinates. A MapOverlay on that view draws one marker and the hotel name. The
 * activity forwards pause, resume, stop and destroy to the MapView. The title bar's right button
 * calls navigation(), which first tries the AMap navigation API and, if that throws AMapException,
 * builds a map-app intent from the current location.
 */
package com.u6u.client.bargain.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.NaviPara;
import com.tencent.tencentmap.mapsdk.map.GeoPoint;
import com.tencent.tencentmap.mapsdk.map.ItemizedOverlay;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.OverlayItem;
import com.tencent.tencentmap.mapsdk.map.Projection;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.domain.HotelInfo;
import com.u6u.client.bargain.domain.LocationInfo;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.utils.DisplayUtils;
import com.u6u.client.bargain.widget.CustomAlertDialog;
import com.u6u.client.bargain.widget.TopMenuBar;

import java.net.URISyntaxException;

/**
 * 酒店位置界面
 *
 */
public class LocationActivity extends BaseActivity {
	private static final String TAG = LocationActivity.class.getSimpleName();
	
	/**
	 * Time in ms of the last accepted click; onClick drops any click that comes within 500 ms of
	 * it.
	 */
	private long lastClickTime = 0L;
	/**
	 * Must be set before initTencentMap runs, because both it and the MapOverlay constructor read
	 * lat, lng and name from it.
	 */
	private HotelInfo hotelInfo = null;
	
	private MapView mapView = null;
	
	private MapOverlay mapOverlay = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.u6u_bargain_activity_location);
		
		if(getIntent().hasExtra("hotel")) {
			hotelInfo = (HotelInfo)getIntent().getSerializableExtra("hotel");
		}
		// The saved-state copy is read after the intent extra, so on recreation it replaces the
		// extra.
		if(savedInstanceState != null && savedInstanceState.getSerializable("hotel") != null) {
			hotelInfo = (HotelInfo)savedInstanceState.getSerializable("hotel");
		}
		
	    // 初始化TitleBar
	    initTitleBar();
	    initTencentMap();
	}
    
    @Override
    public void onDestroy() {
    	// mapView is assigned in onCreate, so these lifecycle forwards depend on onCreate having
    	// reached initTencentMap.
    	mapView.onDestroy();
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
    	mapView.onPause();
        super.onPause();
    }
    
    @Override
    public void onResume() {
    	mapView.onResume();
        super.onResume();
    }
    
    @Override
    public void onStop(){
    	mapView.onStop();
        super.onStop();
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the hotel across recreation; onCreate reads it back under the same key.
		outState.putSerializable("hotel", hotelInfo);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 初始化TitlBar
	 */
	@Override
	protected void initTitleBar() {
		TopMenuBar topBarView = (TopMenuBar)findViewById(R.id.top_title_bar);
		topBarView.setTitle("酒店位置");
		Button leftBtn = topBarView.getLeftButton();
		Drawable backDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		backDrawable.setBounds(0, 0, backDrawable.getIntrinsicWidth(), backDrawable.getIntrinsicHeight());
		leftBtn.setCompoundDrawables(backDrawable, null, null, null);
		// Both title buttons share this activity's onClick, which tells them apart by view id.
		leftBtn.setOnClickListener(this);
		Button rightBtn = topBarView.getRightButton();
		rightBtn.setText("导航");
		rightBtn.setOnClickListener(this);
	}
	
	private void initTencentMap() {
		mapView = (MapView)findViewById(R.id.map_view);
		mapView.setBuiltInZoomControls(false);
		Drawable drawable = getResources().getDrawable(R.drawable.u6u_bargain_icon_map_location);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// The overlay is built only after hotelInfo is known, because its constructor reads the
		// hotel's coordinates.
		mapOverlay = new MapOverlay(this, drawable);
		mapView.addOverlay(mapOverlay);
		// GeoPoint takes integer microdegrees: each decimal degree string is parsed, scaled by 1E6
		// and truncated, so "30.6598" becomes 30659800.
		GeoPoint geoPoint = new GeoPoint((int)(Double.valueOf(hotelInfo.lat) * 1E6), (int)(Double.valueOf(hotelInfo.lng) * 1E6));
		mapView.getController().setCenter(geoPoint);
		mapView.getController().setZoom(17);
		mapView.invalidate();
    }
	
	
	private void navigation() {
		NaviPara mNaviPara = new NaviPara();
  mNaviPara.setTargetPoint(new LatLng(Double.valueOf(hotelInfo.lat), Double
          .valueOf(hotelInfo.lng)));
  mNaviPara.setNaviStyle(4);
  // Only an AMapException from openAMapNavi leads to the fallback below.
  try {
      AMapUtils.openAMapNavi(mNaviPara, getApplicationContext());
  } catch (AMapException e) {
      // 高德地图不可用时尝试百度地图
      try {
          // The fallback needs the checked package to be installed and a current location. The
          // intent URI carries origin and destination coordinates converted through
          // CommonUtils.map_tx2bd, with the hotel name encoded by Uri.encode.
          if(CommonUtils.isInstallByread("com.baidu.BaiduMap")) {
          	LocationInfo locationInfo = BargainApplication.getInstance().getCurrentLocation();
           	if(locationInfo != null) {
              	Intent intent = Intent.getIntent("intent://map/direction?origin=latlng:" 
                  	+ CommonUtils.map_tx2bd(locationInfo.getLat(), locationInfo.getLon()) + "|name:当前位置&destination=latlng:" 
                  	+ CommonUtils.map_tx2bd(Double.valueOf(hotelInfo.lat), Double.valueOf(hotelInfo.lng)) + "|name:" + Uri.encode(hotelInfo.name) + "&mode=driving&region=成都&referer=Autohome|GasStation#Intent;scheme=bdapp;" + "package=com.baidu.BaiduMap;end");
                 	startActivity(intent);
             } else {
             	// Without a known current location, only a tip is shown and no intent is started.
             	showTipMsg("获取当前位置失败");
             }
          } else {
            // Both buttons of this dialog only dismiss it.
            final CustomAlertDialog dialog = new CustomAlertDialog(LocationActivity.this);
            dialog.setTitle("提示");
            dialog.setMessage("请先安装百度或高德地图");
            dialog.setButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
            	
            },"取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
            	
            });
          }
      } catch (URISyntaxException e1) {
          // A URI that Intent.getIntent cannot parse is only printed, and no navigation starts.
          e1.printStackTrace();
      }
  }
	}
	
	@Override
	public void onClick(View v) {
		if(System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		// Ids other than the two title buttons fall through with no action.
		switch(v.getId()) {
			case R.id.title_btn_left:
				back();
				break;
			case R.id.title_btn_right:
				navigation();
				break;
		}
	}
	
	/**
	 * Overlay that holds exactly one item, the hotel, built once in the constructor.
	 */
	final class MapOverlay extends ItemizedOverlay<OverlayItem> {
		private OverlayItem overlayItem = null;

		public MapOverlay(Context context, Drawable drawable) {
			// boundCenterBottom places the drawable's bottom centre on the geo point, so the pin's
			// tip marks the hotel.
			super(boundCenterBottom(drawable));
			GeoPoint geoPoint = new GeoPoint((int)(Double.valueOf(hotelInfo.lat) * 1E6), (int)(Double.valueOf(hotelInfo.lng) * 1E6));
			overlayItem = new OverlayItem(geoPoint, hotelInfo.name, "");
			overlayItem.setDragable(false);
			populate(); // createItem(int) 方法构造item。一旦有了数据，在调用其它方法前，首先调用这个方法
		}

		@Override
		public void draw(Canvas canvas, MapView mapView) {
			String title = overlayItem.getTitle();
			Projection projection = mapView.getProjection();
			// Projects the hotel point to screen pixels for the current pan and zoom, so the label
			// moves with the marker.
			Point point = projection.toPixels(overlayItem.getPoint(), null);
			Paint paintText = new Paint();
			paintText.setTypeface(Typeface.DEFAULT_BOLD);
			paintText.setColor(getResources().getColor(R.color.black_font_color));
			paintText.setTextSize(getResources().getDimension(R.dimen.big_font_size));
			// Paint's default alignment is left, so the title starts at the marker's x and sits 40
			// dp (converted by DisplayUtils.dip2px) above its tip. It is drawn before super.draw,
			// so the marker paints over any overlap.
			canvas.drawText(title, point.x, point.y - DisplayUtils.dip2px(LocationActivity.this.context, 40.0F), paintText);
			super.draw(canvas, mapView);
		}

		@Override
		protected OverlayItem createItem(int i) {
			// Returns the same item for any index, which matches size() being 1.
			return overlayItem;
		}

		@Override
		public int size() {
			return 1;
		}
		
		@Override
		protected boolean onTap(int i) {
			// Focuses the single item whatever index was tapped; returning true consumes the tap.
			setFocus(overlayItem);
			return true;
		}

		@Override
		public void onEmptyTap(GeoPoint pt) {
			super.onEmptyTap(pt);
		}
	}
}
