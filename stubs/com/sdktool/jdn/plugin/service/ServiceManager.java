// Stand-in for the in-house config SDK com.sdktool.jdn.plugin (not served): named data services
// that refresh themselves from a downloader and parser (see DataService).
package com.sdktool.jdn.plugin.service;

import android.content.Context;

import com.sdktool.jdn.plugin.service.net.HttpDownloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    private final Map<String, DataService> services = new ConcurrentHashMap<>();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public DataService getService(String name) {
        return services.get(name);
    }

    public DataService register(String name, Builder<?> builder) {
        DataService service = new DataService(name, builder);
        services.put(name, service);
        return service;
    }

    /** code 0: new data parsed; 1: download failed; 2: the parser gave no data. */
    public interface Callback {
        void onResult(int code, String msg);
    }

    public static class Builder<T extends ServiceData> {
        long shortInterval;
        long longInterval;
        String flag;
        Context context;
        HttpDownloader downloader;
        DataParser parser;
        Callback callback;

        /** Wait before the next fetch after a failed one, in ms. */
        public Builder<T> setShortInterval(long shortInterval) {
            this.shortInterval = shortInterval;
            return this;
        }

        /** Wait before the next fetch after a successful one, in ms. */
        public Builder<T> setLongInterval(long longInterval) {
            this.longInterval = longInterval;
            return this;
        }

        /** Handed to the downloader as its url argument. */
        public Builder<T> setFlag(String flag) {
            this.flag = flag;
            return this;
        }

        public Builder<T> setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder<T> setDownloader(HttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder<T> setParser(DataParser parser) {
            this.parser = parser;
            return this;
        }

        public Builder<T> setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }
    }
}
