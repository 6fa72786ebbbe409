/*
 * Broadcast receiver for JPush intents that branches on the intent's action string. Registration
 * and connection-change intents are only logged; a custom message or a received notification posts
 * a sticky "event_receive_push" bus event; a tapped notification reads a JSON extra whose "type"
 * and "id" fields choose which activity to open and which id to pass. Any other action is logged
 * as unhandled.
 */
package com.calvevan.lslx.push;

import static android.content.ContentValues.TAG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.event.EventBusUtil;
import com.calvevan.lslx.ui.activity.ActDetailActivity;
import com.calvevan.lslx.ui.activity.ActPersonDetailActivity;
import com.calvevan.lslx.ui.activity.JoinedUserActivity;
import com.calvevan.lslx.ui.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPush extends BroadcastReceiver {
    /**
     * Values of the "type" field in a tapped notification's JSON extra; TYPE_MAIN and any unknown
     * value open MainActivity.
     */
    public static final int TYPE_MAIN = 1;
    public static final int TYPE_PERSON_DETAIL = 2;
    public static final int TYPE_JOINED_USERS = 3;
    public static final int TYPE_ACT_DETAIL = 4;
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // TAG is the constant statically imported from ContentValues, so these lines log under
        // that class's tag, not the receiver's.
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundle.getString("cn.jpush.android.EXTRA"));

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            // Posting sticky keeps the event available, so a subscriber that registers after the
            // push still receives it.
            EventBusUtil.postSticky(new BusEvent("event_receive_push"));
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            // getInt yields 0 when the extra is missing.
            int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
            EventBusUtil.postSticky(new BusEvent("event_receive_push"));
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            String extra = bundle.getString("cn.jpush.android.EXTRA");
            JSONObject json = null;
            try {
                // An extra that is not valid JSON throws JSONException, which is caught below, so
                // no activity is opened.
                json = new JSONObject(extra);
                // optInt gives 0 and optString gives "" when a field is absent, so a payload
                // without "type" reaches the default case and opens MainActivity.
                int type = json.optInt("type");
                String id = json.optString("id");
                Intent i;
                switch (type) {
                    case TYPE_PERSON_DETAIL:
                        i = new Intent(context, ActPersonDetailActivity.class);
                        // All three detail targets receive the id under "extra_act_id", the
                        // person-detail screen included.
                        i.putExtra("extra_act_id", id);
                        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not
                        // an Activity; starting an activity from such a context without it throws.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                        break;
                    case TYPE_JOINED_USERS:
                        i = new Intent(context, JoinedUserActivity.class);
                        i.putExtra("extra_act_id", id);
                        // The joined-users screen also receives TYPE_SECONDARY under "type".
                        i.putExtra("type", JoinedUserActivity.TYPE_SECONDARY);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                        break;
                    case TYPE_ACT_DETAIL:
                        i = new Intent(context, ActDetailActivity.class);
                        i.putExtra("extra_act_id", id);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                        break;
                    case TYPE_MAIN:
                    default:
                        // The main screen is opened without any id.
                        i = new Intent(context, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // A missing extra reads as false, i.e. disconnected.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

}
