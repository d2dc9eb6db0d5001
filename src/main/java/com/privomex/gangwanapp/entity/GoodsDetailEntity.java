/*
 * Gathers the detail values for one goods item: identifiers, names, prices, fees, stock, purchase
 * limits, times, store data, event flags and eight lists of nested entities. Each private field
 * has a getter and setter that store and return values unchanged, list references included, so
 * nothing is derived, validated or copied. Seven fields start at -1 (isVirtualOrServiceGoods,
 * isVirtualGroup, isGroup, user_group_limit_num, discount, goodsIdsLimite, isFree), while the rest
 * start at Java's 0, 0.0 or null, so a fresh instance does not read uniformly as empty.
 * Numeric-looking values are split between float, int and String types, and callers must convert
 * between them.
 */
package com.privomex.gangwanapp.entity;

import java.util.List;

/**
 * 全部商品详情字段
 */
public class GoodsDetailEntity {
    /**
     * validSpecialEvent and isSpecialEventGoods are separate ints, and setting either leaves the
     * other as it was, so any agreement between them depends on the writer.
     */
    private int validSpecialEvent;
    private String goodsID;
    private String favoriteId;
    private String goods_name;
    private String goods_name_sub;
    /**
     * goods_price is a float, yet goods_transfee and goods_fee below are Strings, so adding a fee
     * to the price needs a parse that fails on null or non-numeric text.
     */
    private float goods_price;
    private String goods_transfee;
    private String goods_fee;
    /**
     * user_limit_num is a String while user_order_num is an int, so comparing the orders made
     * against the limit means parsing the limit first. An unset limit is null, not 0.
     */
    private String user_limit_num;
    private int user_order_num;
    /**
     * Sale count, status, serial, inventory type and inventory are all kept as text even when they
     * hold numbers, and nothing here converts them.
     */
    private String goods_salenum;
    private String goods_status;
    private String goods_serial;
    private String inventory_type;
    private String goods_inventory;
    /**
     * These three prices are floats starting at 0.0. A float keeps roughly seven significant
     * digits, so 1234567.89 comes back as about 1234567.9.
     */
    private float max_price;
    private float min_price;
    private float store_price;
    /**
     * tgprice is kept as text, unlike the float prices beside it.
     */
    private String tgprice;
    /**
     * These four ints start at -1 rather than 0, so a 0 can only appear after a setter stores it.
     * The same holds for discount, goodsIdsLimite and isFree below.
     */
    private int isVirtualOrServiceGoods = -1;
    private int isVirtualGroup = -1;
    private int isGroup = -1;
    private int user_group_limit_num = -1;
    private String bussinessTelephone;
    /**
     * serverTime and all the begin and end times and dates are raw strings. No format, parsing or
     * begin-before-end check happens here.
     */
    private String serverTime;
    private String beginTime;
    private String endTime;
    private String beginDate;
    private String endDate;
    private String origin;
    private String brand_name;
    /**
     * The store identity and contact fields are plain strings. bussinessTelephone above and
     * store_telephone are separate fields, and setting one does not fill the other.
     */
    private String storeID;
    private String logo;
    private String storeName;
    private String store_address;
    private String store_telephone;
    /**
     * limitBuyNumEvery is an int while user_limit_num above is a String, so the two per-user
     * limits are held in different types.
     */
    private int limitBuyNumEvery;//每人购买限制数量
    /**
     * The second-purchase flag, start, inventory and price are stored apart from beginTime,
     * goods_inventory and goods_price, and updating either group leaves the other unchanged.
     */
    private int isSecondBuy;//第二次购买
    private int secondBuyToBeginTime;//距第二次购买的开始时间
    private int secondBuyInventory;//第二次购买的库存
    private float secondBuyPrice;//第二次购买的价格
    private int isopen;
    /**
     * discount starts at -1, so getDiscount on an untouched instance returns -1.0, and a price of
     * 50.0 multiplied by it would give -50.0.
     */
    private float discount = -1;
    private int isSelf;
    /**
     * Starts at -1 like discount, so it differs from a 0 stored by setGoodsIdsLimite.
     */
    private int goodsIdsLimite = -1;//商品限定库存
    /**
     * Set explicitly to 0, the same value Java would give, so its baseline matches isopen and
     * isSelf rather than the -1 fields.
     */
    private int goods_choice_type = 0;
    /**
     * isFree starts at -1, so getIsFree returns -1 until setIsFree runs.
     */
    private int isFree = -1;

    private int isSpecialEventGoods; //是否是专场活动商品
    private String specialEvent_id; //活动专场id
    private String specialEvent_name; //活动专场名称
    private String validBuyBeginTime; //专场商品购买的开始时间
    private String validBuyEndTime; //专场商品购买的结束时间

    /**
     * goods_pic and the other list fields stay null until their setters run. Each setter keeps the
     * caller's list object and each getter returns that same object, so edits made through either
     * side show in both.
     */
    private List<GoodsPicEntity> goods_pic;

