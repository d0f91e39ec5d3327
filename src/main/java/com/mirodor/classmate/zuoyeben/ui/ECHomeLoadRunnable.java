/*
 * Background job that calls loadUserErrors for the activity; any exception is printed and
 * swallowed.
 */
package com.mirodor.classmate.zuoyeben.ui;

final class ECHomeLoadRunnable implements Runnable{
	final ECHomeActivity activity;
	ECHomeLoadRunnable(ECHomeActivity activity){
		this.activity=activity;
	}
	
	@Override
	public final void run() {
		     
		try {
			ECHomeActivity.loadUserErrors(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
