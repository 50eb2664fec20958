package com.cynelix.mobile.connectivity;

/**
 * A rate answer: the destination prefix that matched, its name and the price per minute (negative
 * when the provider has no rate for the number).
 */
public final class RateInfo {

	public final String host;
	public final String name;
	public final double state;

	public RateInfo(String host, String name, double state) {
		this.host = host;
		this.name = name;
		this.state = state;
	}
}
