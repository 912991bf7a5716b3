/*
 * Robolectric test of a launch with no stored state. The splash is the first screen and is still
 * on top after 2.5 seconds of run time. The intro must then replace it within five seconds.
 */
package com.mivitra.taxi.client.feature.launch;

import static org.junit.Assert.assertTrue;

import com.mivitra.taxi.client.feature.intro.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import launcher.AppHost;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void freshInstallShowsTheSplashThenTheIntro() {
        AppHost host = new AppHost();
        assertTrue(host.launch() instanceof SplashActivity);
        host.run(2500);
        assertTrue(host.top() instanceof SplashActivity);
        host.waitFor(IntroActivity.class, 5000);
    }
}
