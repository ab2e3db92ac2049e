package mobi.melvono.nad;

import com.evdador.toutiao.AdSession;

/**
 * An ad load failure: the session it belongs to, the network that failed, its type and message,
 * and the network's raw code or text as detail.
 */
public class AdError {
    private final AdSession session;
    private final AdNetwork network;
    private final AdErrorType type;
    private final String message;
    private String detail;

    public AdError(AdSession session, AdNetwork network, AdErrorType type, String message) {
        this.session = session;
        this.network = network;
        this.type = type;
        this.message = message;
    }

    AdError(AdError error) {
        this(error.session, error.network, error.type, error.message);
        this.detail = error.detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError{slotId=" + (session == null ? null : session.getSlotId()) + ", network=" + network
                + ", type=" + type + ", message=" + message + ", detail=" + detail + "}";
    }
}
