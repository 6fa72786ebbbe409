/*
 * Shows the outcome of a booked order and lets the user share the related activity. onCreate reads
 * the order id, order type and free-order flag from the launching intent, then calls
 * loadPayResult. loadPayResult fetches a pay-success record from one of two endpoints, stores the
 * order and the share fields, and calls refreshViews to fill the screen. onClick handles five
 * buttons: close, go to the main screen, open the order detail, or share a webpage card to a
 * WeChat chat or to Moments. The share cases read the fields that loadPayResult filled, so those
 * fields stay null until the response has arrived.
 */
package com.calvevan.lslx.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calvevan.lslx.R;
import com.calvevan.lslx.model.Order;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;

import java.util.HashMap;

import okhttp3.Call;

public class BookSuccessActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String CHANGE_FOOT_BUTTON = "change_foot_button";

    @BindView(R.id.icon)
    ImageView mIcon;
    @BindView(R.id.order_num)
    TextView mOrderNum;
    @BindView(R.id.pay_type)
    TextView mPayType;
    @BindView(R.id.name)
    TextView mName;
    @BindView(R.id.phone)
    TextView mPhone;
    @BindView(R.id.order_price)
    TextView mOrderPrice;
    @BindView(R.id.btn_to_order_detail)
    TextView mBtnOrderDetail;
    @BindView(R.id.pay_type_container)
    RelativeLayout mPayTypeContainer;
    @BindView(R.id.total_price_container)
    RelativeLayout mTotalPriceContainer;
    @BindView(R.id.line)
    View mLine;
    @BindView(R.id.pay_title)
    TextView mPayTitle;

    /**
     * Set only in onResponse and read by refreshViews. It holds the order's name, number, phone,
     * price and payment type.
     */
    private Order payResult;
    private String orderId;
    private String orderType;
    /**
     * Read from the intent and defaults to false. It matters only for order type "2", where it
     * hides the payment-method rows.
     */
    private boolean isFreeOrder;
    private String activityId;
    private String activityType;
    private String imageUrl;
    private String recommendReason;
    private String activityTitle;

    /**
     * Reached through the debouncing listeners that the binding class attaches to these five ids.
     * Each case matches one id, and any other id falls through without effect.
     */
    @OnClick({R.id.btn_to_order_detail, R.id.btn_return, R.id.btn_back, R.id.btn_friends, R.id.btn_wechat})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_return:
                // Opens the main screen on its feature tab. This activity is not finished here, so
                // it remains below the main screen in the task.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("item", MainActivity.TAB_FEATURE);
                startActivity(intent);
                break;
            case R.id.btn_to_order_detail:
                Intent orderDetailIntent = new Intent(this, OrderDetailActivity.class);
                // Passes the orderId taken from the launching intent, not a value from the
                // response.
                orderDetailIntent.putExtra("id", orderId);
                startActivity(orderDetailIntent);
                break;
            case R.id.btn_wechat:
                Platform.ShareParams wechatShareParams = new Platform.ShareParams();
                // The bundled logo is decoded for every share tap and serves as the thumbnail when
                // no remote image is available.
                Bitmap wechatIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.wanhu_logo);
                wechatShareParams.setShareType(Platform.SHARE_WEBPAGE);
                wechatShareParams.setImageData(wechatIcon);
                // optString returns an empty string for a missing key, so TextUtils.isEmpty covers
                // both an absent and a blank imageUrl. In that case the logo bitmap stays;
                // otherwise the remote URL is used.
                if (TextUtils.isEmpty(imageUrl)) {
                    wechatShareParams.setImageData(wechatIcon);
                } else {
                    wechatShareParams.setImageUrl(imageUrl);
                }
                wechatShareParams.setTitle(activityTitle);
                wechatShareParams.setText(recommendReason);
                // The link is built from activityType and activityId with %s. A field that is
                // still null is formatted as the text "null".
                wechatShareParams.setUrl(String.format("https://share.example/service/activity.html?type=%s&id=%s", activityType, activityId));
                // Wechat.NAME selects a direct chat share, while the btn_friends case below uses
                // WechatMoments.NAME for the timeline.
                Platform wechatPlatform = ShareSDK.getPlatform(Wechat.NAME);
                wechatPlatform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
                // The result arrives in the listener above, and all three of its callbacks are
                // empty, so success, error and cancel all leave the screen unchanged.
                wechatPlatform.share(wechatShareParams);
                break;
            // Same steps as the btn_wechat case, but the share goes to the Moments platform.
            case R.id.btn_friends:
                Platform.ShareParams momentsShareParams = new Platform.ShareParams();
                Bitmap momentsIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.wanhu_logo);
                momentsShareParams.setShareType(Platform.SHARE_WEBPAGE);
                momentsShareParams.setImageData(momentsIcon);
                if (TextUtils.isEmpty(imageUrl)) {
                    momentsShareParams.setImageData(momentsIcon);
                } else {
                    momentsShareParams.setImageUrl(imageUrl);
                }
                momentsShareParams.setTitle(activityTitle);
                momentsShareParams.setText(recommendReason);
                momentsShareParams.setUrl(String.format("https://share.example/service/activity.html?type=%s&id=%s", activityType, activityId));
                Platform momentsPlatform = ShareSDK.getPlatform(WechatMoments.NAME);
                momentsPlatform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
                momentsPlatform.share(momentsShareParams);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_success);
        ButterKnife.bind(this);
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_blue));
        }
        Intent intent = getIntent();
        // The intent extras may still be missing. In that case orderId and orderType stay null,
        // and the request is made anyway.
        if (intent != null) {
            this.orderId = intent.getStringExtra("id");
            this.orderType = intent.getStringExtra("type");
            this.isFreeOrder = intent.getBooleanExtra("isFreeOrder", false);
            loadPayResult();
        }
    }

    /**
     * Picks the endpoint by orderType: "2" uses the official path, and any other value, including
     * null, uses the personal path. For example, orderId "57" with type "2" requests
     * "/orders/57/pay/success/for/official". The session cookie is sent as a header. Only
     * onResponse changes state; onError leaves the views with their layout defaults.
     */
    private void loadPayResult() {
        ApiRequest mRequest;
        if ("2".equals(orderType)) {
            mRequest = new ApiRequest(String.format("/orders/%s/pay/success/for/official", orderId));
        } else {
            mRequest = new ApiRequest(String.format("/orders/%s/pay/success/for/personal", orderId));
        }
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
                        // The Order is built from the whole data object. The share fields are read
                        // with optString, so missing keys become empty strings rather than null.
                        BookSuccessActivity.this.payResult = new Order(response.data);
                        BookSuccessActivity.this.activityId = response.data.optString("activityId");
                        BookSuccessActivity.this.activityType = response.data.optString("activityType");
                        BookSuccessActivity.this.imageUrl = response.data.optString("imageUrl");
                        BookSuccessActivity.this.recommendReason = response.data.optString("recommendReason");
                        BookSuccessActivity.this.activityTitle = response.data.optString("activityTitle");
                        BookSuccessActivity.this.refreshViews();
                    }
                });
    }

    /**
     * The switch maps a null orderType to "", because switching on a null String throws
     * NullPointerException. Type "2" shows or hides the payment rows and sets the price. Type "1"
     * hides the price, the divider, the payment block and the detail button, and swaps in another
     * icon. Any other type only gets the common fields below.
     */
    private void refreshViews() {
        switch (orderType == null ? "" : orderType) {
            case "2":
                if (isFreeOrder) {
                    this.mPayType.setVisibility(View.GONE);
                    this.mLine.setVisibility(View.GONE);
                    this.mPayTitle.setVisibility(View.GONE);
                } else {
                    this.mPayType.setVisibility(View.VISIBLE);
                    this.mLine.setVisibility(View.VISIBLE);
                    this.mPayTitle.setVisibility(View.VISIBLE);

                    // A payType of "1" selects the first label; every other value, including null,
                    // selects the second.
                    this.mPayType.setText("1".equals(payResult.getPayType()) ? "支付宝" : "微信");
                }
                // The price string is prefixed with a yen sign, so "99.00" is shown as "¥99.00".
                this.mOrderPrice.setText(String.format("¥%s", payResult.getPrice()));
                break;
            case "1":
                this.mTotalPriceContainer.setVisibility(View.GONE);
                this.mLine.setVisibility(View.GONE);
                this.mPayTypeContainer.setVisibility(View.GONE);
                this.mBtnOrderDetail.setVisibility(View.GONE);
                this.mIcon.setImageResource(R.drawable.book_successful);
                break;
        }
        // These three fields are filled for every order type, after the type-specific branch.
        this.mName.setText(payResult.getName());
        this.mOrderNum.setText(payResult.getOrderNum());
        this.mPhone.setText(payResult.getPhone());
    }
}
