// Stand-in for the in-house config SDK com.sdktool.jdn.plugin (not served): one named service. start()
// loads the parser's default, then downloads and parses on a background thread, again after the
// long interval when that worked and after the short one when it didn't, and reports each result
// through the callback.
package com.sdktool.jdn.plugin.service;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DataService {
    private final String name;
    private final ServiceManager.Builder<?> config;
    private volatile ServiceData data;
    private ScheduledExecutorService executor;

    DataService(String name, ServiceManager.Builder<?> config) {
        this.name = name;
        this.config = config;
    }

    public synchronized DataService start() {
        if (executor == null) {
            data = config.parser.loadDefault();
            executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            });
            executor.execute(this::fetch);
        }
        return this;
    }

    public ServiceData getData() {
        return data;
    }

    private void fetch() {
        byte[] bytes = config.downloader.download(config.flag);
        ServiceData parsed = bytes == null ? null : config.parser.parse(bytes);
        int code = bytes == null ? 1 : parsed == null ? 2 : 0;
        if (parsed != null) {
            data = parsed;
        }
        executor.schedule(this::fetch, code == 0 ? config.longInterval : config.shortInterval, TimeUnit.MILLISECONDS);
        if (config.callback != null) {
            config.callback.onResult(code, code == 0 ? "ok" : code == 1 ? "download failed" : "parse failed");
        }
    }
}
