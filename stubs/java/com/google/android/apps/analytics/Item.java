/*
 * Stand-in for the old Google Analytics e-commerce item (com.google.android.apps.analytics.Item):
 * the analytics service is not served here.
 */
package com.google.android.apps.analytics;

/**
 * One line of an order: order id, SKU, name, category, price and count.
 */
public class Item {

	private final String orderId;

	private final String itemSKU;

	private final String itemName;

	private final String itemCategory;

	private final double itemPrice;

	private final long itemCount;

	private Item(Builder builder) {
		this.orderId = builder.orderId;
		this.itemSKU = builder.itemSKU;
		this.itemName = builder.itemName;
		this.itemCategory = builder.itemCategory;
		this.itemPrice = builder.itemPrice;
		this.itemCount = builder.itemCount;
	}

	@Override
	public String toString() {
		return orderId + " " + itemSKU + " " + itemName + " [" + itemCategory + "] " + itemCount + " x " + itemPrice;
	}

	/**
	 * Builds an item from its order id, SKU, price and count.
	 */
	public static class Builder {

		private final String orderId;

		private final String itemSKU;

		private final double itemPrice;

		private final long itemCount;

		private String itemName;

		private String itemCategory;

		public Builder(String orderId, String itemSKU, double itemPrice, long itemCount) {
			this.orderId = orderId;
			this.itemSKU = itemSKU;
			this.itemPrice = itemPrice;
			this.itemCount = itemCount;
		}

		public Builder setItemName(String itemName) {
			this.itemName = itemName;
			return this;
		}

		public Builder setItemCategory(String itemCategory) {
			this.itemCategory = itemCategory;
			return this;
		}

		public Item build() {
			return new Item(this);
		}
	}
}
