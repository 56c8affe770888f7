package com.tellalio.android.instantheartrate.dsp;

/** Whether the camera's light is meant to be on during a measurement (the camera parameters do the switching). */
public class Flashlight {
    private boolean enabled;

    public void setFlashlightEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
