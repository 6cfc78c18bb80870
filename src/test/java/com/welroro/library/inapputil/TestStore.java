package com.welroro.library.inapputil;

/** Test code alone may make the billing stand-in's account paid. */
public class TestStore {

	public static void pay() {
		IabHelper.paid = true;
	}

	public static void reset() {
		IabHelper.paid = false;
		IabHelper.owned.clear();
	}
}
