/*
 * Shows a building's name and address and a row of avatars of users who joined it. onCreate reads
 * the building id, sets the bar title and calls loadBuildingDetail. That method requests the
 * building with the session cookie, appends each joinList entry to joinedUsers, records the
 * overflow flag and the total count, then calls showBuildingInfo. showBuildingInfo rebuilds the
 * avatar row from joinedUsers, stops after three icons when more users exist and shows the count
 * instead, and makes the user area open the joined-user list for this building.
 */
package com.calvevan.lslx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvevan.lslx.R;
import com.calvevan.lslx.image.GlideHelper;
import com.calvevan.lslx.model.Building;
import com.calvevan.lslx.model.JoinedUser;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;
import com.tordatro.calvevan.libs.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;

public class BuildingDetailActivity extends BaseActionBarActivity {

    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.user_container)
    LinearLayout userContainer;
    @BindView(R.id.address)
    TextView address;
    @BindView(R.id.more_user_icon)
    Button moreUserIcon;
    @BindView(R.id.user_layout)
    RelativeLayout userLayout;
    /**
     * Appended to on each response and never cleared in this class. showBuildingInfo renders
     * whatever the list holds at that moment.
     */
    List<JoinedUser> joinedUsers = new ArrayList<>();
    private String buildingId;
    /**
     * Comes from the response's hasMoreJoinUser. Together with joinedCount it decides whether the
     * count button replaces the fourth and later icons.
     */
    private boolean hasMoreJoinUser = false;
    private int joinedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building_detail);
        ButterKnife.bind(this);
        initDefaultActionBar();
        Intent intent = getIntent();
        if (intent != null) {
            // Without an "id" extra, buildingId stays null, and String.format puts "null" into the
            // request path.
            buildingId = intent.getStringExtra("id");
        }
        // The custom action-bar view is installed by initDefaultActionBar, so this lookup must
        // come after that call.
        TextView barTitle = ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.bar_title));
        barTitle.setText("我的楼宇");
        loadBuildingDetail();
    }

    private void loadBuildingDetail() {
        ApiRequest mRequest = new ApiRequest(String.format("/buildings/%s", buildingId));
        HttpClient.get()
                .url(mRequest.getUrl())
                .addHeader("Cookie", Session.getInstance().cookie)
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int httpCode, int code, String description) {

                    }

                    @Override
                    public void onResponse(ApiResponse response, int httpCode) {
                        Building building = new Building(response.data);
                        // The response is expected to hold joinList as an array. optJSONArray
                        // returns null when the key is absent or holds another type.
                        JSONArray joinList = response.data.optJSONArray("joinList");
                        for (int i = 0; i < joinList.length(); i++) {
                            JoinedUser joinedUser = new JoinedUser(joinList.optJSONObject(i));
                            joinedUsers.add(joinedUser);
                        }
                        // optBoolean and optInt fall back to false and 0 when a key is missing,
                        // which keeps the count button hidden.
                        hasMoreJoinUser = response.data.optBoolean("hasMoreJoinUser");
                        joinedCount = response.data.optInt("count");
                        showBuildingInfo(building);
                    }
                });
    }

    private void showBuildingInfo(final Building building) {
        this.name.setText(building.getName());
        this.address.setText(building.getAddress());
        // Clearing first means that rendering again does not append a second copy of every icon.
        userContainer.removeAllViews();
        for (int i = 0; i < joinedUsers.size(); i++) {
            JoinedUser joinedUser = joinedUsers.get(i);
            // Inflating with attachToRoot false gives the item the container's layout params,
            // while the explicit addView below controls when it is attached.
            View itemView = LayoutInflater.from(this).inflate(R.layout.item_user_icon, userContainer, false);
            ImageView userIcon = ((ImageView) itemView.findViewById(R.id.icon));
            // Glide decodes the avatar as a centre-cropped bitmap and caches the source data on
            // disk. The placeholder shows until loading finishes.
            GlideHelper.getRequestManager(this)
                    .load(joinedUser.getAvatar())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.mine_default)
                    .into(userIcon);
            // Only the first icon is resized to 40dp square with zero margins. Later icons keep
            // the params from the item layout.
            if (i == 0) {
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(this, 40), DensityUtils.dp2px(this, 40));
                iconParams.setMargins(0, 0, 0, 0);
                userIcon.setLayoutParams(iconParams);
            }
            userContainer.addView(itemView);
            // With more users than shown, stop after the third icon and show the total count instead
            if (hasMoreJoinUser && i == 2) {
                // The container is pinned to the parent's right edge, 50dp in and vertically
                // centred. moreUserIcon then shows the total, so a joinedCount of 12 reads "12".
                // The break runs before this iteration's click listener is set, but the earlier
                // iterations have already set it.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, DensityUtils.dp2px(this, 50), 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                userContainer.setLayoutParams(params);
                moreUserIcon.setVisibility(View.VISIBLE);
                moreUserIcon.setText("" + joinedCount);
                break;
            }
            // The same kind of listener is set again on each pass and replaces the previous one,
            // so only one is active. With an empty joinedUsers list, no listener is set at all.
            userLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BuildingDetailActivity.this, JoinedUserActivity.class);
                    intent.putExtra("type", JoinedUserActivity.TYPE_BUILDING);
                    // Uses the id returned by the response's Building object, not the buildingId
                    // taken from the intent.
                    intent.putExtra("id", building.getId());
                    startActivity(intent);
                }
            });
        }
    }
}
