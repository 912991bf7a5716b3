package com.mivitra.taxi.client.core.app;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's bus. Events posted from socket, timer or service threads are delivered on the main
 * thread, since subscribers touch views.
 */
public class BusProvider extends Bus {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public BusProvider() {
        super(ThreadEnforcer.ANY);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.super.post(event);
                }
            });
        }
    }
}
