/*
 * Wraps a list of RecommendEntity items and reports how many it holds.
 */
package com.privomex.gangwanapp.entity;

import java.util.ArrayList;
import java.util.List;

public class RecommendEntityList {
	/**
	 * The field starts as null, but the constructor replaces it with an empty ArrayList;
	 * setmRecommendEntitys can put null back.
	 */
	private List<RecommendEntity> mRecommendEntitys = null;

	public List<RecommendEntity> getmRecommendEntitys() {
		return mRecommendEntitys;
	}

	public void setmRecommendEntitys(List<RecommendEntity> mRecommendEntitys) {
		this.mRecommendEntitys = mRecommendEntitys;
	}
	
	public RecommendEntityList(){
		this.mRecommendEntitys = new ArrayList<RecommendEntity>();
	}
	
	/**
	 * Returns 0 instead of throwing when the list has been set to null.
	 */
	public int size(){
		if(mRecommendEntitys != null){
			return mRecommendEntitys.size();
		} else {
			return 0;
		}
	}
	
	
	

}
