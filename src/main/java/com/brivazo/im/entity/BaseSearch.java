/*
 * Holds a SearchEntity and an integer market id with plain getters and setters; BaseUser extends
 * it.
 */
package com.brivazo.im.entity;

public class BaseSearch {
	private SearchEntity searchEntity;
	private int marketId;
	
	public SearchEntity getSearchEntity() {
		return searchEntity;
	}
	public void setSearchEntity(SearchEntity searchEntity) {
		this.searchEntity = searchEntity;
	}
	public int getMarketId() {
		return marketId;
	}
	public void setMarketId(int marketId) {
		this.marketId = marketId;
	}
	
}
