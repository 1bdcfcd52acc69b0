package com.ixvorix.stvv.custom;

/**
 * Bus event: a page of videos was loaded (or the last one was reached).
 */
public class RestDataVideoTvAsyncFinished {
	private final boolean finished;

	public RestDataVideoTvAsyncFinished(boolean finished) {
		this.finished = finished;
	}
}
