/*
 * Base list adapter that inflates layoutId for each row and leaves binding to convert. The data
 * list is held by reference, so the owner's changes show after notifyDataSetChanged.
 */
package com.priviza.tourism.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用的adapter：每一行都用layoutId填充，再交给convert绑定数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;
	protected int layoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.layoutId = layoutId;
	}

	/**
	 * Replaces the list reference only; call notifyDataSetChanged afterwards for the view to
	 * redraw.
	 */
	public void setmDatas(List<T> mDatas) {
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so convert starts from
		// the layout's defaults each time.
		View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
		convert(view, getItem(position));
		return view;
	}

	public abstract void convert(View view, T item);
}