    public List<GoodsPicEntity> getGoods_pic() {
        return goods_pic;
    }

    public void setGoods_pic(List<GoodsPicEntity> goods_pic) {
        this.goods_pic = goods_pic;
    }
    /**
     * The list fields are declared beside their own accessors rather than with the fields above,
     * but they behave the same way.
     */
    private List<GoodsSpecsEntity> goods_specs;

    public List<GoodsSpecsEntity> getGoods_specs() {
        return goods_specs;
    }

    public void setGoods_specs(List<GoodsSpecsEntity> goods_specs) {
        this.goods_specs = goods_specs;
    }

    private List<GoodsPropertyValue> goodsPropertyValue;

    public List<GoodsPropertyValue> getGoodsPropertyValue() {
        return goodsPropertyValue;
    }

    public void setGoodsPropertyValue(List<GoodsPropertyValue> goodsPropertyValue) {
        this.goodsPropertyValue = goodsPropertyValue;
    }

    private List<GoodsNotesEn> goodsNotesValue;

    public List<GoodsNotesEn> getGoodsNotesValue() {
        return goodsNotesValue;
    }

    public void setGoodsNotesValue(List<GoodsNotesEn> goodsNotesValue) {
        this.goodsNotesValue = goodsNotesValue;
    }

    private List<GoodsRuleEn> goodsRule;

    public List<GoodsRuleEn> getGoodsRule() {
        return goodsRule;
    }

    public void setGoodsRule(List<GoodsRuleEn> goodsRule) {
        this.goodsRule = goodsRule;
    }

    private List<GoodsService> saleService;
    public List<GoodsService> getSaleService() {
        return saleService;
    }

    public void setSaleService(List<GoodsService> saleService) {
        this.saleService = saleService;
    }

    /**
     * goods_inventory_detail is independent of the goods_inventory String, and setting one does
     * not update the other.
     */
    private List<SpecialInventoryDetail> goods_inventory_detail;
    public List<SpecialInventoryDetail> getGoods_inventory_detail() {
        return goods_inventory_detail;
    }

    public void setGoods_inventory_detail(List<SpecialInventoryDetail> goods_inventory_detail) {
        this.goods_inventory_detail = goods_inventory_detail;
    }

    private List<GoodsTipsEntity> tips;
    public List<GoodsTipsEntity> getTips() {
        return tips;
    }

