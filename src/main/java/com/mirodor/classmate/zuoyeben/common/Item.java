/*
 * A string key paired with a mutable count, where identity comes from the key alone: two items
 * with the same key are equal and hash alike whatever their counts.
 */
package com.mirodor.classmate.zuoyeben.common;

public final class Item {
	
	private String key;
	
	private int count;

	public Item(String key) {
		this.key = key;
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (!(o instanceof Item)) {
			return false;
		}
		Item i = (Item) o;
		if (key.equals(i.key)) {
			return true;
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// The key is dereferenced here and in equals, so it must be non-null; a key whose hashCode
		// is h gives 527 + h.
		return 31 * 17 + key.hashCode();
	}

}
