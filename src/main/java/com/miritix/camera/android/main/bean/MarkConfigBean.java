package com.miritix.camera.android.main.bean;

import java.util.List;

/**
 * The rating-guide config; its app-icon part lists the countries that get the guide dialog.
 */
public class MarkConfigBean {
    public static class DataBean {
        public static class AppIconBean {
            private List<String> country;

            public List<String> getCountry() {
                return country;
            }
        }
    }
}
