/*
 * Collects the form through click handlers and submits it as a chain of network calls. A shared
 * wheel panel fills either startTime or endTime depending on pickingStart, and the photo selector
 * adds local paths to imageAdapter. submit validates the fields, then uploadPictures calls itself
 * once per picture, each time fetching an upload token and storing the file. Only after the last
 * key arrives does publish send the form, and any failure along the chain goes to failed, which
 * dismisses the dialog and re-enables the issue button.
 */
package com.calvevan.lslx.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvevan.dateselecter.wheelview.WheelView;
import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.event.EventBusUtil;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.calvevan.lslx.ui.adapter.GridImageAdapter;
import com.calvevan.lslx.ui.fragment.FeatureFragment;
import com.calvevan.lslx.widget.HorizontalListView;
import com.google.gson.Gson;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiConfig;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;
import com.tordatro.calvevan.photselector.model.PhotoModel;
import com.tordatro.calvevan.photselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONObject;

/**
 * Publishes a personal activity: title, place, content, participant limit and price, a start and an
 * end time picked with the day/hour/minute wheels, and up to MAX_PICTURES pictures. The pictures
 * are uploaded to the file storage first; their keys go with the form to PUBLISH_PATH, and a
 * success posts FeatureFragment.ISSUE_ACT_OK_EVENT so the home feed reloads.
 */
public class IssueActActivity extends BaseActionBarActivity {

    public static final String PUBLISH_PATH = "/personal/activities";
    public static final int MAX_PICTURES = 9;
    public static final int REQUEST_PICTURES = 1;
    /** Days offered by the day wheel, starting today. */
    private static final int DAYS = 60;

    @BindView(R.id.edit_title)
    EditText editTitle;
    @BindView(R.id.edit_poi)
    EditText editPoi;
    @BindView(R.id.edit_content)
    EditText editContent;
    @BindView(R.id.start_time)
    TextView btnStartTime;
    @BindView(R.id.end_time)
    TextView btnEndTime;
    @BindView(R.id.btn_add)
    ImageView btnAdd;
    @BindView(R.id.limit)
    EditText editLimit;
    @BindView(R.id.date_container)
    LinearLayout dateContainer;
    @BindView(R.id.day_wheelview)
    WheelView dayWheelview;
    @BindView(R.id.time_wheelview)
    WheelView timeWheelview;
    @BindView(R.id.min_wheelview)
    WheelView minWheelview;
    @BindView(R.id.bg_frame)
    View bgFrame;
    @BindView(R.id.img_grid)
    HorizontalListView imgListView;
    @BindView(R.id.edit_price)
    EditText editPrice;
    @BindView(R.id.btn_issue)
    TextView btnIssue;

