/*
 * onViewCreated wires the adapter and the scroll listener, then asks for the first page.
 * getListReceipt sets mIsLoading, shows a progress view and sends limit and skip over the socket.
 * The reply comes back through onSocketResponse to updateView on the UI thread, and showResult
 * clears the loading state. onScroll moves skip ahead by one page only after a full page, and a
 * network error moves it back.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.core.util.Messages;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's receipts in pages of `limit` (20), loading the next page when the last row is
 * on screen. A row opens ReceiptDetailActivity.
 */
public class ReceiptFragment extends PsgFragment implements AbsListView.OnScrollListener {

    @InjectView(R.id.lvReceipt) ListView mListViewReceipt;
    @InjectView(R.id.llProgress) LinearLayout llProgress;
    @InjectView(R.id.pbReceipt) View pbReceipt;
    @InjectView(R.id.pbReceiptLM) View pbReceiptLM;
    @InjectView(R.id.tvNoResult) TextView tvNoResult;
    @InjectView(R.id.tvNoResultLM) TextView tvNoResultLM;

    private ReceiptAdapter mReceiptAdapter;
    /**
     * skip is the row offset of the last page asked for; it grows by limit per request.
     */
    private final int limit = 20;
    private int skip = 0;
    /**
     * True from a request until showResult, so onScroll cannot send a second request for the same
     * page.
     */
    private boolean mIsLoading;

    @Override
    protected int getLayoutResource() {
        return R.layout.receipt_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.menu_receipt);
        mReceiptAdapter = new ReceiptAdapter(getActivity());
        mListViewReceipt.setAdapter(mReceiptAdapter);
        mListViewReceipt.setOnScrollListener(this);
        mListViewReceipt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Receipt receipt = mReceiptAdapter.getItem(position);
                startActivity(new Intent(getActivity(), ReceiptDetailActivity.class).putExtra("receipt", receipt));
            }
        });
        // skip is still 0 here, so the first page gets the full-screen progress.
        getListReceipt();
    }

    private void getListReceipt() {
        mIsLoading = true;
        // The first page shows the full-screen progress, later pages the footer one.
        if (skip == 0) {
            llProgress.setVisibility(View.VISIBLE);
            pbReceipt.setVisibility(View.VISIBLE);
            tvNoResult.setVisibility(View.GONE);
        } else {
            pbReceiptLM.setVisibility(View.VISIBLE);
            tvNoResultLM.setVisibility(View.GONE);
        }
        try {
            // A missing entry gives null, which JSONObject.put leaves out of the request.
            HashMap<String, String> userInfo = UserInfoDB.getInstance(getActivity()).getUserIdAndFleetId();
            JSONObject obj = new JSONObject();
            obj.put("userId", userInfo.get("userId"));
            obj.put("fleetId", userInfo.get("fleetId"));
            obj.put("limit", limit);
            obj.put("skip", skip);
            callSocket(new RequestEvent(obj, QUPService.ACTION_GET_LIST_RECEIPT, this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSocketResponse(String action, final Object data) {
        super.onSocketResponse(action, data);
        if (QUPService.ACTION_GET_LIST_RECEIPT.equals(action)) {
            // The reply may arrive off the UI thread, so views are touched only inside the
            // runnable.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateView(data);
                }
            });
        }
    }

    @Override
    public void onRequestNetworkError() {
        super.onRequestNetworkError();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed page may be asked for again by scrolling.
                if (skip > 0) {
                    // With 40 rows shown and the page at skip 40 failing, skip returns to 20, so
                    // 40 == 20 + 20 holds again and the next scroll retries offset 40.
                    skip = skip - limit;
                }
                // 0 rows, so an empty list shows tvNoResult.
                showResult(0);
            }
        });
    }

    private void updateView(Object data) {
        int count = 0;
        try {
            JSONObject object = (JSONObject) data;
            // Any other code shows a connection toast and counts as 0 rows.
            if (object.getInt("returnCode") == 200) {
                Type listType = new TypeToken<List<Receipt>>() {}.getType();
                // Gson maps each object of the response array onto a Receipt.
                List<Receipt> receipts = new Gson().fromJson(object.getJSONArray("response").toString(), listType);
                mReceiptAdapter.addAll(receipts);
                mReceiptAdapter.notifyDataSetChanged();
                count = receipts.size();
            } else {
                Messages.showToast(getActivity(), R.string.error_connection, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showResult(count);
    }

    /**
     * Hides the progress; an empty first page shows tvNoResult, an empty later page tvNoResultLM.
     */
    private void showResult(int count) {
        mIsLoading = false;
        pbReceipt.setVisibility(View.GONE);
        pbReceiptLM.setVisibility(View.GONE);
        // Without any rows the no-result view shows, whatever page failed.
        if (mReceiptAdapter.getCount() == 0) {
            llProgress.setVisibility(View.VISIBLE);
            tvNoResult.setVisibility(View.VISIBLE);
        } else {
            llProgress.setVisibility(View.GONE);
            // The footer message shows only when a later page came back empty.
            tvNoResultLM.setVisibility(count == 0 && skip > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Required by OnScrollListener; loading depends only on positions.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a full last page means more may follow.
        if (mReceiptAdapter != null && firstVisibleItem + visibleItemCount == totalItemCount && !mIsLoading
                && mReceiptAdapter.getCount() == skip + limit) {
            skip = skip + limit;
            getListReceipt();
        }
    }
}
