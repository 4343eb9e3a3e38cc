/*
 * Fixed list of three city names shared as a static array.
 */
package com.norsaro.cache;

public class CityNames {
	public static final String[] cities = new String[] { "广州", "深圳", "珠海" };
}
