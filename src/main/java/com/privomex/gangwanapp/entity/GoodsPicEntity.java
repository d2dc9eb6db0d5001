/*
 * Groups one main picture address with a list of further addresses. The list is stored and
 * returned by reference and stays null until setOtherPic runs.
 */
package com.privomex.gangwanapp.entity;

import java.util.List;

public class GoodsPicEntity {
	/**主图片地址*/
	private String mainPic;
	/**其他图片地址*/
	private List<String> otherPic;
	public String getMainPic() {
		return mainPic;
	}
	public List<String> getOtherPic() {
		return otherPic;
	}
	public void setMainPic(String mainPic) {
		this.mainPic = mainPic;
	}
	public void setOtherPic(List<String> otherPic) {
		this.otherPic = otherPic;
	}
	
}