    /**
     * Holds the local paths of the chosen pictures; its count limits further picks and ends the
     * upload loop.
     */
    private GridImageAdapter imageAdapter;
    /**
     * Created in submit and dismissed either after a successful publish or in failed.
     */
    private ProgressDialog progressDialog;
    /** Which time the wheels are picking: the start when true, the end otherwise. */
    private boolean pickingStart;
    /** Picked times in epoch milliseconds, 0 until picked. */
    private long startTime;
    private long endTime;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_act);
        ButterKnife.bind(this);
        setupActionBar("发布活动", null);

        imageAdapter = new GridImageAdapter(this);
        imgListView.setAdapter(imageAdapter);

        // Day item i is today plus i days, which pickedTime relies on when it adds the day wheel's
        // index to the current date.
        List<String> days = new ArrayList<>();
        SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日 E", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < DAYS; i++) {
            days.add(dayFormat.format(calendar.getTime()));
            calendar.add(Calendar.DATE, 1);
        }
        dayWheelview.setItems(days);
        // Hour items run from 00 to 23, so an item's index equals its hour.
        timeWheelview.setItems(numbers(24, 1, "时"));
        // Minute items step by 5, giving 12 entries from 00 to 55; pickedTime multiplies the index
        // by 5 to get the minute back.
        minWheelview.setItems(numbers(60, 5, "分"));
    }

    /**
     * Zero-pads each value to two digits and appends the unit, e.g. numbers(24, 1, u) gives 24
     * entries from 00 to 23, each followed by u.
     */
    private static List<String> numbers(int end, int step, String unit) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < end; i += step) {
            values.add(String.format(Locale.CHINA, "%02d%s", i, unit));
        }
        return values;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_time:
            case R.id.end_time:
                // Both time buttons open the same wheel panel; the flag records which field the
                // confirm button will write.
                pickingStart = v.getId() == R.id.start_time;
                // The background frame is shown with the panel so that tapping outside it closes
                // the picker through the bg_frame case.
                bgFrame.setVisibility(View.VISIBLE);
                dateContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.cancel:
            case R.id.bg_frame:
                hideDatePicker();
                break;
            case R.id.confirm:
                long time = pickedTime();
                if (pickingStart) {
                    startTime = time;
                    btnStartTime.setText(timeFormat.format(time));
                } else {
                    endTime = time;
                    btnEndTime.setText(timeFormat.format(time));
                }
                hideDatePicker();
                break;
            case R.id.btn_add:
                // Only the remaining room is offered to the selector, e.g. with 7 pictures already
                // chosen it is told to allow at most 2.
                int left = MAX_PICTURES - imageAdapter.getCount();
                if (left <= 0) {
                    Toast.makeText(this, String.format("最多只能添加%s张图片", MAX_PICTURES), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, PhotoSelectorActivity.class);
                    intent.putExtra(PhotoSelectorActivity.KEY_MAX, left);
                    startActivityForResult(intent, REQUEST_PICTURES);
                }
                break;
            case R.id.btn_issue:
                submit();
                break;
        }
    }

    private void hideDatePicker() {
        bgFrame.setVisibility(View.GONE);
        dateContainer.setVisibility(View.GONE);
    }

    /**
     * The wheels' day (counted from today), hour and minute as epoch milliseconds.
     */
    private long pickedTime() {
        // Starts from the current moment, moves forward by the day index, then overwrites hour and
        // minute; e.g. day index 2, hour index 14 and minute index 6 give the day after tomorrow
        // at 14:30:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, dayWheelview.getCurrentItem());
        calendar.set(Calendar.HOUR_OF_DAY, timeWheelview.getCurrentItem());
        calendar.set(Calendar.MINUTE, minWheelview.getCurrentItem() * 5);
        // Seconds and milliseconds are cleared so the result does not carry the current second,
        // and two identical picks compare equal in the end-after-start check.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the photo selector that returned OK with extras is handled; any other
        // result is ignored.
        if (requestCode == REQUEST_PICTURES && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable(PhotoSelectorActivity.KEY_SELECTED_PHOTOS);
            if (photos == null || photos.isEmpty()) {
                Toast.makeText(this, R.string.no_photo_selected, Toast.LENGTH_SHORT).show();
                return;
            }
            for (PhotoModel photo : photos) {
                imageAdapter.setItemAt(photo.getPath(), -1);
            }
        }
    }

    /**
     * Checks the fields in the order shown and toasts only the first problem; the participant
     * limit and the price are not checked here.
     */
    private void submit() {
        if (TextUtils.isEmpty(editTitle.getText().toString().trim())) {
            Toast.makeText(this, "请填写活动标题", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(editPoi.getText().toString().trim())) {
            Toast.makeText(this, "请填写活动地点", Toast.LENGTH_SHORT).show();
        } else if (startTime == 0) {
            Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
        } else if (endTime == 0) {
            Toast.makeText(this, "请选择结束时间", Toast.LENGTH_SHORT).show();
        } else if (endTime <= startTime) {
            Toast.makeText(this, "结束时间需晚于开始时间", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(editContent.getText().toString().trim())) {
            Toast.makeText(this, "请填写活动内容", Toast.LENGTH_SHORT).show();
        } else {
            // The button stays disabled while the uploads and the publish call run, so the form
            // cannot be sent twice; failed enables it again.
            btnIssue.setEnabled(false);
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.up_loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
            uploadPictures(new ArrayList<String>());
        }
    }

    /**
     * Uploads the pictures one after another, as the avatar is uploaded: an upload token from the
     * server, then the file storage. When all keys are in, the activity is published.
     */
    private void uploadPictures(final List<String> keys) {
        // The chain ends when there is one key per picture; with no pictures this publishes at
        // once with an empty list.
        if (keys.size() == imageAdapter.getCount()) {
            publish(keys);
            return;
        }
        // Each success appends exactly one key, so the number of keys is also the index of the
        // next picture to upload.
        final File file = new File(imageAdapter.getItem(keys.size()));
        ApiRequest tokenRequest = new ApiRequest("/files/acquire/qiniu/upload/token");
        tokenRequest.addParam("appId", "lslx");
        // The token request asks for a lifetime of 60 and a size limit equal to this file's length
        // in bytes.
        tokenRequest.addParam("expires", 60);
        tokenRequest.addParam("fsizeLimit", (int) file.length());
        // The token request carries the session cookie and sends its parameters as a JSON body.
        HttpClient.postString().url(tokenRequest.getUrl())
                .addHeader("Cookie", Session.getInstance().cookie)
                .content(new Gson().toJson(tokenRequest.getParams()))
                .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id, int code, String message) {
                        // A token failure stops the chain: no later picture is uploaded and
                        // publish is not called.
                        failed(message);
                    }

                    @Override
                    public void onResponse(ApiResponse response, int id) {
                        // Uploads go to the single host from ApiConfig over plain HTTP.
                        Configuration config = new Configuration.Builder().zone(new FixedZone(new String[]{ApiConfig.getUploadHost()})).useHttps(false).build();
                        // Each file gets a random UUID as its storage key, and the key handed back
                        // to complete is the one recorded.
                        new UploadManager(config).put(file, UUID.randomUUID().toString(), response.data.optString("token"), new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                // The next upload starts only from this callback, so pictures go
                                // up one at a time and the keys keep the adapter's order.
                                if (info.isOK()) {
                                    keys.add(key);
                                    uploadPictures(keys);
                                } else {
                                    // An upload failure ends the chain the same way, and the keys
                                    // gathered so far are not sent.
                                    failed(info.error);
                                }
                            }
                        }, null);
                    }
                });
    }

    /**
     * Sends the trimmed texts, both times as decimal strings of epoch milliseconds, and the
     * picture keys in upload order.
     */
    private void publish(List<String> pictureKeys) {
        ApiRequest request = new ApiRequest(PUBLISH_PATH);
        request.addParam("title", editTitle.getText().toString().trim());
        request.addParam("location", editPoi.getText().toString().trim());
        request.addParam("content", editContent.getText().toString().trim());
        // Limit and price are sent as the trimmed text, which may be empty because submit does not
        // check them.
        request.addParam("numOfPeople", editLimit.getText().toString().trim());
        request.addParam("per", editPrice.getText().toString().trim());
        request.addParam("startTime", String.valueOf(startTime));
        request.addParam("endTime", String.valueOf(endTime));
        request.addParam("pictures", pictureKeys);
        HttpClient.postString().url(request.getUrl())
                .addHeader("Cookie", Session.getInstance().cookie)
                .content(new Gson().toJson(request.getParams()))
                .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id, int code, String message) {
                        failed(message);
                    }

                    @Override
                    public void onResponse(ApiResponse response, int id) {
                        // On success the dialog goes away, the feed event is posted and the screen
                        // closes; the issue button is not re-enabled because the activity
                        // finishes.
                        progressDialog.dismiss();
                        Toast.makeText(IssueActActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                        EventBusUtil.postSticky(new BusEvent(FeatureFragment.ISSUE_ACT_OK_EVENT));
                        finish();
                    }
                });
    }

    /**
     * Shared by the token, upload and publish error paths; a later tap on the issue button runs
     * submit again, which restarts the uploads from the first picture with a new empty key list.
     */
    private void failed(String message) {
        progressDialog.dismiss();
        btnIssue.setEnabled(true);
        Toast.makeText(this, "发布失败，" + message, Toast.LENGTH_SHORT).show();
    }
}
