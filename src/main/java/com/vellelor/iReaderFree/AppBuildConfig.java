/*
 * Holds build-time constants as public static final fields: channel and product identifiers,
 * advertising slot identifiers, SDK keys and versions, numeric thresholds and feature switches.
 * The class has fields only, so it keeps no state and other classes read the values directly.
 * Primitive and String fields set from literals are compile-time constants that Java copies into
 * every class reading them, so changing one requires recompiling those readers.
 */
package com.vellelor.iReaderFree;

public final class AppBuildConfig {

        public static final String ENCODED_BLOB = "Sum/0r5o8gGj56V3Ga66I7zarONZkAOj2YDkvvoHZUZibkQ7a3QKmHgn+6KrCy0+a5ZqHu+X7H2KAt9wnlRg5ImwfjvtGWRYoLwjwNQjIvFXzMEND07FI795BtON9WaXx/hutE9snpw5X5jMgYhjGI86dQf7p398bWpaW/2f9VSSKSJI/VpKk5HrxzaokMmtON1BWaBmgMrgkZI5msELOXfe0cpoxRgVunw9hkM3nVn6RWtlQF/n4IXa4Slxsr+5c9c9m8z3YuaHpunjjJX6if0GoP0RVd0ohCGwGkZyu3Qy4bdr3iOh+KshAeZPiA4c";
        public static final String TENCENT_AD_APP_ID = "YOUR_TENCENT_AD_APP_ID";
        public static final String AD_APP_ID = "YOUR_AD_APP_ID";
        public static final String AD_SLOT_ID = "133001";
        public static final String AD_POSITION_ID = "10018";
        /**
         * Slot identifiers are joined by commas with no spaces, so a reader must split on commas
         * to get the separate IDs.
         */
        public static final String SPLASH_AD_SLOT_LIST = "133010,133106,133109,133110,133112,133113,133114,133129";
        public static final String REWARD_AD_SLOT_LIST = "133124,133101,133125,133126,133128";
        public static final String FEED_AD_SLOT_ID = "133115";
        /**
         * The same identifier also appears in REWARD_AD_SLOT_LIST, so changing one of them without
         * the other makes them differ.
         */
        public static final String DEFAULT_AD_SLOT_ID = "133101";
        public static final String BANNER_AD_SLOT_ID = "133102";
        public static final String AD_MEDIA_APP_ID = "YOUR_AD_MEDIA_APP_ID";
        public static final String AD_SLOT_ID_ALT = "133130";
        public static final String CHANNEL_CODE = "dejianjisu";
        public static final String EMPTY_VALUE = "";
        public static final String SDK_CLIENT_TOKEN = "YOUR_SDK_CLIENT_TOKEN";
        public static final String SDK_TOKEN_ID = "YOUR_SDK_TOKEN_ID";
        public static final String HASH_SECRET = "YOUR_HASH_SECRET";
        public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
        public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
        public static final String STAT_APP_KEY = "YOUR_STAT_APP_KEY";
        public static final String PUSH_SECRET = "YOUR_PUSH_SECRET";
        public static final String PRODUCT_CODE = "A0392";
        public static final String ACCESS_SECRET = "YOUR_ACCESS_SECRET";
        public static final String SECONDARY_APP_KEY = "YOUR_SECONDARY_APP_KEY";
        public static final String OSS_ACCESS_KEY = "YOUR_OSS_ACCESS_KEY";
        public static final String TOKEN_SALT = "YOUR_TOKEN_SALT";
        public static final String BUILD_FLAVOR = "publish";
        /**
         * Although scattered through the class, the threshold fields ascend in value: MIN 200, LOW
         * 292, MID 450, UPPER_MID 680, HIGH 750, LARGE 1110, LARGER 1170, MAX 1670.
         */
        public static final double MID_THRESHOLD = 450.0;
        public static final String UNKNOWN_VALUE = "\u672a\u77e5";
        public static final String PRODUCT_NAME = "Speed";
        public static final String PARTNER_ID = "YOUR_PARTNER_ID";
        public static final boolean PREVIEW_ENABLED = false;
        public static final String UNKNOWN_LABEL = "\u672a\u77e5";
        public static final String OPEN_APP_ID = "YOUR_OPEN_APP_ID";
        public static final boolean BETA_ENABLED = false;
        public static final String BUILD_HASH = "e0a7838a";
        /**
         * The L suffix is required because 1741163790870 exceeds the int maximum of 2147483647;
         * without it the literal does not compile.
         */
        public static final long BUILD_TIMESTAMP = 1741163790870L;
        public static final int CHANNEL_TYPE = 2;
        public static final int RETRY_COUNT = 3;
        public static final double LOW_THRESHOLD = 292.0;
        public static final boolean EXPERIMENT_ENABLED = false;
        public static final boolean ENABLE_SPLASH = true;
        /**
         * VERSION_CODE_ALT holds the same int, while VERSION_CODE_STR is a separate String literal
         * that is not computed from either.
         */
        public static final int VERSION_CODE = 25152256;
        public static final double BANNER_WIDTH = 320.0;
        public static final double MIN_THRESHOLD = 200.0;
        public static final double MAX_LAYOUT_HEIGHT = 2620.0;
        public static final String SHARE_APP_ID = "YOUR_SHARE_APP_ID";
        public static final String ANALYTICS_SOURCE = "android_speed";
        public static final String PARTNER_SOURCE_ID = "253696";
        public static final String SDK_VERSION_ALT = "7.10.0";
        public static final String BUILD_ID = "2b08eab";
        public static final double LARGE_THRESHOLD = 1110.0;
        public static final String AD_SDK_APP_ID = "YOUR_AD_SDK_APP_ID";
        public static final String REFERRER_ID = "10135";
        public static final String SOURCE_ID = "10587";
        public static final boolean TEST_ENV_ENABLED = false;
        public static final String PLATFORM_ID = "YOUR_PLATFORM_ID";
        public static final String APP_FLAVOR = "dejianspeed";
        public static final String SDK_VERSION = "5.5.0.2";
        public static final double UPPER_MID_THRESHOLD = 680.0;
        public static final boolean DUMP_ENABLED = false;
        /**
         * Boolean flags set from literals are compile-time constants, so code guarded by them is
         * fixed when the reading class is compiled.
         */
        public static final boolean ENABLE_ANALYTICS = true;
        public static final boolean IS_DEBUG_BUILD = false;
        public static final String FAST_CHANNEL_NAME = "dejianfast";
        public static final boolean STRICT_MODE_ENABLED = false;
        public static final String PACKAGE_NAME = "com.vellelor.iReader.dj.speed";
        public static final double HIGH_THRESHOLD = 750.0;
        public static final double SCALE_FACTOR = 4.0;
        public static final double LARGER_THRESHOLD = 1170.0;
        public static final String VERSION_CODE_STR = "25152056";
        public static final String PUSH_APP_ID = "YOUR_PUSH_APP_ID";
        public static final int VERSION_CODE_ALT = 25152256;
        public static final String SIGN_KEY = "YOUR_SIGN_KEY";
        public static final String PUSH_APP_KEY = "YOUR_PUSH_APP_KEY";
        public static final String SPEED_CHANNEL_NAME = "DeJian_Speed";
        public static final String MARKET_APP_ID = "YOUR_MARKET_APP_ID";
        public static final boolean LOG_ENABLED = false;
        public static final String MEDIA_ID = "496876";
        public static final double MAX_THRESHOLD = 1670.0;
        public static final String CHANNEL_ID = "10111";
        public static final String SUB_CHANNEL_ID = "30394";
        public static final int BATCH_SIZE = 5;
        public static final boolean ENABLE_PUSH = true;
    }
