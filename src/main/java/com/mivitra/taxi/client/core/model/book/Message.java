package com.mivitra.taxi.client.core.model.book;

/**
 * One chat line of a booking. isSender is false for received lines; status 0 is not yet
 * delivered, 1 delivered.
 */
public class Message {

	private String id;
	private boolean isSender;
	private String message;
	private String time;
	private int status;

	public Message(String id, boolean isSender, String message, String time, int status) {
		this.id = id;
		this.isSender = isSender;
		this.message = message;
		this.time = time;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public boolean isSender() {
		return isSender;
	}

	public String getMessage() {
		return message;
	}

	public String getTime() {
		return time;
	}

	public int getStatus() {
		return status;
	}
}
