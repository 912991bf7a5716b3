/*
 * Shows one page of the user's bookings as a list that grows in batches of limit rows as the user
 * scrolls to its end. Each batch is read from BookDB using skip and limit. When the database
 * returns null, a gListBooking socket request is sent instead; its reply reaches onSocketResponse,
 * where it is parsed, cached in BookDB and shown. All display changes run on the UI thread under
 * mLock, and each batch is added to both mBooks and the adapter. The page position in the
 * arguments picks the list (position 1 is reservations) and decides whether loading starts when
 * the view is created or waits for onPageChange.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.InjectView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.library.util.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyBookFragment extends PsgFragment implements AbsListView.OnScrollListener {
	
	public static final String BOOK = "book";
	public static final String FROM = "from";
	
	private MyBookAdapter mBookAdapter;
	/**
	 * Batch size for each database read or server request; skip moves forward by this amount.
	 */
	private final int limit = 20;    
	private final Object mLock = new Object ();
	/**
	 * Rows loaded so far. Its size is compared with skip + limit to tell whether the last batch
	 * was full.
	 */
	private List<Book> mBooks = new ArrayList<>();
    private boolean isProgressLoad; // loading get more list
    /**
     * Offset of the next batch: 0, then 20, 40 and so on as batches load.
     */
    private int skip = 0;
    private int mCurrentPosition;

	@InjectView (R.id.lvMyBook)
	ListView mListViewBook;

    @Override
    protected int getLayoutResource() {
        return R.layout.mybook_fragment;
    }

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initAdapter();

		// The key is the class's simple name. It holds this page's position, and isReservation
		// later tests that position for 1.
		mCurrentPosition = getArguments().getInt(MyBookFragment.class.getSimpleName());
		int mSelectedPosition = getArguments().getInt("mSelectedPosition");

		// Only the page that is currently selected loads at once; other pages load through
		// onPageChange while their list is still empty.
		if (mCurrentPosition == mSelectedPosition) {
			getListBook(mCurrentPosition);
		}
	}

    @Override
	public void onSocketResponse(String action, Object response) {
        if (action.equals("gListBooking")) {
            updateView(response);
        }
    }

    @Override
    public void onRequestNetworkError() {
        super.onRequestNetworkError();
        // Clears the in-flight flag so a later scroll can trigger another request. A failed next
        // batch also steps skip back, so that batch is asked for again.
        if (isProgressLoad) {
            skip = skip - limit;
        }
        isProgressLoad = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	final int lastItem = firstVisibleItem + visibleItemCount;
        // Fetches the next batch only when the last row is on screen, no load is running and the
        // previous batch was full. Example: with skip 0 and 20 rows loaded, skip becomes 20. If
        // that batch brings 7 rows, the size of 27 never equals 40, so paging stops.
        if (lastItem == totalItemCount
                && !isProgressLoad && mBooks.size() == skip + limit) {
            skip = skip + limit;
            isProgressLoad = true;
            getListBook(mCurrentPosition);
        }
    }

    /**
     * init adapter
     */
	private void initAdapter() {
    	mBookAdapter = new MyBookAdapter(getActivity());
    	// Scroll events go to onScroll, which drives paging.
    	mListViewBook.setOnScrollListener(this);
		mListViewBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onBookClick(position);
			}
		});
    	mListViewBook.setAdapter(mBookAdapter);
    	mBookAdapter.notifyDataSetChanged();
	}

    /**
     * Update UI
     * @param books
     */
    private synchronized void updateView(final List<Book> books) {

    	// Adapter and list changes must happen on the UI thread; posting the work there means
    	// callers need not be on it.
    	runOnUiThread(new Runnable () {
            @Override
            public void run() {
            	synchronized (mLock) {
                	refreshAdapter(books);
    			}
            }
        });
    }

    /**
     * Update Data
     * @param book
     */
	synchronized void updateView(final Book book) {

		// Replaces a single booking in the adapter through updateBook and redraws, with the same
		// threading as the list overload.
		runOnUiThread(new Runnable () {
			@Override
			public void run() {
				synchronized (mLock) {
					mBookAdapter.updateBook(book);
					mBookAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Loads the given page only if nothing has been loaded yet, clearing leftover adapter rows
	 * first; a page that already has rows keeps them.
	 */
	void onPageChange (int position) {
		if (mBooks.isEmpty()) {
			mBookAdapter.clear();
			mBookAdapter.notifyDataSetChanged();
			getListBook(position);
		}
	}

    /**
     * refresh book adapter
     * @param books
     */
    private void refreshAdapter(List<Book> books) {

        // The first batch becomes a fresh copy, so the caller's list is not kept. Later batches
        // are appended to both mBooks and the adapter.
        if (mBooks.isEmpty()) {
            mBooks = new ArrayList<>(books);
            mBookAdapter.addAll(mBooks);
            mListViewBook.setAdapter(mBookAdapter);
        } else {
            mBooks.addAll(books);
            mBookAdapter.addAll(books);
        }
        mBookAdapter.notifyDataSetChanged();
        isProgressLoad = false; // reset progress after adapter loaded
    }

    /**
     * On item clicked
     * @param position
     */
	private void onBookClick(int position) {
		Book book = mBookAdapter.getItem(position);
		Intent intent = new Intent(getActivity(), MyBookDetailActivity.class);
		// The detail screen receives only the booking id, under the BOOK key.
		intent.putExtra(MyBookFragment.BOOK, book.getBookId());
		// Started from the activity, so the result for request code 102 goes to the activity's
		// onActivityResult, not this fragment's.
		getActivity().startActivityForResult(intent, 102);
	}

    /**
     * Get List Book
     */
    private void getListBook(int position) {
    	// Checks the local cache first. A null result, not an empty list, sends the request to the
    	// server instead.
    	List<Book> books = BookDB.getInstance(getActivity()).getListBooking(skip, limit, isReservation(position));
    	if (books != null) {
    		updateView(books);
    	} else {
			getListBook(limit, skip, isReservation(position));
		}
	}

    /**
     * Sends the request; the reply arrives through onSocketResponse with action gListBooking. A
     * NullPointerException while building or sending it is only logged.
     */
    private void getListBook(int limit, int skip, boolean isReservation) {
    	try{
            // make request body
            JSONObject obj = ServiceUtils.getJSONGetListBook(limit, skip, isReservation);
            // excute request
            callSocket(new RequestEvent(obj, "gListBooking", this));
        }catch(NullPointerException e)
        {
            Log.e("getListBook", "NullPointerException : " + e.getMessage());
        }
	}

    /**
     * update view
     * @param response
     */
    private void updateView(Object response) {
        try{
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Book.class, new Book.BookingTypeAdapter())
                    .create();
			// TypeToken keeps the generic List<Book> type, so Gson builds Book items through
			// BookingTypeAdapter.
			Type listDataType = new TypeToken<List<Book>>() {}.getType();
			List<Book> books  = gson.fromJson(response.toString(), listDataType);
            // Cached before display, so a later read of this batch can come from BookDB.
            BookDB.getInstance(getActivity()).addListBooking(books);
            // Resolves to the List<Book> overload, which posts to the UI thread.
            updateView(books);
        }catch(NullPointerException e)
        {
            Log.e("getListBook", "NullPointerException : " + e.getMessage());
        }
    }

    private boolean isReservation(int mPosition) {
		// Position 1 asks for reservations; any other position asks with isReservation false.
		return mPosition == 1;
	}
}
