/*
 * Iterates an ObjectBag in place, reading its items and size fields directly, so remove() can take
 * out the element last returned by next() and keep the walk in step.
 */
package com.alvovel.mobile.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayIterator implements Iterator {
	int index;
	private final ObjectBag pool;

	public ArrayIterator(ObjectBag objectBag) {
		this.pool = objectBag;
	}

	@Override
	public boolean hasNext() {
		return this.index < this.pool.size;
	}

	@Override
	public Object next() {
		if (this.index >= this.pool.size) {
			throw new NoSuchElementException(String.valueOf(this.index));
		} else {
			return this.pool.items[this.index++];
		}
	}

	@Override
	public void remove() {
		// Example: in an unordered bag [a,b,c,d] after next returned b, index falls to 1, d fills
		// slot 1, size becomes 3, and next then returns d.
		--this.index;
		ObjectBag ab = this.pool;
		int i = this.index;
		if (i >= ab.size) {
			throw new IndexOutOfBoundsException(String.valueOf(i));
		} else {
			Object[] items = ab.items;
			--ab.size;
			if (ab.ordered) {
				System.arraycopy(items, i + 1, items, i, ab.size - i);
			} else {
				items[i] = items[ab.size];
			}

			items[ab.size] = null;
		}
	}
}
