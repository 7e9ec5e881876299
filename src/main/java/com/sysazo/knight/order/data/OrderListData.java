/*
 * Models one page of an order list: a lazily created Result holding the items plus the paging
 * fields mbook and isEnd. getResult never returns null, but list inside it may.
 */
package com.sysazo.knight.order.data;

import com.bellano.model.MGBaseData;

import java.util.List;

public class OrderListData extends MGBaseData {

	private Result result;
	
	public Result getResult(){
		if(result == null){
			result = new Result();
		}
		return result;
	}

	public static class Item {
			public int age;
			public String avatar;
			public int gender;
			public String skillName;
			public String totalPrice;
			public String uname;
			public String orderId;
			public int orderStatus;
			public String payId;
			public String statusStr;
	}
	
	public static class Result{
	    public List<Item> list;
	    public String mbook;
	    public boolean isEnd;
	}
	
}
