package com.mivitra.taxi.client.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivitra.taxi.client.core.service.event.SocketEvent;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusProviderTest {

    private SocketEvent received;
    private Thread receivedOn;

    @Subscribe
    public void onSocketEvent(SocketEvent event) {
        received = event;
        receivedOn = Thread.currentThread();
    }

    @Test
    public void eventPostedOnASocketThreadIsDeliveredOnTheMainThread() throws Exception {
        final BusProvider bus = new BusProvider();
        bus.register(this);

        Thread socketThread = new Thread(new Runnable() {
            @Override
            public void run() {
                bus.post(new SocketEvent("disconnect"));
            }
        });
        socketThread.start();
        socketThread.join();
        assertNull(received);

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("disconnect", received.status);
        assertEquals(Looper.getMainLooper().getThread(), receivedOn);
    }
}
