/*
 * Names the kinds of ad error, with UNKNOWN covering any other.
 */
package com.evdador.toutiao;

public enum AdErrorCode {
    LOAD_AD_FAILED,
    CONFIG_ERROR,
    INTERNAL_ERROR,
    UNKNOWN
}
