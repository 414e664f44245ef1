/*
 * Shows one check-in task on a map and lets the user check in when inside the task's radius after
 * its opening time. onCreate binds the views, creates the models, fills the task from intent
 * extras, draws a marker and a range circle at the task point, starts location updates every
 * second and registers a geofence around the same point. Each successful fix measures the distance
 * to the task point, and updateSignState turns it into a state code from 0 to 3 posted to
 * messageHandler, which restyles the button. Tapping the button runs requestSign on a background
 * thread, which parses the JSON reply and posts the fields back as message 2. A checked-in status
 * there sets the task's count to 1, so later fixes keep showing the checked-in state.
 */
package com.dorvizo.qixun;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.dorvizo.qixun.bean.Category;
import com.dorvizo.qixun.bean.Coordinates;
import com.dorvizo.qixun.bean.RecordInfo;
import com.dorvizo.qixun.config.ApiConfig;
import com.dorvizo.qixun.utils.CommonUtils;
import com.dorvizo.qixun.utils.HttpUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationSDKActivity extends AppCompatActivity implements View.OnClickListener {
    private AMapLocationClientOption locationOption;
    private MyLocationStyle myLocationStyle;
    private MapView mapView = null;
    private AMapLocationClient locationClient = null;
    private AMap aMap;
    private Marker marker = null;
    private TextView tableTitleView;
    private TextView timeView;
    private TextView addressView;
    private TextView areaView;
    private TextView pointView;
    private Button signButton;
    private TextView signTimeView;

    // init Objects
    private MyApplication app;
    /**
     * Filled from the intent with the task's target point and shared as signTask's coordinates;
     * the location listener also writes the current fix into it.
     */
    private Coordinates locationRecord;
    /**
     * Holds the task: target point, radius, opening time, start and end times, count and remark. A
     * count of 1 means already checked in.
     */
    private RecordInfo signTask;
    /**
     * Its name and code are sent by requestSign to HttpUtil.httpRequestWithHeader.
     */
    private Category signInfo;
    private GeoFenceClient geoFenceClient;

    /**
     * Only logs the custom id; fence events do not change the button.
     */
    private GeoFenceListener geoFenceListener = new GeoFenceListener() {
        @Override
        public void onGeoFenceCreateFinished(List<GeoFence> geoFences, int errorCode, String customId) {
            Log.d(StringDecoder.decode(""),customId);
        }
    };

    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Null results and failed fixes are dropped, so the button keeps its last state.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    locationRecord.setAltitude(amapLocation.getLatitude());
                    locationRecord.setSpeed(amapLocation.getLongitude());
                    DPoint fromP = new DPoint();
                    fromP.setLatitude(amapLocation.getLatitude());
                    fromP.setLongitude(amapLocation.getLongitude());

                    // The target is re-read from signTask on every fix.
                    DPoint toP = new DPoint();
                    toP.setLatitude(signTask.getCoordinates().getLatitude());
                    toP.setLongitude(signTask.getCoordinates().getLongitude());

                    updateSignState(fromP, toP);
                }
            }
        }
    };

    /**
     * 修改签到任务状态
     * @param fromP
     * @param toP
     */
    private void updateSignState(DPoint fromP,  DPoint toP) {
         // The distance is compared directly with signTask.getRadius(), so both must be in the
         // same unit.
         float distance = CommonUtils.distanceBetween(fromP, toP);
         // The state is posted through messageHandler, and the button is restyled in handleMessage
         // rather than here.
         Message msg = messageHandler.obtainMessage();
         msg.what = 1;
         /*
        * msg.obj = 0 未开始
        * msg.obj = 1 签到中
        * msg.obj = 2 已签到
        * msg.obj = 3 不在签到范围内
        * */
        long currentMillis = new Date().getTime();
        // Order of checks: already checked in wins, then not yet open, then out of range, else in
        // range. E.g. count 0, past opening time, distance 120 and radius 100 give 3; distance 80
        // gives 1.
        if (signTask.getCount() == 1) {
            msg.obj = 2;
        } else {
            if (signTask.getOpenTime() > currentMillis) {
                msg.obj = 0;
            } else if (distance > signTask.getRadius()) {
                msg.obj = 3;
            }else {
                msg.obj = 1;
            }
        }
        messageHandler.sendMessage(msg);
    }

    /**
     * location sdk初始化
     */
    private void startLocation() {
        // With a 1000 ms interval, updateSignState can run about once a second. The options and
        // listener are set before startLocation so the first fix reaches the listener.
        locationClient = app.createLocationClient();
        locationOption = app.createLocationOption();
        // 设置定位参数
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位间隔,单位毫秒
        locationOption.setInterval(1000);
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();
    }

    /**
     * 初始化实体对象
     */
    private void initModels() {
        // The models must exist before loadIntentData fills them, which is why onCreate calls this
        // first.
        app = new MyApplication();
        locationRecord = new Coordinates();
        signTask = new RecordInfo();
        signInfo = new Category();
    }

    /**
     * 初始化geo fence
     */
    private void setupGeoFence() {
        // The fence uses the same centre and radius as the drawn circle and fires on entering,
        // leaving and staying. Its listener only logs.
        geoFenceClient = app.createGeoFenceClient();
        // fence center point
        DPoint centerPoint = new DPoint();
        centerPoint.setLatitude(signTask.getCoordinates().getLatitude());
        centerPoint.setLongitude(signTask.getCoordinates().getLongitude());
        geoFenceClient.addGeoFence(centerPoint, signTask.getRadius(), StringDecoder.decode(""));
        geoFenceClient.setActivateAction(GeoFenceClient.GEOFENCE_IN|GeoFenceClient.GEOFENCE_OUT|GeoFenceClient.GEOFENCE_STAYED);
        geoFenceClient.setGeoFenceListener(geoFenceListener);
    }

    /**
     * 设置地图私人参数
     */
    private void setupMyLocation() {
        myLocationStyle = new MyLocationStyle();
        // The map's own location dot refreshes every 1000 ms and the camera follows it. Alpha 45
        // of 255 keeps the circle colours mostly transparent.
        myLocationStyle.interval(1000);
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW);
        myLocationStyle.strokeColor(Color.argb(45, 66, 133, 244));
        myLocationStyle.radiusFillColor(Color.argb(45, 66, 133, 244));
        myLocationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        // Places an untitled marker on the task point, which must already be loaded from the
        // intent.
        updateMarker(signTask.getCoordinates().getLatitude(),signTask.getCoordinates().getLongitude(),null);
    }

    /**
     * 初始化地图
     * @param savedInstanceState
     */
    private void initMap(Bundle savedInstanceState) {
        // 获取地图控件引用
        mapView = (MapView) findViewById(R.id.map);
        // 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mapView.onCreate(savedInstanceState);
        // The AMap instance is fetched only once and reused.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // 初始地图大小
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        aMap.setMyLocationEnabled(true);
        // 设置私人位置样式
        setupMyLocation();
        // 绘制半径
        drawRangeCircle();
    }

    /**
     * 初始化各控件
     */
    private void initViews() {
        tableTitleView = (TextView) findViewById(R.id.table_title);
        timeView = (TextView) findViewById(R.id.time);
        addressView = (TextView) findViewById(R.id.address);
        areaView = (TextView) findViewById(R.id.area);
        pointView = (TextView) findViewById(R.id.point);
        signButton = (Button) findViewById(R.id.sign_button);
        signButton.setOnClickListener(this);
        signTimeView = (TextView) findViewById(R.id.sign_time);
    }

    /**
     * 绘制生效范围
     */
    private void drawRangeCircle() {
        // Reads signTask, so loadIntentData must run before initMap.
        LatLng center = new LatLng(signTask.getCoordinates().getLatitude(),signTask.getCoordinates().getLongitude());
        aMap.addCircle(new CircleOptions()
                .center(center)
                .radius(signTask.getRadius())
                .strokeColor(Color.argb(45, 66, 133, 244))
                .fillColor(Color.argb(45, 66, 133, 244))
                .strokeWidth(1));
    }

    /**
     * 更新地图上的mark
     * @param latitude
     * @param longitude
     * @param title
     */
    private void updateMarker(double latitude, double longitude, String title) {
        // Only one marker is kept: the previous one is removed before the new one is added.
        if (marker != null) {
            marker.remove();
        }
        LatLng latLng = new LatLng(latitude, longitude);
        marker = aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(title));
    }

    /**
     * Every extra is read as a string and converted. A missing or non-numeric extra at a numeric
     * conversion throws, which fails onCreate.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            locationRecord.setProvider(intent.getStringExtra(StringDecoder.decode("")));
            locationRecord.setLatitude(Double.valueOf(intent.getStringExtra(StringDecoder.decode(""))));
            locationRecord.setLongitude(Double.valueOf(intent.getStringExtra(StringDecoder.decode(""))));

            signInfo.setName(intent.getStringExtra(StringDecoder.decode("")));
            signInfo.setCode(intent.getStringExtra(StringDecoder.decode("")));

            // signTask and locationRecord share the same Coordinates instance.
            signTask.setCoordinates(locationRecord);
            signTask.setTitle(intent.getStringExtra(StringDecoder.decode("")));
            signTask.setSubtitle(intent.getStringExtra(StringDecoder.decode("")));
            // The opening time is converted from a date string to milliseconds because
            // updateSignState compares it with the current time in milliseconds.
            signTask.setOpenTime(CommonUtils.parseDateToMillis(intent.getStringExtra(StringDecoder.decode(""))));
            signTask.setContent(intent.getStringExtra(StringDecoder.decode("")));
            signTask.setCreateTime(CommonUtils.parseDateToMillis(intent.getStringExtra(StringDecoder.decode(""))));
            signTask.setRadius(Integer.valueOf(intent.getStringExtra(StringDecoder.decode(""))));
            signTask.setStatus(Integer.valueOf(intent.getStringExtra(StringDecoder.decode(""))));
            // Start and end times must already be decimal numbers; requestSign appends them to the
            // request URL.
            signTask.setEndTime(Long.valueOf(intent.getStringExtra(StringDecoder.decode(""))));
            signTask.setStartTime(Long.valueOf(intent.getStringExtra(StringDecoder.decode(""))));
            signTask.setCategory(signInfo);
            signTask.setCount(Integer.valueOf(intent.getStringExtra(StringDecoder.decode(""))));
            signTask.setRemark(intent.getStringExtra(StringDecoder.decode("")));

            tableTitleView.setText(intent.getStringExtra(StringDecoder.decode("")));
            timeView.setText(CommonUtils.convertDateFormat(intent.getStringExtra(StringDecoder.decode(""))) + StringDecoder.decode("")+CommonUtils.convertDateFormat(intent.getStringExtra(StringDecoder.decode(""))));
            addressView.setText(intent.getStringExtra(StringDecoder.decode("")));
            areaView.setText (intent.getStringExtra(StringDecoder.decode("")) + StringDecoder.decode(""));
            pointView.setText(intent.getStringExtra(StringDecoder.decode("")));
            // Starts the button in the completed look. The first successful fix recomputes the
            // state from signTask, so it holds only until then.
            if (Integer.valueOf(intent.getStringExtra(StringDecoder.decode(""))) == 1) {
                signButton.setEnabled(false);
                signButton.setText(StringDecoder.decode(""));
                signButton.setBackground(getResources().getDrawable(R.drawable.rectangle_completed, null));
                signTimeView.setVisibility(View.VISIBLE);
                signTimeView.setText(intent.getStringExtra(StringDecoder.decode("")));
            }
        }
    }

    /**
     * 签到请求
     */
    private void requestSign() {
        // The request runs off the main thread because Android rejects network calls there.
        // Results come back through messageHandler.
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String baseUrl;
                // The base URL depends on whether the app is debuggable; the task's start and end
                // times are appended to it.
                if (CommonUtils.isDebuggable(LocationSDKActivity.this)) {
                    baseUrl = ApiConfig.debugUrl;
                } else {
                    baseUrl = ApiConfig.releaseUrl;
                }
                String requestUrl = baseUrl + StringDecoder.decode("")
                        + signTask.getStartTime() + StringDecoder.decode("") + signTask.getEndTime();
                String response = HttpUtil.httpRequestWithHeader(
                        requestUrl, signTask.getCategory().getName(), signTask.getCategory().getCode());
                // A null response posts nothing, so the button stays as it is and no toast
                // appears.
                if (response != null) {
                    try {
                        Map<String, Object> map = new HashMap<String, Object>();
                        // The reply is parsed again for each field. The top-level code is only
                        // logged, while signStatus drives the UI.
                        int code = Integer.valueOf(new JSONObject(response).getString(StringDecoder.decode("")));
                        int signStatus = Integer.valueOf(new JSONObject(new JSONObject(response).getString(StringDecoder.decode(""))).getString(StringDecoder.decode("")));
                        String signText = new JSONObject(new JSONObject(response).getString(StringDecoder.decode(""))).getString(StringDecoder.decode(""));
                        map.put(StringDecoder.decode(""), signStatus);
                        map.put(StringDecoder.decode(""), signText);
                        // Statuses 2, 3 and 4 count as checked in; only these read a remark from
                        // the reply.
                        if (signStatus == 2 || signStatus == 3 || signStatus == 4) {
                            String recordRemark = new JSONObject(new JSONObject(response).getString(StringDecoder.decode(""))).getString(StringDecoder.decode(""));
                            map.put(StringDecoder.decode(""), recordRemark);
                        }
                        // onDestroy drops the handler: the screen may be gone by now
                        Handler handler = messageHandler;
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            msg.obj = map;
                            handler.sendMessage(msg);
                        }
                        Log.d(StringDecoder.decode(""), ""+code);
                    } catch (JSONException e) {
                        Log.d(StringDecoder.decode(""), StringDecoder.decode(""));
                        e.printStackTrace();
                    }
                }
            }
        });
        myThread.start();
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * activity. It handles what 1 (state codes from updateSignState) and what 2 (reply maps from
     * requestSign).
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is an Integer here and is unboxed by the casts below.
            if (msg.what == 1) {
                /*
                * msg.obj = 0 未开始
                * msg.obj = 1 签到中
                * msg.obj = 2 已签到
                * msg.obj = 3 不在签到范围内
                * */
                if ((int)msg.obj == 0) {    // 签到未开始
                    signButton.setEnabled(false);
                    signButton.setText(StringDecoder.decode(""));
                    signButton.setBackground(getResources().getDrawable(R.drawable.rectangle_disabled, null));
                } else if ((int)msg.obj == 1) { // 进入签到区域
                    signButton.setEnabled(true);
                    signButton.setText(StringDecoder.decode(""));
                    signButton.setBackground(getResources().getDrawable(R.drawable.rectangle, null));
                } else if ((int)msg.obj == 2) { // 已签到
                    signButton.setEnabled(false);
                    signButton.setText(StringDecoder.decode(""));
                    signButton.setBackground(getResources().getDrawable(R.drawable.rectangle_completed, null));
                    signTimeView.setVisibility(View.VISIBLE);
                    signTimeView.setText(StringDecoder.decode("") + signTask.getRemark());
                } else if ((int)msg.obj == 3) { // 不在签到范围内
                    signButton.setEnabled(false);
                    signButton.setText(StringDecoder.decode(""));
                    signButton.setBackground(getResources().getDrawable(R.drawable.rectangle_disabled, null));
                }
            } else if (msg.what == 2) {
               // Statuses 2 to 4 set count to 1, so updateSignState reports state 2 from then on
               // whatever the distance.
               Map<String, Object> map = (Map<String, Object>)msg.obj;
                int signStatus = (int)map.get(StringDecoder.decode(""));
                if (signStatus == 2 || signStatus == 3 || signStatus == 4) {
                    signTask.setCount(1);
                    signTask.setRemark((String)map.get(StringDecoder.decode("")));
                    signButton.setEnabled(false);
                    signButton.setText(StringDecoder.decode(""));
                    signButton.setBackground(getResources().getDrawable(R.drawable.rectangle_completed, null));
                    signTimeView.setVisibility(View.VISIBLE);
                    signTimeView.setText(StringDecoder.decode("") + map.get(StringDecoder.decode("")));
                }
                // A toast is shown for every parsed reply, whether or not the check-in succeeded.
                Toast.makeText(LocationSDKActivity.this, (String)map.get(StringDecoder.decode("")), Toast.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);}
    };

    @Override
    public void onClick(View v) {
        // Only the sign button is routed here; other clicks are ignored.
        switch (v.getId()) {
            case R.id.sign_button:
                requestSign();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_sdk_layout);
        // Views come first because loadIntentData writes into them, and models before
        // loadIntentData fills them. initMap and the location setup follow, since both read the
        // loaded target point.
        initViews();
        initModels();
        loadIntentData();
        initMap(savedInstanceState);
        // 定位初始化
        startLocation();
        setupGeoFence();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mapView.onDestroy();
        // Location is stopped before the client is destroyed, then the geofences are removed.
        locationClient.stopLocation();
        locationClient.onDestroy();
        geoFenceClient.removeGeoFence();
        if (messageHandler != null) {
            // With the handler nulled, a request still running skips posting its result.
            messageHandler = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mMapView.onPause()，暂停地图的绘制
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mMapView.onResume()，重新绘制加载地图
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mapView.onSaveInstanceState(outState);
    }
}
