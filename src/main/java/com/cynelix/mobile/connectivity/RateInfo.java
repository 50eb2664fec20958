package com.cynelix.mobile.connectivity;

/**
 * A rate answer: the destination prefix that matched, its name and the price per minute (negative
 * when the provider has no rate for the number).
 */
public final class RateInfo {

	public final String prefix;
	public final String name;
	public final double price;

	public RateInfo(String prefix, String name, double price) {
		this.prefix = prefix;
		this.name = name;
		this.price = price;
	}
}
