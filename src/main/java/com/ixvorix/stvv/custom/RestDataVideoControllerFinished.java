package com.ixvorix.stvv.custom;

/**
 * Bus event: a page of videos was loaded (or the last one was reached).
 */
public class RestDataVideoControllerFinished {
	private final boolean finished;

	public RestDataVideoControllerFinished(boolean finished) {
		this.finished = finished;
	}
}
