/*
 * Switches which fragment is visible in a container. Earlier fragments are kept alive but hidden,
 * so each is reused by its class.
 */
package app.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

	/**
	 * Hides current and shows the fragment of newClass in containerId, adding it the first time.
	 * Returns the fragment now shown.
	 */
	public static Fragment switchFragment(boolean animated, FragmentActivity activity, FragmentManager fm,
			int containerId, Fragment current, Class<? extends Fragment> newClass, Bundle args,
			boolean addToBackStack) {
		// The class name serves as both fragment tag and back stack name, so each class has at
		// most one instance here.
		String tag = newClass.getName();
		Fragment fragment = fm.findFragmentByTag(tag);
		// Reselecting the fragment already shown returns it without any transaction.
		if (fragment != null && fragment == current)
			return fragment;
		FragmentTransaction ft = fm.beginTransaction();
		if (current != null)
			ft.hide(current);
		if (fragment == null) {
			fragment = Fragment.instantiate(activity, tag, args);
			ft.add(containerId, fragment, tag);
		} else {
			ft.show(fragment);
		}
		if (addToBackStack)
			ft.addToBackStack(tag);
		// Commits even after the activity has saved its state, then runs the transaction at once
		// so the returned fragment is already added or shown.
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
		return fragment;
	}
}
