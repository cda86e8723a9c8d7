/*
 * Listens for system broadcasts about wired headset plugging and about Bluetooth adapter and
 * headset connection changes, then reports them to a DeviceEventListener. Each matched broadcast
 * is deferred by EVENT_DELAY_PROCESS_MS on the handler given to init, and processed there. One
 * flag, blueToothHeadsetConnected_, holds the last known Bluetooth headset state; init seeds it,
 * and the Bluetooth callbacks fire only when it flips. Wired headset events are forwarded every
 * time. init must run before broadcasts can arrive, and release undoes its registration.
 */
package com.dratalix.audio.audioenginesdk.devicemgr;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.RequiresPermission;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

@SuppressLint("MissingPermission")
public class AudioDeviceEventReceiver extends BroadcastReceiver {

    private static final String TAG = "audio_engine_DeviceMgr";
    /**
     * Compared against each incoming state, so repeated CONNECTED or DISCONNECTED broadcasts don't
     * repeat the callback. The processing methods write it on the handler thread, while init and
     * release write it on the caller's thread.
     */
    private boolean blueToothHeadsetConnected_;
    /**
     * Set in init before registerReceiver, because onReceive dereferences it for every matched
     * action.
     */
    private ThreadHandler pddHandler_;
    private DeviceEventListener listener_;
    /**
     * Every action uses the same delay, so broadcasts posted one after another run on the handler
     * in the order they arrived.
     */
    private static final int EVENT_DELAY_PROCESS_MS = 1200;

    /**
     * Called from Runnables posted to the handler passed to init, so callbacks run on that
     * handler's thread.
     */
    public interface DeviceEventListener {
        void onWiredHeadsetEvent(boolean isPlugin);
        void onBluetoothEvent(boolean isPlugin);
    }

    /**
     * listener may be null; every callback site checks it first.
     */
    public AudioDeviceEventReceiver(DeviceEventListener listener) {
        listener_ = listener;
        blueToothHeadsetConnected_ = false;
    }

    /**
     * True only when a default adapter exists, SensitiveApi.isEnabled reports it enabled, and the
     * HEADSET profile reports STATE_CONNECTED. A device without Bluetooth yields false.
     */
    @RequiresPermission( android.Manifest.permission.BLUETOOTH_CONNECT )
    private boolean isBluetoothHeadsetAvailable()
    {

        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if(defaultAdapter == null){
            Logger.e(TAG, "device do not support bluetooth");
            return false;
        }

        if(!SensitiveApi.isEnabled(defaultAdapter)){
            return false;
        }
        //判断Hedset是否连接成功
        return BluetoothProfile.STATE_CONNECTED == SensitiveApi.getProfileConnectionState(defaultAdapter,BluetoothProfile.HEADSET);
    }

    /**
     * Checks only that a default adapter exists, even if it is switched off; init uses it to
     * decide whether to listen for Bluetooth actions at all.
     */
    private boolean isSupportBluetooth(){
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if(defaultAdapter == null){
            Logger.e(TAG, "device do not support bluetooth");
            return false;
        }else {
            return true;
        }

    }

    /**
     * A CONNECTED state is re-checked against the HEADSET profile rather than trusted, since after
     * the delay the connection may be another profile's or already gone. CONNECTING, DISCONNECTING
     * and a missing extra (-1) are ignored. Example: with the flag false and the profile query
     * true, the flag becomes true and the listener gets true; the same intent again changes
     * nothing.
     */
    private void processBlueToothAdapterConnectionStateEvent(final Intent intent){
        boolean deviceChange = false;
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE,
                -1);

        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if(defaultAdapter == null){
            Logger.e(TAG, "system error");
            return ;
        }

        if (state == BluetoothProfile.STATE_CONNECTED) {

            if(!isBluetoothHeadsetAvailable()){
                Logger.w(TAG,"bluetooth connected notify,but not headset or device has disconnected");
            }else {
                Logger.w(TAG, "processBlueToothAdapterConnectionStateEvent buletooth device is STATE_CONNECTED blueToothHeadsetConnected_ = " + blueToothHeadsetConnected_);
                if(!blueToothHeadsetConnected_){
                    blueToothHeadsetConnected_ = true;
                    deviceChange = true;
                }
            }

        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            Logger.w(TAG,"buletooth is STATE_DISCONNECTED");
            if(blueToothHeadsetConnected_){
                blueToothHeadsetConnected_ = false;
                deviceChange = true;
            }
        }

