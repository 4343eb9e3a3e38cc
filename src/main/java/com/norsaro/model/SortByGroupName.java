package com.norsaro.model;

import java.util.Comparator;

/**
 * Raw Comparator; every element compared must be a CityInfo, or the cast fails.
 */
public class SortByGroupName implements Comparator {

	@Override
	public int compare(Object arg0, Object arg1) {
		CityInfo user0 = (CityInfo) arg0;
		CityInfo user1 = (CityInfo) arg1;

		int flag;

		// 组名字按String的字典顺序进行排序
		flag = user0.getGroupName().compareTo(user1.getGroupName());

		return flag;

	}
}
