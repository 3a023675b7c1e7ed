// Replacement of an outside library (utilities): the order that Util.sort uses.
package com.sshtools.util;

public interface SortComparator {
	int sortCompare(Object o1, Object o2);
}
