package mobi.melvono.nad;

import com.evdador.toutiao.AdSession;

/**
 * The error form some engines and listeners use; it is an AdError, so it reaches AdError
 * listeners too.
 */
public class AdError2 extends AdError {
    public AdError2(AdSession session, AdNetwork network, AdErrorType type, String message) {
        super(session, network, type, message);
    }

    static AdError2 of(AdError error) {
        return error instanceof AdError2 ? (AdError2) error : new AdError2(error);
    }

    private AdError2(AdError error) {
        super(error);
    }
}
