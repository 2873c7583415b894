/*
 * Pairs a text symbol with its drawable resource id for display in messages.
 */
package com.elvalio.itelmobiledialer.util;

/**
 * A typed symbol and the drawable that stands for it in shown text.
 */
public final class Emoticon {
	public String symbol;
	public int image;

	Emoticon(String symbol, int image) {
		this.symbol = symbol;
		this.image = image;
	}
}
