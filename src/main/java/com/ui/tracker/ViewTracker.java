/*
 * Holds a position and two lists that pair views and text views with integers; clear empties both
 * lists and then drops them.
 */
package com.ui.tracker;

import android.support.v4.util.Pair;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class ViewTracker {
	protected int position = 0;
	protected ArrayList<Pair<View, Integer>> viewHandles = new ArrayList<Pair<View, Integer>>();
	protected ArrayList<Pair<TextView, Integer>> textHandles = new ArrayList<Pair<TextView, Integer>>();

	public ViewTracker(int position) {
		this.position = position;
	}

	public void clear() {
		viewHandles.clear();
		textHandles.clear();
		// After this both lists are null, so any later use of them throws; clear must be the last
		// call on the tracker.
		viewHandles = null;
		textHandles = null;
	}
}
