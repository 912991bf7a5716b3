package com.mivitra.taxi.client.feature.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.TestApp;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.menu.MenuAdapter;
import com.mivitra.taxi.client.core.model.Inbox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Inbox messages pushed by the operator, the drawer's unread badge, list, search, read, delete. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    private TestApp app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void pushedMessagesRaiseTheBadgeAndAreListedSearchedReadAndDeleted() throws Exception {
        app = new TestApp();
        QUpMainActivity main = app.signInToMain();
        app.dispatch.inbox("+15550100", "<p>Welcome offer</p>");
        app.dispatch.inbox("+15550100", "<p>Holiday fares</p>");
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        int row = ((MenuAdapter) drawer.getAdapter()).getPositionById(6);
        app.host.waitUntil(() -> "2".equals(badge(drawer, row)), 10000);

        // The newest one's notification opens the inbox on it, which reads it.
        NotificationManager nm = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.host.run(500);
        app.host.waitUntil(() -> shadowOf(nm).size() == 1, 5000);
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        app.host.waitUntil(() -> "1".equals(badge(drawer, row)), 5000);
        assertSame(main, app.host.top());
        assertTrue(main.findViewById(R.id.tvContent).isShown());

        main.onBackPressed();
        ListView list = (ListView) main.findViewById(R.id.lvInbox);
        app.host.waitUntil(() -> list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);

        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.actionSearch).getActionView();
        search.setQuery("welcome", false);
        app.host.waitUntil(() -> list.getAdapter().getCount() == 1, 5000);
        search.setQuery("", false);
        app.host.waitUntil(() -> list.getAdapter().getCount() == 2, 5000);

        // Reading the other one from the list shows it and empties the badge.
        list.performItemClick(null, 1, 1);
        assertTrue(main.findViewById(R.id.tvContent).isShown());
        app.host.waitUntil(() -> badge(drawer, row) == null, 5000);
        main.onBackPressed();
        app.host.run(300);

        // A message checked and let go without deleting stays when another one is deleted.
        list.setItemChecked(1, true);
        ((ActionMode) ReflectionHelpers.getField(list, "mChoiceActionMode")).finish();
        list.setItemChecked(0, true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.actionDelete, 0);
        app.host.waitUntil(() -> list.getAdapter().getCount() == 1 && app.dispatch.inboxCount("+15550100") == 1, 5000);

        // Turned, the screen shows the list as it was: the deleted message gone, the other one read.
        ListView turned = turn().findViewById(R.id.lvInbox);
        assertEquals(1, turned.getAdapter().getCount());
        assertTrue(((Inbox) turned.getAdapter().getItem(0)).isRead());
    }

    @Test
    public void aListNotLoadedBeforeATurnAndAPageThatFailedAreAskedForAgain() throws Exception {
        app = new TestApp();
        QUpMainActivity main = app.signInToMain();
        for (int i = 0; i < 21; i++) {
            app.dispatch.inbox("+15550100", "<p>Offer " + i + "</p>");
        }
        app.offline();
        app.openMenu(main, 6);
        app.online();
        ListView list = turn().findViewById(R.id.lvInbox);
        app.host.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20, 10000);

        // The next page, asked for while offline, is asked for again on the next scroll.
        app.scrollToTheEndOfflineThenOnline(list);
        app.host.waitUntil(() -> list.getAdapter().getCount() == 21, 10000);
    }

    /** The device is turned: the top screen is made again from its saved state. */
    private Activity turn() {
        List<ActivityController<?>> stack = ReflectionHelpers.getField(app.host, "stack");
        stack.get(stack.size() - 1).recreate();
        return app.host.run(300);
    }

    private static String badge(ListView drawer, int row) {
        TextView badge = (TextView) drawer.getAdapter().getView(row, null, drawer).findViewById(R.id.tvMenuBadge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }
}
