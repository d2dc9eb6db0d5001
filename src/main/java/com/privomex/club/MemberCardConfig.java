/*
 * Holds the membership tiers as parallel arrays indexed 0 to 3, plus one shared mutable index,
 * selectedLevel, that picks the current tier. Callers set the tier by name through
 * setSelectedLevel, then read that tier's name, card image, shipping label and badge sets, all
 * looked up with the same index. The state is static, so every caller sees one tier at a time.
 */
package com.privomex.club;

import com.privomex.gangwanapp.R;

public class MemberCardConfig {
    // 卡片等级索引
    public static final int[] levelIndexes = {0,1,2,3};
    /**
     * Shared across all callers; the getters index levelNames, shippingLabels and cardImages03
     * with it, so it must stay within 0 to 3 or those lookups throw
     * ArrayIndexOutOfBoundsException.
     */
    public static int selectedLevel = levelIndexes[0]; // 默认银卡
    
    // 卡片等级名称
    public static final String[] levelNames = {"银卡会员", "金卡会员", "钻石会员", "黑金会员"};
    
    // 会员卡图片
    public static final int[] cardImages01 = {R.drawable.silver_member_01, R.drawable.gold_member_01, R.drawable.diamond_member_01,R.drawable.bgold_member_01};
    public static final int[] cardImages02 = {R.drawable.silver_member_02, R.drawable.gold_member_02, R.drawable.diamond_member_02,R.drawable.bgold_member_02};
    public static final int[] cardImages03 = {R.drawable.silver_member_03, R.drawable.gold_member_03, R.drawable.diamond_member_03,R.drawable.bgold_member_03};
    
    // 银卡专属图标
    public static final int[] badgeSetA = {R.drawable.club100, R.drawable.club200, R.drawable.club300, R.drawable.club400};
    
    // 金卡专属图标
    public static final int[] badgeSetB = {R.drawable.club100, R.drawable.club200, R.drawable.club300, R.drawable.club400};
    
    // 钻石专属图标
    public static final int[] badgeSetC = { R.drawable.club100, R.drawable.club200, R.drawable.club300, R.drawable.club400, R.drawable.club500, R.drawable.club600 };

    // 黑金专属图标
    public static final int[] badgeSetD = {R.drawable.club100, R.drawable.club200, R.drawable.club300, R.drawable.club400, R.drawable.club500, R.drawable.club600, R.drawable.club700};

    // 会员权益名称
    public static final String[] benefitNames = {"生日祝福", "超值兑换", "自营包邮", "会员专场", "服务专线", "双倍航币", "生日豪礼"};

    // 包邮标签
    public static final String[] shippingLabels = {"满69包邮", "满59包邮", "满49包邮", "自营包邮"};

    // 获取当前等级包邮标签
    public static String getShippingLabel() {return shippingLabels[selectedLevel];
    }

    // 会员权益详细说明
    public static final String[] benefitDescriptions = {
            "生日当天平台将根据会员登记生日信息，向会员发出电子生日祝福：邮件/短信等",
            "不定期举行航币兑换活动。如：全航币兑换商品，航币+现金兑换商品等",
            "（银卡）自营满69元包邮，（金卡）自营满59元包邮，（钻石卡）自营满49元包邮，（黑金卡）自营包邮（南宁市区包邮）",
            "不同级别会员将进入不同优惠折扣活动现场（不定时举行）",
            "购物咨询、售后服务、物流发货专人专线接待",
            "生日当天在平台第一笔订单，可获双倍返航币",
            "平台根据会员登记生日信息，于生日前一周向会员发出生日礼物"
    };

    // 按等级名称设置当前等级，名称不匹配时保持不变
    public static void setSelectedLevel(String levelName) {
        // Matches by exact string, and a null levelName throws NullPointerException at equals; for
        // example "钻石会员" stops the loop at i = 2.
        for (int i = 0; i < levelNames.length;i++){
            if (levelName.equals(levelNames[i])){
                selectedLevel = i;
                break;
            }
        }
    }

    // 获取当前等级卡片图标
    public static int getSelectedCardIcon() {
        // Only the third image array is read here, so gold (index 1) returns gold_member_03.
        return cardImages03[selectedLevel];
    }
    
    // 获取当前等级名称
    public static String getSelectedLevelName() {
        return levelNames[selectedLevel];
    }
    
    // 获取当前等级专属图标
    public static int[] getSelectedBadges() {
        switch (selectedLevel) {
            case 0: return badgeSetA;
            case 1: return badgeSetB;
            case 2: return badgeSetC;
            case 3: return badgeSetD;
            // Reached only if selectedLevel is outside 0 to 3, which setSelectedLevel never
            // produces.
            default: return badgeSetA;
        }
    }
    
    // 获取下一等级专属图标
    public static int[] getNextLevelBadges() {
        // Maps each tier to the one above it: silver to the gold set, gold to the six-icon diamond
        // set, and diamond to the seven-icon black-gold set.
        switch (selectedLevel) {
            case 0: return badgeSetB;
            case 1: return badgeSetC;
            case 2: return badgeSetD;
            // The top tier, index 3, has no case of its own and lands here, returning badgeSetB.
            default: return badgeSetB;
        }
    }
}
