package internal.monetization.diversion;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.melvono.DiversionData;

@RunWith(RobolectricTestRunner.class)
public class DiversionPickerTest {
    @Test
    public void picksInProportionToTheWeights() {
        DiversionData light = DiversionData.builder().scene("fn_exit").weight(1).build();
        DiversionData heavy = DiversionData.builder().scene("fn_exit").weight(3).build();
        List<DiversionData> list = Arrays.asList(light, heavy);

        int heavyPicks = 0;
        for (int i = 0; i < 4000; i++) {
            if (DiversionPicker.getInstance().pickWeighted(list) == heavy) {
                heavyPicks++;
            }
        }
        assertEquals(0.75, heavyPicks / 4000.0, 0.04);
    }
}
