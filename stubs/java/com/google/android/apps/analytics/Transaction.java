/*
 * Stand-in for the old Google Analytics e-commerce transaction (com.google.android.apps.analytics.
 * Transaction): the analytics service is not served here.
 */
package com.google.android.apps.analytics;

/**
 * An order: its id, store, total, tax and shipping.
 */
public class Transaction {

	private final String orderId;

	private final double totalCost;

	private final String storeName;

	private final double totalTax;

	private final double shippingCost;

	private Transaction(Builder builder) {
		this.orderId = builder.orderId;
		this.totalCost = builder.totalCost;
		this.storeName = builder.storeName;
		this.totalTax = builder.totalTax;
		this.shippingCost = builder.shippingCost;
	}

	@Override
	public String toString() {
		return orderId + " " + storeName + " total " + totalCost + " tax " + totalTax + " shipping " + shippingCost;
	}

	/**
	 * Builds a transaction from an order id and its total.
	 */
	public static class Builder {

		private final String orderId;

		private final double totalCost;

		private String storeName;

		private double totalTax;

		private double shippingCost;

		public Builder(String orderId, double totalCost) {
			this.orderId = orderId;
			this.totalCost = totalCost;
		}

		public Builder setStoreName(String storeName) {
			this.storeName = storeName;
			return this;
		}

		public Builder setTotalTax(double totalTax) {
			this.totalTax = totalTax;
			return this;
		}

		public Builder setShippingCost(double shippingCost) {
			this.shippingCost = shippingCost;
			return this;
		}

		public Transaction build() {
			return new Transaction(this);
		}
	}
}
