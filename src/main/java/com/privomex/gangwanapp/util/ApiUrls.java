/*
 * Holds the HTTP addresses the app calls as static strings, so callers read a finished URL instead
 * of building one. Two host prefixes, SECURE_BASE_URL and BASE_URL, come from JVM system
 * properties with built-in defaults. Almost every other constant is one of those prefixes plus a
 * fixed path, joined once when the class is initialized. Most addresses use the secure prefix,
 * while the Key-Top block and several later entries use the plain one. A few values end in "?" or
 * "=" or already carry a query string, so callers must add parameters to match.
 */
package com.privomex.gangwanapp.util;

/**
 * Only static fields and no methods; the shown code never assigns any of them after
 * initialization, so the class works as a namespace of addresses.
 */
public class ApiUrls {

    /**
     * Read from the system property shop.express.query.url once, when ApiUrls is first
     * initialized, so a property set after that has no effect here. It is a complete address and
     * depends on neither base prefix.
     */
    public static final String EXPRESS_QUERY_URL = System.getProperty("shop.express.query.url", "http://m.kuaidi100.com/query");
    /**
     * A complete address built without either base prefix, so it ignores shop.base.url and
     * shop.secure.base.url. The companyID, configID and jid values are literal text in the string,
     * and nothing in this class replaces them. The enterurl value is already percent-encoded, so
     * anything that rebuilds this URL must not encode it a second time.
     */
    public static final String LIVE_CHAT_URL =
            "http://chat10.live800.com/live800/chatClient/chatbox.jsp?companyID=COMPANY_ID&configID=CONFIG_ID" +
                    "&jid=JID&enterurl=APP%E5%92%A8%E8%AF%A2";
    /**
     * Only a path ending in "?", not a full address: a caller has to put a host in front and add
     * its own key=value pairs after it. It names the same path as CART1_URL, with a leading slash
     * and a trailing question mark added.
     */
    public static final String CART_PATH_QUERY =
            "/app/cart1.htm?";
    //                              Urls
    public static String SECURE_BASE_URL = System.getProperty("shop.secure.base.url", "https://www.shop.example/"), BASE_URL = System.getProperty("shop.base.url", "http://www.shop.example/");
    public static final String VERIFY_URL = SECURE_BASE_URL + "verify.htm";
    public static final String VERIFY_KEY_URL = SECURE_BASE_URL + "app/getVerifyKey.htm";
    public static final String REGISTER_SMS_URL = SECURE_BASE_URL + "buyer/register_mobile_sms.htm";
    public static final String MOBILE_SMS_URL = SECURE_BASE_URL + "app/mobile_sms.htm";
    public static final String FIND_PWD_URL = SECURE_BASE_URL + "find_pwd.htm";
    /**
     * Segments such as msg/specialSale/0.1 are plain text inside the string. Whatever spelling
     * appears here, including specialActiviy two constants below, is exactly what is requested, so
     * editing a segment changes the address.
     */
    public static final String SPECIAL_EVENT_TIME_URL = SECURE_BASE_URL
            + "app/msg/specialSale/0.1/getSpecialEventFromTime.htm";
    public static final String SPECIAL_ACTIVITY_FLOOR_URL = SECURE_BASE_URL
            + "app/mgw/specialActiviy/0.1/getSpecialActivityFloor.htm";
    public static final String SPECIAL_EVENT_ADVERT_URL = SECURE_BASE_URL
            + "app/msg/specialSale/0.1/getSpecialEventAdvert.htm";
    public static final String SPECIAL_EVENT_GOODS_URL = SECURE_BASE_URL
            + "app/msg/specialSale/0.1/getSpecialEventGoods.htm";
    public static final String SPECIAL_EVENT_COUPON_URL = SECURE_BASE_URL
            + "app/msg/specialSale/0.1/getSpecialEventCoupon.htm";

    public static final String GOODS_CATEGORY_URL =
            SECURE_BASE_URL + "app/msg/specialSale/0.1/getGoodsCategory.htm";

