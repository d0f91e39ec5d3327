/*
 * Holds two strings as a pair, set only by a constructor and read back through the two getters.
 */
package com.mirodor.classmate.zuoyeben.model;

public final class StringPair {
	private String first;
	private String second;

	public StringPair() {
		first = "";
		second = "";
	}

	/**
	 * Keeps both arguments unchecked, so a null given here comes back unchanged from the getters.
	 */
	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * @return the first
	 */
	public String getFirst() {
		return first;
	}

	/**
	 * @return the second
	 */
	public String getSecond() {
		return second;
	}
}
