/*
 * On each broadcast it receives, it checks connectivity and posts a sticky BusEvent keyed with one
 * of the two constants and no value. Because the event is sticky, subscribers that register later
 * still get the latest state.
 */
package com.calvevan.lslx.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.event.EventBusUtil;
import com.tordatro.calvevan.libs.util.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public static final String ACTION_NETWORK_RESUMED = "notification_network_resumed";
    public static final String ACTION_LOST_NETWORK = "notification_lost_network";

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = NetworkUtil.isNetworkAvailable(context) ? ACTION_NETWORK_RESUMED : ACTION_LOST_NETWORK;

        EventBusUtil.postSticky(new BusEvent(kind));
    }
}