    public static final String GOODS_DETAIL_URL = SECURE_BASE_URL
            + "app/goods/0.1/getGoodsDetailInfo.htm";

    /**
     * Holds the same string as REMOVE_FAVORITE_ALT_URL. The two are separate fields, so editing
     * one leaves the other pointing at the old path.
     */
    public static final String REMOVE_FAVORITE_URL =
            SECURE_BASE_URL + "app/removeFavorite.htm";

    public static final String ADD_FAVORITE_GOODS_URL
            = SECURE_BASE_URL + "app/addFavoriteGoods.htm";

    public static final String SPECIAL_EVENT_HOME_AD_URL = SECURE_BASE_URL
            + "app/msg/specialSale/0.1/getSpecilEventHomeAD.htm";

    public static final String SECKILL_GOODS_URL = SECURE_BASE_URL
            + "app/msg/specialSale/0.1/getSeckillGoods.htm";

    public static final String HOT_RECOMMENDED_GOODS_URL = SECURE_BASE_URL
            + "app/msg/specialSale/0.1/getHotRecommendedGoods.htm";

    public static final String SERVER_TIME_URL = SECURE_BASE_URL
            + "app/msg/specialSale/0.1/getServerTime.htm";

    public static final String GOODS_BRIEF_URL = SECURE_BASE_URL
            + "app/mgw/goods/0.1/brief.htm";

    /** ==============above specialSale============= **/
    public static final String ADD_CART_URL = SECURE_BASE_URL + "add_goods_cart.htm";
    public static final String ADD_CART_IMMEDIATE_URL = SECURE_BASE_URL + "add_goods_cart_immediate.htm";
    public static final String LOAD_GOODS_GSP_URL = SECURE_BASE_URL + "load_goods_gsp.htm";

    public static final String SAVE_GIFT_UNICOM_FLOW_URL = SECURE_BASE_URL
            + "app/order/0.1/save_gift_unicom_flow.htm";
    /**
     * Login, sign-in and user-existence checks are all built on the secure prefix, so with the
     * defaults they use https.
     */
    public static final String LOGIN_SAFE_URL = SECURE_BASE_URL + "app/appLoginSafe.htm";
    public static final String SIGNIN_SAFE_URL = SECURE_BASE_URL + "app/appSigninSafeSimple.htm";
    public static final String CHECK_USER_EXIST_URL = SECURE_BASE_URL + "app/checkUserExist.htm";
    public static final String GOODS_PROPERTIES_URL = SECURE_BASE_URL
            + "app/msg/specialSale/0.1/getGoodsProperties.htm";
    public static final String SKU_PROPERTIES_URL = SECURE_BASE_URL
            + "app/msg/specialSale/0.1/getSkuProperties.htm";

    /**
     * CART1_URL and CART2_URL are full secure addresses; CART_PATH_QUERY above carries only the
     * cart1 path.
     */
    public static final String CART1_URL = SECURE_BASE_URL + "app/cart1.htm";
    public static final String CART2_URL = SECURE_BASE_URL + "app/cart2.htm";
    public static final String QUERY_CART_TRANS_URL = SECURE_BASE_URL + "app/query_cart_trans.htm";
    public static final String APP_PAY_URL = SECURE_BASE_URL + "/app/msg/order/0.2/appPay.htm";
    public static final String WX_PAY_STATUS_URL = SECURE_BASE_URL + "app/msg/wxway/0.1/getWxPayStatus.htm";

    public static final String GENERIC_WX_PAY_JS_URL = SECURE_BASE_URL + "app/msg/user/0.1/genericWxPayJS.htm";
    public static final String CART_INFO_URL = SECURE_BASE_URL + "app/mgw/cart/0.1/info.htm";
    public static final String CART_ADJUST_URL = SECURE_BASE_URL + "app/mgw/cart/0.1/adjust.htm";

    public static final String REMOVE_GOODS_CART_URL =
            SECURE_BASE_URL + "remove_goods_cart.htm";
    public static final String GOODS_CART_SELF_MSG_URL = SECURE_BASE_URL + "user/getGoodsCartSelfMsg.htm";
    public static final String MEMBER_INFO_URL = SECURE_BASE_URL + "crm/api/0.1/member/getMemberInfo.htm";

