/*
 * Shows one goods item: it loads the item's detail, its HTML description and the cart total over
 * HTTP, binds them into injected views, and lets the user pick specification values, set a
 * quantity, add to cart or buy at once, favorite, share or call. requestGoodsDetail parses the
 * response into goodsDetail, then bindGoodsDetail fills the page and creates SpecsAdapter, and
 * buildSkuData turns the inventory detail into skuStockMap, the stock per full or partial id
 * combination, which recomputeOutOfStock reads to mark ids with no stock. Four java.util.Timer
 * objects post ticks to two main-thread Handlers that drive the sale and cart countdowns, and
 * onDestroy cancels all four.
 */
package com.privomex.gangwanapp.todaynew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.cart.GoodsAccountActivity;
import com.privomex.cart.GoodsTGAccountActivity;
import com.privomex.cart.ShoppingCartActivity;
import com.privomex.coupon.CouponListBuilder;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.MainActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.AdvertEntity;
import com.privomex.gangwanapp.entity.GoodsDetailEntity;
import com.privomex.gangwanapp.entity.SpecialInventoryDetail;
import com.privomex.gangwanapp.entity.GoodsNotesEn;
import com.privomex.gangwanapp.entity.GoodsPropertyValue;
import com.privomex.gangwanapp.entity.GoodsRuleEn;
import com.privomex.gangwanapp.entity.GoodsService;
import com.privomex.gangwanapp.entity.GoodsSpecsEntity;
import com.privomex.gangwanapp.entity.GoodsSpecsPropertiesEntity;
import com.privomex.gangwanapp.entity.ImagesVPBaseEntity;
import com.privomex.gangwanapp.entity.JSInterface;
import com.privomex.gangwanapp.image.ImagesVewPager;
import com.privomex.gangwanapp.image.ImagesViewerActivity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.BannerUtils;
import com.privomex.gangwanapp.util.CartAnimator;
import com.privomex.gangwanapp.util.DisplayUtil;
import com.privomex.gangwanapp.util.LoginCallback;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.gangwanapp.util.TimeUtils;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.gangwanapp.view.WebViewActivity;
import com.privomex.parking.utils.ParkingUiHelper;
import com.privomex.parking.utils.WeChatShare;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GoodsDetailActivity extends FragmentActivity implements
        View.OnClickListener {
    /**
     * Width and height handed to the image pager in bindGoodsDetail as the banner size, cast to
     * int there; both are equal, so the pager is given a square size.
     */
    public static final float DEFAULT_PIC_WIDTH = 640;
    public static final float DEFAULT_PIC_HEIGHT = 640;
    /**
     * Id of this item's favorite record; null or empty means not favorited, which onClick uses to
     * choose addFavorite over cancelFavorite. It is set from the detail response, replaced by
     * addFavorite and cleared to an empty string by cancelFavorite.
     */
    private String favoriteId = null;

    @ViewInject(R.id.goodsinfo_ll)
    private LinearLayout goodsInfoLayout;

    @ViewInject(R.id.consult_rl)
    private RelativeLayout consultLayout;

    @ViewInject(R.id.info_rl)
    private RelativeLayout infoLayout;

    @ViewInject(R.id.pro_comment_tabtv2)
    private TextView commentTab2Text;

    @ViewInject(R.id.pro_comment_tabtv1)
    private TextView commentTab1Text;

    @ViewInject(R.id.pro_comment_tabtv3)
    private TextView commentTab3Text;

    @ViewInject(R.id.to_store_tv)
    private TextView toStoreText;

    /**
     * Label above the countdown; hidden when no countdown runs or once a running one passes zero.
     */
    @ViewInject(R.id.title)
    private TextView countdownTitleText;

    @ViewInject(R.id.prokucun)
    private TextView stockText;

    /**
     * Shows the HTML description that requestGoodsImages loads; its settings and clients are set
     * in initView.
     */
    @ViewInject(R.id.detail_content)
    private WebView detailWebView;

    /**
     * Ticks SpecialEventCountdownTask once a second, and each tick posts message 0 to
     * specialEventHandler.
     */
    private Timer specialEventTimer;

    /**
     * Counts down to the second-buy start by posting message 1; once the value passes zero the
     * handler enables the purchase buttons.
     */
    private Timer secondBuyStartTimer;

    /**
     * Counts down to the second-buy end by posting message 2; once the value passes zero the
     * handler disables the purchase buttons.
     */
    private Timer secondBuyEndTimer;

    /**
     * Server clock in milliseconds, taken from the detail response's doTime; every sale window in
     * bindGoodsDetail is compared against it instead of the device clock.
     */
    private long serverTime;

    /**
     * Milliseconds until the special event ends, set in requestGoodsDetail as endTime minus
     * serverTime and lowered by 1000 on each tick.
     */
    private long specialEventRemainMillis;

    /**
     * Cart hold time left in milliseconds; set from (invalidTime minus doTime) times 100 in the
     * cart responses and lowered by 100 on each 100 ms tick.
     */
    private long cartCountdownMillis;

    /**
     * Shared by the start and end countdowns: bindGoodsDetail sets it to the time until begin or
     * until end, and starts only one of those two timers per bind.
     */
    private long secondBuyRemainMillis;

    /**
     * Drives the cart hold countdown through CartCountdownTask; startCartCountdown replaces it and
     * the cart handler clears it when time runs out.
     */
    private Timer cartCountdownTimer;

    /**
     * Parsed detail response, null until the first successful requestGoodsDetail. The add and buy
     * paths reach it only when specsAdapter exists, and bindGoodsDetail creates that adapter after
     * this field is set.
     */
    public GoodsDetailEntity goodsDetail;

    /**
     * One entry per inventory detail: the SKU's property ids with each '_' turned into ';', so
     * "12_34" becomes "12;34", the form parseSkuIds reads.
     */
    private String[] skuPropertyIds;//skuIds

    private Integer[] skuPrices;

    /**
     * Stock per SKU, index for index with skuPropertyIds, parsed from each detail's count string.
     */
    private Integer[] skuCounts;//skuStocks

    private List<SpecialInventoryDetail> inventoryDetails;

    /**
     * Number of ids in the first SKU's id string, e.g. 2 for "12_34"; buildSkuData makes that many
     * lists in skuPropertyLists.
     */
    private int skuPropertyCount;

    private int inventoryCount;

    /**
     * Half the screen width in pixels, set in initView: the width of the sliding tab indicator and
     * the distance it moves between the two tabs.
     */
    private int tabIndicatorWidth;

    private Animation tabAnimation;

    @ViewInject(R.id.time_djs)
    private TextView countdownText;

    @ViewInject(R.id.to_store_ll)
    private LinearLayout toStoreLayout;

    /**
     * Created in bindGoodsDetail only when the item has specifications; null means no specs, and
     * every buy path in onClick then shows the no-spec toast instead of sending a request.
     */
    private SpecsAdapter specsAdapter;

    @ViewInject(R.id.service_tip_ll)
    private LinearLayout serviceTipLayout;

    @ViewInject(R.id.addcart_btn)
    private Button addCartButton;

    @ViewInject(R.id.buy_soon_btn)
    private Button buySoonButton;

    @ViewInject(R.id.tuanxuzhi_ll)
    private LinearLayout groupRuleLayout;

    @ViewInject(R.id.xuzhi_ll)
    private LinearLayout noticeLayout;

    @ViewInject(R.id.bottom_btns_ll2)
    private LinearLayout bottomButtonsLayout;

    @ViewInject(R.id.upload)
    private Button uploadButton;

    @ViewInject(R.id.shopcart_btn)
    private ImageView shopCartImage;

    @ViewInject(R.id.car_rl)
    private RelativeLayout carLayout;

    @ViewInject(R.id.car_rl1)
    private RelativeLayout cartIconLayout;

    @ViewInject(R.id.car_ll2)
    private LinearLayout cartBadgeLayout;

    /**
     * Horizontal distance in pixels from the cart icon layout to tempLine, measured on each
     * add-to-cart animation and handed to CartAnimator.
     */
    private int cartAnimOffset;

    @ViewInject(R.id.cartnum_tv)
    private TextView cartNumText;

    @ViewInject(R.id.cartnum_ani_tv)
    private TextView cartNumAnimText;

    @ViewInject(R.id.templine)
    private View tempLine;

    @ViewInject(R.id.cartdjs_tv)
    private TextView cartCountdownText;

    @ViewInject(R.id.tg_store_name_tv)
    private TextView storeNameText;

    @ViewInject(R.id.addr_tv)
    private TextView storeAddressText;

    /**
     * Store phone from the detail, stored only for special-event goods of choice type 1 that are
     * not free.
     */
    private String storeTelephone;

    @ViewInject(R.id.loading_rl)
    private RelativeLayout loadingLayout;

    @ViewInject(R.id.scrollview_goodsdetail)
    private ScrollView detailScrollView;

    @ViewInject(R.id.line7)
    private View saleServiceDivider;

    @ViewInject(R.id.line8)
    private View tipsDivider;

    /**
     * Created at the end of onCreate; the share tap hands it the title, subtitle and link.
     */
    private WeChatShare shareHelper;

    /**
     * Transparent full-window overlay that carries the flying cart number; playAddCartAnimation
     * removes the old one before adding a new one, so at most one is attached to the decor view.
     */
    private RelativeLayout addCartAnimLayer;

    /**
     * Id of the goods shown, read in onCreate from a long extra or, failing that, a string extra;
     * sent as goodsID or id in the detail, image, cart, price and favorite requests.
     */
    private String goodsId;

    @ViewInject(R.id.share_btn)
    private ImageButton shareButton;

    /**
     * Injected from the same view id as countdownText, so both fields refer to one TextView.
     */
    @ViewInject(R.id.time_djs)
    private TextView countdownTimerText;

    @ViewInject(R.id.product_name)
    private TextView productNameText;

    @ViewInject(R.id.product_guige)
    private TextView productSpecText;

    @ViewInject(R.id.product_price)
    private TextView productPriceText;

    @ViewInject(R.id.pro_cut_price)
    private TextView originalPriceText;

    @ViewInject(R.id.zheshu)
    private TextView discountText;

    @ViewInject(R.id.isCollect_tv)
    private TextView collectText;

    @ViewInject(R.id.cuxiao_tip_ll)
    private LinearLayout promotionTipLayout;

    @ViewInject(R.id.get_Kan_layout)
    private LinearLayout couponLayout;

    @ViewInject(R.id.guige_list)
    private ListView specsListView;

    @ViewInject(R.id.pop_reduce)
    private TextView reduceButton;

    @ViewInject(R.id.pop_add)
    private TextView addButton;

    @ViewInject(R.id.pop_num)
    private EditText quantityEdit;

    @ViewInject(R.id.detail_vp)
    private ImagesVewPager detailImagesPager;

    @ViewInject(R.id.isSellout_tv)
    private TextView soldOutText;


    /**
     * Banner entries for the image pager; bindGoodsDetail clears and refills it only when a main
     * picture is present.
     */
    private List<AdvertEntity> advertList = new ArrayList();
    /**
     * Created in initView, which onCreate runs before any request starts, so request callbacks can
     * show and dismiss progress with it.
     */
    private DialogHelper dialogHelper = null;
    /**
     * Fills couponLayout from the detail JSON in requestGoodsDetail.
     */
    CouponListBuilder couponHelper = new CouponListBuilder();

    /**
     * Keeps the quantity field at one or more: an emptied field is reset to "1", and when all
     * specs are chosen a value below 1 gets a toast and the same reset. setText inside
     * afterTextChanged calls this watcher again, but that pass reads "1" and changes nothing, so
     * the recursion stops after one round.
     */
    private TextWatcher quantityWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String cuNum = quantityEdit.getText().toString();
            Log.d("", " cuNum== " + cuNum);
            if (cuNum.length() > 0) {
                // Integer.valueOf throws on text such as "-" or a number past the int range; the
                // catch swallows it and the field keeps what was typed.
                try {
                    if (specsAdapter != null && specsAdapter.isFullySelected()) {
                        int num = Integer.valueOf(specsAdapter.getQuantity());
                        if (Integer.valueOf(cuNum) < 1) {
                            Toast.makeText(GoodsDetailActivity.this, "数量不可小于一件哦.", Toast.LENGTH_SHORT).show();
                            quantityEdit.setText("1");
                            return;
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                quantityEdit.setText("1");
            }
        }
    };

    /**
     * Created on the main thread, so the Timer threads hand their ticks to it to touch views.
     * Message 0 runs the special-event countdown, 1 the wait until a second-buy starts and 2 the
     * time left before it ends. Each shows the remaining time, then subtracts one second; once the
     * value is negative it cancels its timer, hides the title and clears the text.
     */
    private Handler specialEventHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 0) {
                // Display happens before subtraction: from 2500 ms the ticks show 2500, 1500 and
                // 500, and the fourth tick, at -500, ends the countdown.
                if (specialEventRemainMillis >= 0) {
                    countdownText.setText(TimeUtils.formatDuration(specialEventRemainMillis));
                } else {
                    if (specialEventTimer != null) {
                        specialEventTimer.cancel();
                        specialEventTimer = null;
                    }
                    countdownTitleText.setVisibility(View.GONE);
                    countdownText.setText("");
                }
                specialEventRemainMillis -= 1000;
            } else if (msg.what == 1) {
                if (secondBuyRemainMillis >= 0) {
                    countdownText.setText(TimeUtils.formatDuration(secondBuyRemainMillis));
                } else {
                    if (secondBuyStartTimer != null) {
                        secondBuyStartTimer.cancel();
                        secondBuyStartTimer = null;
                    }
                    countdownTitleText.setVisibility(View.GONE);
                    countdownText.setText("");
                    // The wait for the sale start is over, so all three purchase buttons are
                    // turned on from here.
                    addCartButton.setEnabled(true);
                    buySoonButton.setEnabled(true);
                    uploadButton.setEnabled(true);
                }
                secondBuyRemainMillis -= 1000;
            } else if (msg.what == 2) {
                if (secondBuyRemainMillis >= 0) {
                    countdownText.setText(TimeUtils.formatDuration(secondBuyRemainMillis));
                } else {
                    if (secondBuyEndTimer != null) {
                        secondBuyEndTimer.cancel();
                        secondBuyEndTimer = null;
                    }
                    countdownTitleText.setVisibility(View.GONE);
                    countdownText.setText("");
                    // The sale window has closed, so all three purchase buttons are turned off.
                    addCartButton.setEnabled(false);
                    buySoonButton.setEnabled(false);
                    uploadButton.setEnabled(false);
                }
                secondBuyRemainMillis -= 1000;
            }
        }
    };

    /**
     * Receives the cart hold ticks as message 3, one per 100 ms. At or below 300000 ms, five
     * minutes, it uses the format with tenths, above that the minutes format; once the value is
     * negative it stops the timer, recentres the cart icon and hides the badge and the count.
     */
    private Handler cartCountdownHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 3) {
                if (cartCountdownMillis >= 0) {
                    // Example: starting at 300500 ms the first five ticks use the minutes format,
                    // and the sixth, at 300000, switches to tenths.
                    if (cartCountdownMillis <= 300000) {
                        cartCountdownText.setText(TimeUtils.formatTimeWithTenths(cartCountdownMillis));
                    } else {
                        cartCountdownText.setText(TimeUtils.formatMinutesColon(cartCountdownMillis));
                    }
                } else {
                    if (cartCountdownTimer != null) {
                        cartCountdownTimer.cancel();
                        cartCountdownTimer = null;
                    }
                    // The same centred layout refreshCartCount applies when the cart holds no
                    // special-event goods.
                    RelativeLayout.LayoutParams carRlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    carRlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    cartIconLayout.setLayoutParams(carRlParams);
                    cartBadgeLayout.setVisibility(View.INVISIBLE);
                    cartNumText.setVisibility(View.INVISIBLE);
                }
                cartCountdownMillis -= 100;
            }
        }

    };

    /**
     * One list per property position holding that position's distinct ids, rebuilt by distinctRows
     * in buildSkuData; recomputeOutOfStock walks it to test every selectable id.
     */
    private ArrayList<ArrayList> skuCombinations = new ArrayList();
    //sku库存
    HashMap<String, Integer> skuStockMap = new HashMap();
    /**
     * Stock per SKU in skuPropertyIds order. The skuStockMap declared above maps a sorted
     * ';'-joined id set, full or partial, to the stock of the SKUs containing it, and the no-stock
     * id list below is what recomputeOutOfStock rebuilds.
     */
    public ArrayList<Integer> skuStocks = new ArrayList();
    /**
     * One column per property position holding every SKU's id at that position, duplicates kept,
     * in inventory order; findSpecIndex deduplicates it to find which group an id belongs to.
     */
    private ArrayList<ArrayList> skuPropertyLists = new ArrayList();
    //没库存的id
    public ArrayList<Integer> outOfStockIds = new ArrayList();

    /**
     * Set to true when the add button raises the quantity.
     */
    private boolean quantityAddPressed = false;

    /**
     * Returns a copy of rows with every column dropped in which no row holds search; rows itself
     * is left as is. Columns are scanned from the last index down, so removing one does not shift
     * those still to scan. Example: rows [[1,2],[3,4]] with search 4 keep column 1, which holds 4,
     * and drop column 0, giving [[2],[4]]. rows must be non-empty, with no row shorter than the
     * first.
     */
    private ArrayList<ArrayList> removeValueColumns(ArrayList<ArrayList> rows, int search) {
        ArrayList<ArrayList> remaining = copyLists(rows);
        for (int col = rows.get(0).size(); col-- > 0; ) {
            // a column is removed only if no row holds the searched value
            for (int j = rows.size(); j-- > 0 && (Integer) remaining.get(j).get(col) != search; ) {
                // The loop condition stops at the first matching row, so getting into the body
                // with j == 0 means every row, last to first, was checked without a match.
                if (j == 0) {
                    for (int r = 0; r < rows.size(); ++r) {
                        remaining.get(r).remove(col);
                    }
                }
            }
        }
        return remaining;
    }

    /**
     * Fills every section of the page from detailEntity and decides which countdown runs and which
     * purchase buttons are on. It also reads the goodsDetail field, so that field must already
     * hold the parsed response, as requestGoodsDetail makes sure. Button states are set several
     * times on the way; the inventory check at the end runs last, so whenever goods_inventory
     * parses as a number its result decides all three buttons.
     */
    private void bindGoodsDetail(GoodsDetailEntity detailEntity) {
        this.productNameText.setText(detailEntity.getGoods_name());
        this.productSpecText.setText(detailEntity.getGoods_name_sub());
        this.productPriceText.setText(PriceFormatter.formatPrice("" + detailEntity.getMin_price()));

        //显示划线原价
        if (detailEntity.getMin_price() < detailEntity.getGoods_price()) {
            // The struck-through original price shows only when the lowest price is below the
            // goods price: min 8.5 with price 10 shows 10 struck through, while equal prices hide
            // the field.
            this.originalPriceText.setText("" + PriceFormatter.formatPrice(Float.toString(detailEntity.getGoods_price())));
            this.originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            this.originalPriceText.setVisibility(View.INVISIBLE);
        }
        float discount = detailEntity.getDiscount();
        // A discount of -1 stands for none and hides the label; any other value is shown as is.
        if (discount == -1) {
            this.discountText.setVisibility(View.INVISIBLE);
        } else {
            this.discountText.setText(discount + "");
        }
        this.favoriteId = detailEntity.getFavoriteId();
        // A non-empty favorite id switches the collect icon to its selected look at bind time.
        if (!TextUtils.isEmpty(this.favoriteId)) {
            showCollectedIcon();
        }

        // Tip rows are rebuilt from scratch on each bind; every row but the last gets 7 px of
        // bottom padding, and the divider shows only when there is at least one tip. A null tip
        // list leaves both the rows and the divider untouched.
        if (detailEntity.getTips() != null) {
            int size = detailEntity.getTips().size();
            this.promotionTipLayout.removeAllViews();
            if (size == 0) {
                this.tipsDivider.setVisibility(View.GONE);
            } else {
                this.tipsDivider.setVisibility(View.VISIBLE);
                for (int i = 0; i < size; ++i) {

                    LinearLayout promoLayout = (LinearLayout) LayoutInflater.from(GoodsDetailActivity.this).inflate(R.layout.get_kan_layout_item3, null);
                    if (i == size - 1) {
                        promoLayout.setPadding(0, 0, 0, 0);
                    } else {
                        promoLayout.setPadding(0, 0, 0, 7);
                    }

                    TextView titleText = (TextView) promoLayout.findViewById(R.id.couponname);
                    TextView valueText = (TextView) promoLayout.findViewById(R.id.Kan_use_con);
                    LinearLayout getNowLayout = (LinearLayout) promoLayout.findViewById(R.id.get_Kan_now_layout);
                    getNowLayout.setVisibility(View.GONE);

                    // Types "1" to "5" clear the title and show only the label; any other type,
                    // including null, gets the literal title "tips".
                    if ("2".equals(detailEntity.getTips().get(i).getType())) {
                        titleText.setText("");
                        valueText.setText(detailEntity.getTips().get(i).getLabel());
                        promotionTipLayout.addView(promoLayout);
                    } else if ("1".equals(detailEntity.getTips().get(i).getType())) {
                        titleText.setText("");
                        valueText.setText(detailEntity.getTips().get(i).getLabel());
                        promotionTipLayout.addView(promoLayout);
                    } else if ("3".equals(detailEntity.getTips().get(i).getType())) {
                        titleText.setText("");
                        valueText.setText(detailEntity.getTips().get(i).getLabel());
                        promotionTipLayout.addView(promoLayout);
                    } else if ("4".equals(detailEntity.getTips().get(i).getType())) {
                        titleText.setText("");
                        valueText.setText(detailEntity.getTips().get(i).getLabel());
                        promotionTipLayout.addView(promoLayout);
                    } else if ("5".equals(detailEntity.getTips().get(i).getType())) {
                        titleText.setText("");
                        valueText.setText(detailEntity.getTips().get(i).getLabel());
                        promotionTipLayout.addView(promoLayout);
                    } else {
                        titleText.setText("tips");
                        valueText.setText(detailEntity.getTips().get(i).getLabel());
                        promotionTipLayout.addView(promoLayout);
                    }

                }
            }
        }


        // The banner lists the first picture entry's main picture at index 0, then the second
        // entry's other pictures at indexes 1, 2 and so on. With no main picture nothing is added,
        // and advertList keeps whatever it held before.
        detailImagesPager.setIndicatorMode(0);
        detailImagesPager.setVPSizeByImg((int) DEFAULT_PIC_WIDTH, (int) DEFAULT_PIC_HEIGHT); //轮播图尺寸
        ArrayList<String> imgUrls = new ArrayList();
        if (detailEntity.getGoods_pic() != null && detailEntity.getGoods_pic().size() > 0) {
            String mainPic = detailEntity.getGoods_pic().get(0).getMainPic();
            if (!TextUtils.isEmpty(mainPic)) {
                advertList.clear();
                AdvertEntity firstEntity = new AdvertEntity();
                firstEntity.setImgPath(mainPic);
                firstEntity.setIndex(0);
                imgUrls.add(mainPic);
                advertList.add(firstEntity);
                if (detailEntity.getGoods_pic().size() > 1) {
                    if (detailEntity.getGoods_pic().get(1).getOtherPic().size() > 0) {
                        int picSize = detailEntity.getGoods_pic().get(1).getOtherPic().size();
                        for (int i = 0; i < picSize; i++) {
                            AdvertEntity otherEntity = new AdvertEntity();
                            otherEntity.setImgPath(detailEntity.getGoods_pic().get(1).getOtherPic().get(i));
                            otherEntity.setIndex(i + 1);
                            imgUrls.add(detailEntity.getGoods_pic().get(1).getOtherPic().get(i));
                            advertList.add(otherEntity);
                        }
                    }
                }
            }
        }
        // Tapping a banner image opens the full viewer with every URL and the tapped entry's
        // index; these line up because imgUrls and advertList were filled in the same order.
        detailImagesPager.setmClickListener(new ImagesVewPager.ImageClickListener() {
            @Override
            public void onImageClick(ImagesVPBaseEntity entity) {
                Intent intent = new Intent(GoodsDetailActivity.this, ImagesViewerActivity.class);
                intent.putStringArrayListExtra("image_urls", imgUrls);
                intent.putExtra("image_index", entity.getIndex());
                GoodsDetailActivity.this.startActivity(intent);
            }

        });
        detailImagesPager.setAdapter(this.getSupportFragmentManager(), advertList, Integer.MAX_VALUE);
        detailImagesPager.startAutoScroll();

        //规格
        if (detailEntity.getGoods_specs() != null && detailEntity.getGoods_specs().size() > 0) {
            // Without specifications no SpecsAdapter is made and both buttons are turned off here,
            // though the inventory check at the end of this method can turn them on again.
            specsAdapter = new SpecsAdapter(detailEntity.getGoods_specs());
            specsListView.setAdapter(specsAdapter);
        } else {
            addCartButton.setEnabled(false);
            buySoonButton.setEnabled(false);
        }

        // Each service becomes a 10 sp TextView with a leading icon and an 8 dp left margin; an
        // empty list hides the row and its divider, while a null list leaves both as they were.
        if (detailEntity.getSaleService() != null) {
            if (detailEntity.getSaleService().size() > 0) {
                serviceTipLayout.removeAllViews();
                serviceTipLayout.setVisibility(View.VISIBLE);
                saleServiceDivider.setVisibility(View.VISIBLE);
                List<GoodsService> sales = detailEntity.getSaleService();
                for (int i = 0; i < sales.size(); i++) {
                    TextView textView = new TextView(GoodsDetailActivity.this);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
                    textView.setPadding(DisplayUtil.dpToPx(GoodsDetailActivity.this, 5), 0, 0, 0);
                    textView.setText(sales.get(i).getService_value());
                    Drawable drawable = getResources().getDrawable(R.drawable.list_icon_sample);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    textView.setCompoundDrawables(drawable, null, null, null);
                    textView.setCompoundDrawablePadding(DisplayUtil.dpToPx(GoodsDetailActivity.this, 2.5f));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(DisplayUtil.dpToPx(GoodsDetailActivity.this, 8), 0, 0, 0);
                    textView.setLayoutParams(layoutParams);
                    serviceTipLayout.addView(textView);
                }
            } else if (detailEntity.getSaleService().size() == 0) {
                serviceTipLayout.setVisibility(View.GONE);
                saleServiceDivider.setVisibility(View.GONE);
            }
        }

        // The info section always starts with three rows, brand, name and origin, each with an
        // empty key, followed by one row per property value in the order received.
        this.goodsInfoLayout.removeAllViews();
        LinearLayout infoLayout = (LinearLayout) LayoutInflater.from(GoodsDetailActivity.this).inflate(R.layout.goodsinfo_keyvalue, null);
        TextView keyText = (TextView) infoLayout.findViewById(R.id.tip_tv);
        TextView valText = (TextView) infoLayout.findViewById(R.id.tip2_tv);
        keyText.setText("");
        valText.setText(detailEntity.getBrand_name());
        this.goodsInfoLayout.addView(infoLayout);

        LinearLayout infoLayout2 = (LinearLayout) LayoutInflater.from(GoodsDetailActivity.this).inflate(R.layout.goodsinfo_keyvalue, null);
        TextView keyText1 = (TextView) infoLayout2.findViewById(R.id.tip_tv);
        TextView valText1 = (TextView) infoLayout2.findViewById(R.id.tip2_tv);
        keyText1.setText("");
        valText1.setText(detailEntity.getGoods_name());
        goodsInfoLayout.addView(infoLayout2);
        LinearLayout infoLayout3 = (LinearLayout) LayoutInflater.from(GoodsDetailActivity.this).inflate(R.layout.goodsinfo_keyvalue, null);
        TextView keyText2 = (TextView) infoLayout3.findViewById(R.id.tip_tv);
        TextView valText2 = (TextView) infoLayout3.findViewById(R.id.tip2_tv);
        keyText2.setText("");
        valText2.setText(detailEntity.getOrigin());
        this.goodsInfoLayout.addView(infoLayout3);

        if (detailEntity.getGoodsPropertyValue() != null && detailEntity.getGoodsPropertyValue().size() > 0) {
            List<GoodsPropertyValue> properties = detailEntity.getGoodsPropertyValue();
            for (int i = 0; i < properties.size(); i++) {
                LinearLayout infoLayoutItem = (LinearLayout) LayoutInflater.from(GoodsDetailActivity.this).inflate(R.layout.goodsinfo_keyvalue, null);
                TextView keyTextitem = (TextView) infoLayoutItem.findViewById(R.id.tip_tv);
                TextView valTextItem = (TextView) infoLayoutItem.findViewById(R.id.tip2_tv);
                keyTextitem.setText(properties.get(i).getProName());
                valTextItem.setText(properties.get(i).getProValue());
                goodsInfoLayout.addView(infoLayoutItem);
            }
        }


        // For special-event goods the store link shows the event name only when both name and id
        // are present; otherwise the link is hidden.
        if (detailEntity.getIsSpecialEventGoods() == 1) {
            if (!TextUtils.isEmpty(goodsDetail.getSpecialEvent_name()) && !TextUtils.isEmpty(goodsDetail.getSpecialEvent_id())) {
                this.toStoreText.setText(detailEntity.getSpecialEvent_name() + "");
            } else {
                this.toStoreLayout.setVisibility(View.GONE);
            }
        }

        // Second-buy takes precedence over a special event, and at most one countdown timer is
        // started per bind. Before begin it waits for the start, inside the window it counts to
        // the end, and after the end it shows nothing. Example: server time 10:00:00 and begin
        // 10:05:00 give secondBuyRemainMillis 300000 and start the one-second start timer.
        if (goodsDetail.getIsSecondBuy() == 1) {
            try {
                long startTimeMillis = TimeUtils.parseTimeMillis(goodsDetail.getBeginDate(), "yyyy-MM-dd HH:mm:ss");
                long endTimeMillis = TimeUtils.parseTimeMillis(this.goodsDetail.getEndDate(), "yyyy-MM-dd HH:mm:ss");
                if (this.serverTime <= startTimeMillis) {
                    this.secondBuyRemainMillis = startTimeMillis - this.serverTime;
                    this.countdownTitleText.setVisibility(View.VISIBLE);
                    this.countdownTitleText.setText("");
                    // An earlier timer of the same kind is cancelled first, so a repeated bind
                    // does not leave two timers posting the same message.
                    if (secondBuyStartTimer != null) {
                        this.secondBuyStartTimer.cancel();
                        this.secondBuyStartTimer = null;
                    }
                    this.secondBuyStartTimer = new Timer();
                    secondBuyStartTimer.schedule(new SaleStartCountdownTask(), 0, 1000);
                } else if (this.serverTime > startTimeMillis && this.serverTime <= endTimeMillis) {
                    this.secondBuyRemainMillis = endTimeMillis - this.serverTime;
                    this.countdownTitleText.setVisibility(View.VISIBLE);
                    this.countdownTitleText.setText("");
                    if (this.secondBuyEndTimer != null) {
                        this.secondBuyEndTimer.cancel();
                        this.secondBuyEndTimer = null;
                    }
                    this.secondBuyEndTimer = new Timer();
                    secondBuyEndTimer.schedule(new SaleEndCountdownTask(), 0, 1000);
                } else {
                    this.countdownTitleText.setVisibility(View.GONE);
                    this.countdownText.setText("");
                }
                // Second-buy goods never show the store link, whichever branch above ran.
                this.toStoreLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (detailEntity.getIsSpecialEventGoods() == 1) {
            // Special-event goods run a countdown to endTime, using the value requestGoodsDetail
            // computed before binding.
            this.countdownTitleText.setText("距离结束还剩");
            if (specialEventTimer != null) {
                this.specialEventTimer.cancel();
                this.specialEventTimer = null;
            }
            specialEventTimer = new Timer();
            specialEventTimer.schedule(new SpecialEventCountdownTask(), 0, 1000);
        } else {
            this.countdownTitleText.setVisibility(View.GONE);
            this.toStoreLayout.setVisibility(View.GONE);
            this.countdownText.setText("");
        }

        // Purchase buttons follow the sale window, inclusive at both ends: second-buy uses
        // beginDate and endDate, special events beginTime and endTime. A date that fails to parse
        // leaves the buttons as they were. Second-buy goods swap the bottom button row for the
        // single upload button.
        if (detailEntity.getIsSecondBuy() == 1) {
            try {
                long endTimeMillis = TimeUtils.parseTimeMillis(this.goodsDetail.getEndDate(), "yyyy-MM-dd HH:mm:ss");
                long startTimeMillis = TimeUtils.parseTimeMillis(goodsDetail.getBeginDate(), "yyyy-MM-dd HH:mm:ss");
                if (this.serverTime <= endTimeMillis && this.serverTime >= startTimeMillis) {
                    this.addCartButton.setEnabled(true);
                    this.buySoonButton.setEnabled(true);
                    this.uploadButton.setEnabled(true);
                } else {
                    this.addCartButton.setEnabled(false);
                    this.buySoonButton.setEnabled(false);
                    this.uploadButton.setEnabled(false);
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            this.bottomButtonsLayout.setVisibility(View.GONE);
            this.uploadButton.setVisibility(View.VISIBLE);
        } else if (detailEntity.getIsSpecialEventGoods() == 1) {
            try {
                long endTimeMillis = TimeUtils.parseTimeMillis(this.goodsDetail.getEndTime(), "yyyy-MM-dd HH:mm:ss");
                long startTimeMillis = TimeUtils.parseTimeMillis(goodsDetail.getBeginTime(), "yyyy-MM-dd HH:mm:ss");
                if (this.serverTime <= endTimeMillis && this.serverTime >= startTimeMillis) {
                    this.addCartButton.setEnabled(true);
                    this.buySoonButton.setEnabled(true);
                    this.uploadButton.setEnabled(true);
                } else {
                    this.addCartButton.setEnabled(false);
                    this.buySoonButton.setEnabled(false);
                    this.uploadButton.setEnabled(false);
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            // Free special-event goods keep only add to cart: buy-now becomes invisible but keeps
            // its space, while upload is removed from the layout.
            if (goodsDetail.getIsFree() == 1) {
                buySoonButton.setEnabled(false);
                buySoonButton.setClickable(false);
                buySoonButton.setVisibility(View.INVISIBLE);
                uploadButton.setEnabled(false);
                uploadButton.setClickable(false);
                uploadButton.setVisibility(View.GONE);
            } else {

                // Special-event goods of choice type 1 show the store, its notes as name and value
                // rows, and all rules in one row, each rule followed by a newline, then switch to
                // the upload button.
                if (detailEntity.getGoods_choice_type() == 1) {
                    groupRuleLayout.setVisibility(View.VISIBLE);
                    storeNameText.setText(detailEntity.getStoreName());
                    storeAddressText.setText(detailEntity.getStore_address());
                    storeTelephone = detailEntity.getStore_telephone();
                    noticeLayout.removeAllViews();
                    if (detailEntity.getGoodsNotesValue() != null && detailEntity.getGoodsNotesValue().size() > 0) {
                        List<GoodsNotesEn> notes = detailEntity.getGoodsNotesValue();
                        for (int i = 0; i < notes.size(); i++) {
                            LinearLayout infoLayoutItem = (LinearLayout) LayoutInflater.from(GoodsDetailActivity.this).inflate(R.layout.xuzhi_item_layout, null);
                            TextView keyTextitem = (TextView) infoLayoutItem.findViewById(R.id.valid_date_tip);
                            TextView valTextItem2 = (TextView) infoLayoutItem.findViewById(R.id.valid_date_tv);
                            keyTextitem.setText(notes.get(i).getGoodsNote_name() + " :");
                            valTextItem2.setText(notes.get(i).getGoodsNote_value());
                            noticeLayout.addView(infoLayoutItem);
                        }
                    }

                    if (detailEntity.getGoodsRule() != null) {
                        LinearLayout infoLayoutItem = (LinearLayout) LayoutInflater.from(GoodsDetailActivity.this).inflate(R.layout.xuzhi_item_layout, null);
                        TextView keyTextitem = (TextView) infoLayoutItem.findViewById(R.id.valid_date_tip);
                        TextView valTextItem2 = (TextView) infoLayoutItem.findViewById(R.id.valid_date_tv);
                        keyTextitem.setText("");
                        List<GoodsRuleEn> rules = detailEntity.getGoodsRule();
                        String ruleValue = "";
                        for (int i = 0; i < rules.size(); i++) {
                            ruleValue += rules.get(i).getGoodsRule_value() + "\n";
                        }
                        valTextItem2.setText(ruleValue);
                        noticeLayout.addView(infoLayoutItem);
                    }

                    this.bottomButtonsLayout.setVisibility(View.GONE);
                    this.uploadButton.setVisibility(View.VISIBLE);
                }
            }


        } else if (detailEntity.getGoods_choice_type() == 1) {
            // Non-event goods of choice type 1 start with both buttons on and use the upload
            // button instead of the bottom row.
            this.addCartButton.setEnabled(true);
            this.buySoonButton.setEnabled(true);
            this.bottomButtonsLayout.setVisibility(View.GONE);
            this.uploadButton.setVisibility(View.VISIBLE);
        } else if (detailEntity.getGoods_choice_type() == 0) {
            try {
                // Choice type 0 allows buying only with stock of at least 1; an inventory that
                // does not parse leaves the earlier state and prints the error.
                if (Integer.valueOf(detailEntity.getGoods_inventory()) < 1) {
                    this.addCartButton.setEnabled(false);
                    this.buySoonButton.setEnabled(false);
                } else {
                    this.addCartButton.setEnabled(true);
                    this.buySoonButton.setEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs for every item type and, when goods_inventory parses, overrides the states set
        // above: below 1 shows the sold-out label and turns all three buttons off, otherwise it
        // turns them on and hides the label.
        try {
            if (Integer.valueOf(detailEntity.getGoods_inventory()) < 1) {
                this.addCartButton.setEnabled(false);
                this.buySoonButton.setEnabled(false);
                this.uploadButton.setEnabled(false);
                this.soldOutText.setVisibility(View.VISIBLE);
            } else {
                this.addCartButton.setEnabled(true);
                this.buySoonButton.setEnabled(true);
                this.uploadButton.setEnabled(true);
                this.soldOutText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to grant coupon receiveCouponId, with a progress dialog over the call. A msg
     * equal to the server's not-logged-in text starts the login check; any other msg is shown in a
     * dialog, and result 1 also greys out and disables textView so that coupon cannot be requested
     * again from it.
     */
    private void receiveCoupon(String receiveCouponId, final TextView textView) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("couponId", receiveCouponId);
        dialogHelper.showProgress("正在领取，请稍等.");
        HttpUtil.doGetAsync(GoodsDetailActivity.this, ApiUrls.RECEIVE_COUPON_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request call, IOException e) {
                dialogHelper.dismissProgress();
                Log.d("", "e.toString() == " + e.toString());
                if (NetworkUtil.checkNetwork(GoodsDetailActivity.this)) {
                    Toast.makeText(GoodsDetailActivity.this, "", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onResponse2(String response) {
                dialogHelper.dismissProgress();
                Log.d("", "receiveCoupon response == " + response);
                JSONObject jsonObject = (JSONObject) JSON.parse(response);
                if (jsonObject.getString("msg").equals("用户未登录！")) {
                    MainActivity.checkLoggedIn(GoodsDetailActivity.this);
                } else {
                    DialogHelper.showDialog(GoodsDetailActivity.this, "", jsonObject.getString("msg"), "", null);
                    if (1 == jsonObject.getInteger("result")) {
                        textView.setEnabled(false);
                        textView.setTextColor(Color.GRAY);
                        textView.setText("");
                    }
                }
            }
        });
    }


    /**
     * Sends a buy-now request that goes straight to checkout; the server reports success as result
     * 1 plus a targetUrl. gsp is the selected property ids joined by commas, e.g. [12, 34] gives
     * "12,34", and price is the adapter's current spec price. Choice type 1 opens
     * GoodsTGAccountActivity with two extra flags, other types GoodsAccountActivity. A
     * login-required message starts login, and on success the same call repeats with the same
     * arguments.
     */
    private void addImmediateCart(final String count, final String skuParam, final String orderModel, final String vCode) {
        String guige = "";
        if (specsAdapter != null) {
            for (int i = 0; i < specsAdapter.selectedProIds.size(); i++) {
                guige = guige + String.valueOf(specsAdapter.selectedProIds.get(i)) + ",";
            }
            // Drops the trailing comma the loop leaves, so "12,34," becomes "12,34".
            if (guige.endsWith(",")) {
                guige = guige.substring(0, guige.lastIndexOf(","));
            }
        }
        dialogHelper.showProgress("");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("count", count);
        params.put("gsp", guige);
        params.put("source", "android");
        if (specsAdapter != null) {
            params.put("price", specsAdapter.getPrice2());
        } else {
            params.put("price", "");
        }
        params.put("id", skuParam);
        params.put("order_model", orderModel);
        // vCode is sent only for second orders that carry a non-empty code.
        if (orderModel.equals("second") && !TextUtils.isEmpty(vCode)) {
            params.put("vCode", vCode);
        }
        HttpUtil.doGetAsync(GoodsDetailActivity.this, ApiUrls.ADD_CART_IMMEDIATE_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request call, IOException e) {
                Log.d("", "e.toString() == " + e.toString());
                dialogHelper.dismissProgress();
                if (NetworkUtil.checkNetwork(GoodsDetailActivity.this)) {
                    Toast.makeText(GoodsDetailActivity.this, "", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onResponse2(String response) {
                Log.d("", "addImmediateCart == " + response);
                dialogHelper.dismissProgress();
                JSONObject cartObject = JSON.parseObject(response);
                if (cartObject.getIntValue("result") == 1) {
                    if (!TextUtils.isEmpty(cartObject.getString("targetUrl"))) {
                        String cartUrl = cartObject.getString("targetUrl");
                        Intent intent;
                        if (goodsDetail.getGoods_choice_type() == 1) {
                            intent = new Intent(GoodsDetailActivity.this, GoodsTGAccountActivity.class);
                            intent.putExtra("isVirtualOrServiceGoods", cartObject.getString("isVirtualOrServiceGoods"));
                            intent.putExtra("isVirtualGroup", cartObject.getString("isVirtualGroup"));
                        } else {
                            intent = new Intent(GoodsDetailActivity.this, GoodsAccountActivity.class);
                        }

                        intent.putExtra("targetUrl", cartUrl);
                        intent.putExtra("orderModel", orderModel);
                        // isSelf values 1 and 3 add the isztimme flag for the checkout screen.
                        if (goodsDetail.getIsSelf() == 1 || goodsDetail.getIsSelf() == 3) {
                            intent.putExtra("isztimme", 1);
                        }
                        startActivity(intent);
                        App.getInstance().checkSpecialEvent();
                    } else {
                        Toast.makeText(GoodsDetailActivity.this, "", Toast.LENGTH_SHORT).show();

                    }

                } else {
                    // UserUtil decides from the message text whether login is needed; any other
                    // non-empty message is shown in a dialog.
                    if (UserUtil.isNeedLogin(cartObject.getString("message"))) {
                        UserUtil.loginWithCallback(true, true, false, false,
                                GoodsDetailActivity.this, new LoginCallback() {
                                    @Override
                                    public void onLoginSuccess() {
                                        addImmediateCart(count, skuParam, orderModel, vCode);

                                    }
                                });

                    } else {
                        if (!TextUtils.isEmpty(cartObject.getString("message"))) {
                            DialogHelper.showDialog(GoodsDetailActivity.this, "", cartObject.getString("message"), "", null);
                        }
                    }
                }


            }
        });
    }


    /**
     * Adds the current selection through ADD_CART_URL; unlike addImmediateCart, success here is
     * result 0. With isImmCart true it shows progress, sends pageType immediate and opens checkout
     * with a URL built from storeCartAndGoodsCart; otherwise it updates both cart counters, starts
     * the cart hold countdown when special-event goods are in the cart, and plays the fly-to-cart
     * animation. Both callbacks turn addCartButton back on.
     */
    private void startAddCartThread(final String quantity, final String sku, final String orderModel, final boolean isImmCart) {
        String guige = "";
        if (specsAdapter != null) {
            for (int i = 0; i < specsAdapter.selectedProIds.size(); i++) {
                guige = guige + String.valueOf(specsAdapter.selectedProIds.get(i)) + ",";
            }
            if (guige.endsWith(",")) {
                guige = guige.substring(0, guige.lastIndexOf(","));
            }
        }
        Log.d("", "startAddCartThread  guige1 == " + guige);
        if (isImmCart) {
            dialogHelper.showProgress("");
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("count", quantity);
        params.put("gsp", guige);
        params.put("source", "android");
        if (specsAdapter != null) {
            params.put("price", specsAdapter.getPrice2());
        } else {
            params.put("price", "");
        }
        params.put("id", sku);
        params.put("order_model", orderModel);
        if (isImmCart) {
            params.put("pageType", "immediate");
        }
        HttpUtil.doGetAsync(GoodsDetailActivity.this, ApiUrls.ADD_CART_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request call, IOException e) {
                dialogHelper.dismissProgress();
                addCartButton.setEnabled(true);
                addCartButton.setText("");
                Log.d("", "e.toString()2 == " + e.toString());
                if (NetworkUtil.checkNetwork(GoodsDetailActivity.this)) {
                    Toast.makeText(GoodsDetailActivity.this, "", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onResponse2(String response) {
                Log.d("", "startAddCartThread == " + response);
                dialogHelper.dismissProgress();
                GoodsDetailActivity.this.addCartButton.setEnabled(true);
                GoodsDetailActivity.this.addCartButton.setText("");
                JSONObject cartObject = JSON.parseObject(response);
                if (cartObject.getIntValue("result") == 0) {
                    // 添加成功
                    String currentCartNum = cartObject.getString("count");

                    if (isImmCart) {
                        String cartUrl = "/app/cart1.htm?storeCartAndGoodsCart=" + cartObject.getString("storeCartAndGoodsCart") + "&source=android";
                        Intent intent = new Intent(GoodsDetailActivity.this, GoodsAccountActivity.class);
                        intent.putExtra("targetUrl", cartUrl);
                        intent.putExtra("orderModel", orderModel);
                        if (goodsDetail.getIsSelf() == 1 || goodsDetail.getIsSelf() == 3) {
                            intent.putExtra("isztimme", 1);
                        }
                        startActivity(intent);
                    } else {

                        GoodsDetailActivity.this.cartNumAnimText.setText(currentCartNum);
                        GoodsDetailActivity.this.cartNumText.setText(currentCartNum);
                        int hasSpecialEventProduct;
                        // A response without hasSpecialEventGoods is treated as having them, i.e.
                        // as 1.
                        if (cartObject.containsKey("hasSpecialEventGoods")) {
                            hasSpecialEventProduct = cartObject.getInteger("hasSpecialEventGoods");
                        } else {
                            hasSpecialEventProduct = 1;
                        }
                        if (hasSpecialEventProduct == 1) {
                            try {
                                // Both times are multiplied by 100 before subtracting: doTime 500
                                // and invalidTime 3500 give 300000 ms. An equal or earlier
                                // invalidTime starts no countdown, and read errors are swallowed.
                                long doTime = cartObject.getLongValue("doTime") * 100;
                                long invalidTime = cartObject.getLongValue("invalidTime") * 100;
                                if (invalidTime > doTime) {
                                    GoodsDetailActivity.this.cartCountdownMillis = invalidTime - doTime;
                                    GoodsDetailActivity.this.startCartCountdown();
                                }
                            } catch (Exception e) {
                            }
                        }
                        GoodsDetailActivity.this.playAddCartAnimation(currentCartNum, hasSpecialEventProduct);
                    }

                    // Runs after any successful add, immediate or not.
                    App.getInstance().checkSpecialEvent();
                } else {
                    if (!TextUtils.isEmpty(cartObject.getString("message"))) {
                        DialogHelper.showDialog(GoodsDetailActivity.this, "", cartObject.getString("message"), "", null);
                    }
                }
            }
        });
    }

    // 收集在第二组中找不到库存不为零的匹配项的id
    private void collectOutOfStock(ArrayList ids, ArrayList candidates) {
        // For group i, an id from ids[i] is kept only if candidates[i] holds the same id at some
        // position n whose stock, read from the second-to-last list of candidates at that same n,
        // is not zero; ids with no such match are added to outOfStockIds. candidates must
        // therefore hold one id list per group plus a stock list aligned with them in the
        // second-to-last slot.
        for (int i = 0; i < ids.size(); i++) {
            for (int j = 0; j < ((ArrayList) ids.get(i)).size(); j++) {
                int found = 0;
                for (int n = 0; n < ((ArrayList) candidates.get(i)).size(); n++) {
                    int id = ((Integer) ((ArrayList) ids.get(i)).get(j)).intValue();
                    int candidateId = ((Integer) ((ArrayList) candidates.get(i)).get(n)).intValue();
                    int stock = ((Integer) ((ArrayList) candidates.get(candidates.size() - 2)).get(n)).intValue();
                    if ((id == candidateId) && (stock != 0)) {
                        found = 1;
                        break;
                    }
                }
                if (found == 0) {
                    Log.d("findZero sggw ===>", " " + ((ArrayList) ids.get(i)).get(j) + " " + ((ArrayList) candidates.get(candidates.size() - 2)).get(j));
                    outOfStockIds.add((Integer) ((ArrayList) ids.get(i)).get(j));
                }
            }

        }

    }


    /**
     * Routes a purchase by item type: second-buy goes to addImmediateCart as "second" with vCode,
     * choice type 1 goes there as "vgroup", and the rest use startAddCartThread as "normal", where
     * isImmFlg picks buy-now or a plain add. A non-event item whose choice type is neither 0 nor 1
     * sends nothing. The quantity sent is the trimmed field text.
     */
    private void submitOrder(boolean isImmFlg, final String vCode) {
        if (goodsDetail.getIsSecondBuy() == 1) {
            addImmediateCart(quantityEdit.getText().toString().trim(), goodsId, "second", vCode);
        } else if (goodsDetail.getIsSpecialEventGoods() == 1) {
            if (goodsDetail.getGoods_choice_type() == 1) {
                addImmediateCart(quantityEdit.getText().toString().trim(), goodsId, "vgroup", null);
            } else {
                startAddCartThread(quantityEdit.getText().toString().trim(), goodsId, "normal", isImmFlg);
            }
        } else {
            if (goodsDetail.getGoods_choice_type() == 1) {
                addImmediateCart(quantityEdit.getText().toString().trim(), goodsId, "vgroup", null);
            } else if (goodsDetail.getGoods_choice_type() == 0) {
                startAddCartThread(quantityEdit.getText().toString().trim(), goodsId, "normal", isImmFlg);
            }

        }
    }


    /**
     * Reads the asset onclickimg.js into a string and passes that text to detailWebView.loadUrl;
     * any read error is printed and ignored.
     */
    @JavascriptInterface
    private void addImageClickListner() {
        try {
            InputStream ims = getAssets().open("onclickimg.js");
            int size = ims.available();
            byte[] buffer = new byte[size];
            ims.read(buffer);
            String onclickimage = new String(buffer);
            detailWebView.loadUrl(onclickimage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static int underscoreCount = 0;

    /**
     * 统计字符下划线的个数
     */
    public static int countUnderscores(String str) {
        int count = 0;
        if (str.indexOf("_") != -1 && str.indexOf("_") != -1) {
            underscoreCount++;
            countUnderscores(str.substring(str.indexOf("_") + 1));
            count = underscoreCount;
        }

        return count;
    }

    /**
     * Returns one list per row of rows with duplicates dropped, keeping first occurrences in
     * order: [[3,3,5],[7,7]] gives [[3,5],[7]]. Values compare by int value, rows are never merged
     * and empty rows stay empty, so the result has as many rows as the input.
     */
    private ArrayList<ArrayList> distinctRows(ArrayList<ArrayList> rows) {
        ArrayList distinct = new ArrayList();
        for (int i = 0; i < rows.size(); i++) {
            distinct.add(new ArrayList());
        }
        for (int j = 0; j < rows.size(); j++) {
            for (int k = 0; k < rows.get(j).size(); k++) {
                if (((ArrayList) distinct.get(j)).size() == 0) {
                    ((ArrayList) distinct.get(j)).add(rows.get(j).get(k));
                    continue;
                }
                int found = 0;
                for (int n = 0; n < ((ArrayList) distinct.get(j)).size(); n++) {
                    if (((Integer) rows.get(j).get(k)).intValue() == ((Integer) ((ArrayList) distinct.get(j)).get(n)).intValue()) {
                        found = 1;
                        break;
                    }
                }
                if (found == 0) {
                    ((ArrayList) distinct.get(j)).add(rows.get(j).get(k));
                    continue;
                }
                Log.d("sggw not add value ", " + " + rows.get(j).get(k));
            }
        }
        return distinct;
    }


    /**
     * 加载数据
     */
    private void loadGoodsData() {
        // Starts three independent requests whose callbacks may arrive in any order; the retry
        // layer calls this again after a failed detail load.
        requestGoodsDetail(goodsId);
        requestGoodsImages(goodsId);
        refreshCartCount();
    }

    /**
     * 加载商品详情数据
     */
    private void requestGoodsDetail(String goodsId) {
        // A failed call shows the tap-to-retry layer. On a response the loading layer is hidden
        // first and serverTime is read from doTime whatever the result; result 1 counts as success
        // and is parsed whole into goodsDetail before anything reads it. Any exception in the
        // chain is only logged, so the steps after it, such as binding or buildSkuData, are
        // skipped for that response.
        HashMap<String, String> params = new HashMap<>();
        params.put("goodsID", goodsId);
        HttpUtil.doGetAsync(GoodsDetailActivity.this, ApiUrls.GOODS_DETAIL_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request call, IOException e) {
                showLoadingRetry();
                Log.d("", "e.toString()2 == " + e.toString());
            }

            @Override
            public void onResponse2(String response) {
                //移除加载布局
                loadingLayout.setVisibility(View.INVISIBLE);
                try {
                    Log.d("", "getGoodsDetailInfo == " + response);
                    JSONObject json = (JSONObject) JSON.parse(response);
                    serverTime = json.getLong("doTime");
                    if (json.getInteger("result") == 1) {
                        goodsDetail = JSON.parseObject(json.toJSONString(), GoodsDetailEntity.class);
                        couponHelper.fillFromJson(GoodsDetailActivity.this, couponLayout, json);
                        // An endTime that fails to parse throws here, skipping everything below in
                        // this block.
                        specialEventRemainMillis = TimeUtils.parseTimeMillis(goodsDetail.getEndTime(), "yyyy-MM-dd HH:mm:ss") - serverTime;
                        JSONObject data = json.getJSONObject("data");
                        String buttonImageUrl = data.getString("buttonImageURL");
                        // A non-empty button image URL turns on the floating entry and shows that
                        // image, linked to wap_url_new.
                        if (buttonImageUrl != null && !buttonImageUrl.equals("")) {
                            // 显示浮标
                            ParkingUiHelper.updateFloatingEntry(GoodsDetailActivity.this, true);
                            ParkingUiHelper.showFloatingImage(GoodsDetailActivity.this, buttonImageUrl, data.getString("wap_url_new"));
                        }

                        bindGoodsDetail(goodsDetail);

                        // Runs after binding because it reads goodsDetail's inventory detail and
                        // fills the stock tables recomputeOutOfStock later uses.
                        buildSkuData();
                    } else {
                        if (!TextUtils.isEmpty(json.getString("msg"))) {
                            Toast.makeText(GoodsDetailActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Log.d("", "e.toString() == " + e.toString());
                }
            }
        });
    }

    /**
     * Shows the loading layer as a retry button: the spinner stays hidden until the tap, and the
     * tap reloads all data and removes its own listener so repeated taps do not start repeated
     * loads. The tip text depends on whether getNetworkType returns 2.
     */
    private void showLoadingRetry() {
        loadingLayout.setVisibility(View.VISIBLE);
        final TextView tipTv = (TextView) loadingLayout.findViewById(R.id.loading_tip);
        final ProgressBar loadingProgress = (ProgressBar) loadingLayout.findViewById(R.id.loading_progress);
        loadingProgress.setVisibility(View.INVISIBLE);
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingProgress.setVisibility(View.VISIBLE);
                tipTv.setText("  Loading...");
                loadGoodsData();
                loadingLayout.setOnClickListener(null);
            }
        });
        tipTv.setText(NetworkUtil.getNetworkType(this) == 2 ?
                "" : "");
    }


    /**
     * 加载商品详情页图片
     */
    private void requestGoodsImages(String goodsId) {
        // Success here is result 0; the data HTML is wrapped in a bare html and body document and
        // loaded as UTF-8. Failures show a toast only when the network check passes.
        HashMap<String, String> params = new HashMap<>();
        params.put("goodsID", goodsId);
        HttpUtil.doGetAsync(GoodsDetailActivity.this, ApiUrls.GOODS_BRIEF_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request call, IOException e) {
                Log.d("", "e.toString()2 == " + e.toString());
                if (NetworkUtil.checkNetwork(GoodsDetailActivity.this)) {
                    Toast.makeText(GoodsDetailActivity.this, "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse2(String response) {
                try {
                    Log.d("", "getGoodsImgs == " + response);
                    JSONObject json = (JSONObject) JSON.parse(response);
                    if (json.getInteger("result") == 0) {
                        detailWebView.loadData(wrapHtml(json.getString("data")), "text/html; charset=utf-8", "utf-8");
                    } else {
                        if (!TextUtils.isEmpty(json.getString("msg"))) {
                            Toast.makeText(GoodsDetailActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Log.d("", "e.toString() == " + e.toString());
                }
            }
        });
    }

    /**
     * Must run after ViewUtils.inject, since it configures injected views. Sets up the quantity
     * watcher, the WebView (JavaScript on, zoom allowed but controls hidden, wide viewport, a
     * JSInterface exposed to page scripts as imagelistner), and sizes the tab indicator to half
     * the screen width.
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    private void initView() {
        dialogHelper = new DialogHelper(GoodsDetailActivity.this);
        quantityEdit.setSelected(false);
        quantityEdit.clearFocus();//不获取焦点
        quantityEdit.addTextChangedListener(quantityWatcher);

        WebSettings webSettings = detailWebView.getSettings(); //设置webview
        webSettings.setBuiltInZoomControls(true);//支持放大缩小
        webSettings.setDisplayZoomControls(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        detailWebView.setWebChromeClient(new WebChromeClient());
        detailWebView.addJavascriptInterface(new JSInterface(this), "imagelistner");
        detailWebView.setWebViewClient(new DetailWebViewClient());


        //一行两个tab，计算宽度
        tabIndicatorWidth = DisplayUtil.getScreenWidth(this) / 2;
        RelativeLayout.LayoutParams proCommentTab2Params = (RelativeLayout.LayoutParams) commentTab2Text.getLayoutParams();
        proCommentTab2Params.width = tabIndicatorWidth;
        commentTab2Text.setLayoutParams(proCommentTab2Params);
    }


    /**
     * Keeps the default page-finished and URL handling; on an SSL error it calls handler.cancel(),
     * so the WebView stops that load rather than going on with it.
     */
    private class DetailWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            handler.cancel();
        }
    }

    /**
     * collectText is off while the request runs and back on in both callbacks, so one tap sends
     * one request. Success is the string "0" in result; it clears favoriteId to empty so the next
     * tap calls addFavorite.
     */
    private void cancelFavorite() {
        collectText.setEnabled(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("favorite_id", favoriteId);
        HttpUtil.doGetAsync(GoodsDetailActivity.this, ApiUrls.REMOVE_FAVORITE_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request call, IOException e) {
                collectText.setEnabled(true);
                Toast.makeText(GoodsDetailActivity.this, "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse2(String response) {
                collectText.setEnabled(true);
                JSONObject jsonObject = (JSONObject) JSON.parse(response);
                if ("0".equals(jsonObject.getString("result"))) {
                    Toast.makeText(GoodsDetailActivity.this, "取消收藏成功!", Toast.LENGTH_SHORT).show();
                    favoriteId = "";
                    showUncollectedIcon();
                } else {
                    Toast.makeText(GoodsDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the goods id with type 0; success stores the returned favorite_id, which
     * cancelFavorite later sends back, and failure shows the server's msg and unselects the
     * collect view.
     */
    private void addFavorite() {
        collectText.setEnabled(false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("goods_id", goodsId);
        params.put("type", "0");
        HttpUtil.doGetAsync(GoodsDetailActivity.this, ApiUrls.ADD_FAVORITE_GOODS_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request call, IOException e) {
                collectText.setEnabled(true);
                Toast.makeText(GoodsDetailActivity.this, "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse2(String response) {
                collectText.setEnabled(true);
                JSONObject jsonObject = (JSONObject) JSON.parse(response);
                if ("0".equals(jsonObject.getString("result"))) {
                    Toast.makeText(GoodsDetailActivity.this, "", Toast.LENGTH_SHORT).show();
                    favoriteId = jsonObject.getString("favorite_id");
                    showCollectedIcon();
                } else {
                    Toast.makeText(GoodsDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    collectText.setSelected(false);
                }
            }
        });
    }

    /**
     * 0 while the info tab shows, 1 while the consult tab shows; the tab taps in onClick check it
     * to skip work.
     */
    private int currentTabIndex = 0;

    /**
     * Fetches the cart total and lays out the cart button: with special-event goods the icon moves
     * to the left, the badge sits 4 dp to its right and the hold countdown starts from
     * (invalidTime minus doTime) times 100; otherwise the icon is centred and the badge hidden.
     * Called on load, on every resume and when request code 100 returns OK.
     */
    private void refreshCartCount() {
        HttpUtil.doGetAsync(this, ApiUrls.CART_TOTAL_NUM_URL, new HashMap<String, String>(), new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request call, IOException e) {
                Toast.makeText(GoodsDetailActivity.this, "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse2(String response) {
                Log.d("", "response == " + response);
                JSONObject jsonObject = JSON.parseObject(response);
                setCartNum(jsonObject.getString("total_num"));
                if (jsonObject.getInteger("hasSpecialEventGoods") == 1) {
                    cartIconLayout.clearAnimation();
                    RelativeLayout.LayoutParams carRlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    carRlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    cartIconLayout.setLayoutParams(carRlParams);
                    // The badge's existing params are changed in place, adding RIGHT_OF and
                    // CENTER_VERTICAL rules to whatever rules they already had.
                    RelativeLayout.LayoutParams carleft3Params = (RelativeLayout.LayoutParams) cartBadgeLayout.getLayoutParams();
                    carleft3Params.addRule(RelativeLayout.RIGHT_OF, R.id.car_rl1);
                    carleft3Params.leftMargin = DisplayUtil.dpToPx(GoodsDetailActivity.this, 4);
                    carleft3Params.addRule(RelativeLayout.CENTER_VERTICAL);
                    cartBadgeLayout.setLayoutParams(carleft3Params);
                    cartBadgeLayout.setVisibility(View.VISIBLE);
                    try {
                        long doTime = jsonObject.getLongValue("doTime") * 100;
                        long invalidTime = jsonObject.getLongValue("invalidTime") * 100;
                        if (invalidTime > doTime) {
                            cartCountdownMillis = invalidTime - doTime;
                            startCartCountdown();
                        }
                    } catch (Exception e) {
                    }
                } else {
                    RelativeLayout.LayoutParams carRlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    carRlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    cartIconLayout.setLayoutParams(carRlParams);
                    cartBadgeLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Replaces any running cart timer so only one posts ticks; ticks start at once and repeat
     * every 100 ms, matching the 100 ms step in cartCountdownHandler.
     */
    private void startCartCountdown() {
        if (cartCountdownTimer != null) {
            cartCountdownTimer.cancel();
            cartCountdownTimer = null;
        }
        cartCountdownTimer = new Timer();
        cartCountdownTimer.schedule(new CartCountdownTask(), 0, 100);
    }

    /**
     * Only the exact string "0" hides the count; any other string leaves it visible. The text is
     * set either way.
     */
    private void setCartNum(String num) {
        if ("0".equals(num)) {
            cartNumText.setVisibility(View.INVISIBLE);
        } else {
            cartNumText.setVisibility(View.VISIBLE);
        }
        cartNumText.setText(num);
    }

    /**
     * setCompoundDrawables draws nothing for a drawable without bounds, so bounds are set to its
     * minimum size first.
     */
    private void showUncollectedIcon() {
        Drawable drawable = getResources().getDrawable(R.drawable.detail_collect_nor);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        collectText.setCompoundDrawables(null, drawable, null, null);
        collectText.setText("");
    }

    /**
     * Same bounds step as showUncollectedIcon, with the selected drawable.
     */
    private void showCollectedIcon() {
        Drawable drawable = getResources().getDrawable(R.drawable.detail_collect_pre);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        collectText.setCompoundDrawables(null, drawable, null, null);
        collectText.setText("");
    }

    /**
     * Posting defers the read until the scroll view's queue runs, after pending layout. It scrolls
     * by the list's screen y minus half the screen height, putting its top near the middle: a list
     * at y 1500 on a 1920 px screen scrolls down 540, and a negative result scrolls up.
     */
    private void scrollToSpecs() {
        detailScrollView.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                specsListView.getLocationOnScreen(location);
                int y = location[1] - DisplayUtil.getScreenHeight(GoodsDetailActivity.this) / 2;
                detailScrollView.smoothScrollBy(0, y);
            }
        });
    }

    // 根据库存明细构建规格组合与各组合的库存
    private void buildSkuData() {
        // Needs at least one inventory detail, each sku_pro_id made of numeric ids joined by '_';
        // an empty list or a non-number throws, which requestGoodsDetail's catch only logs.
        // skuPropertyCount comes from the first SKU, so no SKU may have more ids than that one.
        inventoryDetails = goodsDetail.getGoods_inventory_detail();
        skuPropertyCount = inventoryDetails.get(0).getSku_pro_id().split("_").length;
        inventoryCount = inventoryDetails.size();
        for (int i = 0; i < skuPropertyCount; i++) {
            ArrayList propertyList = new ArrayList();
            skuPropertyLists.add(propertyList);
        }
        for (int i = 0; i < inventoryCount; i++) {
            String[] proIds = inventoryDetails.get(i).getSku_pro_id().split("_");
            for (int j = 0; j < proIds.length; j++) {
                skuPropertyLists.get(j).add(Integer.valueOf(Integer.parseInt(proIds[j])));
            }
        }
        // The map, the stock list and the three arrays are cleared or reallocated before this pass
        // fills them.
        skuCombinations.clear();
        skuStockMap.clear();
        skuStocks.clear();
        skuPropertyIds = new String[inventoryDetails.size()];
        skuPrices = new Integer[inventoryDetails.size()];
        skuCounts = new Integer[inventoryDetails.size()];
        for (int i = 0; i < inventoryDetails.size(); i++) {
            String skuKey = inventoryDetails.get(i).getSku_pro_id().replaceAll("_", ";");
            skuPropertyIds[i] = skuKey;
            skuPrices[i] = (int) Float.parseFloat(inventoryDetails.get(i).getPrice()) * 100;
            skuCounts[i] = Integer.parseInt(inventoryDetails.get(i).getCount());
        }
        for (int i = 0; i < skuPrices.length; i++) {
            skuStocks.add(skuCounts[i]);
        }
        //把每个sku的部分规格组合的库存累加
        for (int i = 0; i < skuPropertyIds.length; i++) {
            // Example with SKUs 1;5 stock 3, 1;6 stock 0 and 2;5 stock 4: the single-id keys sum
            // to 1→3, 2→4, 5→7 and 6→0, while the full keys keep each SKU's own stock, 1;5→3,
            // 1;6→0, 2;5→4. A one-id SKU has no proper subsets, so only its full key is stored.
            ArrayList<Integer> skuIds = parseSkuIds(skuPropertyIds[i]);
            ArrayList subsets = new ArrayList();
            int size = skuIds.size();
            // pick runs from 1 to size minus 1, so only proper subsets are listed here; the full
            // set is stored separately below with the SKU's own stock rather than a sum.
            for (int pick = 1; pick < size; pick++) {
                //用0/1标记列出取pick个id的所有组合
                ArrayList flagLists = new ArrayList();
                // Flags start with the first pick positions set, e.g. 110 for size 3 and pick 2;
                // firstFlags is a separate copy because flags keeps being changed in place.
                ArrayList flags = new ArrayList();
                ArrayList firstFlags = new ArrayList();
                for (int j = 0; j < size; j++) {
                    flags.add(Integer.valueOf(j < pick ? 1 : 0));
                    firstFlags.add(flags.get(j));
                }
                flagLists.add(firstFlags);
                int hasNext = 1;
                // Each pass finds the first 1 followed by a 0, moves that 1 one place right and
                // packs the ones before it to the front, giving the next combination: 110, then
                // 101, then 011 for size 3 and pick 2.
                while (hasNext != 0) {
                    int onesBefore = 0;
                    for (int j = 0; j < size - 1; j++) {
                        if (((Integer) flags.get(j)).intValue() == 1 && ((Integer) flags.get(j + 1)).intValue() == 0) {
                            // onesBefore counts the ones left of j, so after this loop they sit at
                            // positions 0 to onesBefore minus 1; for 1101 the swap at j = 1 gives
                            // 1011.
                            for (int k = 0; k < j; k++) {
                                flags.set(k, k < onesBefore ? 1 : 0);
                            }
                            flags.set(j, 0);
                            flags.set(j + 1, 1);
                            ArrayList nextFlags = new ArrayList();
                            String flagText = "";
                            for (int k = 0; k < flags.size(); k++) {
                                flagText = flagText + flags.get(k);
                                nextFlags.add(flags.get(k));
                            }
                            flagLists.add(nextFlags);
                            //所有的1都移到末尾时结束
                            int pos = size - 1;
                            int reachedEnd;
                            // Scans nextFlags from the right; a 0 inside the last pick positions
                            // means more combinations remain. For 011 positions 2 and 1 are both
                            // 1, pos reaches 0, which equals size minus pick minus 1, and the
                            // generation ends.
                            while (true) {
                                if (pos <= size - pick - 1) {
                                    reachedEnd = 1;
                                    break;
                                }
                                if (((Integer) nextFlags.get(pos)).intValue() == 0) {
                                    reachedEnd = 0;
                                    break;
                                }
                                pos--;
                            }
                            if (reachedEnd == 1) {
                                hasNext = 0;
                            }
                            break;
                        }
                        onesBefore = ((Integer) flags.get(j)).intValue() == 1 ? onesBefore + 1 : onesBefore;
                    }
                }
                // Drains flagLists in order, turning each flag vector into the ids at its set
                // positions, e.g. 101 over [1,5,9] gives [1,9].
                do {
                    ArrayList currentFlags = (ArrayList) flagLists.get(0);
                    flagLists.remove(0);
                    ArrayList subset = new ArrayList();
                    for (int j = 0; j < size; j++) {
                        if (((Integer) currentFlags.get(j)).intValue() == 1) {
                            subset.add(skuIds.get(j));
                        }
                    }
                    subsets.add(subset);
                } while (flagLists.size() != 0);
            }
            for (int j = 0; j < subsets.size(); j++) {
                String key = joinSkuKey((ArrayList) subsets.get(j));
                // A partial key adds this SKU's stock to whatever earlier SKUs already put there.
                if (skuStockMap.get(key) == null) {
                    skuStockMap.put(key, skuStocks.get(i));
                } else {
                    skuStockMap.put(key, skuStocks.get(i) + skuStockMap.get(key));
                }
            }
            // joinSkuKey sorts skuIds in place; the subsets were already taken above, so this
            // changes only the key order.
            skuStockMap.put(joinSkuKey(skuIds), skuStocks.get(i));
        }
        // Four columns are made, so a SKU with more than four ids would throw on the get below.
        ArrayList<ArrayList> propertyColumns = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            propertyColumns.add(new ArrayList());
        }
        for (int i = 0; i < skuPropertyIds.length; i++) {
            ArrayList<String> ids = new ArrayList<>(Arrays.asList(skuPropertyIds[i].split(";")));
            for (int j = 0; j < ids.size(); j++) {
                propertyColumns.get(j).add(Integer.valueOf(Integer.parseInt(ids.get(j))));
            }
        }
        // skuCombinations ends as the distinct ids per position, e.g. [[1,2],[5,6],[],[]] for the
        // example above, with empty lists for unused columns.
        skuCombinations = distinctRows(propertyColumns);
        // Every single id with no map entry or a zero total starts out in outOfStockIds; in the
        // example that is 6.
        for (int i = 0; i < skuCombinations.size(); i++) {
            for (int j = 0; j < skuCombinations.get(i).size(); j++) {
                if (skuStockMap.get("" + skuCombinations.get(i).get(j)) == null || skuStockMap.get("" + skuCombinations.get(i).get(j)).intValue() == 0) {
                    outOfStockIds.add((Integer) skuCombinations.get(i).get(j));
                }
            }
        }
    }


    @Override
    @OnClick({R.id.back_img, R.id.share_btn, R.id.service_rl, R.id.ph_icon, R.id.car_rl, R.id.addcart_btn, R.id.buy_soon_btn, R.id.upload, R.id.isCollect_tv, R.id.pro_comment_tab1, R.id.pro_comment_tab2, R.id.pop_add, R.id.pop_reduce, R.id.to_store_ll})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.share_btn:
                // Needs goodsDetail for the title; the link is built from ApiUrls.BASE_URL and
                // goodsId, and the subtitle is whatever productSpecText shows.
                if (goodsDetail != null) {
                    String shareURL = String.format("%shd/specialSelling/goodsDetail.html?vs=20160901&good=%s", ApiUrls.BASE_URL, goodsId);
                    shareHelper.showSharePopupWithExtra(v.getRootView(), goodsDetail.getGoods_name(), productSpecText.getText().toString(), shareURL, null);
                }
                break;
            case R.id.car_rl:
                startActivity(new Intent(this, ShoppingCartActivity.class));
                break;
            case R.id.addcart_btn:
                // Add to cart has no login check here; the button is turned off and its text
                // changed before the request, and startAddCartThread's callbacks turn it back on.
                if (specsAdapter != null) {
                    if (specsAdapter.isOutOfStock()) {
                        scrollToSpecs();
                        Toast.makeText(GoodsDetailActivity.this, "该商品没有库存", Toast.LENGTH_SHORT).show();
                    } else if (!specsAdapter.isFullySelected()) {
                        scrollToSpecs();
                        Toast.makeText(GoodsDetailActivity.this, "", Toast.LENGTH_SHORT).show();
                    } else {
                        addCartButton.setEnabled(false);
                        addCartButton.setText("");
                        submitOrder(false, null);
                    }
                } else {
                    scrollToSpecs();
                    Toast.makeText(GoodsDetailActivity.this, "无规格商品不能加入购物车", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.buy_soon_btn:
                // checkLoggedIn returns false when the user must log in first, and the tap then
                // does nothing more here.
                if (MainActivity.checkLoggedIn(this)) {
                    if (specsAdapter != null && specsAdapter.isOutOfStock()) {
                        scrollToSpecs();
                        Toast.makeText(GoodsDetailActivity.this, "该商品没有库存", Toast.LENGTH_SHORT).show();
                    } else if (specsAdapter != null) {
                        if (specsAdapter.isFullySelected()) {
                            submitOrder(true, null);
                        } else {
                            scrollToSpecs();
                            Toast.makeText(GoodsDetailActivity.this, "", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        scrollToSpecs();
                        Toast.makeText(GoodsDetailActivity.this, "无规格商品不能加入购物车", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.upload:
                if (MainActivity.checkLoggedIn(this)) {
                    if (specsAdapter != null) {
                        if (specsAdapter.isOutOfStock()) {
                            scrollToSpecs();
                            Toast.makeText(GoodsDetailActivity.this, "该商品没有库存", Toast.LENGTH_SHORT).show();
                        } else if (specsAdapter.isFullySelected()) {

                            // Second-buy allows a single unit; a larger quantity only scrolls to
                            // the specs and shows a toast.
                            if (goodsDetail.getIsSecondBuy() == 1 &&
                                    1 < Integer.valueOf(quantityEdit.getText().toString())) {
                                scrollToSpecs();
                                Toast.makeText(GoodsDetailActivity.this, "该商品只能购买一个", Toast.LENGTH_SHORT).show();
                            } else {
                                //立即购买
                                if (goodsDetail.getIsSecondBuy() == 1) {
                                    // Second-buy passes an empty vCode, which addImmediateCart
                                    // leaves out of the request.
                                    submitOrder(true, "");
                                } else {
                                    submitOrder(true, null);
                                }
                            }
                        } else {
                            scrollToSpecs();
                            Toast.makeText(GoodsDetailActivity.this, "", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        scrollToSpecs();
                        Toast.makeText(GoodsDetailActivity.this, "无规格商品不能加入购物车", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.isCollect_tv:
                if (MainActivity.checkLoggedIn(this)) {
                    // An empty favoriteId means not yet favorited, so the same view both adds and
                    // removes.
                    if (TextUtils.isEmpty(favoriteId)) {
                        addFavorite();
                    } else {
                        cancelFavorite();
                    }
                }
                break;
            case R.id.pop_reduce:
                try {
                    if (specsAdapter != null) {
                        // Floor of one: from 1 the tap only shows a toast, from 3 it sets 2.
                        // Non-numeric text is caught and logged.
                        int quantity = Integer.valueOf(quantityEdit.getText().toString());
                        if (quantity - 1 < 1) {
                            Toast.makeText(GoodsDetailActivity.this, "数量不可小于一件哦.", Toast.LENGTH_SHORT).show();
                        } else {
                            quantityEdit.setText(--quantity + "");
                        }
                    }
                } catch (Exception e) {
                    Log.d("", " e.toString()== " + e.toString());
                }
                break;
            case R.id.pop_add:
                // Raising the quantity needs a complete selection; no upper limit is applied here.
                if (specsAdapter != null) {
                    if (specsAdapter.isFullySelected()) {
                        quantityAddPressed = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int quantity = Integer.valueOf(quantityEdit.getText().toString());
                                //加一件
                                quantityEdit.setText(++quantity + "");
                            }
                        });
                    }
                }
                break;
            case R.id.service_rl:
                // Opens a chat page in WebViewActivity with zoom off.
                Intent intent = new Intent(GoodsDetailActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://chat10.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID&enterurl=APP%E5%92%A8%E8%AF%A2");
                intent.putExtra("title", "");
                intent.putExtra("iszoom", false);
                startActivity(intent);
                break;
            case R.id.ph_icon:
                if (goodsDetail != null && !TextUtils.isEmpty(goodsDetail.getBussinessTelephone())) {
                    // ACTION_DIAL only fills in the dialler; resolveActivity skips the start on a
                    // device with no app to handle it, where startActivity would throw
                    // ActivityNotFoundException.
                    Intent newIntent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + goodsDetail.getBussinessTelephone());
                    newIntent.setData(data);
                    if (newIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(newIntent);
                    }
                }
                break;
            case R.id.pro_comment_tab1:
                // commentTab2Text serves as the indicator: its translation is reset to 0 and a 150
                // ms TranslateAnimation slides it between 0 and tabIndicatorWidth, with fillAfter
                // keeping it at the end spot. Tab colours and the visible section switch with it.
                if (currentTabIndex != 0) {
                    currentTabIndex = 0;
                    commentTab2Text.setTranslationX(0);
                    tabAnimation = new TranslateAnimation(tabIndicatorWidth, 0, 0, 0);
                    tabAnimation.setDuration(150);
                    tabAnimation.setFillAfter(true);
                    commentTab2Text.startAnimation(tabAnimation);
                    commentTab1Text.setTextColor(getResources().getColor(R.color.goods_detail_yellow));
                    commentTab3Text.setTextColor(getResources().getColor(R.color.text_black));
                    infoLayout.setVisibility(View.VISIBLE);
                    consultLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.pro_comment_tab2:
                if (currentTabIndex != 1) {
                    currentTabIndex = 1;
                    commentTab2Text.setTranslationX(0);
                    tabAnimation = new TranslateAnimation(0, tabIndicatorWidth, 0, 0);
                    tabAnimation.setDuration(150);
                    tabAnimation.setFillAfter(true);
                    commentTab2Text.startAnimation(tabAnimation);
                    commentTab1Text.setTextColor(getResources().getColor(R.color.text_black));
                    commentTab3Text.setTextColor(getResources().getColor(R.color.goods_detail_yellow));
                    infoLayout.setVisibility(View.INVISIBLE);
                    consultLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.to_store_ll:
                if (goodsDetail != null) {
                    // Choice type 1 opens TGSpecialDetail and any other type NorSpecialDetail,
                    // both given the event name and id.
                    if (goodsDetail.getGoods_choice_type() == 1) {
                        Intent intent1 = new Intent(this, TGSpecialDetail.class);
                        intent1.putExtra("name", goodsDetail.getSpecialEvent_name());
                        intent1.putExtra("sid", goodsDetail.getSpecialEvent_id());
                        startActivity(intent1);
                    } else {
                        Intent intent1 = new Intent(this, NorSpecialDetail.class);
                        intent1.putExtra("name", goodsDetail.getSpecialEvent_name());
                        intent1.putExtra("sid", goodsDetail.getSpecialEvent_id());
                        startActivity(intent1);
                    }
                }
                break;
        }
    }


    // 找出与该id同组的已选规格在已选列表中的下标
    public int findSpecIndex(int oosId) {
        // Returns the position in selectedProIds of the selected id from the same property group
        // as oosId, or -1 if that group has no selection. Groups come from deduplicating
        // skuPropertyLists. oosId must occur in some group, otherwise groupIndex stays -1 and
        // get(-1) throws. Example: groups [[1,2],[5,6]], selected [2,5] and oosId 6 give group 1,
        // where 5 matches at index 1.
        int groupIndex = -1;
        ArrayList<ArrayList> groups = distinctRows(this.skuPropertyLists);
        for (int j = 0; j < groups.size(); j++) {
            for (int v = 0; v < groups.get(j).size(); v++) {
                // There is no break, so if the id were in several groups the last one would win.
                if (oosId == ((Integer) groups.get(j).get(v)).intValue())
                    groupIndex = j;
            }
        }
        for (int j = 0; j < groups.get(groupIndex).size(); j++) {
            for (int k = 0; k < specsAdapter.selectedProIds.size(); k++) {
                if (specsAdapter.selectedProIds.get(k).intValue() == ((Integer) groups.get(groupIndex).get(j)).intValue())

                    return k;
            }
        }
        return -1;
    }

    /**
     * Splits on ';' and parses each part, e.g. "12;34" gives [12, 34]; a non-numeric part throws
     * NumberFormatException.
     */
    public ArrayList<Integer> parseSkuIds(String str) {
        ArrayList tempSkuIds = new ArrayList();
        String[] ids = str.split(";");
        for (int i = 0; i < ids.length; i++) {
            tempSkuIds.add(Integer.valueOf(Integer.parseInt(ids[i])));
        }
        return tempSkuIds;
    }

    /**
     * New outer and inner lists holding the same element objects, so removing from the copy, as
     * removeValueColumns does, leaves combination intact.
     */
    public ArrayList<ArrayList> copyLists(ArrayList<ArrayList> combination) {
        ArrayList temp = new ArrayList();
        for (int i = 0; i < combination.size(); i++) {
            temp.add(new ArrayList());
        }
        for (int i = 0; i < combination.size(); i++) {
            for (int j = 0; j < ((ArrayList) combination.get(i)).size(); j++) {
                ((ArrayList) temp.get(i)).add(((ArrayList) combination.get(i)).get(j));
            }
        }
        return temp;
    }

    /**
     * Rebuilds outOfStockIds for the current selection and redraws the spec list. First every id
     * with no stock at all is listed; then, for each selected id, every id in another group is
     * listed when its key paired with the selected id has no or zero stock. Example with the
     * buildSkuData numbers and 1 selected: 1;5 has 3 so 5 stays, 1;6 has 0 so 6 is listed, and 2
     * is checked alone with stock 4.
     */
    public void recomputeOutOfStock() {
        // 清空无库存 规格id列表 注意
        outOfStockIds.clear();

        //对已经选择的规格进行id排序
        Collections.sort(this.specsAdapter.selectedProIds);

        //遍历所有规格id，在skuStockMap找不到或者库存为0的，说明库存不存在
        for (int p = 0; p < this.skuCombinations.size(); p++) {
            for (int v = 0; v < this.skuCombinations.get(p).size(); v++) {
                if ((this.skuStockMap.get("" + this.skuCombinations.get(p).get(v)) == null) || (this.skuStockMap.get("" + this.skuCombinations.get(p).get(v)).intValue() == 0)) {
                    outOfStockIds.add((Integer) this.skuCombinations.get(p).get(v));
                }
            }
        }
        //遍历，已经选择的规格id
        for (int j = 0; j < this.specsAdapter.selectedProIds.size(); j++) {
            // pickedIds holds only the one selected id for this pass, so each k loop below runs
            // once with k == 0.
            ArrayList pickedIds = new ArrayList();

            pickedIds.add(this.specsAdapter.selectedProIds.get(j));//添加的是已点击的数据

            for (int group = 0; group < this.skuCombinations.size(); group++) {
                for (int v = 0; v < this.skuCombinations.get(group).size(); v++) {
                    ArrayList keyIds = new ArrayList();
                    int groupHasPicked = 0;
                    // Tells whether this group is the selected id's own group.
                    for (int k = 0; k < pickedIds.size(); k++)
                        if (this.skuCombinations.get(group).contains(pickedIds.get(k))) {
                            groupHasPicked = 1;
                            break;
                        }
                    // In the selected id's own group the key is the other id alone; the selected
                    // id itself gets an empty key and is skipped, because the n loop below never
                    // runs for an empty list.
                    if (groupHasPicked != 0) {
                        for (int k = 0; k < pickedIds.size(); k++)
                            if (!this.skuCombinations.get(group).get(v).equals(pickedIds.get(0)))
                                if (k == 0)
                                    keyIds.add((Integer) this.skuCombinations.get(group).get(v));
                                else if ((!this.skuCombinations.get(group).contains(pickedIds.get(k))) && (!this.skuCombinations.get(group).get(v).equals(pickedIds.get(k))))
                                    keyIds.add((Integer) pickedIds.get(k));
                    } else {
                        // In any other group the key is the selected id plus this value, e.g. 1
                        // and 6 give "1;6".
                        for (int k = 0; k < pickedIds.size(); k++)
                            keyIds.add((Integer) pickedIds.get(k));
                        keyIds.add((Integer) this.skuCombinations.get(group).get(v));
                    }
                    Collections.sort(keyIds);
                    // The same key is tested once per entry in keyIds, so an id can be listed more
                    // than once; joinSkuKey is never reached with an empty list, which would make
                    // it throw.
                    for (int n = 0; n < keyIds.size(); n++) {
                        String key = joinSkuKey(keyIds);
                        if ((skuStockMap.get(key) == null) || (skuStockMap.get(key) == 0))
                            outOfStockIds.add((Integer) this.skuCombinations.get(group).get(v));
                    }
                }
            }
        }
        // The spec rows rebind so their grids can read the new list.
        this.specsAdapter.notifyDataSetChanged();
    }

    // 加入购物车后，数量从动画标签飞向购物车角标
    public void playAddCartAnimation(String aniNum, int hasSpecialRes) {
        // Measures the animated label and the cart count in window coordinates, lays a transparent
        // full-window RelativeLayout over the decor view and places a new TextView showing aniNum
        // at the label's position. CartAnimator.play then moves it using dx, label x minus cart x,
        // and the offset from the cart icon to tempLine; hasSpecialRes is passed through
        // unchanged.
        int aniX = 0;
        int aniY = 0;
        int cartX = 0;
        int cartY = 0;
        int[] location = new int[2];
        this.cartNumAnimText.getLocationInWindow(location);
        aniX = location[0];
        aniY = location[1];
        location = new int[2];
        this.cartNumText.getLocationInWindow(location);
        cartX = location[0];
        cartY = location[1];

        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        // Removing the previous overlay first keeps only one attached however many items are
        // added.
        if (this.addCartAnimLayer != null) {
            rootView.removeView(this.addCartAnimLayer);
            this.addCartAnimLayer = null;
        }
        this.addCartAnimLayer = new RelativeLayout(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addCartAnimLayer.setLayoutParams(lp);
        this.addCartAnimLayer.setId(new Random().nextInt());
        this.addCartAnimLayer.setBackgroundResource(android.R.color.transparent);
        rootView.addView(this.addCartAnimLayer);
        TextView aniNumText = (TextView) LayoutInflater.from(this).inflate(R.layout.add_cart_ani_layout, null);
        aniNumText.setText(aniNum);
        this.addCartAnimLayer.addView(aniNumText);
        RelativeLayout.LayoutParams aniNumParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        aniNumParams.leftMargin = aniX;
        aniNumParams.topMargin = aniY;
        aniNumText.setLayoutParams(aniNumParams);
        if ((location.length > 0) && (location.length > 0)) {
            int dx = aniX - cartX;

            int[] tempLineLocations = new int[2];
            this.tempLine.getLocationInWindow(tempLineLocations);
            int[] cartIconLayoutLocations = new int[2];
            this.cartIconLayout.getLocationInWindow(cartIconLayoutLocations);
            this.cartAnimOffset = (tempLineLocations[0] - cartIconLayoutLocations[0]);
            Log.d("", "" + this.cartAnimOffset);
            CartAnimator.play(this.cartNumText, aniNumText, dx, cartX, cartY, this.carLayout, this.cartIconLayout, this.cartBadgeLayout, this.cartAnimOffset, hasSpecialRes);

        }
    }

    public SpecsAdapter getSpecsAdapter() {
        return specsAdapter;
    }

    /**
     * Builds the skuStockMap key: sorts ids in place, which changes the caller's list, then joins
     * them with ';', e.g. [34, 12] gives "12;34". An empty list would make setLength(-1) throw;
     * every caller here passes at least one id.
     */
    String joinSkuKey(ArrayList<Integer> ids) {
        Collections.sort(ids);
        StringBuilder key = new StringBuilder();
        for (Integer integer : ids) {
            key.append(integer);
            key.append(";");
        }
        key.setLength(-1 + key.length());
        return key.toString();
    }

    /**
     * Lists one row per specification, each with a grid of its property values, and holds the
     * selection state the activity's buy paths read: selectedProIds, the spec price and the stock
     * count from the price request.
     */
    class SpecsAdapter extends BaseAdapter {
        private List<GoodsSpecsEntity> specs;
        //规格价格
        private String price = "";
        //规格数量
        private String quantity = "0";
        //是否所有规格都已选
        private boolean allSpecsSelected = false;
        //规格id 单一选择
        public List<Integer> singleChoiceIndexes = new ArrayList<Integer>();
        /**
         * Number of specs with two or more properties in stock; isOutOfStock pairs it with
         * singleChoiceIndexes.
         */
        private int outOfStockSpecCount = 0;
        //选择的规格id
        public ArrayList<Integer> selectedProIds = new ArrayList<Integer>();

        /**
         * Sorts each spec by how many of its properties have stock: exactly one records that
         * property's index in singleChoiceIndexes, two or more raise outOfStockSpecCount, none
         * changes neither. When every spec has exactly one, those are preselected and their price
         * fetched. Example: specs with stocks [0,5] and [3,0] preselect index 1 and index 0.
         * singleChoiceIndexes lines up with spec positions only in that case, the only time
         * getView reads it.
         */
        public SpecsAdapter(List<GoodsSpecsEntity> specs) {
            this.specs = specs;
            int specCount = this.specs.size();
            //有几个规格去判断
            for (int i = 0; i < specCount; i++) {
                List<GoodsSpecsPropertiesEntity> specProperties = this.specs.get(i).getSpecs_properties();
                int proCount = specProperties.size();
                int inventoryVal = 0;
                int inventoryCount = 0;
                //这里判断如果只有一个大于0的说明是有库存的，直接把选中的规格id记下
                for (int j = 0; j < proCount; j++) {
                    if (specProperties.get(j).getCount() > 0) {
                        inventoryVal = j;
                        inventoryCount++;
                    }
                }
                if (inventoryCount == 1) {
                    this.singleChoiceIndexes.add(inventoryVal);
                } else if (inventoryCount > 1) {
                    outOfStockSpecCount++;
                }
            }
            //每个规格都只有一个有库存的选项时，直接全部选中
            if (singleChoiceIndexes.size() == specCount) {
                allSpecsSelected = true;//是否所有都被选中

                int singleCount = singleChoiceIndexes.size();
                for (int i = 0; i < singleCount; i++) {
                    selectedProIds.add(Integer.parseInt(this.specs.get(i).getSpecs_properties().get(singleChoiceIndexes.get(i)).getPro_id()));
                }
                loadGuigePrice();
            }
        }

        /**
         * Requests price and stock for the selected ids joined by commas; the response updates the
         * price label and this adapter, and a count of "0" turns off add to cart and buy-now. Any
         * parse error is swallowed, keeping the old values.
         */
        private void loadGuigePrice() {
            HashMap<String, String> params = new HashMap<String, String>();
            String guige = "";
            for (int i = 0; i < selectedProIds.size(); i++) {
                guige = guige + String.valueOf(selectedProIds.get(i)) + ",";
            }
            if (guige.endsWith(",")) {
                guige = guige.substring(0, guige.lastIndexOf(","));
            }
            params.put("gsp", guige);
            params.put("id", goodsId);
            HttpUtil.doGetAsync(GoodsDetailActivity.this, ApiUrls.LOAD_GOODS_GSP_URL, params, new App.ResultCallback() {
                @Override
                public void onRequestFailed(Request call, IOException e) {
                    Log.d("", "e.toString() == " + e.toString());
                    if (NetworkUtil.checkNetwork(GoodsDetailActivity.this)) {
                        Toast.makeText(GoodsDetailActivity.this, "", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onResponse2(String response) {
                    Log.d("", "GET_GUIGE_PRICE == " + response);
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        setPrice(jsonObject.getString("price"));
                        productPriceText.setText(PriceFormatter.formatPrice(jsonObject.getString("price")) + "");
                        setQuantity(jsonObject.getString("count"));
                        stockText.setText("");
                        if ("0".equals(jsonObject.getString("count"))) {
                            addCartButton.setEnabled(false);
                            buySoonButton.setEnabled(false);
                        } else {
                            addCartButton.setEnabled(true);
                            buySoonButton.setEnabled(true);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

        public GoodsSpecsEntity getSpec(int position) {
            return specs.get(position);
        }

        public void setSpecs(List<GoodsSpecsEntity> specs) {
            this.specs = specs;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setAllSpecsSelected(boolean allSpecsSelected) {
            this.allSpecsSelected = allSpecsSelected;
        }

        public boolean isAllSpecsSelected() {
            return allSpecsSelected;
        }

        public String getPrice2() {
            return price;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public String getQuantity() {
            return quantity;
        }

        public List<GoodsSpecsEntity> getSpecs() {
            return specs;
        }

        /**
         * 规格是否完全选择
         */
        public boolean isFullySelected() {
            // Complete when there is one selected id per spec; only the count is compared, not
            // which specs the ids came from.
            if (this.selectedProIds.size() == this.getCount()) {
                return true;
            }
            return false;
        }

        /**
         * 规格是否无库存
         * 单一库存选择数为零
         */
        public boolean isOutOfStock() {
            // True only when no spec has any property in stock; one spec with a single in-stock
            // option is enough to make it false.
            if ((this.singleChoiceIndexes.size() == 0) && (this.outOfStockSpecCount == 0)) {
                return true;
            }
            return false;
        }

        @Override
        public int getCount() {
            return this.specs.size();
        }

        @Override
        public Object getItem(int position) {
            return this.getSpec(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses row views through SpecsViewHolder but builds a new SpecPropertyAdapter on
            // every bind, handing it this adapter, the price and stock labels and both buttons.
            // The preselected index is applied only when the constructor found a single in-stock
            // choice for every spec.
            final GoodsSpecsEntity spec = this.specs.get(position);
            SpecsViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(GoodsDetailActivity.this).inflate(R.layout.gdetail_guige_listview_item, null);
                holder = new SpecsViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.title_tv);
                holder.specGrid = (GridView) convertView.findViewById(R.id.noScrollgridview);
                convertView.setTag(holder);
            } else {
                holder = (SpecsViewHolder) convertView.getTag();
            }
            holder.titleText.setText(spec.getSpecs_name());
            SpecPropertyAdapter propertyAdapter = new SpecPropertyAdapter(GoodsDetailActivity.this, spec.getSpecs_properties(), null, goodsId, position, this, productPriceText, stockText, addCartButton, buySoonButton);
            if (allSpecsSelected) {
                propertyAdapter.setSelectedPosition(singleChoiceIndexes.get(position));
            }
            holder.specGrid.setAdapter(propertyAdapter);
            return convertView;
        }

        private class SpecsViewHolder {
            TextView titleText;
            GridView specGrid;
        }
    }


    /**
     * TimerTask bodies run on the Timer's thread, so each task only posts a message code to a
     * main-thread Handler: 3 here for the cart, 0, 1 and 2 below for the sale countdowns.
     */
    class CartCountdownTask extends TimerTask {
        @Override
        public void run() {
            cartCountdownHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Posts message 0, the special-event tick.
     */
    class SpecialEventCountdownTask extends TimerTask {
        @Override
        public void run() {
            specialEventHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Posts message 1, the tick of the wait until a second-buy starts.
     */
    class SaleStartCountdownTask extends TimerTask {
        @Override
        public void run() {
            specialEventHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Posts message 2, the tick of the time left in a second-buy.
     */
    class SaleEndCountdownTask extends TimerTask {
        @Override
        public void run() {
            specialEventHandler.sendEmptyMessage(2);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout is set and views injected before initView touches them, and
        // goodsId is read before loadGoodsData sends it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        ViewUtils.inject(this);
        initView();
        Intent intent = getIntent();
        // A missing long extra yields "0", which falls back to the string extra; if that is
        // missing too, getStringExtra returns null and goodsId is null.
        goodsId = "" + intent.getLongExtra("goodid", 0);
        Log.d("", "mGoodsID11 == " + goodsId);
        if ("0".equals(goodsId)) {
            goodsId = intent.getStringExtra("goodid");
            Log.d("", "mGoodsID33 == " + goodsId);
        }

        BannerUtils.initBanner(this, findViewById(R.id.banner));
        Log.d("", "mGoodsID == " + goodsId);
        loadGoodsData();//加载商品详情数据
        this.shareHelper = new WeChatShare(this);
    }


    @Override
    protected void onDestroy() {
        // Cancels all four timers so no more ticks are posted once the activity is gone; a
        // cancelled Timer cannot be scheduled again, so the fields are cleared too and the next
        // start makes a new one.
        super.onDestroy();
        if (specialEventTimer != null) {
            this.specialEventTimer.cancel();
            this.specialEventTimer = null;
        }
        if (secondBuyStartTimer != null) {
            this.secondBuyStartTimer.cancel();
            this.secondBuyStartTimer = null;
        }
        if (secondBuyEndTimer != null) {
            this.secondBuyEndTimer.cancel();
            this.secondBuyEndTimer = null;
        }
        if (cartCountdownTimer != null) {
            this.cartCountdownTimer.cancel();
            this.cartCountdownTimer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the floating entry while the page is not in front; onWindowFocusChanged shows it
        // again when focus returns.
        ParkingUiHelper.updateFloatingEntry(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the cart total on every return to the page, so changes made on other screens
        // show here.
        refreshCartCount();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops the banner's auto scroll while the page is not visible; null is checked because it
        // is an injected view.
        if (null != detailImagesPager) {
            detailImagesPager.stopAutoScroll();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ParkingUiHelper.updateFloatingEntry(this, hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("", "onActivityResult requestCode " + requestCode + " " + resultCode);
        // Only request code 100 with RESULT_OK refreshes the cart total; other results are just
        // logged.
        if (100 == requestCode && Activity.RESULT_OK == resultCode) {
            refreshCartCount();
        }
    }

    private String wrapHtml(String html) {
        // Wraps the server's HTML fragment in a bare document for WebView.loadData.
        return "<html><head></head><body>" + html + "</body></html>";
    }


    /**
     * isFree 1 turns off and removes buy-now and upload; isFree 0 restores buy-now, while upload
     * stays gone in both cases; any other value changes nothing.
     */
    private void refreshPurchaseButtons() {
        if (null != goodsDetail) {
            if (goodsDetail.getIsFree() == 1) {
                buySoonButton.setEnabled(false);
                buySoonButton.setClickable(false);
                buySoonButton.setVisibility(View.GONE);
                uploadButton.setEnabled(false);
                uploadButton.setClickable(false);
                uploadButton.setVisibility(View.GONE);
            } else if (goodsDetail.getIsFree() == 0) {
                buySoonButton.setEnabled(true);
                buySoonButton.setClickable(true);
                buySoonButton.setVisibility(View.VISIBLE);
                uploadButton.setEnabled(true);
                uploadButton.setClickable(true);
                uploadButton.setVisibility(View.GONE);

            }
        }
    }

}
