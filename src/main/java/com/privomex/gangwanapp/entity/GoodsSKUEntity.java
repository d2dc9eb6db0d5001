package com.privomex.gangwanapp.entity;

/**
 * 商品SKU（GoodsCategoryListEntity.sku）
 */
public class GoodsSKUEntity {
}
