/*
 * Messages screen that switches between a logged-out state and a logged-in state. Logged out, it
 * shows a login button and an image; logged in, it shows the system and review message sections.
 * The state is chosen from the session token when the view is created, then switched by event bus
 * messages for register, login, joining a building and logout. Clicks open login, system messages,
 * or the review list of all reviews.
 */
package com.calvevan.lslx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.login.LoginManager;
import com.calvevan.lslx.ui.activity.LoginActivity;
import com.calvevan.lslx.ui.activity.ReviewListActivity;
import com.calvevan.lslx.ui.activity.SystemMessageActivity;
import com.tordatro.calvevan.libs.session.Session;

public class MessageFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.btn_login)
    TextView mBtnLogin;
    @BindView(R.id.image)
    ImageView mNotLoginImg;
    @BindView(R.id.system_container)
    LinearLayout mSystemContainer;
    @BindView(R.id.review_container)
    LinearLayout mReviewContainer;


    @Override
    public String getFragmentTag() {
        return "MessageFragment";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // An empty token is the only test for logged out here. The four views are always toggled
        // together, two visible and two gone.
        if (TextUtils.isEmpty(Session.getInstance().token)) {
            mBtnLogin.setVisibility(View.VISIBLE);
            mNotLoginImg.setVisibility(View.VISIBLE);
            mReviewContainer.setVisibility(View.GONE);
            mSystemContainer.setVisibility(View.GONE);
        } else {
            mBtnLogin.setVisibility(View.GONE);
            mNotLoginImg.setVisibility(View.GONE);
            mReviewContainer.setVisibility(View.VISIBLE);
            mSystemContainer.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void handleEvent(BusEvent event) {
        switch (event.getKey()) {


            // Register, login and joining a building each show the logged-in state through the
            // same four calls.
            case LoginManager.ACTION_REGISTER_SUCCESS:
                mBtnLogin.setVisibility(View.GONE);
                mNotLoginImg.setVisibility(View.GONE);
                mReviewContainer.setVisibility(View.VISIBLE);
                mSystemContainer.setVisibility(View.VISIBLE);
                break;
            case LoginManager.ACTION_LOGIN_SUCCESS:
                mBtnLogin.setVisibility(View.GONE);
                mNotLoginImg.setVisibility(View.GONE);
                mReviewContainer.setVisibility(View.VISIBLE);
                mSystemContainer.setVisibility(View.VISIBLE);
                break;
            case "event_notify_join_building_success":
                mBtnLogin.setVisibility(View.GONE);
                mNotLoginImg.setVisibility(View.GONE);
                mReviewContainer.setVisibility(View.VISIBLE);
                mSystemContainer.setVisibility(View.VISIBLE);
                break;

            // Logout restores the logged-out layout; as the last case it needs no break.
            case "event_notify_login_out":
                mBtnLogin.setVisibility(View.VISIBLE);
                mNotLoginImg.setVisibility(View.VISIBLE);
                mReviewContainer.setVisibility(View.GONE);
                mSystemContainer.setVisibility(View.GONE);

        }
    }

    /**
     * Each message section has both a layout id and an icon id, and a click on either opens the
     * same screen.
     */
    @Override
    @OnClick({R.id.btn_login, R.id.system_layout, R.id.system_icon, R.id.review_icon, R.id.review_layout})
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_login:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.system_layout:
            case R.id.system_icon:
                startActivity(new Intent(getActivity(), SystemMessageActivity.class));
                break;
            case R.id.review_icon:
            case R.id.review_layout:
                intent = new Intent(getActivity(), ReviewListActivity.class);
                // The review list opens with its all-reviews type.
                intent.putExtra("review_type", ReviewListActivity.TYPE_ALL);
                startActivity(intent);
                break;
        }
    }

}
