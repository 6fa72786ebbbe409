/*
 * Lets the user find a building, either on a map around their location or by name search, and join
 * it with a user-update request. The map gets the device position from an AMap location client
 * that it starts through this activity acting as its location source. The first fix zooms the
 * camera and loads nearby buildings, which are drawn as labelled bubble markers. Each edit of the
 * search field sends a name search that fills a list, and picking a row or tapping a marker fills
 * the join panel and redraws markers so the chosen one is highlighted. The selected name, poi, id
 * and marker live in shared fields that drawMarker reads for its label, so they must be set before
 * a marker is drawn. The join button posts the chosen id and, on success, posts a sticky bus event
 * and closes.
 */
package com.calvevan.lslx.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.dd.ShadowLayout;
import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.event.EventBusUtil;
import com.calvevan.lslx.image.BitmapUtils;
import com.calvevan.lslx.model.Building;
import com.calvevan.lslx.model.KeyValue;
import com.calvevan.lslx.ui.adapter.HistoryAdapter;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiConfig;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;
import com.tordatro.calvevan.libs.util.DensityUtils;
import com.tordatro.calvevan.libs.util.KeyboardUtils;
import com.tordatro.calvevan.libs.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, location listener, marker click listener and map location
 * source, so map, GPS and button callbacks all land in this one instance and share its fields.
 */
public class JoinTheBuildingActivity extends AppCompatActivity implements View.OnClickListener, AMapLocationListener, AMap.OnMarkerClickListener, LocationSource {
    @BindView(R.id.map)
    MapView mMap;
    @BindView(R.id.btn_back)
    ImageView iconBack;
    @BindView(R.id.search_edit)
    EditText searchEdit;
    @BindView(R.id.btn_join)
    TextView mBtnJoin;
    @BindView(R.id.search_history)
    ListView mList;
    @BindView(R.id.cancel)
    TextView texCancel;
    @BindView(R.id.search_edit_layout)
    LinearLayout editLayout;
    @BindView(R.id.btn_search_cancel)
    ImageView btnSearchCancel;
    @BindView(R.id.tips_layout)
    ShadowLayout tipsLayout;
    @BindView(R.id.building_name)
    TextView buildingName;
    @BindView(R.id.poi)
    TextView poi;
    @BindView(R.id.layout_join)
    LinearLayout joinLayout;

    /**
     * Holds the building id to join in its key, with the value set to null; joinBuilding reads the
     * key.
     */
    private KeyValue joinInfo;
    /**
     * Counts handled location fixes; only the step from zero matters, acting as a first-fix flag.
     */
    private int locationFixCount = 0;
    private String searchText;//搜索内容
    private HistoryAdapter resultAdapter;
    /**
     * When true, showSearchResults delays showing the keyboard through a Timer and then clears the
     * flag, so the delay applies once.
     */
    private boolean keyboardPending = false;//是否延迟呼起软键盘
    /**
     * Set when the search field is touched and cleared by onBackPressed, which closes the list
     * instead of leaving while it is set.
     */
    private boolean searchActive = false;//是否处于搜索状态
    /**
     * Becomes true once a nearby-search response arrives, after which searchNearbyBuildings sends
     * nothing more.
     */
    private boolean nearbyLoaded = false;
    /**
     * A single header row reused for prompts such as the empty-input hint and the no-result
     * message; it is added and removed from mList as the text changes.
     */
    private View headerView;
    /**
     * Last fixed position; marker loops compare against it to keep the marker at the user's own
     * location, and zero means no fix yet.
     */
    private double longitude;
    private double latitude;
    /**
     * Name, poi and id of the building shown in the join panel; drawMarker also uses the name as
     * its label, so loops set it just before redrawing a marker.
     */
    private String selectedBuildingName;
    private String selectedBuildingId;
    private LatLng selectedLatLng;
    private String selectedPoi;
    /**
     * Buildings from the nearby search, matched to markers by exact equality of their parsed
     * coordinate strings with marker positions.
     */
    private List<Building> nearbyBuildings = new ArrayList<>();
    /**
     * True until the first touch on the search field adds the header row.
     */
    boolean headerPending = true;

