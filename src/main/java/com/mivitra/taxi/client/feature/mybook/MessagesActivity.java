package com.mivitra.taxi.client.feature.mybook;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.Message;
import com.mivitra.taxi.client.core.util.DateUtils;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Chat with the driver of booking "book". Lines are kept in BookDB; a sent line is delivered when
 * the server acks its "chat-" id and failed when no ack comes in time.
 */
public class MessagesActivity extends PsgActivity {

	@InjectView(R.id.lvMessages) ListView mListViewMessage;
	@InjectView(R.id.edtMessage) EditText edtMessage;

	private String mBookId;
	private Book mBook;
	private MessageAdapter mAdapter;
	// Ids of sent lines reported as not delivered while this screen is open.
	private Set<String> mFailedIds = new HashSet<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBookId = getIntent().getStringExtra("book");
		mBook = BookDB.getInstance(this).getBooking(mBookId);
		// The booking is gone (trip ended) when opened from an old notification.
		if (mBook == null) {
			finish();
			return;
		}
		setTitle(mBook.getDriverFirstName());
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(QUpNotificationManager.TAG, Integer.parseInt(mBookId));

		mAdapter = new MessageAdapter(this);
		mListViewMessage.setAdapter(mAdapter);
		reload();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.messages_activity;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Opened from a notification: nothing to go back to.
			if (getCallingActivity() == null) {
				startActivity(QUpMainActivity.class);
			}
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@OnClick(R.id.btnSend)
	void onSendClick() {
		String text = edtMessage.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// The part before the first "-" tells QUPService.onAck that this is a chat packet.
		String id = "chat-" + System.currentTimeMillis();
		String time = DateUtils.formatDate(DateUtils.formatDatePickUpTime(new Date()));
		BookDB.getInstance(this).addMessageSend(new Message(id, true, text, time, 0), mBookId);
		edtMessage.setText("");
		reload();

		JSONObject json = ServiceUtils.getJSONSendMessage(mBook.getDriverUserId(), mBook.getFleetId(),
				mBookId, mBook.getDriverPhone(), text, id);
		RequestEvent event = new RequestEvent(json, "chat", this);
		event.setMode(RequestEvent.WITHOUT_ON);
		callSocket(event);
	}

	/**
	 * A received line (no bookId on it), a delivery ack or a timeout; the stored lines of this
	 * booking are read again.
	 */
	@Subscribe
	public void onMessage(Message message) {
		if (message.isSender() && message.getStatus() == 0) {
			mFailedIds.add(message.getId());
		}
		reload();
	}

	private void reload() {
		mAdapter.clear();
		List<Message> messages = BookDB.getInstance(this).getMessages(mBookId);
		if (messages != null) {
			mAdapter.addAll(messages);
		}
		mListViewMessage.setSelection(mAdapter.getCount() - 1);
	}

	private class MessageAdapter extends ArrayAdapter<Message> {

		MessageAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.message_item, parent, false);
			}
			Message message = getItem(position);
			// Own lines on the right, the driver's on the left.
			((LinearLayout) row).setGravity(message.isSender() ? Gravity.END : Gravity.START);
			((TextView) row.findViewById(R.id.tvMessage)).setText(message.getMessage());
			String time = message.getTime();
			if (message.isSender()) {
				if (message.getStatus() == 1) {
					time = time + " " + getString(R.string.message_delivered);
				} else if (mFailedIds.contains(message.getId())) {
					time = time + " " + getString(R.string.message_not_delivered);
				}
			}
			((TextView) row.findViewById(R.id.tvTimeMessage)).setText(time);
			return row;
		}
	}
}
