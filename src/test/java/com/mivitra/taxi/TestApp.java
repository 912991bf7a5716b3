package com.mivitra.taxi;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.menu.MenuAdapter;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.signin.SignInActivity;

import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

import dispatch.DispatchServer;
import launcher.AppHost;
import maps.MapsServer;
import twitter.TwitterServer;

/**
 * The app as a job's test runs it: a new process of the app on its host, the stand-ins up, the
 * server setting pointed at the dispatch stand-in, and the intro already seen.
 */
public class TestApp {
    public static final String FLEET = "demo";
    /**
     * Each test's dispatch port. An earlier test's app keeps trying its own port, and would sign
     * in to a later stand-in that got the same one, so no port is given out twice.
     */
    private static final Set<Integer> PORTS = new HashSet<>();

    public final Application app = RuntimeEnvironment.getApplication();
    public final AppHost host = new AppHost();
    public final DispatchServer dispatch;
    public final MapsServer maps;
    public final TwitterServer twitter;

    public TestApp() throws Exception {
        int port;
        do {
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
        } while (!PORTS.add(port));
        dispatch = new DispatchServer(port);
        dispatch.start();
        maps = new MapsServer().start();
        twitter = new TwitterServer().start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_SKIP", true).commit();
        DeviceDB.getInstance(app).addTestingInfo("http://127.0.0.1:" + port, FLEET, "");
    }

    /** Launches and waits for the sign-in screen. */
    public SignInActivity openSignIn() {
        host.launch();
        return host.waitFor(SignInActivity.class, 10000);
    }

    /** Types the phone, then the code the stand-in sent it; returns the screen sign-in leads to. */
    public Activity signIn(SignInActivity screen, String phone) {
        ((EditText) screen.findViewById(R.id.edtCountryCode)).setText("1");
        submit(screen, R.id.edtPhone, phone);
        host.waitUntil(() -> screen.findViewById(R.id.edtVerifyCode).getVisibility() == View.VISIBLE, 10000);
        submit(screen, R.id.edtVerifyCode, dispatch.smsCode("+1" + phone));
        host.waitUntil(() -> !(host.top() instanceof SignInActivity), 10000);
        return host.top();
    }

    public void submit(SignInActivity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(R.id.btnSignIn).performClick();
    }

    /** A passenger with a filled-in profile signs in and reaches the main screen. */
    public QUpMainActivity signInToMain() {
        dispatch.addPassenger("+15550100", FLEET, "Ann", "Lee", "ann@example.com");
        signIn(openSignIn(), "5550100");
        return host.waitFor(QUpMainActivity.class, 10000);
    }

    /** Taps the drawer's item of this menu id on the main screen. */
    public void openMenu(QUpMainActivity main, int id) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        int position = ((MenuAdapter) drawer.getAdapter()).getPositionById(id);
        drawer.performItemClick(null, position, position);
    }

    /** The search screen's shown page. */
    public View searchPage(SearchLocationActivity search) {
        ViewPager pager = search.findViewById(R.id.pager);
        return ((SearchLocationActivity.SearchLocationPagerAdapter) pager.getAdapter()).getFragment(0).getView();
    }

    /** The dispatch stand-in goes down, and the screen shows it. */
    public void offline() {
        dispatch.stop();
        host.waitUntil(() -> host.visibleText().contains(app.getString(R.string.no_connection)), 10000);
    }

    /** The dispatch stand-in comes back, and the app reconnects. */
    public void online() {
        dispatch.start();
        host.waitUntil(() -> host.visibleText().contains(app.getString(R.string.connected)), 15000);
    }

    /** A full first page of 20 is scrolled to its end while offline, then again once back online. */
    public void scrollToTheEndOfflineThenOnline(ListView list) {
        offline();
        list.setSelection(19);
        host.run(300);
        online();
        list.setSelection(0);
        host.run(300);
        list.setSelection(19);
    }

    public void stop() {
        dispatch.stop();
        maps.stop();
        twitter.stop();
    }
}
