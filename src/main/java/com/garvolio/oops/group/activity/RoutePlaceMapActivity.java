/*
 * Lets the user pick a place on an AMap 2D map and returns it to the caller as a result. A
 * location fix from LocationManager centres the map and draws a current-position marker. Typed
 * text brings input tips, a chosen tip is drawn directly, a submitted search is geocoded, and a
 * map tap or marker drag end is reverse-geocoded; each successful lookup ends in showTip, which
 * redraws the markers. Tapping a marker's info window returns its snippet and coordinates and
 * finishes. The observer is registered in onResume and removed in onPause, and MapView lifecycle
 * calls are forwarded.
 */
package com.garvolio.oops.group.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Inputtips.InputtipsListener;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.LocationManager;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.util.MapPointConverter;
import com.garvolio.oops.search.widget.SearchMapToolBar;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 地点搜索 activity
 *
 */
public class RoutePlaceMapActivity extends BaseSwipeActivity implements OnGeocodeSearchListener, InputtipsListener {
    /**
     * Address and coordinates of the latest location fix; showCurrentPosition draws its marker
     * only once currentLatLng is non-null.
     */
    private String currentAddress;
    private LatLng currentLatLng;
    /**
     * City that limits geocode and input-tip queries; it keeps this default until a location fix
     * supplies getCity().
     */
    String city = "北京";//默认为北京
    private LocationManager locationTracker;

    private TextView placeNameView;
    private MapView mapView;//地图控制器
    private SearchMapToolBar searchToolBar;
    /**
     * Two info-window views built once: the adapter returns currentInfoWindowView for the
     * current-position marker and placeInfoWindowView, whose text showTip sets, for any other
     * marker.
     */
    View placeInfoWindowView;
    View currentInfoWindowView;
    AMap map;//地图实例
    GeocodeSearch geocodeSearch;
    /**
     * Initial search text from the route_place_name extra; when it is blank the search bar is left
     * as it is.
     */
    private String placeName;
    /**
     * Markers for the chosen place and the current position; markerOptions is rebuilt on every
     * draw and shared by both drawing paths.
     */
    private Marker searchMarker;
    private Marker currentMarker;
    private MarkerOptions markerOptions;

    /**
     * Gets LocationManager updates while the activity is resumed. Only a LocationState with status
     * 4 and a non-null location is used: it updates city, coordinates and address, moves the
     * camera there at zoom 15 and redraws the current-position marker. Other statuses and null
     * data are ignored.
     */
    Observer locationObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (data != null) {
                LocationManager.LocationState ml = (LocationManager.LocationState) data;

                switch (ml.status) {
                    case 4:
                        AMapLocation az = ml.location;
                        if (az != null) {
                            city = az.getCity();
                            currentLatLng = new LatLng(az.getLatitude(),
                                    az.getLongitude());
                            currentAddress = az.getAddress();
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(az.getLatitude(),
                                            az.getLongitude()), 15));
                            showCurrentPosition();

                        }
                        break;
                }
            }
        }
    };

    /**
     * The MapView must receive onCreate with the saved state before init calls getMap. Both
     * info-window views are inflated here so the adapter and showTip reuse the same instances.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_place_map);
        mapView = (MapView) findViewById(R.id.route_map);
        mapView.onCreate(savedInstanceState);
        placeName = getIntent().getStringExtra("route_place_name");
        locationTracker = LocationManager.getInstance(getApplicationContext());
        placeInfoWindowView = LayoutInflater.from(this).inflate(R.layout.view_route_place_map_infowindow, null);
        currentInfoWindowView = LayoutInflater.from(this).inflate(R.layout.view_route_place_map_location_infowindow, null);
        placeNameView = (TextView) placeInfoWindowView.findViewById(R.id.tv_place_name);
        init();
    }

    @Override
    public final void setupContent(){
    }

    /**
     * Wires the map listeners only on the first call, while map is still null. It then creates the
     * geocoder, whose results come back to onRegeocodeSearched and onGeocodeSearched, and connects
     * the search bar.
     */
    private void init() {

        if (map == null) {
            map = mapView.getMap();
            map.setOnMapClickListener(new AMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng latLng) {
                    // A tap starts an asynchronous reverse geocode of the tapped point; the answer
                    // arrives in onRegeocodeSearched.
                    LatLonPoint ll = MapPointConverter.toLatLonPoint(latLng);
                    // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                    RegeocodeQuery query = new RegeocodeQuery(ll, 200,
                            GeocodeSearch.AMAP);
                    geocodeSearch.getFromLocationAsyn(query);
                }
            });