    /**
     * The orderStatus query is built into the constant, so any extra parameter must be added with
     * "&", not "?". The five statuses travel as one comma-separated value.
     */
    public static final String ORDER_COUNT_URL =
            SECURE_BASE_URL + "app/msg/user/0.1/getOrderCount.htm?orderStatus=ordersumbit,orderpay,ordershipping,orderfinish,returnmoney";

    public static final String ORDER_LIST_URL =
            SECURE_BASE_URL + "app/getOrderListByUser.htm";
    public static final String PAY_SUCCESS_URL = SECURE_BASE_URL
            + "app/order/0.1/pay_success_after.htm";

    public static final String ORDER_VIEW_URL = SECURE_BASE_URL
            + "app/orderView1.htm";

    public static final String SELLER_ORDER_INFO_URL = SECURE_BASE_URL
            + "app/msg/seller/0.1/getOrderInfo.htm"; // 订单取件信息

    /**
     * Ends in "content=", so the caller appends the value directly by string concatenation.
     * Nothing here URL-encodes it, so a caller must encode reserved characters before appending.
     */
    public static final String QR_CODE_URL =
            SECURE_BASE_URL + "getQRCode.htm?content=";
    public static final String RECEIVE_PARCEL_URL = SECURE_BASE_URL
            + "app/msg/seller/0.1/receiveParsel.htm";
    public static final String SAVE_OFFLINE_MID_LINK_URL = SECURE_BASE_URL
            + "app/msg/off/0.1/saveOfflineMidLink.htm";

    public static final String GET_ADDRESS_URL =
            SECURE_BASE_URL + "app/getAddress.htm"; // 获取用户地址

    public static final String DEL_ADDRESS_URL =
            SECURE_BASE_URL + "app/delAddress.htm"; // 删除用户地址

    public static final String SAVE_ADDRESS_URL =
            SECURE_BASE_URL + "app/saveAddress.htm"; // 保存用户地址
    public static final String LOG_OUT_URL =
            SECURE_BASE_URL + "app/msg/user/0.1/logOut.htm";
    public static final String SAVE_AVATAR_URL = SECURE_BASE_URL
            + "app/user/0.1/save_avator.htm"; // 上传用户头像
    public static final String SET_NICKNAME_URL =
            SECURE_BASE_URL + "app/setUserNickName.htm"; // 设置用户昵称
    public static final String SET_BIRTHDAY_URL =
            SECURE_BASE_URL + "app/setUserBirthday.htm"; // 设置生日

    public static final String ADD_FAVORITE_URL =
            SECURE_BASE_URL + "app/msg/user/0.1/addFavorite.htm";
    public static final String REMOVE_FAVORITE_SPECIAL_URL = SECURE_BASE_URL
            + "app/msg/user/0.1/removeFavoriteSpecial.htm";
    public static final String CART_TOTAL_NUM_URL =
            SECURE_BASE_URL + "cart_total_num.htm";
    public static final String RECEIVE_COUPON_URL = SECURE_BASE_URL
            + "app/msg/store/0.1/receiveCoupon.htm"; // 领取优惠券
    public static final String ACTIVATE_INTERNAL_CODE_URL = SECURE_BASE_URL
            + "app/order/0.1/activateInternalCode.htm"; // 激活内购码
    /**
     * Same string as ORDER_CANCEL_ALT_URL; each field is separate, so both must be edited together
     * to keep them equal.
     */
    public static final String ORDER_CANCEL_URL =
            SECURE_BASE_URL + "app/orderCancel.htm";
    public static final String SHIP_INFO_URL =
            SECURE_BASE_URL + "app/get_ship_info.htm";
    public static final String CONFIRM_RECEIVE_URL =
            SECURE_BASE_URL + "app/sureRecevie.htm";
    public static final String RAPID_PAY_STORE_URL = SECURE_BASE_URL
            + "app/msg/pay/0.1/getRapidPayStoreInfo.htm";
    public static final String COUPON_INFO_URL = SECURE_BASE_URL
            + "app/msg/pay/0.1/getCouponInfo2User2Use.htm";
    public static final String BUILD_RAPID_PAY_ORDER_URL = SECURE_BASE_URL
            + "app/msg/pay/0.1/buildRapidPayOrder.htm";
    public static final String GET_COUPON_URL = SECURE_BASE_URL
            + "app/msg/0.1/getCoupon.htm";
    public static final String COUPON_LIST_URL = SECURE_BASE_URL
            + "app/couponList.htm";
    public static final String NAVS_URL =
            SECURE_BASE_URL + "app/getNavs.htm";
    public static final String SPECIAL_EVENT_NOTICE_URL = SECURE_BASE_URL
            + "app/specialEventNotice.htm"; // 活动提醒
    public static final String SPECIAL_EVENT_NOTICE_CANCEL_URL = SECURE_BASE_URL
            + "app/specialEventNoticeCancel.htm"; // 取消活动提醒
    public static final String REFUND_URL =
            SECURE_BASE_URL + "app/refund.htm";

