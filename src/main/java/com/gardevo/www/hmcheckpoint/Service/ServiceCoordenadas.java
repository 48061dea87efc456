/*
 * Runs a background thread that calls the registered RefreshListener's TimeCoordenadasOut, then
 * sleeps 30 seconds, repeating while the active flag stays true. Clients bind to get MyBinder,
 * which acts as a RefreshMonitor and stores the listener in a shared field. The loop skips the
 * call until a listener is set. onDestroy clears the flag to end the loop.
 */
package com.gardevo.www.hmcheckpoint.Service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Servicio que se ejecuta cada 30 segundos para refrescar las coordenadas en GoogleMaps
 */
public class ServiceCoordenadas extends Service {

    private Timer timer = new Timer();
    private static final long UPDATE_INTERVAL = 30000L;
    /**
     * Volatile so that the loop thread sees a listener set from the binding thread.
     */
    private volatile RefreshListener callback;
    private final IBinder mBinder = new MyBinder();
    private AtomicBoolean active = new AtomicBoolean(true);
    private String TAG="ServiceMaps";


    private Runnable threadBody = new Runnable() {
        @Override
        public void run() {
            while (active.get()) {
                if(callback !=null){
                    //llama el metodo para refrescar las coordenadas
                    callback.TimeCoordenadasOut();
                }
                // The sleep comes after the call, so the first call is immediate, and the loop may
                // take up to 30000 ms to notice active becoming false.
                SystemClock.sleep(UPDATE_INTERVAL);
            }
        }
    };

    @Override
    public void onCreate() {
        Log.e(getClass().getSimpleName(), "OnCREATE SERVICIOMAPA.");
        super.onCreate();

        new Thread(threadBody).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
        Log.e(getClass().getSimpleName(), "Timer stopped.");
        active.set(false);
    }

    public class MyBinder extends Binder implements RefreshMonitor {
        @Override
        public void registerListener(RefreshListener callback) {
            // Replaces any earlier listener, so only one is held at a time.
            ServiceCoordenadas.this.callback = callback;
            Log.e(TAG,"Registrado el callback");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    public ComponentName startService(Intent service) {
        active.set(true);
        return super.startService(service);
    }

    public boolean stopService(Intent name) {
        active.set(false);
        return super.stopService(name);
    }

}