    /*地图相关*/
    private AMap aMap;
    /**
     * Callback the map handed to activate; fixes are forwarded to it so the map draws the location
     * dot, and it is null after deactivate.
     */
    private LocationSource.OnLocationChangedListener locationCallback;
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = new AMapLocationClientOption();
    /**
     * Marker whose position identifies the current pick; resetOtherMarkers and the close button
     * read only its position.
     */
    private Marker selectedMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_the_building);
        ButterKnife.bind(this);
        searchEdit.clearFocus();
        iconBack.setOnClickListener(this);
        // The MapView must get its lifecycle calls from the activity, starting with onCreate,
        // before initMap asks it for the map.
        mMap.onCreate(savedInstanceState);
        joinInfo = new KeyValue();
        // Pressing the keyboard action with empty text only shows a toast and returns false so
        // default handling continues; otherwise it hides the keyboard and consumes the action.
        // Searching itself is driven by the text watcher.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean actionDo;
                searchText = searchEdit.getText().toString();
                if (TextUtils.isEmpty(searchText)) {
                    Toast.makeText(JoinTheBuildingActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                    actionDo = false;
                } else {
                    KeyboardUtils.hideKeyboard(searchEdit, JoinTheBuildingActivity.this);
                    searchEdit.clearFocus();
                    actionDo = true;
                }
                return actionDo;
            }
        });
        // Turns the screen into search mode on any touch: swaps the back icon for the cancel text,
        // narrows the field, hides the join panel and shows the list with the keyboard.
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // headerPending makes sure the header is added only on the first touch, since
                // later touches would stack duplicates.
                if (headerPending) {
                    mList.addHeaderView(headerView);
                    headerPending = false;
                }

                iconBack.setVisibility(View.GONE);
                texCancel.setVisibility(View.VISIBLE);
                int margin = DensityUtils.dp2px(JoinTheBuildingActivity.this, 50);
                int width = ScreenUtils.getScreenWidth(JoinTheBuildingActivity.this);
                // Width is screen width minus 50 dp minus the cancel text; for example, a 1080 px
                // screen at density 3 with a 120 px cancel text gives 1080 − 150 − 120 = 810 px,
                // with the height fixed at 30 dp.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width - margin - texCancel.getMeasuredWidth(),
                        DensityUtils.dp2px(JoinTheBuildingActivity.this, 30));

                params.setMargins(DensityUtils.dp2px(JoinTheBuildingActivity.this, 33), 0, 0, 0);
                editLayout.setLayoutParams(params);
                searchActive = true;
                // Returning true below stops the EditText's own touch handling, so focus has to be
                // requested here by hand.
                searchEdit.requestFocus();
                joinLayout.setVisibility(View.GONE);
                searchEdit.setHint(R.string.search);
                showSearchResults();

                return true;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // count is the number of characters inserted, so typing removes the header and a pure
            // deletion re-adds it; afterTextChanged then settles the final state.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0) {
                    if (mList.getHeaderViewsCount() > 0) {
                        mList.removeHeaderView(headerView);
                    }
                } else {
                    if (mList.getHeaderViewsCount() == 0) {
                        mList.addHeaderView(headerView);
                    }
                }
            }

            // Runs after every edit, so each keystroke with non-empty text sends its own search
            // request. Empty text hides the clear button and re-adds the header with the input
            // prompt.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    searchBuildings(s.toString());
                    btnSearchCancel.setVisibility(View.VISIBLE);

                    if (mList.getHeaderViewsCount() > 0) {
                        mList.removeHeaderView(headerView);
                    }
                } else {

                    btnSearchCancel.setVisibility(View.GONE);

                    // The header is removed first so the title is changed and then added exactly
                    // once, which leaves at most one header.
                    if (mList.getHeaderViewsCount() > 0) {
                        mList.removeHeaderView(headerView);
                    }

                    if (mList.getHeaderViewsCount() == 0) {
                        ((TextView) (headerView.findViewById(R.id.title))).setText("请输入楼宇名称");
                        mList.addHeaderView(headerView);
                    }
                }
            }
        });


        // The adapter is set before the header is inflated; headers are only added later, on touch
        // or text change, once headerView exists.
        resultAdapter = new HistoryAdapter(this);
        mList.setAdapter(resultAdapter);

        headerView = View.inflate(this, R.layout.item_search_header, null);

        initMap();
    }

    /**
     * Shows the result list above the map and brings up the keyboard, either at once or, when
     * keyboardPending is set, after a 998 ms Timer delay on the Timer's own thread.
     */
    private void showSearchResults() {
        mList.setVisibility(View.VISIBLE);
        mList.bringToFront();
        if (keyboardPending) {
            keyboardPending = false;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                              @Override
                              public void run() {
                                  KeyboardUtils.showKeyboard(searchEdit, JoinTheBuildingActivity.this);
                              }
                          }
                    , 998);
        } else {
            KeyboardUtils.showKeyboard(searchEdit, this);
        }
    }

    /**
     * Fetches the map once and makes this activity its location source; enabling my-location makes
     * the map call activate, which starts the location client.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mMap.getMap();
        }

        /*设置定位源*/
        aMap.setLocationSource(this);

        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
    }

    /**
     * Searches buildings by name with fixed cityId "310100", first page and up to 50 results,
     * sending the session cookie. An error or an empty result puts a prompt in the header, and
     * results go to showBuildingList.
     */
    private void searchBuildings(final String query) {
        final ApiRequest request = new ApiRequest(String.format("buildings/search"));
        request.addParam("name", query);
        request.addParam("cityId", "310100");
        request.addParam("page", 1);
        request.addParam("size", 50);
        HttpClient.get()
                .url(request.getUrl())
                .addHeader("Cookie", Session.getInstance().cookie)
                .params(request.getParams())
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id, int code, String errorString) {
                        TextView title = (TextView) headerView.findViewById(R.id.title);
                        SpannableString prompt = new SpannableString("抱歉～暂时还未开拓该楼宇。点击添加开创楼宇成为该楼宇第一个用户喔～");
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.main_red));
                        // Colours one character of the prompt, characters 15 to 16 of the string,
                        // in the main red.
                        prompt.setSpan(colorSpan, 15, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        title.setText(prompt);
                        if (mList.getHeaderViewsCount() == 0) {
                            mList.addHeaderView(headerView);
                        }
                    }

                    @Override
                    public void onResponse(ApiResponse response, int id) {
                        List<Building> buildingList = new ArrayList<>();
                        // Entries that fail to parse are logged and skipped, so the list can be
                        // shorter than response.dataArray.
                        for (int i = 0; i < response.dataArray.length(); i++) {
                            try {
                                Building building = new Building((JSONObject) response.dataArray.get(i));
                                buildingList.add(building);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // With no parsed building, the header shows the prompt with characters 15
                        // to 17 coloured, and tapping it hides the keyboard and opens
                        // AddNewBuilding with the typed query as its "title" extra.
                        if (buildingList.isEmpty()) {
                            TextView title = (TextView) headerView.findViewById(R.id.title);
                            SpannableString prompt = new SpannableString("抱歉～暂时还未开拓该楼宇。点击添加开创楼宇成为该楼宇第一个用户喔～");
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.main_red));
                            prompt.setSpan(colorSpan, 15, 17, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            title.setText(prompt);
                            title.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    KeyboardUtils.hideKeyboard(searchEdit, JoinTheBuildingActivity.this);
                                    startActivity(new Intent(JoinTheBuildingActivity.this, AddNewBuilding.class).putExtra("title", query));
                                }
                            });
                            // Only added if missing, so repeated empty responses do not stack
                            // headers.
                            if (mList.getHeaderViewsCount() == 0) {
                                mList.addHeaderView(headerView);
                            }
                        } else {
                            showBuildingList(buildingList);
                        }
                    }
                });
    }

    /**
     * Replaces the adapter items with this result list and installs a click listener that captures
     * this list, so positions index into the latest results.
     */
    private void showBuildingList(final List<Building> buildings) {
        resultAdapter.clear();
        resultAdapter.addItems(buildings);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                joinLayout.setVisibility(View.GONE);
                // Clears the old highlight before drawing the new one; the loop below removes
                // markers and draws unselected ones back in.
                List<Marker> markers = aMap.getMapScreenMarkers();

                for (int i = 0; i < markers.size(); i++) {
                    Marker oldMarker = markers.get(i);
                    // Markers at the user's own position are kept. Every other marker is removed,
                    // and a nearby building's is redrawn unselected.
                    if (oldMarker.getPosition().latitude != latitude || oldMarker.getPosition().longitude != longitude) {
                        oldMarker.remove();
                        for (Building building : nearbyBuildings) {
                            if (oldMarker.getPosition().longitude == Double.parseDouble(building.getLongitude()) && oldMarker.getPosition().latitude == Double.parseDouble(building.getLatitude())) {
                                selectedPoi = building.getPoi();
                                selectedBuildingName = building.getName();
                                // Once per marker, for its own building, unless that is the
                                // picked one, which is drawn selected below.
                                if (!building.getLongitude().equals(buildings.get(position).getLongitude()) || !building.getLatitude().equals(buildings.get(position).getLatitude())) {
                                    drawMarker(false, oldMarker.getPosition().latitude, oldMarker.getPosition().longitude);
                                }
                            }
                        }
                    }
                }

                KeyboardUtils.hideKeyboard(searchEdit, JoinTheBuildingActivity.this);
                // The picked building's coordinates are parsed from its strings and used for both
                // the highlighted marker and the camera move to zoom level 18.
                selectedLatLng = new LatLng(Double.parseDouble(buildings.get(position).getLatitude()), Double.parseDouble(buildings.get(position).getLongitude()));
                mList.setVisibility(View.GONE);
                joinLayout.setVisibility(View.VISIBLE);
                joinLayout.bringToFront();
                selectedBuildingName = buildings.get(position).getName();
                selectedPoi = buildings.get(position).getPoi();
                selectedBuildingId = buildings.get(position).getId();
                buildingName.setText(selectedBuildingName);
                poi.setText(selectedPoi);

                // The close button reads the selected marker, so the picked building's is kept.
                selectedMarker = drawMarker(true, Double.parseDouble(buildings.get(position).getLatitude()), Double.parseDouble(buildings.get(position).getLongitude()));
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 18));
            }
        });
    }

    /**
     * Draws one unselected marker per building, labelled with that building's own name; a null or
     * empty list draws nothing. The parameter and the local latitude and longitude shadow the
     * fields of the same names.
     */
    private void drawBuildingMarkers(boolean buildingSelected, List<Building> nearbyBuildings) {
        if (nearbyBuildings != null && !nearbyBuildings.isEmpty()) {
            for (Building building : nearbyBuildings) {
                MarkerOptions options = new MarkerOptions();
                double latitude = Double.parseDouble(building.getLatitude());
                double longitude = Double.parseDouble(building.getLongitude());
                LatLng latLng = new LatLng(latitude, longitude);
                options.position(latLng);
                options.visible(true);
                options.draggable(true);
                options.icon(BitmapDescriptorFactory.fromBitmap(createMarkerIcon(buildingSelected, building.getName())));
                aMap.addMarker(options);
                // Set again for each marker; it is the same listener each time.
                aMap.setOnMarkerClickListener(this);
            }
        }
    }

    /**
     * Adds one marker at the given point and returns it. Its label comes from selectedBuildingName
     * rather than a parameter, so callers set that field first, and selected picks the blue
     * bubble.
     */
    private Marker drawMarker(boolean buildingSelected, double lat, double lng) {
        MarkerOptions options = new MarkerOptions();
        LatLng latLng = new LatLng(lat, lng);
        options.position(latLng);
        options.visible(true);
        options.draggable(true);
        options.icon(BitmapDescriptorFactory.fromBitmap(createMarkerIcon(buildingSelected, selectedBuildingName)));
        Marker marker = aMap.addMarker(options);
        aMap.setOnMarkerClickListener(this);
        return marker;
    }

    /**
     * Removes every marker except the one at the user's position and the one at selectedMarker's
     * position, then redraws each removed one unselected. Before each redraw it sets
     * selectedBuildingName from the nearby building at that point so the new marker keeps its
     * label; with no match, the last name set is used.
     */
    private void resetOtherMarkers() {
        List<Marker> markers = aMap.getMapScreenMarkers();
        for (int i = 0; i < markers.size(); i++) {
            Marker oldMarker = markers.get(i);
            if (oldMarker.getPosition().latitude != latitude || oldMarker.getPosition().longitude != longitude) {
                // selectedMarker must already point at the clicked marker here, which is why
                // onMarkerClick assigns it first.
                if (oldMarker.getPosition().latitude != selectedMarker.getPosition().latitude || oldMarker.getPosition().longitude != selectedMarker.getPosition().longitude) {
                    oldMarker.remove();
                    for (Building building : nearbyBuildings) {
                        if (oldMarker.getPosition().longitude == Double.parseDouble(building.getLongitude()) && oldMarker.getPosition().latitude == Double.parseDouble(building.getLatitude())) {
                            selectedPoi = building.getPoi();
                            selectedBuildingName = building.getName();
                        }
                    }
                    drawMarker(false, oldMarker.getPosition().latitude, oldMarker.getPosition().longitude);
                }
            }
        }
    }

    /**
     * Handles a tap on any marker: un-highlights the others, replaces the tapped one with a
     * highlighted copy, fills the join panel from the matching nearby building and returns true to
     * mark the tap as handled.
     */
    @Override
    public boolean onMarkerClick(Marker clickMarker) {
        selectedMarker = clickMarker;
        resetOtherMarkers();
        // Removed here and redrawn below as selected, so a tapped marker is replaced, not
        // restyled.
        clickMarker.remove();
        // The selection fields are only updated when a nearby building sits at exactly the tapped
        // position; otherwise the panel shows whatever was selected before.
        for (Building building : nearbyBuildings) {
            if (clickMarker.getPosition().longitude == Double.parseDouble(building.getLongitude()) && clickMarker.getPosition().latitude == Double.parseDouble(building.getLatitude())) {
                selectedPoi = building.getPoi();
                selectedBuildingName = building.getName();
                selectedBuildingId = building.getId();
            }
        }
        // The returned marker is not kept; selectedMarker still holds the removed one, whose
        // position is all later code reads.
        drawMarker(true, clickMarker.getPosition().latitude, clickMarker.getPosition().longitude);
        buildingName.setText(selectedBuildingName);
        poi.setText(selectedPoi);
        joinLayout.setVisibility(View.VISIBLE);
        joinLayout.bringToFront();
        return true;
    }

    /**
     * Inflates the bubble layout, sets the name and either the blue background with white text
     * (selected) or the plain bubble with tip-coloured text, then turns the view into a Bitmap
     * through BitmapUtils.captureView for use as a marker icon.
     */
    private Bitmap createMarkerIcon(boolean buildingSelected, String buildingName) {
        View marker = View.inflate(this, R.layout.map_marker, null);
        TextView name = (TextView) marker.findViewById(R.id.building_name);
        LinearLayout bg = (LinearLayout) marker.findViewById(R.id.building_bg);
        name.setText(buildingName);
        if (buildingSelected) {
            bg.setBackgroundResource(R.drawable.join_bubble_blue);
            name.setTextColor(getResources().getColor(R.color.main_white));
        } else {
            bg.setBackgroundResource(R.drawable.join_bubble);
            name.setTextColor(getResources().getColor(R.color.main_tip));
        }
        return BitmapUtils.captureView(marker);
    }

    /**
     * Destroys the map view and, if one is still running, the location client, so neither outlives
     * the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMap.onDestroy();
        if (null != locationClient) {
            locationClient.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMap.onPause();
    }

    /**
     * Forwards saved state to the MapView; this is the PersistableBundle overload, which the
     * framework calls only for persistable activities.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        mMap.onSaveInstanceState(outState);
    }

    /**
     * Called by the map when my-location is enabled. It stores the callback and builds, configures
     * in high-accuracy mode and starts a location client only when none exists, so repeated calls
     * start no second one.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener callback) {
        locationCallback = callback;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            //设置定位监听
            locationClient.setLocationListener(this);
            //高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            //启动定位
            locationClient.startLocation();
        }
    }

    /**
     * Stops and destroys the client and clears both references, so a later activate builds a fresh
     * client.
     */
    @Override
    public void deactivate() {
        locationCallback = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * Registered for these views through ButterKnife, and the back icon is also set in onCreate,
     * so each tap is dispatched on the view id.
     */
    @OnClick({R.id.btn_back, R.id.btn_join, R.id.btn_search_cancel, R.id.btn_close, R.id.close_icon, R.id.cancel})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                KeyboardUtils.hideKeyboard(searchEdit, this);
                // Back first closes an open result list and restores the hint, and leaves the
                // screen only when no list is showing.
                if (mList.getVisibility() == View.VISIBLE) {
                    mList.setVisibility(View.GONE);
                    searchEdit.setHint(getResources().getString(R.string.search_hint));
                } else {
                    finish();
                }
                break;
            // Joins whichever building was last selected by a list pick or a marker tap.
            case R.id.btn_join:
                joinInfo.setKey(selectedBuildingId);
                joinInfo.setValue(null);
                joinBuilding();
                break;
            case R.id.btn_search_cancel:
                // Clearing the text fires the text watcher, which already resets the header; the
                // steps below clear the results and make sure one header with the input prompt
                // remains.
                searchEdit.setText("");
                resultAdapter.clear();
                if (mList.getHeaderViewsCount() > 0) {
                    mList.removeHeaderView(headerView);
                }
                ((TextView) (headerView.findViewById(R.id.title))).setText("请输入楼宇名称");
                if (mList.getHeaderViewsCount() == 0) {
                    mList.addHeaderView(headerView);
                }
                break;
            // Closes the join panel and redraws the marker at the selected position unselected,
            // labelled with the current selectedBuildingName.
            case R.id.btn_close:
                joinLayout.setVisibility(View.GONE);
                List<Marker> markers = aMap.getMapScreenMarkers();
                for (int i = 0; i < markers.size(); i++) {
                    Marker oldMarker = markers.get(i);
                    if (oldMarker.getPosition().latitude == selectedMarker.getPosition().latitude && oldMarker.getPosition().longitude == selectedMarker.getPosition().longitude)
                        oldMarker.remove();
                }
                drawMarker(false, selectedMarker.getPosition().latitude, selectedMarker.getPosition().longitude);
                break;
            case R.id.close_icon:
                tipsLayout.setVisibility(View.GONE);
                break;
            // Leaves search mode: restores the back icon, gives the field full width with a 20 dp
            // right margin, hides the list, clears text and results and hides the keyboard.
            case R.id.cancel:
                if (resultAdapter != null) {
                    resultAdapter.clear();
                }
                iconBack.setVisibility(View.VISIBLE);
                texCancel.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(this, 30));
                params.setMargins(0, 0, DensityUtils.dp2px(this, 20), 0);
                editLayout.setLayoutParams(params);
                mList.setVisibility(View.GONE);
                searchEdit.setText("");
                searchEdit.setHint(getString(R.string.search_hint));
                texCancel.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(searchEdit, this);
                break;

        }
    }

    /**
     * Sends the user record to /users/{userId} with a nested building holding only the chosen id,
     * every other field as an empty string. The button is re-enabled on error and disabled once
     * any response arrives.
     */
    private void joinBuilding() {
        ApiRequest request = new ApiRequest(String.format("/users/%s", Session.getInstance().userId));
        JSONObject joinBuilding = new JSONObject();
        JSONObject building = new JSONObject();
        try {
            building.put("buildingId", joinInfo.getKey());
            building.put("buildingName", "");
            joinBuilding.put("userId", Session.getInstance().userId);
            joinBuilding.put("nickName", "");
            joinBuilding.put("gender", "");
            joinBuilding.put("cityCountyId", "");
            joinBuilding.put("placeOfResidence", "");
            joinBuilding.put("qiniuKey", "");
            joinBuilding.put("avater", "");
            joinBuilding.put("hasJoinedBuilding", "");
            joinBuilding.put("building", building);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("wechate", joinInfo.getKey());
        HttpClient.postString()
                .url(request.getUrl())
                .addHeader("Cookie", Session.getInstance().cookie)
                .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                .content(joinBuilding.toString())
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id, int code, String errorString) {
                        Log.d("wechate", "失败");
                        mBtnJoin.setEnabled(true);
                    }

                    // The join counts as done only when response.success is true; then a toast is
                    // shown, a sticky event carries selectedBuildingName and the screen closes. A
                    // response without success leaves the screen open with the button disabled.
                    @Override
                    public void onResponse(ApiResponse response, int id) {
                        Log.d("wechate", "成功");
                        mBtnJoin.setEnabled(false);
                        if (response.success == true) {
                            Toast.makeText(JoinTheBuildingActivity.this, "加入成功~", Toast.LENGTH_SHORT).show();
                            EventBusUtil.postSticky(new BusEvent("event_notify_join_building_success", selectedBuildingName));
                            finish();
                        }
                    }
                });
    }

    /**
     * Mirrors the back icon: while searchActive is set, back hides the list and clears the flag;
     * otherwise the activity closes as usual.
     */
    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(searchEdit, this);
        if (searchActive) {
            searchActive = false;
            mList.setVisibility(View.GONE);
            searchEdit.setHint(getResources().getString(R.string.search_hint));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shown for a failed fix; confirm opens the system location settings and cancel only dismisses
     * it.
     */
    private void showLocationError() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("无法定位，请打开定位服务")
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    /**
     * Requests buildings near the stored position with r set to 500 and draws them as unselected
     * markers. It does nothing while either coordinate is zero, taken as no fix, or once a
     * response has loaded.
     */
    private void searchNearbyBuildings() {
        if (longitude != 0 && latitude != 0 && !nearbyLoaded) {
            ApiRequest request = new ApiRequest("buildings/search/nearby");
            request.addParam("lat", String.valueOf(latitude));
            request.addParam("lng", String.valueOf(longitude));
            request.addParam("r", 500);
            HttpClient.get()
                    .url(request.getUrl())
                    .addHeader("Cookie", Session.getInstance().cookie)
                    .params(request.getParams())
                    .build()
                    .execute(new ResponseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id, int code, String errorString) {
                        }

                        @Override
                        public void onResponse(ApiResponse response, int id) {
                            nearbyLoaded = true;
                            // A new list replaces the old, and entries that fail to parse are
                            // skipped, as in the name search.
                            nearbyBuildings = new ArrayList<>();
                            for (int i = 0; i < response.dataArray.length(); i++) {
                                try {
                                    Building building = new Building((JSONObject) response.dataArray.get(i));
                                    nearbyBuildings.add(building);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            drawBuildingMarkers(false, nearbyBuildings);
                        }
                    });
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A failed fix (a non-zero error code) asks for the location service. Every other fix is
        // forwarded to the map and stored. Only the first one zooms the camera and starts the
        // nearby search.
        if (aMapLocation != null && aMapLocation.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            showLocationError();
        } else if (locationCallback != null && aMapLocation != null) {
            locationCallback.onLocationChanged(aMapLocation);
            // Stored for searchNearbyBuildings and for the marker loops that keep the user's own
            // marker.
            longitude = aMapLocation.getLongitude();
            latitude = aMapLocation.getLatitude();
            // Zoom level 18 keeps the centre the location layer sets, and locationFixCount++ makes
            // this branch run only once.
            if (locationFixCount == 0) {
                aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
                locationFixCount++;
                searchNearbyBuildings();
            }
        }
    }

}