    public static final String RETURN_GOODS_URL =
            SECURE_BASE_URL + "app/returnGoods.htm";
    public static final String ORDER_CANCEL_ALT_URL =
            SECURE_BASE_URL + "app/orderCancel.htm";
    public static final String REGISTER_GIFT_CARD_HISTORY_URL = SECURE_BASE_URL
            + "app/msg/0.1/registerGiftCardHistory.htm";

    public static final String ELECTRIC_PRE_SECOND_URL = SECURE_BASE_URL
            + "app/native_electric_pre_second.htm";
    public static final String WATER_PRE_SECOND_URL = SECURE_BASE_URL
            + "app/native_water_pre_second.htm";
    public static final String VERIFY_SEARCH_USER_URL = SECURE_BASE_URL
            + "app/native_verify_searchuser.htm";
    public static final String ARTICLE_URL =
            SECURE_BASE_URL + "article_200280.htm";
    public static final String VERIFY_CODE_URL = SECURE_BASE_URL
            + "app/native/verify_code.htm";

    public static final String LIFE_PAY_SEND_CODE_URL = SECURE_BASE_URL
            + "app/native_life_pay_send_code.htm";

    public static final String VERIFY_SEARCH_CODE_URL = SECURE_BASE_URL
            + "app/native_verify_searchcode.htm";
    public static final String RENTAL_AFT_SECOND_URL = SECURE_BASE_URL
            + "app/native_rental_aft_second.htm";
    public static final String LIFE_PAY_SPLIT_URL = SECURE_BASE_URL
            + "app/native_life_pay_split.htm";

    public static final String ELECTRIC_SURPLUS_URL = SECURE_BASE_URL
            + "lifepay/wap/electricSurplus_info.htm";

    public static final String LIFEPAY_FIRST_URL =
            SECURE_BASE_URL + "app/native_lifepay_first.htm";
    public static final String LIFEPAY_FIRST3_URL =
            SECURE_BASE_URL + "app/native_lifepay_first3.htm";

    public static final String GOODS_LIST_BY_CLICK_URL = SECURE_BASE_URL
            + "app/goods/0.1/getGoodsListByClick.htm";

    /**
     * Same path as APP_HOME_IMGS_ALT_URL on the same prefix, and as KEYTOP_APP_HOME_IMGS_URL,
     * which differs only by using BASE_URL.
     */
    public static final String APP_HOME_IMGS_URL = SECURE_BASE_URL
            + "app/reqAppHomeImgsInfo.htm";

    public static final String WX_OFFLINE_ACTIVITY_URL = SECURE_BASE_URL
            + "wxofflineactivity.htm";
    public static final String COUNT_MONEY_SAVE_URL = SECURE_BASE_URL
            + "app/msg/off/0.1/countMoneyAndSave.htm";

