/*
 * Spinner listener base that ignores nothing-selected events, so subclasses implement only
 * onItemSelected.
 */
package com.priviza.tourism.adapter;

import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

/**
 * 下拉框的选择监听，只需实现onItemSelected
 */
public abstract class SpinnerSelectedListener implements OnItemSelectedListener {

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
