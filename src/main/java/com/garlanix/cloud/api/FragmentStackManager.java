/*
 * Holds a process-wide list of fragments with no duplicates. getInstance creates the single
 * instance lazily under a class lock. Fragments are added only if not yet listed, and they can be
 * removed one at a time or as a whole collection.
 */
package com.garlanix.cloud.api;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FragmentStackManager {
	private static FragmentStackManager instance = null;
	private Context context;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	public static FragmentStackManager getInstance() {
		synchronized (FragmentStackManager.class) {
			if (instance == null) {
				instance = new FragmentStackManager();
			}
			return instance;
		}
	}

	public List<Fragment> getFragmentList() {
		return fragmentList;
	}

	public void addFragment(Fragment fragment) {
		// The contains check keeps the list free of duplicates, going by Fragment.equals.
		if (!fragmentList.contains(fragment)) {
			fragmentList.add(fragment);
		}
	}

	public void removeFragment(Fragment fragment) {
		if (fragmentList.contains(fragment)) {
			fragmentList.remove(fragment);
		}
	}

	public void removeFragment(Collection<Fragment> list) {
		// Walks the argument from its last array index down. A fragment the manager does not hold
		// is dropped from the argument itself; otherwise it is dropped from the managed list.
		// Example: argument {A,B} and managed {A} leave the argument as {A} and the managed list
		// empty.
		for (int i = list.toArray().length - 1; i >= 0; i--) {
			Fragment fragment = (Fragment) list.toArray()[i];
			if (!fragmentList.contains(fragment)) {
				list.remove(fragment);
			} else {
				fragmentList.remove(fragment);
			}
		}
	}
}
