package com.evdador.toutiao;

/**
 * What the bottom native house ad shows and where its click leads.
 */
public class BottomNativeConfig {
    final String title;
    final String description;
    final String url;

    BottomNativeConfig(String title, String description, String url) {
        this.title = title;
        this.description = description;
        this.url = url;
    }
}