    public static final String SHARE_AFTER_SUCCESS_OFF_URL = SECURE_BASE_URL
            + "app/mgw/off/0.1/shareAfterSuccessOff.htm";
    public static final String FAVORITE_LIST_URL = SECURE_BASE_URL
            + "app/getFavoriteListByUser.htm"; // 获取收藏商品/心愿单

    public static final String FAVORITE_SPECIAL_LIST_URL = SECURE_BASE_URL
            + "app/getFavoriteSpecialList.htm";

    public static final String REMOVE_FAVORITE_ALT_URL = SECURE_BASE_URL
            + "app/removeFavorite.htm"; // 取消收藏

    public static final String FAVORITE_STORE_LIST_URL = SECURE_BASE_URL
            + "app/msg/user/0.1/getFavoriteStoreListByUser.htm";
    public static final String REMOVE_FAVORITE_STORE_URL = SECURE_BASE_URL
            + "app/msg/user/0.1/removeFavoriteStoreNew.htm"; // 取消收藏店铺
    public static final String VIEW_HISTORY_URL = SECURE_BASE_URL
            + "app/msg/user/0.1/viewUserViewHistoryinfo.htm";
    public static final String ARTICLE_LIST_URL = SECURE_BASE_URL
            + "app/mgw/article/0.1/getArticleList.htm";
    public static final String ARTICLE_VIEW_URL = SECURE_BASE_URL
            + "app/mgw/article/0.1/articleView_new.htm";
    public static final String SAVE_ADVICE_URL = SECURE_BASE_URL
            + "app/msg/advice/0.1/saveAdvice.htm";

    /**
     * 主页精品推荐
     */
    public static final String INDEX_HOT_SALE_URL =
            SECURE_BASE_URL + "sxjIndexHotSale.htm";


    /**
     * 主页广告
     */
    public static final String APP_HOME_IMGS_ALT_URL =
            SECURE_BASE_URL + "app/reqAppHomeImgsInfo.htm";

    /**
     * 主页几楼商品
     */
    public static final String INDEX_FLOOR_GOODS_URL =
            SECURE_BASE_URL + "sxjIndexFloorGoods.htm";

    /** ================    Key-Top    ================ **/

    public static final String KEYTOP_FREE_SPACE_ALL_URL = BASE_URL + "wap/keytop/getFreeSpaceNumAll.htm";

    /**
     * This Key-Top group, through KEYTOP_REMOVE_FAVORITE_SPECIAL_URL, is built on BASE_URL, plain
     * http by default. It therefore follows shop.base.url rather than shop.secure.base.url.
     */
    public static final String KEYTOP_FUZZY_CAR_INFO_URL = BASE_URL + "wap/keytop/getFuzzyCarInfo.htm";

    public static final String KEYTOP_PARKING_PAYMENT_INFO_URL = BASE_URL + "wap/keytop/getParkingPaymentInfo_APP.htm";

    public static final String KEYTOP_ORDER_INFO_URL = BASE_URL + "app/keyTopOrder/0.1/getOrderInfo.htm";

    public static final String KEYTOP_FREE_SPACE_NUM_URL = BASE_URL + "wap/keytop/getFreeSpaceNum.htm";

    public static final String KEYTOP_PLATE_NOS_BY_USER_URL = BASE_URL + "wap/keytop/getPlateNosByUserName.htm";

    public static final String KEYTOP_DELETE_PLATE_URL = BASE_URL + "wap/keytop/deletePlate.htm";

    public static final String KEYTOP_CLEAR_PROMOTION_URL = BASE_URL + "app/keyTopOrder/0.1/clearUserPrommotionInfo.htm";

    public static final String KEYTOP_APP_HOME_IMGS_URL = BASE_URL + "app/reqAppHomeImgsInfo.htm";

    public static final String KEYTOP_ALIPAY_PARKING_PAY_URL = BASE_URL + "app/0.2/keytop/alipay_parking_pay.htm";

    public static final String KEYTOP_CAR_IN_OUTS_URL = BASE_URL + "wap/keytop/getCarInOuts.htm";

    public static final String KEYTOP_CAR_IN_OUT_BY_PLATE_URL = BASE_URL + "wap/keytop/getCarInOutInfoByPlate.htm";

