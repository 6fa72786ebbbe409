/*
 * Loads one order, using the id passed in the launching intent, and renders it; the status code
 * decides which sections, labels and buttons appear. loadOrder stores the response in the shared
 * order field and then calls showOrder. Click handling reads that same field, so order-dependent
 * actions do nothing until the first response arrives. Payment runs through the Alipay SDK on a
 * background thread and reports back through the handler on the main thread, which reloads the
 * order after success. Deleting posts a sticky bus event and closes the screen.
 */
package com.calvevan.lslx.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.event.EventBusUtil;
import com.calvevan.lslx.image.GlideHelper;
import com.calvevan.lslx.model.AuthResult;
import com.calvevan.lslx.model.Order;
import com.calvevan.lslx.model.PayResult;
import com.calvevan.lslx.model.Sku;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.calvevan.lslx.widget.CustomDialog;
import com.calvevan.lslx.widget.RadioLinearLayout;
import com.tordatro.calvevan.libs.session.Session;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;

import java.util.List;
import java.util.Map;

import okhttp3.Call;


public class OrderDetailActivity extends BaseActionBarActivity implements View.OnClickListener, RadioLinearLayout.OnCheckedChangeListener {

    /**
     * "what" codes for messages to the handler; the payment thread sends MSG_PAY_RESULT.
     */
    private static final int MSG_PAY_RESULT = 1;

    private static final int MSG_AUTH_RESULT = 2;

    @BindView(R.id.price)
    TextView mPrice;
    @BindView(R.id.btn_pay)
    TextView mBtnPay;
    @BindView(R.id.btn_cancel)
    TextView mBtnCancel;
    @BindView(R.id.order_status)
    TextView mOrderStatus;
    @BindView(R.id.status_icon)
    ImageView mStatusIcon;
    @BindView(R.id.tips)
    TextView mTips;
    @BindView(R.id.act_pic)
    ImageView mActPic;
    @BindView(R.id.act_title)
    TextView mActTitle;
    @BindView(R.id.date)
    TextView mActDate;
    @BindView(R.id.user_name)
    TextView mUserName;
    @BindView(R.id.act_address)
    TextView mActAddress;
    @BindView(R.id.ticket_container)
    LinearLayout mTicketContainer;
    @BindView(R.id.size)
    TextView mSize;
    @BindView(R.id.total_price)
    TextView mTotalPrice;
    @BindView(R.id.rdg_pay_type)
    RadioLinearLayout mRdgPayType;
    @BindView(R.id.bottom_container)
    RelativeLayout mBottomContainer;
    @BindView(R.id.btn_return_pay)
    TextView mBtnReturnPay;
    @BindView(R.id.order_info)
    LinearLayout mOrderInfo;
    @BindView(R.id.order_num)
    TextView mOrderNum;
    @BindView(R.id.create_time)
    TextView mCreateTime;
    @BindView(R.id.pay_type)
    TextView mPayTypeText;
    @BindView(R.id.btn_return)
    RelativeLayout mBtnReturn;
    @BindView(R.id.scroll_view)
    ScrollView mScrollView;

    /**
     * 订单删除
     */
    public static final String ORDER_DELETE_ACTION = "order_delete";

    /**
     * Latest order from the server. It is null until loadOrder's first response, and each click
     * branch that reads it checks for null first.
     */
    private Order order;

    /**
     * "1" selects Alipay and "2" the other option. showOrder sets it from the order and
     * onCheckedChanged changes it from the radio group. Only "1" leads to a payment request.
     */
    private String payType;

