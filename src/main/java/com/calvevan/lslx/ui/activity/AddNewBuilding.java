/*
 * Lets the user add a building. On creation it runs an asynchronous AMap POI search for the
 * caller's "title" extra, limited to one POI type and one city, and lists up to 10 hits. A single
 * hit fills the form at once; tapping a row fills name, address and the destination coordinates.
 * Submit checks name and address, posts the fields as JSON to buildings/add with the session
 * cookie, and on success posts a sticky bus event with the building name and closes. The stored
 * query filters out stale results, and destination carries the chosen location from the search
 * callbacks to submit.
 */
package com.calvevan.lslx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.event.EventBusUtil;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.request.ApiConfig;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;

import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class AddNewBuilding extends BaseActionBarActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener {
    @BindView(R.id.name)
    TextView name;

    @BindView(R.id.address)
    TextView address;
    /**
     * Set when the search returns exactly one POI or when a list row is tapped; submit reads its
     * longitude and latitude.
     */
    private LatLng destination;
    @BindView(R.id.list)
    ListView mList;
    /**
     * Latest query sent; onPoiSearched compares results against it to drop answers to any other
     * query.
     */
    private PoiSearch.Query query;
    @BindView(R.id.title)
    TextView title;
    /**
     * POIs from the last accepted result; list taps index into it by row position.
     */
    private List poiItems;
    /**
     * Nothing here changes pageNum, so every search asks for page 0.
     */
    int pageNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_building);
        ButterKnife.bind(this);
        // The cast assumes the custom action bar view holds a TextView with id bar_title.
        initDefaultActionBar();
        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.bar_title)).setText("添加楼宇");
        Intent intent = getIntent();
        // The search starts as soon as the screen opens, using the "title" extra as the keyword.
        if (intent != null) {
            searchPoi(intent.getStringExtra("title"));
        }
    }

    private void searchPoi(String search) {
        // The keyword comes from the caller, while the POI type and city are fixed strings.
        query = new PoiSearch.Query(search, "商务住宅", "上海");
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        query.setPageSize(10);
        query.setPageNum(pageNum);
        // Returns at once; results arrive later through onPoiSearched.
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(final PoiResult result, int rCode) {
        // Results with any other result code are ignored, and nothing is shown to the user.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {

                // Keeps only results for the stored query, so a late answer to an earlier search
                // cannot overwrite the list.
                if (result.getQuery().equals(query)) {
                    poiItems = result.getPois();
                    if (poiItems != null && poiItems.size() > 0) {
                        if (poiItems.size() == 1) {
                            name.setText(poiItems.get(0).toString());
                            address.setText(result.getPois().get(0).getAdName());
                            // The single result is prefilled, so its location is needed for submitting
                            destination = new LatLng(result.getPois().get(0).getLatLonPoint().getLatitude(), result.getPois().get(0).getLatLonPoint().getLongitude());
                        }
                        // Each row shows the PoiItem's toString in R.id.title of the item_history
                        // layout.
                        mList.setAdapter(new ArrayAdapter(this, R.layout.item_history, R.id.title, poiItems));
                        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                String item = poiItems.get(i).toString();
                                destination = new LatLng(result.getPois().get(i).getLatLonPoint().getLatitude(), result.getPois().get(i).getLatLonPoint().getLongitude());
                                name.setText(item);
                                // This address joins city name, area name and snippet with no
                                // separator, so it is longer than the single-result prefill, which
                                // uses the area name alone.
                                address.setText(result.getPois().get(i).getCityName() + result.getPois().get(i).getAdName() + result.getPois().get(i).getSnippet());
                            }
                        });
                    } else {
                        // With no hits the list is left unchanged, and only the title text reports
                        // the failure.
                        title.setText("抱歉，未能找到该楼宇");
                    }
                }
            }

        }
    }

    /**
     * Required by the listener interface; this screen only runs keyword searches, so the body is
     * empty.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @OnClick(R.id.submit)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                // Name is checked before address, so only the first empty field is reported.
                if (TextUtils.isEmpty(name.getText().toString())) {
                    Toast.makeText(this, "楼宇名称不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(address.getText().toString())) {
                    Toast.makeText(this, "楼宇地址不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Coordinates come from destination; province and city are sent as the same
                    // fixed value used for the search city.
                    ApiRequest request = new ApiRequest("buildings/add");
                    request.addParam("buildingTitle", name.getText().toString());
                    request.addParam("buildingAddress", address.getText().toString());
                    request.addParam("longitude", String.valueOf(destination.longitude));
                    request.addParam("latitude", String.valueOf(destination.latitude));
                    request.addParam("privinceName", "上海");
                    request.addParam("cityName", "上海");

                    // The parameter map is serialized with Gson as the request body, and the
                    // session cookie is sent as a header.
                    HttpClient.postString().url(request.getUrl())
                            .addHeader("Cookie", Session.getInstance().cookie)
                            .content(new Gson().toJson(request.getParams()))
                            .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                            .build().execute(new ResponseCallback() {
                        // The error message is shown and the screen stays open, so the user can
                        // submit again.
                        @Override
                        public void onError(Call call, Exception e, int id, int code, String errorMsg) {
                            Toast.makeText(AddNewBuilding.this, errorMsg, Toast.LENGTH_SHORT).show();
                        }

                        // The event is sticky, so a subscriber that registers later still receives
                        // the name as it stood when the request succeeded.
                        @Override
                        public void onResponse(ApiResponse response, int id) {
                            Toast.makeText(AddNewBuilding.this, "添加成功", Toast.LENGTH_SHORT).show();
                            EventBusUtil.postSticky(new BusEvent("event_notify_join_building_success", name.getText().toString()));
                            finish();
                        }
                    });
                }
                break;
        }
    }
}
