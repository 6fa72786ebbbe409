/*
 * Renders orders, maps each order's string status to a label and an action button, and runs
 * payment for unpaid orders. Paid, cancelled, expired or refunded orders ("4", "3", "7", "6") get
 * a buy-again button that opens the activity detail; statuses "1", "2" and "5" get a pay button.
 * Paying fetches the order info from the server, runs the Alipay SDK's payV2 on a worker thread,
 * and returns its result map to the handler, which toasts and posts a sticky pay-success event. A
 * row tap opens the order detail, and a long press asks to delete the order on the server and then
 * from the list.
 */
package com.calvevan.lslx.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.event.EventBusUtil;
import com.calvevan.lslx.image.GlideHelper;
import com.calvevan.lslx.model.AuthResult;
import com.calvevan.lslx.model.Order;
import com.calvevan.lslx.model.PayResult;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.calvevan.lslx.ui.activity.ActDetailActivity;
import com.calvevan.lslx.ui.activity.OrderDetailActivity;
import com.calvevan.lslx.ui.activity.OrderListActivity;
import com.calvevan.lslx.widget.CustomDialog;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;

import java.util.Map;

import okhttp3.Call;

public class OrderListAdapter extends BaseListViewAdapter<Order> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
    /**
     * Message codes that handleMessage switches on; the worker thread in payWithAlipay sends
     * MSG_PAY_RESULT with the SDK's result map.
     */
    private static final int MSG_PAY_RESULT = 1;
    private static final int MSG_AUTH_RESULT = 2;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        // Success is signalled with a toast and the event_pay_success bus event;
                        // the order rows are not updated here.
                        EventBusUtil.postSticky(new BusEvent("event_pay_success"));
                    } else {
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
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
                        Toast.makeText(context,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(context,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    public OrderListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayout(int position) {
        return R.layout.item_order_list;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent, ViewHolder viewHolder) {
        // Same re-inflate check as the other adapters: holders not tagged with this layout id are
        // replaced.
        if (viewHolder.getTag() == null || !viewHolder.getTag().equals(R.layout.item_order_list)) {
            convertView = inflater.inflate(R.layout.item_order_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.setTag(R.layout.item_order_list);
            convertView.setTag(viewHolder);
        }
        final Order order = getItem(position);
        TextView orderStatus = viewHolder.findView(convertView, R.id.order_status);
        TextView orderId = viewHolder.findView(convertView, R.id.order_id);
        TextView actTitle = viewHolder.findView(convertView, R.id.act_title);
        ImageView actImg = viewHolder.findView(convertView, R.id.act_img);
        TextView itemSize = viewHolder.findView(convertView, R.id.size);
        TextView totalPrice = viewHolder.findView(convertView, R.id.total_price);
        TextView btnPay = viewHolder.findView(convertView, R.id.btn_pay);

        orderId.setText("订单编号" + order.getOrderNo());
        actTitle.setText(order.getActTitle());
        // Loaded with centre crop and RESULT disk caching into the row's activity image, like the
        // other row images.
        GlideHelper.getRequestManager(context)
                .load(order.getActImage())
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(actImg);
        // Goods count and total price are shown as returned, the price with a ¥ prefix; no
        // rounding happens here.
        itemSize.setText(String.format("共%s件商品 需付款：", order.getGoodsCount()));
        totalPrice.setText("¥" + order.getTotalPrice());

        // The same status codes drive the click switch below: codes given the buy-again text
        // reopen the activity detail, and codes given the pay text try to pay, so a new status
        // code needs a case in both switches.
        switch (order.getStatus()) {//订单状态
            case "3":
                orderStatus.setText("已取消");
                btnPay.setText("再次购买");
                break;
            case "7":
                orderStatus.setText("已过期");
                btnPay.setText("再次购买");
                break;
            case "6":
                orderStatus.setText("已退款");
                btnPay.setText("再次购买");
                break;
            case "4":
                orderStatus.setText("已付款");
                btnPay.setText("再次购买");
                break;
            case "1":
            case "2":
            case "5":
                orderStatus.setText("待付款");
                btnPay.setText("付款");
                break;
        }


        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read again at click time from the order captured by this bind.
                switch (order.getStatus()) {//订单状态
                    case "6":
                    case "4":
                    case "3":
                    case "7":
                        Intent intent = new Intent(context, ActDetailActivity.class);
                        intent.putExtra("extra_act_id", order.getActId());
                        intent.putExtra("type", "2");
                        context.startActivity(intent);
                        break;
                    case "2":
                    case "1":
                    case "5":
                        // Statuses "1", "2" and "5" (awaiting payment) start a payment, only when
                        // a pay channel is set.
                        if (!TextUtils.isEmpty(order.getPayChannel())) {//支付渠道
                            // The order's id, not the order number shown on the row, is what
                            // identifies the order to the payment call.
                            requestAlipayOrder(order.getPayChannel(), order.getId());
                        }
                        break;
                }
            }
        });

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Order item = (Order) parent.getAdapter().getItem(position);
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("id", item.getOrderNo());
        context.startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Read through the parent's adapter, as in onItemClick: the list's position counts its headers.
        final Order order = (Order) parent.getAdapter().getItem(position);
        final CustomDialog dialog = new CustomDialog();
        // The context must be a BaseActionBarActivity for its fragment manager, or this cast
        // throws ClassCastException.
        final BaseActionBarActivity activity = (BaseActionBarActivity) context;
        dialog.setMessage("是否要删除");
        dialog.setConfirmButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ApiRequest request = new ApiRequest(String.format("orders/%s", order.getId()));
                HttpClient.delete().url(request.getUrl())
                        .addHeader("Cookie", Session.getInstance().cookie)
                        .build()
                        .execute(new ResponseCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id, int code, String message) {
                                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(ApiResponse response, int id) {
                                // removeItem matches by equals and redraws itself, so the row goes
                                // only after the server accepts the delete.
                                removeItem(order);
                                notifyDataSetChanged();
                                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });
            }
        });
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.showSafely(activity.getSupportFragmentManager());
        return true;
    }

    /**
     * Only channel "1", marked as Alipay, is handled; for any other non-empty channel the pay
     * button sends nothing. The server's answer carries the SDK order string under data.body.
     */
    private void requestAlipayOrder(String payType, final String orderId) {
        if ("1".equals(payType)) {//支付宝
            final ApiRequest request = new ApiRequest(String.format("/alipay/%s/pay/info", orderId));
            HttpClient.get().url(request.getUrl())
                    .addHeader("Cookie", Session.getInstance().cookie)
                    .build()
                    .execute(new ResponseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id, int code, String message) {

                        }

                        @Override
                        public void onResponse(ApiResponse response, int id) {
                            String orderInfo = response.data.optString("body");
                            payWithAlipay(orderInfo);
                        }
                    });
        }
    }

    /**
     * payV2 blocks while the payment runs, so it is called on a new thread, and its result reaches
     * the UI only through the handler.
     */
    private void payWithAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask needs an Activity; this cast means payment works only when the adapter
                // was built with an OrderListActivity.
                PayTask alipay = new PayTask((OrderListActivity) context);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