    /**
     * Taken from the "id" extra and used in the paths of the detail, delete and pay-info requests.
     */
    private String orderId;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(OrderDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Rather than editing fields locally, a success reloads the order, so the
                        // status and buttons reflect the server's new state.
                        loadOrder();
                    } else {
                        Toast.makeText(OrderDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case MSG_AUTH_RESULT: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(OrderDetailActivity.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(OrderDetailActivity.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        ButterKnife.bind(this);
        initDefaultActionBar();
        TextView title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.bar_title);
        title.setText(R.string.order_detail);
        Intent intent = getIntent();
        if (intent != null) {
            // Loading starts only when there is an intent. The response arrives later, on the
            // network callback.
            orderId = intent.getStringExtra("id");
            loadOrder();
        }

        mRdgPayType.setOnCheckedChangeListener(this);
    }

    private void loadOrder() {
        ApiRequest request = new ApiRequest(String.format("orders/%s/detail", orderId));
        HttpClient.get()
                .url(request.getUrl())
                .addHeader("Cookie", Session.getInstance().cookie)
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception exception, int status, int serverCode, String errorMsg) {

                    }

                    @Override
                    public void onResponse(ApiResponse response, int status) {
                        // Replaces any earlier order, including the one shown before a payment
                        // reload, before rendering.
                        order = new Order(response.data);
                        showOrder();
                    }
                });
    }

    private void showOrder() {

        if (order == null) {
            return;
        }

        mActTitle.setText(order.getTitle());
        // The picture is loaded only when a URL exists. It is center-cropped as a bitmap, and the
        // transformed result is cached on disk.
        if (order.getPicUrl() != null) {
            GlideHelper.getRequestManager(this)
                    .load(order.getPicUrl())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(mActPic);
        }

        mActDate.setText(order.getDate());
        mUserName.setText(order.getUserName());
        mActAddress.setText(order.getAddress());
        showTickets(order.getTickets());
        // A total of 99 shows as "¥99". A count of 3 gives "共3件商品 需付款：".
        mTotalPrice.setText(String.format("¥%s", order.getTotalPrice()));
        mSize.setText(String.format("共%s件商品 需付款：", order.getItemCount()));
        // A pay type of "1" checks the Alipay button. Any other value, including null, checks the
        // other button and sets "2".
        if ("1".equals(order.getPayType())) {
            mRdgPayType.checkId(R.id.btn_alipay, true);
            payType = "1";
        } else {
            mRdgPayType.checkId(R.id.btn_wechat, true);
            payType = "2";
        }

        // Switching on a String needs a non-null status. Codes outside the cases below match
        // nothing and leave the views as they were.
        switch (order.getStatus()) {
            // Statuses "1", "2" and "5" fall through to share the awaiting-payment layout.
            case "1":
                //等待买家付款
            case "2":
            case "5":

                mTips.setVisibility(View.VISIBLE);
                mOrderStatus.setText("等待买家付款");
                mStatusIcon.setImageResource(R.drawable.order_details_head_waiting);
                mRdgPayType.setVisibility(View.VISIBLE);
                mPrice.setText(String.format("¥%s", order.getTotalPrice()));
                mBtnCancel.setText("取消订单");
                mBtnPay.setText("去支付");
                mBtnReturnPay.setVisibility(View.GONE);
                mOrderInfo.setVisibility(View.GONE);
                break;
            // "3" and "7" fall through to the cancelled layout. Here the price view turns into a
            // delete label, and onClick acts on it through isEnded.
            case "3":
                //已取消
            case "7":

                mTips.setVisibility(View.GONE);
                mOrderStatus.setText("已取消");
                mPrice.setText("删除订单");
                mPrice.setTextColor(getResources().getColor(R.color.tips));
                mPrice.setTextSize(8);
                mBtnPay.setText("再次购买");
                mBtnCancel.setVisibility(View.GONE);
                mRdgPayType.setVisibility(View.GONE);
                mBtnReturnPay.setVisibility(View.GONE);
                mOrderInfo.setVisibility(View.GONE);
                break;
            // Paid: the bottom bar and return button are hidden. The scroll view gets FrameLayout
            // params that match its parent in both directions, so it takes the freed space. The
            // order info block appears, and the refund button shows unless refunds are
            // unavailable.
            case "4":
                //已付款

                mTips.setVisibility(View.GONE);
                mOrderStatus.setText("已付款");
                mStatusIcon.setImageResource(R.drawable.order_details_head_successful);
                mRdgPayType.setVisibility(View.GONE);
                mBottomContainer.setVisibility(View.GONE);
                mBtnReturn.setVisibility(View.GONE);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mScrollView.setLayoutParams(params);

                mOrderInfo.setVisibility(View.VISIBLE);
                mCreateTime.setText(order.getCreateTime());
                mOrderNum.setText(order.getOrderNum());
                if ("1".equals(order.getPayType())) {
                    mPayTypeText.setText("支付宝");
                } else {
                    mPayTypeText.setText("微信");
                }

                if (order.isRefundUnavailable()) {
                    mBtnReturnPay.setVisibility(View.GONE);
                } else {
                    mBtnReturnPay.setVisibility(View.VISIBLE);
                }

                break;
            // Refunded uses the same view changes as cancelled; only the status text differs.
            case "6":
                //已退款
                mTips.setVisibility(View.GONE);
                mOrderStatus.setText("已退款");
                mPrice.setText("删除订单");
                mPrice.setTextColor(getResources().getColor(R.color.tips));
                mPrice.setTextSize(8);
                mBtnPay.setText("再次购买");
                mBtnCancel.setVisibility(View.GONE);
                mRdgPayType.setVisibility(View.GONE);
                mBtnReturnPay.setVisibility(View.GONE);
                mOrderInfo.setVisibility(View.GONE);
                break;
        }

        if ("1".equals(order.getPayType())) {
            mRdgPayType.checkId(R.id.btn_alipay, true);
            payType = "1";
        } else {
            mRdgPayType.checkId(R.id.btn_wechat, true);
            payType = "2";
        }

    }

    /**
     * Rows are rebuilt from scratch, and clearing first keeps a reload from duplicating them. Each
     * row is inflated without attaching so it gets the container's layout params, then added
     * explicitly. A number of 2 shows as "x2".
     */
    private void showTickets(List<Sku> tickets) {
        mTicketContainer.removeAllViews();
        for (int i = 0; i < tickets.size(); i++) {
            Sku sku = tickets.get(i);
            View skuItemView = LayoutInflater.from(this).inflate(R.layout.item_ticket_info, mTicketContainer, false);
            TextView title = (TextView) skuItemView.findViewById(R.id.title);
            TextView size = (TextView) skuItemView.findViewById(R.id.size);
            title.setText(sku.getSkuName());
            size.setText("x" + sku.getNumber());
            mTicketContainer.addView(skuItemView);
        }
    }

    /**
     * The binding class routes clicks on these four ids here.
     */
    @OnClick({R.id.price, R.id.btn_pay, R.id.btn_cancel, R.id.btn_return_pay})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.price:
                // Deletion through the price view happens only for statuses "3", "6" and "7", once
                // the order has loaded.
                if (order != null && isEnded()) {
                    //删除
                    deleteOrder();
                }
                break;

            case R.id.btn_pay:
                // Statuses "3", "6" and "7" rebook the same activity. Statuses 1, 2 and 5 start
                // payment, but only when Alipay is chosen. Before the order has loaded, nothing.
                if (order == null) {
                    break;
                } else if (isEnded()) {
                    //再次购买
                    Intent intent = new Intent(this, BookActivity.class);
                    intent.putExtra("extra_act_id", order.getActId());
                    intent.putExtra("type", "2");
                    startActivity(intent);
                } else if ("5".equals(order.getStatus()) || "1".equals(order.getStatus()) || "2".equals(order.getStatus())) {
                    if ("1".equals(payType)) {
                        //支付宝支付
                        requestAlipayInfo();
                    }
                }

                break;
            // Works from orderId rather than order, so it runs whatever the status and even before
            // the order has loaded.
            case R.id.btn_cancel:
                //删除订单
                deleteOrder();
                break;

            case R.id.btn_return_pay:
                //申请退款
                final CustomDialog dialog = new CustomDialog();
                dialog.setMessage("拨打客服申请退款");
                // Confirming opens the phone dialer pre-filled with the service number; cancelling
                // dismisses the dialog.
                dialog.setConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:000-00000000")));
                    }
                });

                dialog.setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.showSafely(getSupportFragmentManager());
                break;
        }
    }

    /** Cancelled ("3"), refunded ("6") or expired ("7"): the order can be deleted or bought again. */
    private boolean isEnded() {
        // Reads order without a null check; each caller checks it first.
        return "3".equals(order.getStatus()) || "6".equals(order.getStatus()) || "7".equals(order.getStatus());
    }

    private void deleteOrder() {
        // Sends an HTTP DELETE to the order's path.
        ApiRequest request = new ApiRequest(String.format("orders/%s", orderId));
        HttpClient.delete()
                .url(request.getUrl())
                .addHeader("Cookie", Session.getInstance().cookie)
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception exception, int status, int serverCode, String errorMsg) {
                    }

                    @Override
                    public void onResponse(ApiResponse response, int status) {
                        // A sticky post keeps the event for subscribers that register after it is
                        // posted.
                        BusEvent busEvent = new BusEvent(ORDER_DELETE_ACTION);
                        EventBusUtil.postSticky(busEvent);
                        // The screen closes only on success; on an error it stays open.
                        finish();
                    }
                });
    }

    /**
     * 更改支付方式
     */
    @Override
    public void onCheckedChanged(RadioLinearLayout radioLinearLayout, int checkedId) {
        // Only the two payment button ids change payType; any other id is ignored.
        switch (checkedId) {
            case R.id.btn_wechat:
                payType = "2";
                break;
            case R.id.btn_alipay:
                payType = "1";
                break;
        }
    }

    private void requestAlipayInfo() {
        // Repeats the Alipay check that onClick makes before calling here.
        if ("1".equals(payType)) {
            ApiRequest request = new ApiRequest(String.format("/alipay/%s/pay/info", orderId));
            HttpClient.get()
                    .url(request.getUrl())
                    .addHeader("Cookie", Session.getInstance().cookie)
                    .build()
                    .execute(new ResponseCallback() {
                        @Override
                        public void onError(Call call, Exception exception, int status, int serverCode, String errorMsg) {

                        }

                        @Override
                        public void onResponse(ApiResponse response, int status) {
                            // The "body" string from data goes to the SDK unchanged; optString
                            // gives "" when the field is missing.
                            String orderStr = response.data.optString("body");
                            startAlipay(orderStr);
                        }
                    });
        }
    }

    private void startAlipay(final String orderInfo) {

        // payV2 blocks until payment finishes, so it runs on its own thread and never on the main
        // thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderDetailActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // The result map travels in obj under MSG_PAY_RESULT. Sending it through the
                // handler moves the handling back to the main thread.
                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
