package com.torbedor.iReader.task.gold2.bean;

import java.util.List;
import java.util.Random;

/**
 * One award choice of a gold task: an award type, the amount, and its weight among the choices
 * of the same type.
 */
public class Config {

    private static final Random RANDOM = new Random();

    public String awardType;
    public int coin;
    public int weight;

    public String getAwardType() {
        return awardType;
    }

    /** The amount of one award: a choice drawn by weight, the first one when no weights are set. */
    public static int generateCoin(List<Config> configs) {
        if (configs == null || configs.isEmpty()) {
            return 0;
        }
        int total = 0;
        for (Config config : configs) {
            total += Math.max(0, config.weight);
        }
        if (total <= 0) {
            return configs.get(0).coin;
        }
        int pick = RANDOM.nextInt(total);
        for (Config config : configs) {
            pick -= Math.max(0, config.weight);
            if (pick < 0) {
                return config.coin;
            }
        }
        return configs.get(configs.size() - 1).coin;
    }
}
