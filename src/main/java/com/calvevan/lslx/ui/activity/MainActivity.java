/*
 * Hosts the app's four main tabs, each a lazily created fragment that is hidden and shown rather
 * than replaced, so a tab keeps its state while another is on screen. onCreate asks for runtime
 * permissions and shows a guide overlay on the first start. It then opens the tab named by the
 * launching intent's "item" extra, or the first tab, and attaches the tab listeners only after
 * that. Tab changes reach onCheckedChanged, which calls a show method that funnels into
 * switchFragment, and the currentFragment set there is what the lifecycle calls and the next
 * switch act on. The publish button checks the session for a user and a building before opening
 * the publish screen, and bus push events light a new-message dot that the message tab clears.
 */
package com.calvevan.lslx.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.calvevan.lslx.ui.fragment.BaseFragment;
import com.calvevan.lslx.ui.fragment.FeatureFragment;
import com.calvevan.lslx.ui.fragment.FindFragment;
import com.calvevan.lslx.ui.fragment.MessageFragment;
import com.calvevan.lslx.ui.fragment.MineFragment;
import com.calvevan.lslx.widget.RadioLinearLayout;
import com.tordatro.calvevan.libs.session.Session;
import com.tordatro.calvevan.libs.util.PermissionUtil;

public class MainActivity extends BaseActionBarActivity implements View.OnClickListener, RadioLinearLayout.OnCheckedChangeListener, RadioLinearLayout.OnRecheckListener {

