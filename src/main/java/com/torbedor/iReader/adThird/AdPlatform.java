/*
 * Holds the string codes that name each ad platform; the SDK helper classes return one of these
 * from getPlatformName and pass it to AdUtil.canInitAdSdk to ask whether that SDK may start.
 */
package com.torbedor.iReader.adThird;

public interface AdPlatform {
    /**
     * Lets an implementer report its own code; the helpers here read the constants directly
     * instead.
     */
    String getPlatform();


    /**
     * 穿山甲
     */
    String csjCode = "CSJ";
    /**
     * 广点通
     */
    String gdtCode = "GDT";
    /**
     * 百度
     */
    String bdCode = "BD";
    String cyCode = "CY";
    /**
     * 快手
     */
    String ksCode = "KS";
    String appicCode = "APPIC";
    /**
     * 华为
     */
    String hwCode = "HW";
    String djCode = "DJ";
    /**
     * 友盟 暂未使用
     */
    @Deprecated
    String umCode = "UM";
    /**
     * 腾讯游戏 暂未使用
     */
    @Deprecated
    String txGameCode = "TXGAME";
    String qmCode = "QM";
    /**
     * 枫岚
     */
    String flCode = "FL";
    /**
     * 京东
     */
    String jdCode = "JD";
    /**
     * topon
     */
    String toponCode = "TOPON";
    /**
     * NoahSdkInitHelper reports ALHC rather than this code as its platform name.
     */
    String alCode = "AL";
    String alhcCode = "ALHC";
    /**
     * 拼多多 暂未使用
     */
    @Deprecated
    String pddCode = "PDD";

    /**
     * taku
     */
    String takuCode = "TAKU";

    /**
     * XIAOMI
     */
    String xiaomiCode = "XIAOMI";

    String ubixCode = "UBIX";

    String zghdCode = "ZGHD";


}