//          拖动事件
            map.setOnMarkerDragListener(new AMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragStart(Marker marker) {

                }

                @Override
                public void onMarkerDrag(Marker marker) {

                }

                @Override
                public void onMarkerDragEnd(Marker marker) {
                    // Same reverse geocode as a tap, using the point where the dragged marker was
                    // dropped.
                    LatLonPoint ll = MapPointConverter.toLatLonPoint(marker.getPosition());
                    RegeocodeQuery query = new RegeocodeQuery(ll, 200, GeocodeSearch.AMAP);
                    geocodeSearch.getFromLocationAsyn(query);
                }
            });

            // The result carries the coordinates as strings made by concatenation, so a latitude
            // of 39.9 arrives as "39.9" and the caller must parse it. For the current-position
            // marker the snippet returned is currentAddress.
            map.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    Intent intentdata = new Intent();
                    intentdata.putExtra("route_place_name", marker.getSnippet());
                    intentdata.putExtra("route_place_latitude", marker.getPosition().latitude + "");
                    intentdata.putExtra("route_place_longitude", marker.getPosition().longitude + "");
                    setResult(Activity.RESULT_OK, intentdata);
                    finish();
                }
            });

            // Chooses the view by comparing the marker title with the route_map_current_position
            // string that showCurrentPosition sets; any other title, such as the search marker's,
            // gets placeInfoWindowView.
            map.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    View view;
                    if (marker.getTitle().equals(getString(R.string.route_map_current_position))) {
                        view = currentInfoWindowView;
                    } else {
                        view = placeInfoWindowView;
                    }
                    return view;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });
        }


        // GeocodeSearch's constructor declares AMapException, which is printed here and not
        // rethrown.
        try {
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
        } catch (com.amap.api.services.core.AMapException e) {
            e.printStackTrace();
        }
        //搜索框
        searchToolBar = (SearchMapToolBar) this.findViewById(R.id.searchBar);
        // Fill the search bar with the place name passed in, unless it is blank.
        if (!StringUtils.isBlank(placeName)) {
            searchToolBar.setSearchText(placeName);
        }
        super.initViews();

        searchToolBar.setSearchListener(new SearchMapToolBar.SearchListener() {
            @Override
            public void onSearch(String searchString) {
                // Blank input is ignored. Otherwise the keyboard is hidden when the soft-input
                // mode is not SOFT_INPUT_STATE_HIDDEN and a view has focus, then a forward geocode
                // limited to city is sent.
                if (!StringUtils.isBlank(searchString)) {
                    InputMethodManager imm = (InputMethodManager) RoutePlaceMapActivity.this
                            .getSystemService(INPUT_METHOD_SERVICE);
                    if (RoutePlaceMapActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                        if (RoutePlaceMapActivity.this.getCurrentFocus() != null)
                            imm.hideSoftInputFromWindow(RoutePlaceMapActivity.this
                                            .getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    // 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode
                    GeocodeQuery gq = new GeocodeQuery(searchString, city);
                    geocodeSearch.getFromLocationNameAsyn(gq);// 设置异步地理编码请求
                }
            }

            @Override
            public void onTextChanged(String string) {
                LogHub.uprootAll();
                // Each non-blank change sends a new asynchronous input-tips request limited to
                // city; the results arrive in onGetInputtips.
                if (!StringUtils.isBlank(string)) {
                    if (!StringUtils.isBlank(string)) {
                        InputtipsQuery inputquery = new InputtipsQuery(string, city);
                        Inputtips inputTips = new Inputtips(RoutePlaceMapActivity.this, inputquery);
                        inputTips.setInputtipsListener(RoutePlaceMapActivity.this);
                        inputTips.requestInputtipsAsyn();
                    }
                }
            }

            @Override
            public void onTipSelected(Tip tip) {
                // Tips without a name or a point cannot be placed on the map, so they are dropped.
                if (tip.getName() == null || tip.getPoint() == null) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) RoutePlaceMapActivity.this
                        .getSystemService(INPUT_METHOD_SERVICE);
                if (RoutePlaceMapActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    if (RoutePlaceMapActivity.this.getCurrentFocus() != null)
                        imm.hideSoftInputFromWindow(RoutePlaceMapActivity.this
                                        .getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Moves the camera to the tip at zoom 15, then draws its marker.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(MapPointConverter.toLatLng(tip.getPoint()), 15));

                showTip(tip);
            }
        });
    }

    /**
     * Redraws from scratch. map.clear removes every marker and the current-position marker is put
     * back first. Then a non-draggable marker titled "选择地点", with the tip name as snippet, is
     * added and its info window opened. placeNameView is set before the marker is added, so that
     * window shows this name.
     */
    private void showTip(Tip tip) {
        map.clear();
        showCurrentPosition();
        markerOptions = new MarkerOptions();
        markerOptions.position(MapPointConverter.toLatLng(tip.getPoint()));
        markerOptions.title("选择地点").snippet(tip.getName());
        markerOptions.draggable(false);
        placeNameView.setText(tip.getName());
        placeNameView.requestLayout();
        markerOptions.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.position));
        searchMarker = map.addMarker(markerOptions);
        searchMarker.showInfoWindow();
    }

    /**
     * Does nothing until a fix has set currentLatLng. Removing the previous currentMarker keeps a
     * single current-position marker when this runs without map.clear, as it does from the
     * location observer.
     */
    private void showCurrentPosition() {
        if (currentLatLng != null) {
            markerOptions = new MarkerOptions();
            markerOptions.position(currentLatLng);
            markerOptions.snippet(currentAddress);
            markerOptions.draggable(false);
            markerOptions.title(getString(R.string.route_map_current_position));
            markerOptions.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.position_location));
            if (currentMarker != null) {
                currentMarker.remove();
            }
            currentMarker = map.addMarker(markerOptions);
            currentMarker.showInfoWindow();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Starts location and subscribes the observer. A cached fix is applied at once with the
        // same steps the observer uses; without one, requestLocation is called and the observer
        // handles the answer.
        locationTracker.startLocation();
        locationTracker.addObserver(locationObserver);
        if (locationTracker.location == null) {
            locationTracker.requestLocation();
        } else {
            AMapLocation az = locationTracker.location;
            city = az.getCity();
            currentLatLng = new LatLng(az.getLatitude(),
                    az.getLongitude());
            currentAddress = az.getAddress();
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(az.getLatitude(),
                            az.getLongitude()), 15));
            showCurrentPosition();
        }

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Mirrors onResume: stops location and unsubscribes the observer until the next resume
        // registers it again.
        locationTracker.stopLocation();
        locationTracker.deleteObserver(locationObserver);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView writes its own state into the same bundle that onCreate later passes back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Result of a map tap or marker drag. rCode 1000 counts as success: the name is the formatted
     * address, and the position is the queried point rather than one from the result, so the
     * marker sits where the user tapped. A failure or a missing address shows the no_result toast.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        if (rCode == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                LatLonPoint locationLatlon = regeocodeResult.getRegeocodeQuery().getPoint();
                Tip tip = new Tip();
                tip.setName(addressName);
                tip.setPostion(locationLatlon);
                showTip(tip);
            } else {
                ToastBuilder.with(AppRuntime.getAppContext()).setText(getString(R.string.no_result)).show();
            }
        } else {
            ToastBuilder.with(AppRuntime.getAppContext()).setText(getString(R.string.no_result)).show();
        }
    }

    /**
     * Result of a submitted search. With rCode 1000 and at least one address, only the first
     * address is drawn through showTip, so three matches still give one marker. Otherwise the
     * no_result toast is shown.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        if (rCode == 1000) {
            if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null
                    && geocodeResult.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                StringBuilder sb = new StringBuilder();
                sb.append("经纬度值:").append(address.getLatLonPoint());
                sb.append("\n位置描述:").append(address.getFormatAddress());
                Tip tip = new Tip();
                tip.setName(address.getFormatAddress());
                tip.setPostion(address.getLatLonPoint());
                showTip(tip);
            } else {
                ToastBuilder.with(AppRuntime.getAppContext()).setText(getString(R.string.no_result)).show();
            }

        } else {
            ToastBuilder.with(AppRuntime.getAppContext()).setText(getString(R.string.no_result)).show();
        }
    }

    /**
     * On rCode 1000 the tips are given to the search bar's suggestion list; any other code shows
     * the no_result toast.
     */
    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        if (rCode == 1000) {// 正确返回
            searchToolBar.bindTips(tipList);
        } else {
            ToastBuilder.with(AppRuntime.getAppContext()).setText(getString(R.string.no_result)).show();
        }
    }
}
