package com.miritix.camera.android.testmode.items;

import com.miritix.camera.android.testmode.TestItem;

/**
 * The test-mode switch of the A/B test.
 */
public class AbTestItem extends TestItem {

    @Override
    public String getName() {
        return "ABTest";
    }
}
