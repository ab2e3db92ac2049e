package com.miritix.camera.android.TimeMachine;

/**
 * Told which age of TimeMachineAdapter was picked.
 */
public interface TimeMachineListener {
    void onItemSelected(int position);
}
