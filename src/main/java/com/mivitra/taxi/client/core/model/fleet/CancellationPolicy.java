package com.mivitra.taxi.client.core.model.fleet;

/**
 * Cancellation fee rule of a fleet: value, time and duration.
 */
public class CancellationPolicy {

	private int value;
	private int times;
	private int duration;

	public CancellationPolicy(int value, int times, int duration) {
		this.value = value;
		this.times = times;
		this.duration = duration;
	}

	public int getValue() {
		return value;
	}

	public int getTimes() {
		return times;
	}

	public int getDuration() {
		return duration;
	}
}
