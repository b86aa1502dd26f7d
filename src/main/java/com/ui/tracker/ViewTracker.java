package com.ui.tracker;

import android.support.v4.f.h;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class ViewTracker {
	protected int position = 0;
	protected ArrayList<h<View, Integer>> viewHandles = new ArrayList<h<View, Integer>>();
	protected ArrayList<h<TextView, Integer>> textHandles = new ArrayList<h<TextView, Integer>>();

	public ViewTracker(int position) {
		this.position = position;
	}

	/**
	 * Both lists become null, so the tracker cannot be reused. Any later access to them throws
	 * NullPointerException.
	 */
	public void clear() {
		viewHandles.clear();
		textHandles.clear();
		viewHandles = null;
		textHandles = null;
	}
}
