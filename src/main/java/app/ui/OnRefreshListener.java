/*
 * Callbacks for a pull-down refresh and for loading more items.
 */
package app.ui;

public interface OnRefreshListener {
	void onRefresh();

	void onLoadMoring();
}
