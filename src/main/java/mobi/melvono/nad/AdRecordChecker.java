/*
 * Loads, checks and shows reward ads by slot, asking AdEngineFactory for an engine from the slot's
 * config on every call. The static recorded set links the calls: a successful load adds the slot
 * id, and the start of a show removes it. load and show wrap the caller's listener so the set is
 * updated before each event is passed on. isReady asks for an engine with no listeners.
 */
package mobi.melvono.nad;

import com.evdador.toutiao.ActivityProvider;
import com.evdador.toutiao.AdConfig;
import com.evdador.toutiao.AdConfigManager;
import com.evdador.toutiao.AdEngine2;
import com.evdador.toutiao.AdEngineFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Reward ads by slot, through the engine AdEngineFactory builds for the slot's network. A slot is
 * recorded when its ad has loaded, until that ad is shown.
 */
public class AdRecordChecker {
    /**
     * Shared by all callers; a slot stays in it from a load success until a show starts, and a
     * failed show leaves it in place.
     */
    private static final Set<String> recorded = new HashSet<>();

    public static boolean isRecorded(String slotId) {
        return recorded.contains(slotId);
    }

    public static void load(String slotId, final AdLoadListener listener) {
        AdEngine2 engine = createEngine(slotId, new AdLoadListener() {
            @Override
            public void onLoad(String loadedSlotId) {
                recorded.add(loadedSlotId);
                if (listener != null) {
                    listener.onLoad(loadedSlotId);
                }
            }

            @Override
            public void onError(String failedSlotId, String message) {
                if (listener != null) {
                    listener.onError(failedSlotId, message);
                }
            }
        }, null);
        if (engine == null) {
            if (listener != null) {
                listener.onError(slotId, "no engine for slot " + slotId);
            }
            return;
        }
        // Nothing is recorded at this point; only the engine's onLoad callback adds the slot.
        engine.startLoad(slotId, 0);
    }

    /**
     * An engine that is not ready starts loading.
     */
    public static boolean isReady(String slotId) {
        AdEngine2 engine = createEngine(slotId, null, null);
        return engine != null && engine.isReady(slotId);
    }

    /**
     * listener must not be null: every path, including the not-ready one, calls it without a
     * check.
     */
    public static void show(final String slotId, final AdShowListener listener) {
        AdEngine2 engine = createEngine(slotId, null, new AdShowListener() {
            @Override
            public void onStart(String shownSlotId) {
                recorded.remove(shownSlotId);
                listener.onStart(shownSlotId);
            }

            @Override
            public void onFinish(String shownSlotId, boolean rewarded) {
                listener.onFinish(shownSlotId, rewarded);
            }

            @Override
            public void onError(String shownSlotId, String message) {
                listener.onError(shownSlotId, message);
            }
        });
        // Readiness is checked on the engine just obtained; when the check fails the caller gets
        // "ad not ready" and nothing is shown.
        if (engine == null || !engine.isReady(slotId)) {
            listener.onError(slotId, "ad not ready");
            return;
        }
        engine.show(slotId);
    }

    private static AdEngine2 createEngine(String slotId, AdLoadListener loadListener, AdShowListener showListener) {
        AdConfig config = AdConfigManager.getConfig();
        AdConfig.AdSlotConfig slot = config == null ? null : config.getSlotConfig(slotId);
        // No config or no slot config gives null, which load and show report as an error and
        // isReady as false.
        if (slot == null) {
            return null;
        }
        return AdEngineFactory.createEngine(ActivityProvider.getContext(), slot.getDsp(), slot, loadListener, showListener);
    }

    public interface AdLoadListener {
        void onLoad(String slotId);

        void onError(String slotId, String message);
    }

    public interface AdShowListener {
        void onStart(String slotId);

        void onFinish(String slotId, boolean rewarded);

        void onError(String slotId, String message);
    }
}
