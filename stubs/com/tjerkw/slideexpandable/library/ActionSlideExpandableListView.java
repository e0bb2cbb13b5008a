/*
 * Stand-in for ActionSlideExpandableListView of the SlideExpandableListView library, which no
 * registry serves. Written from this app's callers: a ListView whose rows open on a tap to show
 * their action views, one row at a time, and report taps on those views to a listener.
 */
package com.tjerkw.slideexpandable.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ActionSlideExpandableListView extends ListView {

	public interface OnActionClickListener {
		void onClick(View listView, View buttonview, int position);
	}

	private OnActionClickListener listener;
	private int[] buttonIds = new int[0];
	private int openPosition = -1;

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItemActionListener(OnActionClickListener listener, int... buttonIds) {
		this.listener = listener;
		this.buttonIds = buttonIds;
	}

	/** Closes the open row, if any. */
	public void collapse() {
		openPosition = -1;
		invalidateViews();
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(new BaseAdapter() {
			public int getCount() { return adapter.getCount(); }
			public Object getItem(int position) { return adapter.getItem(position); }
			public long getItemId(int position) { return adapter.getItemId(position); }

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}

			public View getView(final int position, View convertView, ViewGroup parent) {
				View row = adapter.getView(position, convertView, parent);
				row.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						openPosition = position;
						invalidateViews();
					}
				});
				for (int id : buttonIds) {
					View button = row.findViewById(id);
					button.setVisibility(position == openPosition ? VISIBLE : GONE);
					button.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							listener.onClick(ActionSlideExpandableListView.this, v, position);
						}
					});
				}
				return row;
			}
		});
	}
}
