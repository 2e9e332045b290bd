// Replacement for the pattern-lock library's list helper (com.haibison.android.lockpattern), which no
// registry serves: written for this project.
package com.haibison.android.lockpattern.collect;

import java.util.ArrayList;

public final class Lists {

	private Lists() {
	}

	public static <E> ArrayList<E> newArrayList() {
		return new ArrayList<E>();
	}
}
