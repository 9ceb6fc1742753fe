// Stand-in for a payment service: every payment answers unpaid unless a test itself has called setPaid(true).
package com.zx.payment;

public class PaymentStandIn {

	private static boolean paid = false;

	/** Only tests call this; nothing in the app does. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/** Pays the given amount (yuan); answers whether the payment went through. */
	public static boolean pay(String money) {
		return paid;
	}
}
