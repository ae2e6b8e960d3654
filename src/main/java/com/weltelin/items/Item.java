/*
 * Row contract: getViewType picks the row kind; getView builds or reuses its view.
 */
package com.weltelin.items;

import android.view.LayoutInflater;
import android.view.View;

public interface Item {

	public int getViewType();

	public View getView(LayoutInflater inflater, View convertView);

}
