package com.evdador.toutiao;

/**
 * A reward ad engine as AdEngineFactory builds and AdEngineRegistry keeps it.
 */
public abstract class AdEngine2 {
    /**
     * Returns true when an ad is loaded already; otherwise a load may start.
     */
    public abstract boolean startLoad(String slotId, int flow);

    public abstract boolean isReady(String slotId);

    public abstract void show(String slotId);
}
