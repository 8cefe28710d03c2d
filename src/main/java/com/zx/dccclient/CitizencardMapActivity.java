/*
 * Shows every branch as a marker on a map and a popup over the branch chosen on the list screen.
 * initMap creates the icon and map that initData then uses: initData reads the branch list from
 * the application object, converts each GPS position with converter and adds a marker for it. The
 * chosen branch's popup is added in onMapLoaded, once the map has loaded, and uses the screen
 * projection to sit above its point. Tapping a marker shows its name in a popup, and tapping any
 * popup opens RoutePlanActivity with type, lat, lon and name. latLngs and locationName are
 * parallel lists used to find a marker's name.
 */
package com.zx.dccclient;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.locSDK.test.Location;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.umeng.analytics.MobclickAgent;
import com.zx.dccclient.model.BranchInfo;

import java.util.ArrayList;
import java.util.List;

public class CitizencardMapActivity extends BaseMapActivity implements View.OnClickListener,BaiduMap.OnMapLoadedCallback {

    private Button btn_checkticket_back;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private InfoWindow mInfoWindow;
    private ImageView curr_location;
    private BitmapDescriptor my_location;
    /**
     * Starting center set in initMap; onMapLoaded then recenters on the chosen branch.
     */
    private LatLng initLatlng=new LatLng(22.872101,108.306647);
    private LatLng latLng;
    private String name;
    /**
     * Parallel to latLngs: index i holds the name of the branch whose converted position is
     * latLngs.get(i).
     */
    List<String> locationName=new ArrayList<String>();
    List<LatLng> latLngs=new ArrayList<LatLng>();
    private List<BranchInfo> branchInfos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citizencardmap);
        // initMap runs before initData because initData adds markers to mBaiduMap with my_location
        // as their icon.
        initMap();
        initView();
        initData();
    }

    private void initView(){
        curr_location=(ImageView)findViewById(R.id.curr_location);
        curr_location.setOnClickListener(this);
        btn_checkticket_back=(Button)findViewById(R.id.btn_checkticket_back);
        btn_checkticket_back.setOnClickListener(this);
    }

    private void initData(){
        branchInfos = ((Location) getApplication()).getBranchInfos();
        for (BranchInfo branchInfo : branchInfos) {
            // LatLng takes latitude first, so y is the latitude and x the longitude; the point is
            // then converted from GPS to the map's coordinate system.
            LatLng latLng=new LatLng(branchInfo.y,branchInfo.x);
            latLng = converter(latLng);
            latLngs.add(latLng);
            locationName.add(branchInfo.name);
        }
        for(int i=0;i<latLngs.size();i++){
            // One marker per converted position, all with the same icon.
            OverlayOptions ooOptions = new MarkerOptions().position(latLngs.get(i)).icon(my_location);
            mBaiduMap.addOverlay(ooOptions);
        }
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(final Marker marker) {
                TextView textView = new TextView(getApplicationContext());
                textView.setBackgroundResource(R.drawable.popup_bg_mylocal_down);
                textView.setTextColor(getResources().getColor(R.color.white));
                final LatLng ll = marker.getPosition();
                // Returns the branch name plus a second line of text, or an empty string when
                // getCitizencardName finds no match.
                final String name=getCitizencardName(ll);
                textView.setText(name);
                textView.setGravity(Gravity.CENTER);
                Point p = mBaiduMap.getProjection().toScreenLocation(ll);
                // Moves the anchor 85 screen pixels up from the marker so the popup sits above its
                // icon; the shifted point is projected back to a map position.
                p.y -= 85;
                LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
                mInfoWindow = new InfoWindow(textView, llInfo, new InfoWindow.OnInfoWindowClickListener() {
                    public void onInfoWindowClick() {
                        Intent intent=new Intent();
                        intent.putExtra("type", "1");
                        intent.putExtra("lat",Double.toString(ll.latitude));
                        intent.putExtra("lon",Double.toString(ll.longitude));
                        // Strips the bracketed second line added to the name, and trim removes the
                        // leftover newline, so only the branch name is passed on.
                        intent.putExtra("name",name.replaceAll("\\(点击查看路线\\)","").trim());
                        intent.setClass(CitizencardMapActivity.this, RoutePlanActivity.class);
                        startActivity(intent);
                    }
                });
                mBaiduMap.showInfoWindow(mInfoWindow);
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    private void initMap(){
        my_location=BitmapDescriptorFactory.fromResource(R.drawable.icon_smk);
        mMapView = (MapView) findViewById(R.id.citizencard_show_map);
        mBaiduMap = mMapView.getMap();
        // Zoom 15, limited to the range 10 to 19, centered on initLatlng.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
        mBaiduMap.setMaxAndMinZoomLevel(10,19);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(initLatlng));
        // onMapLoaded, which adds the chosen branch's popup, is called back through this
        // registration.
        mBaiduMap.setOnMapLoadedCallback(this);
    }

    /**
     * Linear scan that compares positions with ==, that is by object identity; with no match the
     * result is an empty string.
     */
    private String getCitizencardName(LatLng latLng){
        for (int i=0;i<latLngs.size();i++){
            if (latLngs.get(i)==latLng){
                return locationName.get(i)+"\n(点击查看路线)";
            }
        }
        return "";
    }

    /*
   * 按钮点击事件
   * (non-Javadoc)
   *
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_checkticket_back:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.curr_location:
                // Recenters on the static latGeo and lonGeo values of Location.
                LatLng latLng=new LatLng(Location.latGeo,Location.lonGeo);
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (mMapView != null) {
            // The map view's lifecycle is forwarded from onDestroy, onResume and onPause as the
            // map SDK requires.
            mMapView.onDestroy();
        }
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
        MobclickAgent.onPageStart("市民卡网点地图");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
        MobclickAgent.onPageEnd("市民卡网点地图");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onMapLoaded() {

        TextView textView = new TextView(getApplicationContext());
        textView.setBackgroundResource(R.drawable.popup_bg_mylocal_down);
        textView.setTextColor(getResources().getColor(R.color.white));
        final Intent intent = getIntent();
        // name, x and y come from the intent built by CitizencardActivity; x and y are parsed as
        // doubles, so a missing or non-numeric value throws here.
        final String strName=intent.getStringExtra("name");
        // Stored in the field so the popup click handler can strip the second line and pass on
        // only the name.
        name=strName+"\n(点击查看路线)";
        textView.setText(name);
        textView.setGravity(Gravity.CENTER);
        final String x=intent.getStringExtra("x");
        final String y=intent.getStringExtra("y");
        latLng=new LatLng(Double.parseDouble(y),Double.parseDouble(x));
        // Converted the same way as in initData, so the popup point matches the chosen branch's
        // marker.
        latLng = converter(latLng);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
        Point p = mBaiduMap.getProjection().toScreenLocation(latLng);
        // Shifted 95 pixels up, ten more than the 85 used for tapped markers.
        p.y -= 95;
        LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
        mInfoWindow = new InfoWindow(textView, llInfo, new InfoWindow.OnInfoWindowClickListener() {
            public void onInfoWindowClick() {
                Intent intent=new Intent();
                intent.putExtra("type", "1");
                // Passes the converted position, the same point the map was just centered on.
                intent.putExtra("lat",Double.toString(latLng.latitude));
                intent.putExtra("lon",Double.toString(latLng.longitude));
                intent.putExtra("name",name.replaceAll("\\(点击查看路线\\)","").trim());
                intent.setClass(CitizencardMapActivity.this, RoutePlanActivity.class);
                startActivity(intent);
            }
        });
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    /**
     * Marks the input as a raw GPS coordinate and returns the point converted for the map; callers
     * pass a LatLng built from y and x of the branch data.
     */
    protected LatLng converter(LatLng latLng){
        CoordinateConverter converter= new CoordinateConverter();
        converter.coord(latLng);
        // 保证坐标系类型
        converter.from(CoordinateConverter.CoordType.GPS);
        // 转换坐标
        return converter.convert();
    }
}
