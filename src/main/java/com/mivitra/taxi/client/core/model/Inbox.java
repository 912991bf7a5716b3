package com.mivitra.taxi.client.core.model;

import java.io.Serializable;

/**
 * One inbox message; content is HTML. equals is not overridden: lists find an item by identity.
 */
public class Inbox implements Serializable {

	private String _id;
	private String content;
	private boolean read;

	public String get_id() {
		return _id;
	}

	public String getContent() {
		return content;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	/**
	 * The list filter matches against this.
	 */
	@Override
	public String toString() {
		return content;
	}
}
