package ga;

import video.reward.VideoRewardDialog;

/**
 * Whether the reader offers a reward video instead of paying, at a position.
 */
public class ChapterFeeHelper {

    /** @param subPosition the tactic position; when empty the position alone decides */
    public static boolean needShow(String position, String subPosition) {
        return VideoRewardDialog.checkVip(position, subPosition);
    }
}
