/*
 * Public string fields for one goods item: id, name, image path and ad text.
 */
package com.privomex.gangwanapp.entity;

public class HostSaleInfo {
	/**商品id*/
    public String id;
    /**商品名称*/
    public String name;
    /**商品图片*/
    public String img_path;
    /**广告词*/
    public String detail_name;
}