    public void setTips(List<GoodsTipsEntity> tips) {
        this.tips = tips;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getBussinessTelephone() {
        return bussinessTelephone;
    }

    public void setBussinessTelephone(String bussinessTelephone) {
        this.bussinessTelephone = bussinessTelephone;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getIsopen() {
        return isopen;
    }

    public void setIsopen(int isopen) {
        this.isopen = isopen;
    }

    public String getGoods_transfee() {
        return goods_transfee;
    }

    public void setGoods_transfee(String goods_transfee) {
        this.goods_transfee = goods_transfee;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public String getGoods_fee() {
        return goods_fee;
    }

    public void setGoods_fee(String goods_fee) {
        this.goods_fee = goods_fee;
    }

    /**
     * Returns the stored String as is, or null when it was never set; callers that want a number
     * must parse it.
     */
    public String getUser_limit_num() {
        return user_limit_num;
    }

    public void setUser_limit_num(String user_limit_num) {
        this.user_limit_num = user_limit_num;
    }

    public int getValidSpecialEvent() {
        return validSpecialEvent;
    }

    public void setValidSpecialEvent(int validSpecialEvent) {
        this.validSpecialEvent = validSpecialEvent;
    }

    public String getSpecialEvent_id() {
        return specialEvent_id;
    }

    public void setSpecialEvent_id(String specialEvent_id) {
        this.specialEvent_id = specialEvent_id;
    }

    public String getSpecialEvent_name() {
        return specialEvent_name;
    }

    public void setSpecialEvent_name(String specialEvent_name) {
        this.specialEvent_name = specialEvent_name;
    }

    public int getIsSpecialEventGoods() {
        return isSpecialEventGoods;
    }

    public void setIsSpecialEventGoods(int isSpecialEventGoods) {
        this.isSpecialEventGoods = isSpecialEventGoods;
    }



    public String getValidBuyBeginTime() {
        return validBuyBeginTime;
    }

    public void setValidBuyBeginTime(String validBuyBeginTime) {
        this.validBuyBeginTime = validBuyBeginTime;
    }

    public String getValidBuyEndTime() {
        return validBuyEndTime;
    }

    public void setValidBuyEndTime(String validBuyEndTime) {
        this.validBuyEndTime = validBuyEndTime;
    }

    public int getGoods_choice_type() {
        return goods_choice_type;
    }

    public void setGoods_choice_type(int goods_choice_type) {
        this.goods_choice_type = goods_choice_type;
    }

    public int getGoodsIdsLimite() {
        return goodsIdsLimite;
    }

    public void setGoodsIdsLimite(int goodsIdsLimite) {
        this.goodsIdsLimite = goodsIdsLimite;
    }

    public int getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(int isSelf) {
        this.isSelf = isSelf;
    }
    /**
     * Returns the raw float, which is -1.0 for an instance that never had setDiscount called; the
     * setter enforces no range.
     */
    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }
    public String getStoreID() {
        return storeID;
    }

    public void setStoreID(String storeID) {
        this.storeID = storeID;
    }

    public String getGoods_serial() {
        return goods_serial;
    }

    public void setGoods_serial(String goods_serial) {
        this.goods_serial = goods_serial;
    }

    public String getGoodsID() {
        return goodsID;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }
    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_name_sub() {
        return goods_name_sub;
    }

    public void setGoods_name_sub(String goods_name_sub) {
        this.goods_name_sub = goods_name_sub;
    }

    public float getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(float goods_price) {
        this.goods_price = goods_price;
    }

    public String getGoods_salenum() {
        return goods_salenum;
    }

    public void setGoods_salenum(String goods_salenum) {
        this.goods_salenum = goods_salenum;
    }

    public String getGoods_status() {
        return goods_status;
    }

    public void setGoods_status(String goods_status) {
        this.goods_status = goods_status;
    }

    public String getInventory_type() {
        return inventory_type;
    }

    public void setInventory_type(String inventory_type) {
        this.inventory_type = inventory_type;
    }

    public String getGoods_inventory() {
        return goods_inventory;
    }

    public void setGoods_inventory(String goods_inventory) {
        this.goods_inventory = goods_inventory;
    }

    public String getTgprice() {
        return tgprice;
    }

    public void setTgprice(String tgprice) {
        this.tgprice = tgprice;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    /**
     * Returns -1 until setUser_group_limit_num stores another value.
     */
    public int getUser_group_limit_num() {
        return user_group_limit_num;
    }

    public void setUser_group_limit_num(int user_group_limit_num) {
        this.user_group_limit_num = user_group_limit_num;
    }
    public int getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }
    public int getUser_order_num() {
        return user_order_num;
    }

    public void setUser_order_num(int user_order_num) {
        this.user_order_num = user_order_num;
    }

    public float getMax_price() {
        return max_price;
    }

    public void setMax_price(float max_price) {
        this.max_price = max_price;
    }

    public float getMin_price() {
        return min_price;
    }

    public void setMin_price(float min_price) {
        this.min_price = min_price;
    }

    public float getStore_price() {
        return store_price;
    }

    public void setStore_price(float store_price) {
        this.store_price = store_price;
    }

    /**
     * Returns -1 for an instance whose setter was never called, which is distinct from an explicit
     * 0.
     */
    public int getIsVirtualOrServiceGoods() {
        return isVirtualOrServiceGoods;
    }

    public void setIsVirtualOrServiceGoods(int isVirtualOrServiceGoods) {
        this.isVirtualOrServiceGoods = isVirtualOrServiceGoods;
    }
    public int getIsVirtualGroup() {
        return isVirtualGroup;
    }

    public void setIsVirtualGroup(int isVirtualGroup) {
        this.isVirtualGroup = isVirtualGroup;
    }
    public String getStore_address() {
        return store_address;
    }

    public void setStore_address(String store_address) {
        this.store_address = store_address;
    }

    public String getStore_telephone() {
        return store_telephone;
    }

    public void setStore_telephone(String store_telephone) {
        this.store_telephone = store_telephone;
    }
    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
    public int getLimitBuyNumEvery() {
        return limitBuyNumEvery;
    }

    public void setLimitBuyNumEvery(int limitBuyNumEvery) {
        this.limitBuyNumEvery = limitBuyNumEvery;
    }

    public int getIsSecondBuy() {
        return isSecondBuy;
    }

    public void setIsSecondBuy(int isSecondBuy) {
        this.isSecondBuy = isSecondBuy;
    }

    public int getSecondBuyToBeginTime() {
        return secondBuyToBeginTime;
    }

    public void setSecondBuyToBeginTime(int secondBuyToBeginTime) {
        this.secondBuyToBeginTime = secondBuyToBeginTime;
    }

    public int getSecondBuyInventory() {
        return secondBuyInventory;
    }

    public void setSecondBuyInventory(int secondBuyInventory) {
        this.secondBuyInventory = secondBuyInventory;
    }

    /**
     * secondBuyPrice starts at 0.0, not -1 like discount, so an unset value cannot be told apart
     * from a price set to 0.
     */
    public float getSecondBuyPrice() {
        return secondBuyPrice;
    }

    public void setSecondBuyPrice(float secondBuyPrice) {
        this.secondBuyPrice = secondBuyPrice;
    }
}