    /**
     * Same value as KEYTOP_QR_CODE_ALT_URL. It differs from QR_CODE_URL only in prefix, and like
     * it expects the content value to be appended directly.
     */
    public static final String KEYTOP_QR_CODE_URL = BASE_URL + "getQRCode.htm?content=";

    public static final String KEYTOP_PLATE_NOS_URL = BASE_URL + "wap/keytop/getPlateNos_APP.htm";

    public static final String KEYTOP_BATCH_DETAIL_URL = BASE_URL + "wap/keytop/car_batchdetail_APP.htm";

    /**
     * Same string as KEYTOP_ADD_BILL_BATCH_ALT_URL; the two fields do not track each other when
     * one is edited.
     */
    public static final String KEYTOP_ADD_BILL_BATCH_URL = BASE_URL + "wap/keytop/car_addbillbatch_APP.htm";

    public static final String KEYTOP_BATCH_LIST_URL = BASE_URL + "wap/keytop/car_batchList_APP.htm";

    public static final String KEYTOP_BATCH_BILL_DELETE_URL = BASE_URL + "wap/keytop/car_batchbilldelete_APP.htm";

    public static final String KEYTOP_ADD_BILL_BATCH_ALT_URL = BASE_URL + "wap/keytop/car_addbillbatch_APP.htm";

    public static final String KEYTOP_QR_CODE_ALT_URL = BASE_URL + "getQRCode.htm?content=";

    public static final String KEYTOP_GENERIC_WX_PAY_PARKING_URL = BASE_URL + "app/msg/user/0.1/genericWxPayJS_parking.htm";

    public static final String KEYTOP_WX_STATUS_URL = BASE_URL + "getWxStatus.htm";
    public static final String KEYTOP_REMOVE_FAVORITE_SPECIAL_URL = BASE_URL
            + "app/msg/user/0.1/removeFavoriteSpecial.htm";
    /**
     * From here the constants return to SECURE_BASE_URL, apart from the BASE_URL entries called
     * out below.
     */
    public static final String STORE_GROUP_COUPON_MAP_URL = SECURE_BASE_URL + "app/getStoreGroupCouponMapByUser.htm";

    public static final String USE_GROUP_COUPON_URL = SECURE_BASE_URL + "buyer/useGroupCoupon.htm";
    public static final String LIFE_ORDER_PAY_URL = SECURE_BASE_URL + "app/0.2/native_life_order_pay.htm";

    public static final String LIFE_ORDER_PAY_BATCH_URL = SECURE_BASE_URL + "app/0.2/native_life_order_paybatch.htm";

    public static final String GOODS_LIST_BY_NEW_URL = SECURE_BASE_URL + "app/getGoodsListByNew.htm";

    public static final String SPECIAL_ACTIVITY_FLOOR_GOODS_URL = SECURE_BASE_URL
            + "app/mgw/specialActiviy/0.1/getSpecialActivityFloorGoods.htm";
    public static final String ACCOUNT_MOBILE_SAVE_URL = SECURE_BASE_URL + "app/msg/user/0.1/accountMobileSave.htm";
    public static final String ACCOUNT_PASSWORD_SAVE_URL = SECURE_BASE_URL + "app/msg/user/0.1/accountPasswordSave.htm";

    public static final String RESET_PWD_URL = SECURE_BASE_URL +"app/resetPwd.htm";

    public static final String SET_PAY_PWD_URL = SECURE_BASE_URL +"app/setPayPwd.htm";

    public static final String MOBILE_VERIFY_URL = SECURE_BASE_URL + "buyer/mobile_verify.htm";

    public static final String GET_QUESTIONS_URL = SECURE_BASE_URL + "app/getQuestions.htm";

    public static final String GET_USER_QUESTION_URL = SECURE_BASE_URL + "app/getUserQuestion.htm";

    public static final String SET_EMAIL_URL = SECURE_BASE_URL + "app/setEmail.htm";

    public static final String SEND_EMAIL_VCODE_URL = SECURE_BASE_URL + "app/sendEmailVcode.htm";

