/*
 * Base class for the app's fragments. Subclasses that return true from isEventBusEnabled are
 * registered on the event bus from onCreate until onDestroy. Each non-null BusEvent, plain or
 * sticky, is delivered on the main thread and passed to handleEvent or handleStickyEvent, which do
 * nothing unless overridden. The class also holds two public timestamps that callers set through
 * the record methods.
 */
package com.calvevan.lslx.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.event.EventBusUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {
    public long pauseTime;
    public long resumeTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregistration in onDestroy, so an override must return the
        // same value at both points.
        if(isEventBusEnabled())
            EventBusUtil.register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {

        if(isEventBusEnabled())
            EventBusUtil.unregister(this);
        super.onDestroy();
    }

    public void onTouchEvent(MotionEvent event) {
    }

    public abstract String getFragmentTag();

    public boolean shouldInterceptBack() {
        return false;
    }

    public void recordResumeTime() {
        this.resumeTime = System.currentTimeMillis();
    }

    public void recordPauseTime() {
        this.pauseTime = System.currentTimeMillis();
    }

    protected boolean isEventBusEnabled(){
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(BusEvent event){
        if(event != null){
            handleEvent(event);
        }

    }

    /**
     * A sticky subscription also delivers the last sticky BusEvent posted before registration, on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onStickyEventBusCome(BusEvent event) {
        if(event != null){
            handleStickyEvent(event);
        }
    }

    protected void handleEvent(BusEvent event) {}

    protected void handleStickyEvent(BusEvent event){}


    public interface EventCallback<T> {
        void accept(T t);
    }
}
