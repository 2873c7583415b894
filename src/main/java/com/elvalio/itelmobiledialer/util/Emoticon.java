package com.elvalio.itelmobiledialer.util;

public final class Emoticon {
	public String symbol;
}