    public static final String SET_USER_NAME_URL = SECURE_BASE_URL + "app/setUserName.htm";

    public static final String SUB_USER_SET_QUESTION_URL = SECURE_BASE_URL + "app/subUserSetQuestion.htm";

    public static final String EMAIL_VERIFY_URL = SECURE_BASE_URL + "app/emailVerify.htm";

    public static final String SET_MOBILE_URL = SECURE_BASE_URL + "app/setMobile.htm";

    public static final String SET_QUESTION_ANSWER_URL = SECURE_BASE_URL + "app/setQuestionAnswer.htm";

    public static final String QUESTION_ANSWER_VERIFY_URL=SECURE_BASE_URL+"app/questionAnswerVerify.htm";

    public static final String GIFT_CARD_HISTORY_URL = SECURE_BASE_URL + "app/msg/0.1/getGiftCardHistory.htm";
    public static final String MEMBER_SIGN_IN_URL = SECURE_BASE_URL + "crm/api/0.1/member/qiandao.htm";

    public static final String MY_COINS_URL = SECURE_BASE_URL + "crm/api/0.1/member/getMyCoins.htm";

    /**
     * Built on BASE_URL while the crm/api member addresses around it use SECURE_BASE_URL. Setting
     * the two properties to different hosts sends this request to a different server from its
     * neighbours.
     */
    public static final String GRADES_URL =BASE_URL + "crm/api/0.1/getGrades.htm";

    public static final String MY_GROW_VALUE_URL = SECURE_BASE_URL + "crm/api/0.1/member/getMyGrowValue.htm";

    /**
     * Shares the app/keyTopOrder path family and the BASE_URL prefix with the Key-Top block above.
     */
    public static final String LOCK_ORDER_URL = BASE_URL + "app/keyTopOrder/0.1/lockOrder.htm";

    /**
     * Like APP_PAY_URL, the path begins with "/", so the default result contains
     * "//app/order/0.1/unionPayApp.htm" after the host.
     */
    public static final String  UNION_PAY_APP_URL=SECURE_BASE_URL+"/app/order/0.1/unionPayApp.htm";

    public static final String  UNION_PAY_VERIFY_DATA_URL=SECURE_BASE_URL+"/app/order/0.1/unionPayAppVerifyData.htm";

    /**
     * Every remaining constant, down to the end of the class, is built on BASE_URL.
     */
    public static final String  MY_PRIZES_OFFLINE_URL=BASE_URL+"getMyPrizes2Offline.htm";
    public static final String  INFO_TO_CODE_URL=BASE_URL+"getInfo2Code.htm";
    public static final String  EXPRESS_COMPANY_URL=BASE_URL+"app/order/0.1/getExpressCompany.htm";//获取物流公司信息
    public static final String  KEYTOP_RETURN_GOODS_URL=BASE_URL+"app/order/0.1/returnGoods.htm";//发送退货申请
    public static final String  GET_PARSEL_URL=BASE_URL+"app/msg/seller/0.1/getParsel.htm";

    public static final String  KEYTOP_SELLER_ORDER_INFO_URL=BASE_URL+"app/msg/seller/0.1/getOrderInfo.htm";//订单取件信息

    public static final String  SIGN_FOR_PARSEL_URL=BASE_URL+"/app/msg/seller/0.1/signForParsel.htm";//签收
    public static final String  RETURN_ORDER_STATUS_URL=BASE_URL+"app/order/0.1/getReturnOrderStatus.htm";//退货状态


    /**
     * Both activity addresses here start their path with "/", so with the default prefix each
     * contains "//app" after the host.
     */
    public static final String  SIGN_AND_RECEIVE_COUPON_URL=BASE_URL+"/app/msg/activity/0.1/signAndreceiveCoupon.htm";//签到领取优惠券
    public static final String  SIGN_PARKING_COUPON_INFO_URL=BASE_URL+"/app/msg/activity/0.1/get_sign_parking_coupon_info.htm";//签到停车赠送优惠码
}