        // The listener receives the new flag value, true after a connect and false after a
        // disconnect.
        if(deviceChange) {
            if (listener_ != null) {
                listener_.onBluetoothEvent(blueToothHeadsetConnected_);
            }
        }
    }
    /**
     * Same state machine as the adapter-level handler, but reads BluetoothProfile.EXTRA_STATE from
     * the headset profile's broadcast.
     */
    private void processBlueToothHeadsetConnectionStateEvent(final Intent intent){
        boolean deviceChange = false;
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
                -1);

        Logger.w(TAG,"processBlueToothHeadsetConnectionStateEvent ! state = "+state);

        if (state == BluetoothProfile.STATE_CONNECTED) {

            if(!isBluetoothHeadsetAvailable()){
                Logger.w(TAG,"bluetooth connected notify,but not headset or device has disconnected");
            }else {
                Logger.w(TAG, "processBlueToothHeadsetConnectionStateEvent buletooth device is STATE_CONNECTED blueToothHeadsetConnected_ = " + blueToothHeadsetConnected_);
                if(!blueToothHeadsetConnected_){
                    blueToothHeadsetConnected_ = true;
                    deviceChange = true;
                }
            }

        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            Logger.w(TAG,"buletooth is STATE_DISCONNECTED");
            if(blueToothHeadsetConnected_){
                blueToothHeadsetConnected_ = false;
                deviceChange = true;
            }
        }

        if(deviceChange) {
            if (listener_ != null) {
                listener_.onBluetoothEvent(blueToothHeadsetConnected_);
            }
        }
    }

    /**
     * STATE_OFF and STATE_TURNING_OFF both clear the flag. STATE_ON and STATE_TURNING_ON do
     * nothing here, leaving reconnection to the connection-state handlers.
     */
    private void processBlueToothStateEvent(final Intent intent){
        boolean deviceChange = false;
        int blueToothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        Logger.w(TAG, "processBlueToothStateEvent ! state = " + blueToothState);

        if (blueToothState == BluetoothAdapter.STATE_OFF) {
            Logger.w(TAG, "buletooth is STATE_OFF");
            if(blueToothHeadsetConnected_){
                blueToothHeadsetConnected_ = false;
                deviceChange = true;
            }

        }
        else if (blueToothState == BluetoothAdapter.STATE_TURNING_OFF) {
            Logger.w(TAG, "buletooth is STATE_TURNING_OFF");
            if(blueToothHeadsetConnected_){
                blueToothHeadsetConnected_ = false;
                deviceChange = true;
            }

        }

        // Only the two off states can set deviceChange, so false is passed directly.
        if(deviceChange) {
            if (listener_ != null) {
                listener_.onBluetoothEvent(false);
            }
        }
    }

    /**
     * A "state" extra of 1 means plugged in; any other value, including the default 0 when the
     * extra is absent, is reported as unplugged.
     */
    private void processWiredHeadsetPlug(final Intent intent){
        final int state = intent.getIntExtra("state", 0);
        if (listener_ != null) {
            listener_.onWiredHeadsetEvent((state == 1));
        }

    }


    /**
     * Bluetooth actions are added only when an adapter exists. The flag is seeded with the current
     * headset state, so the first broadcast is compared against reality. HEADSET_PLUG is a sticky
     * broadcast, so registering delivers the current plug state once. Always returns 0.
     */
    public int init(Context context, ThreadHandler pddHandler) {

        pddHandler_ = pddHandler;

        IntentFilter filter = new IntentFilter();
        if(isSupportBluetooth()){
            Logger.w(TAG, "init isSupportBluetooth ! ");
            filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            filter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");

            blueToothHeadsetConnected_ = isBluetoothHeadsetAvailable();
        }

        filter.addAction("android.intent.action.HEADSET_PLUG");


        context.registerReceiver(this, filter);
        return 0;
    }

    /**
     * Runs on the main thread; the final intent is captured by each Runnable and handled after the
     * delay. Actions not listed here are ignored.
     */
    @Override
    public void onReceive(Context context, final Intent intent)
    {
        String action = intent.getAction();
        Logger.w(TAG, "onReceive intent action = " + action );
        //拔插耳麦
        if (action.equals(Intent.ACTION_HEADSET_PLUG)){
            pddHandler_.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    processWiredHeadsetPlug(intent);
                }
            },EVENT_DELAY_PROCESS_MS);

        }else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
            pddHandler_.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    processBlueToothStateEvent(intent);
                }
            },EVENT_DELAY_PROCESS_MS);

        }else if(action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)){
            pddHandler_.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    processBlueToothHeadsetConnectionStateEvent(intent);
                }
            },EVENT_DELAY_PROCESS_MS);
        }else if(action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)){
            pddHandler_.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    processBlueToothAdapterConnectionStateEvent(intent);
                }
            },EVENT_DELAY_PROCESS_MS);
        }

    }

    /**
     * Must follow a matching init on the same context, since unregisterReceiver throws for a
     * receiver that isn't registered. The flag is cleared so a later init starts fresh.
     */
    public void release(Context context){
        context.unregisterReceiver(this);
        blueToothHeadsetConnected_ = false;

    }
}
