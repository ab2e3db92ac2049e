package internal.monetization.common.utils;

import java.util.Random;

public class RandomUtils {
    private static final Random RANDOM = new Random();

    /**
     * True with the given chance in percent: 0 never, 100 always.
     */
    public static boolean hit(int percent) {
        return RANDOM.nextInt(100) < percent;
    }
}
