/*
 * Confirms and pays for an order whose id comes in the launching intent's "id" extra. onCreate
 * loads the order summary from the server; the response fills the title, the price labels and the
 * list of items, and records whether the order is free. That flag decides whether the pay-type
 * selector and refund link are shown, and whether payment is skipped after confirmation. Tapping
 * pay checks the contact fields, posts them with payType to the confirm endpoint, then opens the
 * booking-success screen for a free order or, for payType "1", fetches an Alipay order string and
 * pays with it on a worker thread. payHandler receives the result on the main thread, opens the
 * success or order-detail screen and finishes this activity.
 */
package com.calvevan.lslx.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.event.EventBusUtil;
import com.calvevan.lslx.model.AuthResult;
import com.calvevan.lslx.model.PayResult;
import com.calvevan.lslx.model.Sku;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.calvevan.lslx.widget.RadioLinearLayout;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiConfig;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;
import com.tordatro.calvevan.libs.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderActivity extends BaseActionBarActivity implements View.OnClickListener, RadioLinearLayout.OnCheckedChangeListener {

    /**
     * Message codes that payHandler switches on; the worker thread in payWithAlipay sends
     * MSG_PAY_RESULT with the raw result map as obj.
     */
    private static final int MSG_PAY_RESULT = 1;
    private static final int MSG_AUTH_RESULT = 2;

    @BindView(R.id.act_title)
    TextView mActTitle;
    @BindView(R.id.order_info_container)
    LinearLayout mOrderInfoContainer;
    @BindView(R.id.ticket_price)
    TextView mTicketPrice;
    @BindView(R.id.edit_name)
    EditText mEditName;
    @BindView(R.id.edit_phone)
    EditText mEditPhone;
    @BindView(R.id.edit_company)
    EditText mEditCompany;
    @BindView(R.id.rdg_pay_type)
    RadioLinearLayout mRdgPayType;
    @BindView(R.id.total_price)
    TextView mTotalPrice;
    @BindView(R.id.price)
    TextView mPrice;
    /**
     * The refund-notice link; showTickets hides it together with the pay-type group for free
     * orders.
     */
    @BindView(R.id.btn_return)
    RelativeLayout mBtnReturn;

    /**
     * Taken from the "id" extra and put into every endpoint path and every follow-up intent; it
     * stays null when there is no intent, and then no order info is requested.
     */
    private String orderId;
    /**
     * Starts as "1", matching the alipay button checked in onCreate; onCheckedChanged switches it
     * between "1" and "2", it is sent as the payType parameter, and requestAlipayInfo only
     * proceeds when it is "1".
     */
    private String payType = "1";
    /**
     * Stays false until the summary response arrives; showTickets and the confirm callback both
     * branch on it.
     */
    private boolean isFreeOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        ButterKnife.bind(this);
        initDefaultActionBar();
        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.bar_title)).setText(R.string.order_confirm);

        Intent intent = getIntent();
        if (intent != null) {
            orderId = intent.getStringExtra("id");
            // The request is asynchronous, so the labels and the item list stay empty until its
            // callback runs.
            loadOrderInfo();
        }

        // The listener is attached before the default selection, so the checked alipay button and
        // payType's initial "1" agree.
        mRdgPayType.setOnCheckedChangeListener(this);
        mRdgPayType.checkId(R.id.btn_alipay, true);
    }

    private void loadOrderInfo() {
        // GET /orders/{orderId}/base/info with the session cookie; response.data carries
        // activityTitle, totalCount, totalPrice, isFreeOrder and skuBaseInfoResEntityList.
        ApiRequest request = new ApiRequest(String.format("/orders/%s/base/info", orderId));
        HttpClient.get().url(request.getUrl())
                .addHeader("Cookie", Session.getInstance().cookie)
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id, int code, String message) {
                    }

                    @Override
                    public void onResponse(ApiResponse response, int id) {
                        String title = response.data.optString("activityTitle");
                        int totalCount = response.data.optInt("totalCount");
                        // %s on a double uses Double.toString, so a price of 128.5 shows as
                        // "¥128.5" and 128 shows as "¥128.0".
                        double totalPrice = response.data.optDouble("totalPrice");
                        // Stored before showTickets runs at the end of this callback, so its
                        // visibility branch reads the new value.
                        isFreeOrder = response.data.optBoolean("isFreeOrder");
                        mActTitle.setText(title);
                        mPrice.setText(String.format("¥%s", totalPrice));
                        mTicketPrice.setText(String.format("共%s件商品 需付款：", totalCount));
                        mTotalPrice.setText(String.format("¥%s", totalPrice));

                        JSONArray jsonArray = response.data.optJSONArray("skuBaseInfoResEntityList");
                        List<Sku> skuList = new ArrayList<Sku>();
                        // An entry whose Sku construction throws JSONException is logged and
                        // skipped, so skuList can be shorter than the array.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                skuList.add(new Sku((JSONObject) jsonArray.get(i)));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        showTickets(skuList);
                    }
                });
    }

    private void showTickets(List<Sku> tickets) {
        // Clearing first means loading the summary again replaces the rows instead of adding a
        // second copy.
        mOrderInfoContainer.removeAllViews();
        for (int i = 0; i < tickets.size(); i++) {
            Sku sku = tickets.get(i);
            // Inflating with the container as parent but attachToRoot false applies its layout
            // params, while addView below attaches the row exactly once.
            View view = LayoutInflater.from(this).inflate(R.layout.item_ticket_info, mOrderInfoContainer, false);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView size = (TextView) view.findViewById(R.id.size);
            title.setText(sku.getSkuName());
            // A quantity of 2 is shown as "x2".
            size.setText("x" + sku.getNumber());
            mOrderInfoContainer.addView(view);
        }
        // A free order needs no payment, so the payment choice and the refund link are hidden.
        if (isFreeOrder) {
            mRdgPayType.setVisibility(View.GONE);
            mBtnReturn.setVisibility(View.GONE);
        } else {
            mRdgPayType.setVisibility(View.VISIBLE);
            mBtnReturn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ButterKnife routes btn_return and btn_pay here through the binding's debouncing listeners.
     */
    @OnClick({R.id.btn_return, R.id.btn_pay})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_return:
                // Opens AgreementActivity with the refund-notice type in its "type" extra.
                startActivity(new Intent(ConfirmOrderActivity.this, AgreementActivity.class).putExtra("type", AgreementActivity.TYPE_REFUND_NOTICE));
                break;
            case R.id.btn_pay:
                submitOrder();
                break;
        }
    }

    /**
     * The checks run in order (name, phone, company, then phone format), and only the first
     * failure is shown; for example, a filled but malformed phone is reported only once company is
     * also filled.
     */
    private void submitOrder() {
        if (TextUtils.isEmpty(mEditName.getText().toString())) {
            Toast.makeText(this, "请先填写姓名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mEditPhone.getText().toString())) {
            Toast.makeText(this, "请先填写手机号码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mEditCompany.getText().toString())) {
            Toast.makeText(this, "请先填写公司地址", Toast.LENGTH_SHORT).show();
        } else if (!StringUtil.isPhoneNumber(mEditPhone.getText().toString())) {
            Toast.makeText(this, "手机格式不正确", Toast.LENGTH_SHORT).show();
        } else {
            createPayOrder();
        }
    }

    private void createPayOrder() {
        // POST to /orders/{orderId}/confirm/pay; Gson turns the four params into the JSON body,
        // sent with the cookie and ApiConfig.MEDIA_TYPE.
        ApiRequest request = new ApiRequest(String.format("/orders/%s/confirm/pay", orderId));
        request.addParam("contactName", mEditName.getText().toString());
        request.addParam("contactMobile", mEditPhone.getText().toString());
        request.addParam("companyName", mEditCompany.getText().toString());
        request.addParam("payType", payType);
        HttpClient.postString().url(request.getUrl())
                .addHeader("Cookie", Session.getInstance().cookie)
                .content(new com.google.gson.Gson().toJson(request.getParams()))
                .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                .build()
                .execute(new ResponseCallback() {
                    // On any failure the user is sent to OrderDetailActivity for this order with
                    // type "2", and this screen finishes.
                    @Override
                    public void onError(Call call, Exception e, int id, int code, String message) {
                        Intent intent = new Intent(ConfirmOrderActivity.this, OrderDetailActivity.class);
                        intent.putExtra("id", orderId);
                        intent.putExtra("type", "2");
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onResponse(ApiResponse response, int id) {
                        // For a free order the confirmation completes the purchase: a sticky
                        // event_pay_success is posted and BookSuccessActivity opens with the
                        // isFreeOrder extra.
                        if (isFreeOrder) {
                            EventBusUtil.postSticky(new BusEvent("event_pay_success"));
                            Intent intent = new Intent(ConfirmOrderActivity.this, BookSuccessActivity.class);
                            intent.putExtra("id", orderId);
                            intent.putExtra("type", "2");
                            intent.putExtra("isFreeOrder", isFreeOrder);
                            startActivity(intent);
                            finish();
                        } else {
                            // A paid order goes on to fetch its payment data.
                            requestAlipayInfo();
                        }
                    }
                });
    }

    private void requestAlipayInfo() {
        if ("1".equals(payType)) {
            // GET /alipay/{orderId}/pay/info; the "body" field of data is passed unchanged to
            // payWithAlipay as the order string.
            ApiRequest request = new ApiRequest(String.format("/alipay/%s/pay/info", orderId));
            HttpClient.get().url(request.getUrl())
                    .addHeader("Cookie", Session.getInstance().cookie)
                    .build()
                    .execute(new ResponseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id, int code, String message) {
                            // Shows the server's message, then falls back to the order-detail
                            // screen just like a failed confirmation.
                            Toast.makeText(ConfirmOrderActivity.this, message, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ConfirmOrderActivity.this, OrderDetailActivity.class);
                            intent.putExtra("id", orderId);
                            intent.putExtra("type", "2");
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onResponse(ApiResponse response, int id) {
                            String paymentInfo = response.data.optString("body");
                            payWithAlipay(paymentInfo);
                        }
                    });
        }
    }

    /**
     * payV2 blocks until the payment flow returns, so it runs on a new thread, and the result map
     * goes back through payHandler because the views and startActivity are used on the main
     * thread.
     */
    private void payWithAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(ConfirmOrderActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * A Handler built with the no-argument constructor is tied to the looper of the thread
     * creating the activity, the main thread, so handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT: {
                    // The map sent by payWithAlipay is wrapped in PayResult so its resultStatus
                    // can be read.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" counts as success; any other value, null included
                    // (TextUtils.equals accepts null), takes the failure branch.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Unlike the free-order path, no isFreeOrder extra is put on this intent.
                        EventBusUtil.postSticky(new BusEvent("event_pay_success"));
                        Toast.makeText(ConfirmOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ConfirmOrderActivity.this, BookSuccessActivity.class);
                        intent.putExtra("id", orderId);
                        intent.putExtra("type", "2");
                        startActivity(intent);
                        finish();
                    } else {
                        // On failure the order-detail screen opens for the same order with type
                        // "2".
                        Toast.makeText(ConfirmOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ConfirmOrderActivity.this, OrderDetailActivity.class);
                        intent.putExtra("id", orderId);
                        intent.putExtra("type", "2");
                        startActivity(intent);
                        finish();
                    }
                    break;
                }
                case MSG_AUTH_RESULT: {
                    // Both branches below only show a toast with the auth code; neither navigates
                    // or finishes.
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000")
                            && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(ConfirmOrderActivity.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(ConfirmOrderActivity.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * btn_alipay maps to "1" and btn_wechat to "2"; any other id leaves payType unchanged.
     */
    @Override
    public void onCheckedChanged(RadioLinearLayout group, int checkedId) {
        switch (checkedId) {
            case R.id.btn_alipay:
                payType = "1";
                break;
            case R.id.btn_wechat:
                payType = "2";
                break;
        }
    }
}
