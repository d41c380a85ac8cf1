package com.ixbevo.smartconfig.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter over a list that its callers may swap; each caller writes its own getView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
	public List<T> list;

	public MyBaseAdapter(List<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
