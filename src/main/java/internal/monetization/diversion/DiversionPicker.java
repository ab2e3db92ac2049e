package internal.monetization.diversion;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

import mobi.melvono.DiversionData;

/**
 * Lazily created singleton that picks one diversion entry by weight.
 */
public class DiversionPicker {
    private static DiversionPicker instance;

    private HashMap<String, List<DiversionData>> diversionMap;

    public static DiversionPicker getInstance() {
        if (instance == null) {
            synchronized (DiversionPicker.class) {
                if (instance == null) {
                    instance = new DiversionPicker();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null while no map is set or the position has no entry.
     */
    public List<DiversionData> getDiversionList(@NonNull String position) {
        if (diversionMap == null) {
            return null;
        }
        return diversionMap.get(position);
    }

    /**
     * A null or empty list gives null, and a single entry is returned without drawing. Otherwise
     * idx is drawn in 1..sum and the first entry whose running weight reaches idx wins. For
     * example, weights 3, 5, 2 give sum 10, and idx 4 picks the second entry.
     */
    public DiversionData pickWeighted(List<DiversionData> diversions) {
        if (diversions == null) {
            return null;
        }
        int sz = diversions.size();
        if (sz == 0) {
            return null;
        } else if (sz == 1) {
            return diversions.get(0);
        }
        int sum = 0;
        for (int i = 0; i < sz; ++i) {
            sum += diversions.get(i).getWeight();
        }
        if (sum == 0) {
            // No weights configured: every entry counts as weight 10
            sum = sz * 10;
            int idx = randomIndex(sum);
            int weight = 0;
            for (int i = 0; i < sz; i++) {
                weight += 10;
                if (idx <= weight) {
                    return diversions.get(i);
                }
            }

        } else {
            int idx = randomIndex(sum);
            int weight = 0;
            for (int i = 0; i < sz; ++i) {
                weight += diversions.get(i).getWeight();
                if (idx <= weight) {
                    return diversions.get(i);
                }

            }
        }
        return null;
    }

    private static int randomPercent() {
        Random random = new Random();
        return random.nextInt(100) + 1;
    }

    /**
     * Returns a value in 1..sum. A sum of 0 falls back to 1..100.
     */
    private static int randomIndex(int sum) {
        if (sum == 0) {
            return randomPercent();
        }
        Random random = new Random();
        return random.nextInt(sum) + 1;
    }
}
