/*
 * Shows and edits a user's profile (nickname, gender, company and avatar), starting from the
 * JoinedUser in the extra_user intent extra and returning the possibly updated user when back is
 * pressed. Gender and avatar source share one two-item choice panel, and pickMode sets what its
 * items mean. Nickname and company are edited in separate activities whose results come back
 * through onActivityResult. An avatar goes through capture or album pick, a crop into a file in
 * external storage, a downscale, a token request, an upload to Qiniu and the profile update. Each
 * successful profile update posts a sticky change event and then reloads the user from the server,
 * which replaces the user field and redraws the views.
 */
package com.calvevan.lslx.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.event.EventBusUtil;
import com.calvevan.lslx.image.BitmapUtils;
import com.calvevan.lslx.image.GlideHelper;
import com.calvevan.lslx.model.JoinedUser;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.calvevan.lslx.widget.RoundImageView;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.request.ApiConfig;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;
import com.tordatro.calvevan.libs.util.PhotoUtils;
import com.tordatro.calvevan.photselector.model.PhotoModel;
import com.tordatro.calvevan.photselector.ui.PhotoSelectorActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONObject;

/**
 * All click handling goes through the one onClick switch, which the generated binding class calls
 * for each bound view.
 */
public class UserInformationActivity extends BaseActionBarActivity implements View.OnClickListener {

    public static final String DETAIL_PATH_FORMAT = "/user/%d/detail";

    /**
     * Values of pickMode; they decide whether the two panel items set the gender or choose the
     * photo source.
     */
    public static final int SEX_SELECT_MODE = 1;
    public static final int PHOTO_SELECT_MODE = 2;

    // 从头像上传开启拍照
    public static final int REQUEST_PHOTO_FROM_CAMERA = 1;
    // 从头像上传打开相册
    public static final int REQUEST_PHOTO_FROM_ALBUM = 2;
    // 裁剪
    public static final int REQUEST_CROP = 3;
    // 修改昵称
    public static final int REQUEST_NICK = 4;
    // 修改公司
    public static final int REQUEST_COMPANY = 5;
    /**
     * getFileForName resolves both names to files at the root of external storage.
     */
    public static final String CAPTURE_FILE_NAME = "temp_captrue.jpg";
    public static final String CROP_FILE_NAME = "temp_crop.jpg";
    /**
     * Request code for the system camera; it differs from 1 to 5, so a camera result never matches
     * the camera-crop, album, crop, nickname or company branches.
     */
    public static final int REQUEST_CAPTURE = 255;

    /**
     * Tag of the sticky bus event posted after each successful profile update.
     */
    public static final String CHANGE_SUCCESS_TAG = "change_success";

    @BindView(R.id.user_icon)
    RoundImageView userIcon;

    @BindView(R.id.layout_icon)
    RelativeLayout iconLayout;

    @BindView(R.id.nick_edit)
    TextView editNick;

    @BindView(R.id.user_nick)
    RelativeLayout layoutNick;

    // 公司
    @BindView(R.id.edit_company)
    TextView editCompany;

    @BindView(R.id.sex)
    TextView sex;

    @BindView(R.id.layout_sex)
    RelativeLayout sexLayout;

    /**
     * Choice panel and the dimming frame behind it; showChoicePanel shows them together, and a tap
     * on the frame, the close button, a gender choice or any OK activity result hides them
     * together.
     */
    @BindView(R.id.choose_container)
    LinearLayout mContainer;

    @BindView(R.id.item_one)
    TextView mItemOne;

    @BindView(R.id.item_two)
    TextView mItemTwo;

    @BindView(R.id.btn_close)
    TextView mBtnClose;

    @BindView(R.id.bg_frame)
    View mBgFrame;

    /**
     * Display label for the current gender, kept in step with the gender code on user.
     */
    private String sexLabel;
    /**
     * Target file for the camera, set by createCaptureUri just before the camera starts and read
     * when REQUEST_CAPTURE returns and by showBitmapIcon, so a capture result depends on that
     * earlier call.
     */
    private File photoFile;


