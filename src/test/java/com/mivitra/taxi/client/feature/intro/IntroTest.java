/*
 * Robolectric test of the intro pager on a fresh launch. The pager has seven pages and the button
 * starts as next. Jumping to the sixth page and tapping next reaches the last page, where the
 * button reads finish and the skip flag is still unset. Tapping finish records the flag and leads
 * to sign-in.
 */
package com.mivitra.taxi.client.feature.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.feature.signin.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import launcher.AppHost;

/** The intro's pages, and leaving it by skip or finish. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void pagesAdvanceToFinishWhichRecordsTheSkipAndOpensSignIn() {
        AppHost host = new AppHost();
        host.launch();
        IntroActivity intro = host.waitFor(IntroActivity.class, 10000);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pagerIntro);
        assertEquals(7, pager.getAdapter().getCount());
        assertTrue(host.visibleText().contains(intro.getString(R.string.next)));

        // Index 5 is chosen so that one tap lands on index 6, the last of the seven pages.
        pager.setCurrentItem(5);
        host.run(100);
        intro.findViewById(R.id.btnNextIntro).performClick();
        host.run(100);
        assertEquals(6, pager.getCurrentItem());
        assertEquals(intro.getString(R.string.finish), ((TextView) intro.findViewById(R.id.btnNextIntro)).getText().toString());
        // Reaching the last page alone must not record the skip; only finish does.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(intro).getBoolean("IS_SKIP", false));

        intro.findViewById(R.id.btnNextIntro).performClick();
        // The default fleet is stored, so sign-in follows.
        host.waitFor(SignInActivity.class, 5000);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("IS_SKIP", false));
    }
}
