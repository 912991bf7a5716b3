/*
 * Shows the user's inbox as a paged, filterable, multi-select list, and one message's HTML in a
 * web view in place of the list. Pages of num messages starting at start are requested over the
 * socket, and getInboxResponse either puts in a new adapter or appends when a load-more is
 * pending. Opening a message, from the arguments or by a tap, hides the list and marks the message
 * read locally and on the server, lowering the stored unread count. The loaded JSON text and
 * offset are saved in the bundle so a recreated screen rebuilds the list without a request.
 */
package com.mivitra.taxi.client.feature.inbox;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.OnItemClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.RVSSettingDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.Inbox;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.inbox.event.InboxEvent;
import com.mivitra.taxi.client.feature.trip.event.ToolBarNavigationEvent;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class InboxFragment extends PsgFragment implements SearchView.OnQueryTextListener,
        SearchView.OnCloseListener,
        AbsListView.MultiChoiceModeListener,
        AbsListView.OnScrollListener {

    /**
     * Argument key for a message to open at once instead of the list.
     */
    public static final String NEW_INBOX = "NewInbox";
    public static final String INBOX_DATA = "data";
    public static final String INBOX_START = "start";

    /**
     * Kept so the delete response can reach the search view and clear its query.
     */
    Menu menu;

    @Inject
    ActionBar mActionBar;

    @InjectView(R.id.lvInbox) ListView mListViewInbox;

    @InjectView(R.id.tvContent) WebView mWebView;

    private InboxAdapter mInboxAdapter;
    /**
     * Checked messages keyed by list position; null while nothing is checked or after a delete.
     */
    private HashMap<Integer, Inbox> mListItemSelected;
    private MenuItem menuItem;
    private SearchView mSearchView;

    /**
     * start is the offset of the last page asked for and num the page size. For example, the first
     * request uses 0, and the next page uses 20.
     */
    private int start = 0, num = 20;
    /**
     * True while a next-page request is pending: it stops onScroll from asking again and makes the
     * response append instead of replacing the adapter.
     */
    private boolean mIsLoadMore;
    /**
     * Message opened from the arguments; while set, no list has been loaded yet, so going back to
     * the list requests the first page.
     */
    private Inbox inbox;

    /**
     * JSON array text of every message loaded so far, kept for onSaveInstanceState.
     */
    private String data;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        setTitle(R.string.menu_inbox);
        // With this mode a long press starts an action mode that drives the
        // MultiChoiceModeListener methods below.
        mListViewInbox.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListViewInbox.setMultiChoiceModeListener(this);
        mListViewInbox.setOnScrollListener(this);
        // Read outside the try block, so the fragment must be created with an arguments bundle.
        inbox = (Inbox) getArguments().getSerializable(NEW_INBOX);
        try {
            if(inbox != null) {
                mListViewInbox.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                mWebView.getSettings().setDefaultTextEncodingName("utf-8");
                // The content is handed over as UTF-8 text, not as a URL, so '%' and '#' in it
                // stay as they are.
                mWebView.loadDataWithBaseURL(null, inbox.getContent(), "text/html", "utf-8", null);
                // Posts action 0; the handler here acts only on action 1.
                mBus.post(new ToolBarNavigationEvent(0));
                callSocketReadInbox(inbox);
            }else{
                // After recreation, the list is rebuilt from the saved JSON and offset without a
                // new request. With no list saved yet, it is requested as on a first open.
                if(savedInstanceState != null && savedInstanceState.getString(INBOX_DATA) != null) {
                    data = savedInstanceState.getString(INBOX_DATA);
                    start = savedInstanceState.getInt(INBOX_START);
                    // The TypeToken carries the generic element type so Gson builds Inbox objects
                    // instead of maps.
                    Type listType = new TypeToken<List<Inbox>>() {
                    }.getType();
                    List<Inbox> messages = new Gson().fromJson(data, listType);
                    mInboxAdapter = new InboxAdapter(getActivity(), R.layout.inbox_item, messages);
                    mListViewInbox.setAdapter(mInboxAdapter);
                    mInboxAdapter.notifyDataSetChanged();
                }else{
                    getListInbox(start,num);
                }
            }
        }catch (Exception e){
            // Any failure during setup is only printed and the screen is left as far as it got.
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter's items are saved, every page loaded, as they are now: read and deleted
        // messages stay so after restoring.
        if(mInboxAdapter != null) {
            data = new Gson().toJson(mInboxAdapter.getAllItems());
        }
        // Saving start lets onScroll keep paging from the same offset after restoring.
        outState.putInt(INBOX_START, start);
        // data is null when nothing has loaded yet, which makes the restore path request the list
        // again.
        outState.putString(INBOX_DATA, data);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.inbox_activity;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Relies on onCreateOptionsMenu having set mSearchView before the first pause.
        mSearchView.clearFocus();
    }

    /**
     * The parameters shadow the fields. The response arrives in onSocketResponse under the same
     * action name.
     */
    private void getListInbox(int start,int num){
        HashMap<String, String> userInfo = UserInfoDB.getInstance(getActivity()).getUserIdAndFleetId();
        String userId = userInfo.get("userId");
        String fleetId = userInfo.get("fleetId");
        JSONObject jsonObject = ServiceUtils.getJSONGetListInbox(num, fleetId, start, userId);
        callSocket(new RequestEvent(jsonObject, "getListInbox", this));
    }

    @OnItemClick(R.id.lvInbox)
    void onItemClick(int position){
        mSearchView.clearFocus();
        // The search item is hidden while a message is shown and made visible again on the way
        // back to the list.
        menuItem.setVisible(false);
        mListViewInbox.setVisibility(View.GONE);
        // The position comes straight from the click, so it indexes the adapter as currently
        // shown.
        Inbox inbox = mInboxAdapter.getItem(position);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.loadDataWithBaseURL(null, inbox.getContent(), "text/html", "utf-8", null);
        mBus.post(new ToolBarNavigationEvent(0));
        callSocketReadInbox(inbox);
    }

    //call socket to read inbox
    private void callSocketReadInbox(Inbox inbox){
        // Only unread messages lower the count and reach the server, so opening a message twice
        // lowers the count once.
        if(!inbox.isRead()) {
            updateNumberInbox(inbox);
            // Also marks a message passed in the arguments, which the adapter does not hold.
            inbox.setRead(true);
            String userId = UserInfoDB.getInstance(getActivity()).getUserId();
            JSONObject jsonObject = ServiceUtils.getJSONReadInbox(inbox.get_id(), userId);
            callSocket(new RequestEvent(jsonObject, "readInbox", this));
        }
    }

    /**
     * Removes every checked message from the adapter, lowers the unread count once for each unread
     * one, and sends all their ids in one deleteListInbox request. A selection map that exists but
     * is empty still sends a request with an empty id list.
     */
    private void deleteItemInbox(){
        if(mListItemSelected != null) {
            ArrayList<String> listId = new ArrayList<String>();
            //delete item from list
            for (Map.Entry<Integer, Inbox> entry : mListItemSelected.entrySet()) {
                mInboxAdapter.remove(entry.getValue());
                mInboxAdapter.notifyDataSetChanged();
                // For example, deleting three messages of which two are unread lowers the count
                // twice and posts two InboxEvents.
                if(!entry.getValue().isRead()) {
                    RVSSettingDB.getInstance(getActivity()).updateInboxNumber(false);
                    mBus.post(new InboxEvent());
                }
                listId.add(entry.getValue().get_id());
            }
            // Cleared so a later action mode starts with no checked messages.
            mListItemSelected = null;
            JSONObject jsonObject = ServiceUtils.getJSONDeleteInbox(listId);
            callSocket(new RequestEvent(jsonObject, "deleteListInbox", this));
        }
    }

    /**
     * getPosition returns -1 when the message is not in the adapter, as for one opened from the
     * arguments before any list loaded; the stored count is lowered in either case.
     */
    private void updateNumberInbox(Inbox inbox){
        if(mInboxAdapter != null) {
            int position = mInboxAdapter.getPosition(inbox);
            if (position > -1) {
                mInboxAdapter.getItem(position).setRead(true);
                mInboxAdapter.notifyDataSetChanged();
            }
        }
        RVSSettingDB.getInstance(getActivity()).updateInboxNumber(false);
        mBus.post(new InboxEvent());
    }

    @Subscribe
    public void onToolBarNavigationEvent(ToolBarNavigationEvent event) {
        // Only action 1 is handled, and only while a message is shown: it brings the list back,
        // and when the message came from the arguments, the first page is requested now because
        // none was loaded.
        switch (event.getAction()) {
            case 1:
                if (mWebView.isShown()) {
                    mListViewInbox.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.GONE);
                    mWebView.clearCache(true);
                    menuItem.setVisible(true);
                    if(inbox != null) {
                        getListInbox(start, num);
                        inbox = null;
                        // Taken from the arguments too, so a recreated screen shows the list.
                        getArguments().remove(NEW_INBOX);
                    }
                }
                break;
        }
    }

    /**
     * Repeats the back-to-list steps of the toolbar event and consumes any item while a message is
     * shown; otherwise the base class handles the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (mWebView.isShown()) {
            mListViewInbox.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            mWebView.clearCache(true);
            menuItem.setVisible(true);
            if(inbox != null) {
                getListInbox(start, num);
                inbox = null;
                getArguments().remove(NEW_INBOX);
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onSocketResponse(String action, Object data) {
        super.onSocketResponse(action,data);
        // The response handlers below switch to the UI thread before touching views.
        switch (action) {
            case "getListInbox":
                getInboxResponse(data);
                break;

            case "deleteListInbox":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // menu is null until onCreateOptionsMenu has run.
                        if(menu != null) {
                            //clear query search
                            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.actionSearch));
                            // Emptying the query changes the text, which reaches onQueryTextChange
                            // and refilters the adapter with an empty string.
                            searchView.setQuery("", false);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onRequestNetworkError() {
        super.onRequestNetworkError();
        // Reset so scrolling can retry the load after a failed request. A failed load-more also
        // steps start back, so the same page is asked for again.
        if(mIsLoadMore) {
            // For example, a failed request for page start 20 steps start back to 0, so the next
            // scroll to the end asks for offset 20 again.
            start = start - num;
        }
        mIsLoadMore = false;
    }

    private void getInboxResponse(final Object data){
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject object = (JSONObject) data;
                    int returnCode = object.getInt("returnCode");
                    // Any other return code is handled like a network failure below.
                    if (returnCode == 200) {
                        JSONArray response = object.getJSONArray("response");
                        String rspString = response.toString();
                        Type listType = new TypeToken<List<Inbox>>() {}.getType();
                        List<Inbox> messages = new Gson().fromJson(rspString, listType);
                        // A plain load replaces the adapter; a pending load-more appends to it.
                        if(!mIsLoadMore) {
                            mInboxAdapter = new InboxAdapter(getActivity(), R.layout.inbox_item, messages);
                            mListViewInbox.setAdapter(mInboxAdapter);
                        } else {
                            mInboxAdapter.addAll(messages);
                        }
                        mInboxAdapter.notifyDataSetChanged();
                        // Cleared here so the next scroll to the end can ask for another page.
                        mIsLoadMore = false;
                        if(InboxFragment.this.data != null) {
                            // Merges the page into the saved JSON array text. For example "[a,b]"
                            // plus "[c]" becomes "[a,b" + "," + "c]", which is "[a,b,c]". An empty
                            // page adds no comma.
                            InboxFragment.this.data = InboxFragment.this.data.substring(0, InboxFragment.this.data.length() - 1) + (messages.isEmpty() ? "" : ",") + rspString.substring(1, rspString.length());
                        }else{
                            // First page: the saved text becomes the response as it is.
                            InboxFragment.this.data = rspString;
                        }
                    }else{
                        // Handled as a failed request: the same toast, and a load-more is undone.
                        onRequestNetworkError();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    // Parse errors take the same path as a failed request, so a load-more is
                    // undone.
                    onRequestNetworkError();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_search, menu);
        menuItem = menu.findItem(R.id.actionSearch);
        //search
        mSearchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Searchable info comes from the hosting activity's component.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        mSearchView.setIconified(true);
        this.menu = menu;
        //set search listener
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);
        // The search item stays hidden while a message from the arguments is shown.
        if(inbox == null) {
            menuItem.setVisible(true);
        }else{
            menuItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onClose() {
        // Returning false lets the search view clear and collapse as it does by default.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
       // Returning false leaves the submit to the search view's default handling.
       return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (mInboxAdapter != null) {
            // Filters on every text change through the adapter's filter; before the first page
            // arrives there is no adapter and nothing happens.
            mInboxAdapter.getFilter().filter(newText);
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.action_delete, menu);
        // The action bar stays hidden while the delete menu is shown and comes back in
        // onDestroyActionMode.
        mActionBar.hide();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
       boolean result = false;
       switch (item.getItemId()) {
           case R.id.actionDelete:
               deleteItemInbox();
               // Ending the mode runs onDestroyActionMode, which shows the action bar again.
               mode.finish();
               result = true;
               break;

           default: break;
       }
       return result;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mActionBar.show();
        // The list drops its checks when the mode ends, so the selection starts empty again.
        mListItemSelected = null;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // The map is created on the first check; keying by position lets an uncheck remove the
        // same entry.
        if(mListItemSelected == null) {
            mListItemSelected = new HashMap<>();
        }
        if(checked) {
            mListItemSelected.put(position, mInboxAdapter.getItem(position));
        }else{
            mListItemSelected.remove(position);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastItem = firstVisibleItem + visibleItemCount;
        // A new page is asked for only when the adapter holds exactly start + num items, the last
        // row is visible and no load-more is pending. For example, start 0 with 20 items and rows
        // 12 to 19 visible gives 12 + 8 = 20, so start becomes 20. If that page brings 5 items,
        // the count is 25, not 40, and paging stops.
        if(mInboxAdapter != null && mInboxAdapter.getCount() == (start + num) && (lastItem == totalItemCount) && !mIsLoadMore) {
            //it is time to load more
            start = start + num;
            mIsLoadMore = true;
            getListInbox(start,num);
        }
    }
}
