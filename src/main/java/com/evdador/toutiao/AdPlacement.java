package com.evdador.toutiao;

/**
 * Where an AdContainerView sits; it carries nothing yet.
 */
public class AdPlacement {
}
