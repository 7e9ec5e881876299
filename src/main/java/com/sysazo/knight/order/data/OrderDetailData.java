/*
 * Models an order-detail response. An MGBaseData subclass holds one lazily created Result, and
 * public nested classes carry the order's status, the other party's profile, reservation details,
 * a progress timeline and the buyer's comment.
 */
package com.sysazo.knight.order.data;

import com.bellano.model.MGBaseData;

import java.util.List;

public class OrderDetailData extends MGBaseData {
	
	private Result result;
	
	/**
	 * Never returns null: a missing result is replaced by an empty Result and kept, so later calls
	 * see the same instance. The nested objects inside it get no such guard and can still be null.
	 */
	public Result getResult(){
		if(result == null){
			result = new Result();
		}
		return result;
	}

	public static class Result{
	    public int orderStatus;
	    public String topMsg;
	    public String orderId;
	    public String payId;
	    public String payInfo;
	    public int orderUserType;
	    public OrderInfo orderInfo;
	    public OrderDetail orderDetail;
	    public OrderPrgress orderProgress;
	    public OrderBuyerComment orderBuyerComment;
	    public String orderSellerComment;
	}
	
	public static class OrderInfo{
	   public String rejectReason;
	   public String rewardReason;
	   public String avatar;
	   public int gender;
	   public int age;
	   public String uname;
	   public String imUrl;
	   public String uid;
	   public String skillName;
	   public String totalPrice;
	   public String rewardPrice;
	   public String phone;
	}
	
	public static class OrderDetail{
	   public String userName;
	   public String reserveAddress;
	   public String reserveTime;
	   public String serverId;
	   public String message;
	}
	
	public static class OrderPrgress{
	   public int progressStatus;
	   /**
	    * Unlike the outer result, this list is not created on demand, so it is null when the
	    * response had none.
	    */
	   public List<String> times;
	   public String orderStatusMsg;
	}
	
	public static class OrderBuyerComment{
	   public int rate;
	   public String comment;
	}
}