    /**
     * Values of the "item" intent extra read in onCreate; any other value, including the
     * missing-extra default of -1, selects no tab there.
     */
    public static final int TAB_FEATURE = 1;
    public static final int TAB_FIND = 2;
    public static final int TAB_MESSAGE = 3;
    public static final int TAB_MINE = 4;
    /**
     * Request code for the login started from the publish button, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_LOGIN = 5;

    @BindView(R.id.layout_tabs)
    RadioLinearLayout layoutTabs;
    @BindView(R.id.new_message_point)
    ImageView messagePoint;
    /**
     * The fragment now shown; it stays null until the first switch, and onCreate uses that to
     * decide whether a default tab is still needed.
     */
    private BaseFragment currentFragment;
    private FeatureFragment featureFragment;
    private FindFragment findFragment;
    private MessageFragment messageFragment;
    private MineFragment mineFragment;
    @BindView(R.id.g_btn)
    ImageView btnNext;
    @BindView(R.id.g_bg)
    View bg;
    @BindView(R.id.g_img)
    ImageView gImg;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Requested together in one call with code 1004, and the result handler judges them as a
     * group.
     */
    private String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        checkPermissions();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21, hence the version check.
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_blue));
        }
        preferences = getSharedPreferences("guideActivity", Context.MODE_PRIVATE);
        // Show the guide overlay only on the first start
        if (preferences.getBoolean("firstStart", true)) {
            // The flag is written false before the overlay is shown, so the guide appears on one
            // start only, even if the user never taps g_btn.
            preferencesEditor = preferences.edit();
            preferencesEditor.putBoolean("firstStart", false);
            preferencesEditor.apply();
            bg.setVisibility(View.VISIBLE);
            // bringToFront raises each overlay view above its siblings so it covers the tab
            // content.
            bg.bringToFront();
            gImg.setVisibility(View.VISIBLE);
            gImg.bringToFront();
            btnNext.setVisibility(View.VISIBLE);
            btnNext.bringToFront();
        }
        Intent intent = getIntent();
        if (intent != null) {
            int tab = intent.getIntExtra("item", -1);
            switch (tab) {
                case TAB_FEATURE:
                    showFeatureFragment();
                    // The fragment is shown by the direct call above, because no change listener
                    // is attached yet at this point.
                    setTabChecked(R.id.rbt_main, false);
                    break;
                case TAB_FIND:
                    showFindFragment();
                    setTabChecked(R.id.rbt_find, false);
                    break;
                case TAB_MESSAGE:
                    showMessageFragment();
                    setTabChecked(R.id.rbt_message, false);
                    break;
                case TAB_MINE:
                    showMineFragment();
                    setTabChecked(R.id.rbt_mine, false);
                    break;
            }
        }
        // Listeners are attached before the default tab is checked, so the check below can reach
        // onCheckedChanged. The default applies only when the extra picked no tab.
        layoutTabs.setOnCheckedChangeListener(this);
        layoutTabs.setOnRecheckListener(this);
        if (currentFragment == null) {
            setTabChecked(R.id.rbt_main, true);
        }
    }

    private void checkPermissions() {
        // Requests only when at least one permission is missing; the answer arrives in
        // onRequestPermissionsResult.
        if (!PermissionUtil.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 1004);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1004:
                // Turns false as soon as one result is not granted, and the dialog below is shown
                // only then; an empty result array leaves it true and shows nothing.
                boolean shouldShowDialog = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        shouldShowDialog = false;
                        break;
                    }
                }
                if (!shouldShowDialog) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("请到 “应用信息 -> 权限” 中授予");
                    builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's details page in system settings, where permissions
                            // can be granted by hand; NO_HISTORY and EXCLUDE_FROM_RECENTS keep
                            // that page out of the back stack and the recents list.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    });

                    // A null listener means cancel only closes the dialog.
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
                break;
        }
    }

    private long lastBackPressTime;

    // Exit only when back is pressed twice within two seconds
    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Example: lastBackPressTime starts at 0, so the first press is always far more than 2000
        // ms later and only shows the toast. A second press 1500 ms after it exits, while one 2500
        // ms after it shows the toast again and restarts the window.
        if (now - lastBackPressTime < 2000) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            lastBackPressTime = now;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioLinearLayout group, int checkedResourceId) {
        // Ids other than the four tabs change nothing except the menu refresh below.
        switch (checkedResourceId) {
            case R.id.rbt_main:
                showFeatureFragment();
                break;
            case R.id.rbt_find:
                showFindFragment();
                break;
            case R.id.rbt_message:
                // Opening the message tab clears the new-message dot that handleEvent sets.
                messagePoint.setVisibility(View.GONE);
                showMessageFragment();
                break;
            case R.id.rbt_mine:
                showMineFragment();
                break;
        }
        // Rebuilds the options menu so it can match the tab now shown.
        supportInvalidateOptionsMenu();
    }

    private void showFeatureFragment() {
        // Created once and reused, so returning to a tab shows the same instance with its state;
        // the other three show methods follow the same pattern.
        if (featureFragment == null) {
            featureFragment = new FeatureFragment();
        }
        switchFragment(this.currentFragment, featureFragment);
    }

    private void showMessageFragment() {
        if (messageFragment == null) {
            messageFragment = new MessageFragment();
        }
        switchFragment(this.currentFragment, messageFragment);
    }

    private void showMineFragment() {
        if (mineFragment == null) {
            mineFragment = new MineFragment();
        }
        switchFragment(this.currentFragment, mineFragment);
    }

    private void showFindFragment() {
        if (findFragment == null) {
            findFragment = new FindFragment();
        }
        switchFragment(this.currentFragment, findFragment);
    }

    /**
     * The first argument is the fragment being hidden and the second the one being shown.
     */
    private void switchFragment(BaseFragment oldFragment, BaseFragment newFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Reselecting the visible tab does nothing: the transaction begun above is never committed
        // and currentFragment stays the same.
        if (oldFragment == newFragment) {
            return;
        }
        if (oldFragment != null) {
            String oldFragmentTag = oldFragment.getFragmentTag();

            // The old fragment is hidden only if the fragment manager holds it under its tag and
            // it is added.
            if (getSupportFragmentManager().findFragmentByTag(oldFragmentTag) != null
                    && getSupportFragmentManager().findFragmentByTag(oldFragmentTag).isAdded()) {
                transaction.hide(oldFragment);
            }
        }
        if (newFragment != null) {
            String currentFragmentTag = newFragment.getFragmentTag();
            // A fragment found by tag was added on an earlier visit and is shown again. Otherwise
            // this is its first visit and it is added to the holder, tagged when it has a tag so
            // later visits can find it.
            if (getSupportFragmentManager().findFragmentByTag(currentFragmentTag) != null) {
                transaction.show(newFragment);
                // commitAllowingStateLoss lets the switch go through even after the activity state
                // has been saved, at the cost that the change can be lost if the activity is
                // recreated.
                transaction.commitAllowingStateLoss();
            } else {
                if (currentFragmentTag != null) {
                    transaction.add(R.id.layout_fragment_holder, newFragment, currentFragmentTag)
                            .commitAllowingStateLoss();
                } else {
                    transaction.add(R.id.layout_fragment_holder, newFragment)
                            .commitAllowingStateLoss();
                }
            }
        }
        // Recorded even when newFragment is null, so a null argument leaves no current tab.
        currentFragment = newFragment;
    }

    @Override
    public void onRecheck(int checkedResourceId) {

    }

    private void setTabChecked(int resourceId, boolean isAuto) {
        // Delegates to the tab layout, passing on whether the check counts as automatic.
        layoutTabs.checkId(resourceId, isAuto);
    }

    @OnClick({R.id.btn_issue, R.id.g_btn})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.g_btn:
                // Dismissing the guide hides all three overlay views together.
                bg.setVisibility(View.GONE);
                gImg.setVisibility(View.GONE);
                btnNext.setVisibility(View.GONE);
                break;
            case R.id.btn_issue:
                // Without a user id the login screen opens for a result. With a user but no
                // building name the join-building screen opens, and only with both does the
                // publish screen open.
                if (TextUtils.isEmpty(Session.getInstance().userId)) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_LOGIN);
                } else if (TextUtils.isEmpty(Session.getInstance().buildingName)) {
                    startActivity(new Intent(this, JoinTheBuildingActivity.class));
                } else {
                    startActivity(new Intent(this, IssueActActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login started by btn_issue goes on to publishing,
        // through the same building check as btn_issue. The login does not say whether the user
        // has a building, so the user is loaded first.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_LOGIN) {
                startAfterBuildingCheck(new Intent(this, IssueActActivity.class));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the tab on screen is told of resume and pause; hidden tabs record nothing here.
        if (currentFragment != null) {
            currentFragment.recordResumeTime();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentFragment != null) {
            currentFragment.recordPauseTime();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void handleEvent(BusEvent event) {
        switch (event.getKey()) {
            case "event_receive_push":
                // A push event lights the new-message dot, which stays until the message tab is
                // opened.
                messagePoint.setVisibility(View.VISIBLE);
                break;
        }
    }
}
