/*
 * Copies one page of 12 items into a new list: page n starts at n*12 and ends at the list's end
 * when wasLastPage is true, else at (n+1)*12, which subList rejects if it is past the size.
 */
package com.solrobex.heartbeat.utils;

import java.util.ArrayList;
import java.util.List;

public class SplitPage {

	
	private static final int pageSize = 12;// 显示数量

	public static <T> ArrayList<T> split(
			List<T> ilist, int pageNo,boolean wasLastPage) {
		ArrayList<T> rlist = new ArrayList<T>();
					List<T> temp = ilist.subList(pageNo * pageSize,
							wasLastPage ? ilist.size()
									: (pageNo + 1) * pageSize);
					for (int i = 0; i < temp.size(); i++) {
						rlist.add(temp.get(i));
					}
				return rlist;
	}
}
