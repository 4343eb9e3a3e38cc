package com.norsaro.cache;

/**
 * The start cities of the Hong Kong and Macau lines, in this order.
 */
public class CityNames {
	public static final String[] HK_MACAU_CITIES = new String[] { "广州", "深圳", "珠海" };
}
