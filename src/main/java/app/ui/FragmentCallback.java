/*
 * A single-method callback that receives a fragment, an integer id and a Bundle.
 */
package app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface FragmentCallback {
	void onFragmentCallback(Fragment fragment, int id, Bundle args);
}
