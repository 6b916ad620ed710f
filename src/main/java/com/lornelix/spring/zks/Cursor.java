/*
 * Two-way cursor over items with a current element and a reload.
 */
package com.lornelix.spring.zks;

public interface Cursor<E> {

	boolean hasNext();

	boolean hasPrevious();

	E next();

	E previous();

	E get();
	
	void refresh();
}