    // pickMode为选取性别还是选取照片 默认是选取照片
    private int pickMode;
    /**
     * Profile being edited; null when the extra_user extra is absent, replaced by a fresh
     * JoinedUser after each reload and sent back by onBackPressed.
     */
    private JoinedUser user;
    /**
     * Last upload token returned by the token request; uploadToQiniu receives it as an argument.
     */
    private String qiniuToken;
    /**
     * Created only by uploadAvatar; token, upload, update and reload failures and a successful
     * reload dismiss it when it is set.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_information);
        ButterKnife.bind(this);
        initDefaultActionBar();
        // The title is set through the bar_title view inside the action bar's custom view rather
        // than through the activity title.
        TextView textView = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.bar_title);
        textView.setText(R.string.user_information);
        Intent intent = this.getIntent();
        if (intent != null) {
            // The extra must hold a JoinedUser; without it user stays null.
            this.user = (JoinedUser) intent.getSerializableExtra("extra_user");
        }
        // With no user, refreshViews leaves every field as laid out.
        refreshViews();
    }

    private void refreshViews() {
        if (this.user != null) {
            editNick.setText(this.user.getNickName());
            // The literal string "null" counts as missing, like an empty string. A code equal to M
            // in any case shows the male label and any other code shows the female one, so "m"
            // gives male and "X" gives female.
            if (!TextUtils.isEmpty(this.user.getGender()) && !"null".equals(this.user.getGender())) {
                if ("M".equalsIgnoreCase(this.user.getGender())) {
                    this.sexLabel = "男";
                } else {
                    this.sexLabel = "女";
                }
                this.sex.setText(sexLabel);
            } else {
                this.sex.setText("");
            }

            // DiskCacheStrategy.SOURCE keeps the downloaded original on disk for later loads of
            // the same URL; the default drawable shows until the image arrives.
            GlideHelper.getRequestManager(this)
                    .load(this.user.getAvatar())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .placeholder(R.drawable.mine_default)
                    .into(userIcon);

            // Company follows the same rule: empty or the text "null" clears the field.
            if (!TextUtils.isEmpty(this.user.getCompanyName()) && !"null".equals(this.user.getCompanyName())) {
                this.editCompany.setText(this.user.getCompanyName());
            } else {
                this.editCompany.setText("");
            }

        }
    }

    /**
     * Each id listed here is also wired in the generated binding class, which forwards the click
     * to this method.
     */
    @OnClick({R.id.bg_frame, R.id.btn_close, R.id.item_one, R.id.layout_icon, R.id.user_nick, R.id.layout_sex, R.id.layout_company, R.id.item_two})
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            // Tapping the dim frame or the close button only hides the panel; pickMode keeps its
            // value until a row is tapped again.
            case R.id.bg_frame:
                mBgFrame.setVisibility(View.GONE);
                mContainer.setVisibility(View.GONE);
                break;
            case R.id.btn_close:
                mBgFrame.setVisibility(View.GONE);
                mContainer.setVisibility(View.GONE);
                break;
            // The first item means male in gender mode and camera otherwise. A gender choice
            // updates the label at once, then sends the gender with hasJoinedBuilding and leaves
            // the other request fields null.
            case R.id.item_one:
                if (this.pickMode == SEX_SELECT_MODE) {
                    this.sexLabel = "男";
                    this.user.setGender("M");
                    this.sex.setText(sexLabel);

                    mBgFrame.setVisibility(View.GONE);
                    mContainer.setVisibility(View.GONE);
                    this.updateUserInfo(null, this.user.getGender(), null, null,
                            null, null, this.user.hasJoinedBuilding(), null);

                } else {
                    // createCaptureUri also sets photoFile, which the REQUEST_CAPTURE result reads
                    // to find the picture.
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, this.createCaptureUri());
                    this.startActivityForResult(intent, REQUEST_CAPTURE);
                }
                break;
            case R.id.item_two:
                if (this.pickMode == SEX_SELECT_MODE) {
                    this.sexLabel = "女";
                    this.user.setGender("F");
                    this.sex.setText(sexLabel);

                    mBgFrame.setVisibility(View.GONE);
                    mContainer.setVisibility(View.GONE);

                    this.updateUserInfo(null, this.user.getGender(), null, null,
                            null, null, this.user.hasJoinedBuilding(), null);
                } else {
                    // KEY_MAX of 1 limits the selector to one photo; the result arrives as
                    // REQUEST_PHOTO_FROM_ALBUM.
                    intent = new Intent(this, PhotoSelectorActivity.class);
                    intent.putExtra(PhotoSelectorActivity.KEY_MAX, 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    this.startActivityForResult(intent, REQUEST_PHOTO_FROM_ALBUM);
                }
                break;
            // The photo and gender rows set pickMode before opening the panel, so the items act on
            // whichever row was tapped last.
            case R.id.layout_icon:
                this.pickMode = PHOTO_SELECT_MODE;
                showChoicePanel("拍照", "从手机相册里选择");
                break;
            // The nickname and company editors get the current value under "name" and return the
            // new one through onActivityResult.
            case R.id.user_nick:
                intent = new Intent(this, UserNickActivity.class);
                intent.putExtra("name", this.user.getNickName());
                this.startActivityForResult(intent, REQUEST_NICK);
                break;
            case R.id.layout_sex:
                this.pickMode = SEX_SELECT_MODE;
                showChoicePanel("男", "女");

                break;
            case R.id.layout_company:
                intent = new Intent(this, EditCompanyActivity.class);
                intent.putExtra("name", this.user.getCompanyName());
                this.startActivityForResult(intent, REQUEST_COMPANY);
                break;
        }
    }


    /**
     * Bringing the frame forward before the container leaves the container on top, so its items
     * stay tappable above the dimmed background.
     */
    private void showChoicePanel(String itemOne, String itemTwo) {
        mContainer.setVisibility(View.VISIBLE);
        mBgFrame.setVisibility(View.VISIBLE);
        mBgFrame.bringToFront();
        mContainer.bringToFront();
        this.mItemOne.setText(itemOne);
        this.mItemTwo.setText(itemTwo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled camera or crop, are ignored here.
        if (resultCode == RESULT_OK) {
            // Any exception in the branches below, from a compress, a crop start or a file read,
            // ends in the same toast.
            try {
                mContainer.setVisibility(View.GONE);
                mBgFrame.setVisibility(View.GONE);
                Bitmap bitmap;
                if (REQUEST_CAPTURE == requestCode) {
                    // Camera result sources in order: the file at photoFile, then a path from the
                    // intent, then the "data" thumbnail. A photo file goes to the crop like an
                    // album pick; the thumbnail is only shown as a preview and falls through to
                    // the chain below, where 255 matches no branch and reaches super.
                    if (photoFile.exists() && photoFile.length() > 0) {
                        cropPhoto(photoFile.getAbsolutePath());
                        return;
                    } else {
                        String photo = PhotoUtils.getImagePathFromIntent(this, data);
                        if (photo != null) {
                            cropPhoto(photo);
                            return;
                        } else {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                bitmap = (Bitmap) extras.get("data");
                                showBitmapIcon(bitmap);
                            }
                        }
                    }
                }

                // A nickname result is applied to the view and user here, and again by the
                // REQUEST_NICK branch below, which also sends it to the server; an empty nickname
                // returns before either.
                if (requestCode == REQUEST_NICK) {
                    Bundle b = data.getExtras();
                    String nickName = b.getString("nick");
                    if (TextUtils.isEmpty(nickName)) {
                        return;
                    }
                    editNick.setText(nickName);
                    user.setNickName(nickName);
                }

                // Only the first picked photo is used. It is downscaled into its zoom path, then
                // cropped into the recreated crop file, and that result arrives as REQUEST_CROP.
                if (requestCode == REQUEST_PHOTO_FROM_ALBUM) {
                    if (data == null || data.getExtras() == null) {
                        return;
                    }
                    Bundle extras = data.getExtras();
                    List<PhotoModel> pickedPhotos = (List<PhotoModel>)extras.getSerializable(PhotoSelectorActivity.KEY_SELECTED_PHOTOS);
                    if (pickedPhotos == null || pickedPhotos.isEmpty()) {
                        Toast.makeText(this, R.string.no_photo_selected, Toast.LENGTH_SHORT).show();
                    } else {
                        PhotoModel photo = pickedPhotos.get(0);
                        String path = photo.getPath();
                        File compressFile = BitmapUtils.compressImageFile(path, BitmapUtils.getZoomImagePath(path), 0, 0);
                        // From Android N a file: URI handed to another app throws, so the crop app
                        // gets a content URI from the FileProvider under this authority; earlier
                        // versions use the plain file URI.
                        Intent intent = PhotoUtils.createCropIntent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, "com.calvevan.lslx.FileProvider", compressFile) : Uri.fromFile(compressFile), getCropUri(true));
                        this.startActivityForResult(intent, REQUEST_CROP);
                    }
                } else if (requestCode == REQUEST_PHOTO_FROM_CAMERA) {
                    // Crops the fixed capture file, passing null as the crop output URI.
                    Intent intent = PhotoUtils.createCropIntent(this.getCaptureUri(false), null);
                    this.startActivityForResult(intent, REQUEST_CROP);
                } else if (requestCode == REQUEST_CROP) {
                    // crop result
                    Uri cropUri = this.getCropUri(false);
                    // 将裁剪的图变为120X120再上传
                    File deleteFile = new File(BitmapUtils.getZoomImagePath(cropUri.getPath()));
                    // The old zoom file is removed first so the compress step does not meet a
                    // leftover from an earlier crop.
                    if (deleteFile.exists()) {
                        deleteFile.delete();
                    }
                    File file = BitmapUtils.compressImageFile(cropUri.getPath(), BitmapUtils.getZoomImagePath(cropUri.getPath()), 120, 120);
                    GlideHelper.getRequestManager(this)
                            .load(file.getAbsolutePath())
                            .asBitmap()
                            .centerCrop()
                            .into(userIcon);
                    // For a local file, available() on a new stream gives its byte count, which
                    // becomes the size limit in the token request; a 9,000-byte avatar asks for
                    // fsizeLimit 9000.
                    this.uploadAvatar(new FileInputStream(file).available(), file);
                } else if (requestCode == REQUEST_NICK) {
                    this.editNick.setText(data.getStringExtra("nick"));
                    this.updateUserInfo(data.getStringExtra("nick"), null, null, null, null,
                            null, this.user.hasJoinedBuilding(), null);
                } else if (requestCode == REQUEST_COMPANY) {
                    // The company name comes back under EditCompanyActivity.EXTRA_COMPANY and is
                    // sent as companyName, with the other profile fields null.
                    this.editCompany.setText(data.getStringExtra(EditCompanyActivity.EXTRA_COMPANY));
                    this.updateUserInfo(null, null, null, null, null,
                            null, this.user.hasJoinedBuilding(), data.getStringExtra(EditCompanyActivity.EXTRA_COMPANY));
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(UserInformationActivity.this, "你要上传的图片，暂时不在服务区~", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Avatar upload, step one: shows the progress dialog and asks the server for an upload token
     * with the given byte limit. The token response starts uploadToQiniu; an error closes the
     * dialog and shows the server message.
     */
    private void uploadAvatar(int fSizeLimit, final File file) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.up_loading));
        progressDialog.show();
        ApiRequest tokenRequest = new ApiRequest("/files/acquire/qiniu/upload/token");
        tokenRequest.addParam("appId", "lslx");
        tokenRequest.addParam("expires", 60);
        tokenRequest.addParam("fsizeLimit", fSizeLimit);
        // The token request goes out as a JSON body that Gson builds from the request params, with
        // the session cookie attached.
        HttpClient.postString().url(tokenRequest.getUrl())
                .addHeader("Cookie", Session.getInstance().cookie)
                .content(new Gson().toJson(tokenRequest.getParams()))
                .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception exception, int statusCode, int code, String message) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(UserInformationActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(ApiResponse apiResponse, int id) {
                        qiniuToken = apiResponse.data.optString("token");
                        uploadToQiniu(qiniuToken, file);
                    }
                });

    }

    /**
     * Step two: uploads the file to the single upload host from ApiConfig over plain HTTP. On
     * success it stores the returned key on user and sends it as qiniuKey in the profile update.
     */
    private void uploadToQiniu(String token, File file) {
        Configuration config = new Configuration.Builder().zone(new FixedZone(new String[]{ApiConfig.getUploadHost()})).useHttps(false).build();
        try {
            UploadManager manager = new UploadManager(config);
            // Prefixing "" turns a null ANDROID_ID into the text "null", so hashCode always has a
            // string to work on.
            String id = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // The key is a UUID whose high 64 bits are the current epoch second and whose low 64
            // bits are the device id hash. With second 1000 and hash 42 it prints as
            // 00000000-0000-03e8-0000-00000000002a, so keys differ only by second and by device.
            UUID uuid = new UUID((System.currentTimeMillis()) / 1000, id.hashCode());
            manager.put(file, uuid.toString(), token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            Log.e("qiniu", info.toString());
                            // The key is stored and sent only on success. A failed upload closes
                            // the progress dialog and says so.
                            if (info.isOK()) {
                                user.setQiniuKey(key);
                                updateUserInfo(null, null, null, null, key,
                                        null, user.hasJoinedBuilding(), null);
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(UserInformationActivity.this, "你要上传的图片，暂时不在服务区~", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, null
            );
        } catch (Exception e) {
            // Errors while setting up the upload are only printed.
            e.printStackTrace();
        }
    }

    /**
     * getCaptureUri and getCropUri map the two fixed file names to file: URIs, emptying the file
     * first when asked.
     */
    private Uri getCaptureUri(boolean reCreateNewFile) {
        return this.getUriForName(CAPTURE_FILE_NAME, reCreateNewFile);
    }

    private Uri getCropUri(boolean reCreateNewFile) {
        return this.getUriForName(CROP_FILE_NAME, reCreateNewFile);
    }

    private Uri getUriForName(String path, boolean reCreateNewFile) {
        File newFile = getFileForName(path, reCreateNewFile);
        return Uri.fromFile(newFile);
    }


    /**
     * With reCreateNewFile set, an existing file is deleted and created again empty, and an
     * IOException there makes the method return null. A missing file is not created here, so the
     * URI can name a file that does not exist yet.
     */
    private File getFileForName(String fileName, boolean reCreateNewFile) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        if (reCreateNewFile && file.exists()) {
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            }
        }
        return file;
    }

    /**
     * Creates a fresh image file for the camera, keeps it in photoFile and returns a URI the
     * camera app can write to, a content URI from Android N on.
     */
    public Uri createCaptureUri() {
        photoFile = PhotoUtils.createImageFile(this, null, null);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, "com.calvevan.lslx.FileProvider", photoFile) : Uri.fromFile(photoFile);
    }

    /**
     * Called only for the camera's thumbnail fallback. It writes the bitmap to the zoom path
     * derived from photoFile's path on a worker thread, then loads that file into the avatar view
     * on the UI thread; a null bitmap does nothing, and this file is not uploaded.
     */
    private void showBitmapIcon(final Bitmap bitmap) {
        if (bitmap != null) {
            final String photoPath = photoFile.getAbsolutePath();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final File file = BitmapUtils.writeBitmapToFile(bitmap, BitmapUtils.getZoomImagePath(photoPath), 0, 0);
                    UserInformationActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GlideHelper.getRequestManager(UserInformationActivity.this)
                                    .load(file.getAbsolutePath())
                                    .asBitmap()
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .placeholder(R.drawable.featured_personal)
                                    .into(userIcon);
                        }
                    });

                }
            }).start();
        }
    }

    private void showIconFromPath(final String photoPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = BitmapUtils.compressImageFile(photoPath, BitmapUtils.getZoomImagePath(photoPath), 0, 0);
                UserInformationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GlideHelper.getRequestManager(UserInformationActivity.this)
                                .load(file.getAbsolutePath())
                                .asBitmap()
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .placeholder(R.drawable.featured_personal)
                                .into(userIcon);
                    }
                });

            }
        }).start();
    }

    /**
     * Starts the crop of a camera photo the same way as for an album pick; the REQUEST_CROP result
     * uploads it.
     */
    private void cropPhoto(String path) {
        File compressFile = BitmapUtils.compressImageFile(path, BitmapUtils.getZoomImagePath(path), 0, 0);
        Intent intent = PhotoUtils.createCropIntent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, "com.calvevan.lslx.FileProvider", compressFile) : Uri.fromFile(compressFile), getCropUri(true));
        this.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Sends a profile record to /users/{id}. fastjson's WriteMapNullValue keeps null entries, so
     * every field name is sent and the ones not passed go as null: a company change sends
     * companyName, userId and hasJoinedBuilding with nickName, gender and the rest null. Success
     * posts the change event, then reloadUser refreshes the screen.
     */
    private void updateUserInfo(String nickName, String gender, String cityCountyId,
                                String placeOfResidence, String qiniuKey, String avatar, boolean hasJoinedBuilding, String company) {
        ApiRequest updateRequest = new ApiRequest(String.format("/users/%s", user.getUserId()));
        Map<String, Object> map = new HashMap<>();
        map.put("userId", user.getUserId());
        map.put("nickName", nickName);
        map.put("gender", gender);
        map.put("cityCountyId", cityCountyId);
        map.put("placeOfResidence", placeOfResidence);
        map.put("qiniuKey", qiniuKey);
        map.put("avater", avatar);
        map.put("hasJoinedBuilding", hasJoinedBuilding);
        map.put("building", null);
        map.put("companyName", company);
        HttpClient.postString().url(updateRequest.getUrl())
                .addHeader("Cookie", Session.getInstance().cookie)
                .content(com.alibaba.fastjson.JSONObject.toJSONString(map, SerializerFeature.WriteMapNullValue))
                .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception exception, int statusCode, int code, String message) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(UserInformationActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(ApiResponse apiResponse, int id) {
                        EventBusUtil.postSticky(new BusEvent(CHANGE_SUCCESS_TAG));
                        UserInformationActivity.this.reloadUser();
                    }
                });
    }

    /**
     * Fetches the user again and replaces the user field, so later updates and the back result use
     * the server's copy; success closes the progress dialog and redraws the views.
     */
    private void reloadUser() {
        ApiRequest request = new ApiRequest(String.format("users/%s", user.getUserId()));
        HttpClient.get().url(request.getUrl())
                .addHeader("Cookie", Session.getInstance().cookie)
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception exception, int statusCode, int code, String message) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(UserInformationActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(ApiResponse apiResponse, int id) {
                        user = new JoinedUser(apiResponse.data);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        refreshViews();
                    }
                });
    }

    /**
     * Back returns RESULT_OK with the current user whether or not anything changed, then finishes.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("extra_user", this.user);
        setResult(RESULT_OK, intent);
        finish();
    }
}
