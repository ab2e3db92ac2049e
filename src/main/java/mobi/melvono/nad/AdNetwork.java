package mobi.melvono.nad;

/**
 * The network engines the mediation layer can serve a slot with. The ad config names them by
 * their enum names in a slot's "dsp".
 */
public enum AdNetwork {
    TOUTIAO_NATIVE,
    TOUTIAO_DRAW,
    TOUTIAO_BANNER,
    TOUTIAO_INTERSTITIAL,
    TOUTIAO_REWARD,
    TENCENT_NATIVE,
    TENCENT_INTERSTITIAL,
    BAIDU_NATIVE,
    BAIDU_BANNER,
    BAIDU_INTERSTITIAL,
    ADMOB_NATIVE_ADVANCED,
    BOTTOM_NATIVE
}
