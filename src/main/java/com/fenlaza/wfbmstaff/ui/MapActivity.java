/*
 * Shows one store on a Baidu map: the intent supplies its name, address, logo path and
 * coordinates, the map centres on them at zoom 15, and an info window over the point shows name,
 * address, circular logo and the straight-line distance from the position held in MainConfig. The
 * MapView's lifecycle is forwarded from the activity callbacks, and the back button finishes.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.util.MainConfig;

import java.text.DecimalFormat;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 门店位置
 */
public class MapActivity extends Activity implements View.OnClickListener {
    LinearLayout back_btn;
    TextView title_tv;
    LayoutInflater inflater;

    MapView mapview;

    private BaiduMap mBaiduMap;

    String store_name = "";
    /**
     * Store longitude and latitude from the intent; both default to 0 when the extras are absent.
     */
    double lngx;
    double laty;
    /**
     * Distance in kilometres, set in showStoreInMap.
     */
    double distance = 0;

    String address = "";
    String store_logo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.store_map_layout);
        inflater = LayoutInflater.from(this);
        Intent intent = getIntent();
        store_name = intent.getStringExtra("store_name");
        lngx = intent.getDoubleExtra("lngx", 0);
        laty = intent.getDoubleExtra("laty", 0);
        store_logo = intent.getStringExtra("store_logo");
        address = intent.getStringExtra("address");
        // initView must run first because it sets mBaiduMap, which showStoreInMap uses.
        initView();
        showStoreInMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the host's resume, pause and destroy calls forwarded.
        mapview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapview.onDestroy();
    }

    private void initView() {
        back_btn = (LinearLayout) findViewById(R.id.last_step_btn);
        title_tv = (TextView) findViewById(R.id.registinfo_title_tv);
        mapview = (MapView) findViewById(R.id.store_map_view);
        back_btn.setOnClickListener(this);

        mBaiduMap = mapview.getMap();
        mBaiduMap.setMyLocationEnabled(true);
    }

    private void showStoreInMap() {

        // LatLng takes latitude first, so laty goes before lngx.
        LatLng ll = new LatLng(laty, lngx);
        LatLng myll = new LatLng(MainConfig.latitude, MainConfig.longitude);
        // getDistance returns metres; dividing by 1000 gives kilometres, e.g. 2500 m becomes 2.5.
        distance = DistanceUtil.getDistance(ll, myll);
        distance = distance / 1000;

        MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(15).build();

        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);

        mBaiduMap.setMapStatus(mMapStatusUpdate);

        View view = inflater.inflate(R.layout.storeinfo_mapview_layout, null);

        TextView storename_tv = (TextView) view.findViewById(R.id.storeinfo_storename_tv);
        TextView storeaddress_tv = (TextView) view.findViewById(R.id.storeinfo_storeaddress_tv);
        TextView storedistance_tv = (TextView) view.findViewById(R.id.storeinfo_storedistace_tv);
        ImageView head_iv = (ImageView) view.findViewById(R.id.storeinfo_head_iv);

        storename_tv.setText(store_name);
        storeaddress_tv.setText(address);

        // The logo URL is MainConfig.imageUrl plus the store's logo path, cropped to a circle; a
        // failed load shows the default head image.
        Glide.with(getBaseContext()).load(MainConfig.imageUrl + store_logo).bitmapTransform(new CropCircleTransformation(Glide.get(getBaseContext()).getBitmapPool()))
                .error(R.drawable.mydefult_head_img).into(head_iv);
        // "#.000" always prints three decimals and no leading zero below 1, so 2.5 shows as
        // "2.500" and 0.75 as ".750".
        DecimalFormat df = new DecimalFormat("#.000");
        storedistance_tv.setText("距您" + df.format(distance) + "km");

        // The negative y offset of 30 places the window above the store point.
        InfoWindow mInfoWindow = new InfoWindow(view, ll, -30);
        mBaiduMap.showInfoWindow(mInfoWindow);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.last_step_btn:
            finish();
            break;

        default:
            break;
        }
    }
}
