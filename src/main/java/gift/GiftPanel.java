package gift;

import menu.MenuEvents;

/**
 * The gift panel of the reading menu. A gift sent from the gift page comes back as a GiftInfo.
 */
public class GiftPanel {

    /** A sent gift, as the gift page returned it. */
    public static class GiftInfo extends MenuEvents.MenuEvent {

        public int giftId;
        public String image;
        public String userName;
        public String userNick;
        public int commentStyle;
        public String defaultComment;
        public String giftName;
        public int arc;

        public GiftInfo() {
            super(MenuEvents.TYPE_GIFT);
        }
    }
}
