package mobi.melvono;

import android.app.Activity;

import internal.monetization.common.utils.CheckUtils;

/**
 * 导流场景的传递数据，由 DiversionDataBuilder 构建
 * <p>
 * activity 跳转过去的类
 */
public class DiversionData {

    /**
     * Only scene goes through CheckUtils.checkNotNull. Every other field is copied as given and
     * may be null or 0.
     */
    private String scene;
    private String title;
    private String description;
    private String buttonText;

    private String mode;
    private String url;
    private int weight;

    private int type;
    private int style;
    private Class<? extends Activity> activity;
    private String extra;

    /**
     * Copies the builder's values once. Changing or reusing the builder afterwards does not affect
     * an object already built.
     */
    public DiversionData(DiversionDataBuilder builder) {
        // The message marks scene as the one required value. Set it with scene() before build().
        this.scene = CheckUtils.checkNotNull(builder.scene, "DiversionData scene must not null.");
        this.title = builder.title;
        this.description = builder.description;
        this.type = builder.type;
        this.buttonText = builder.buttonText;
        this.style = builder.style;
        this.url = builder.url;
        this.activity = builder.activity;
        this.mode = builder.mode;
        this.weight = builder.weight;
        this.extra = builder.extra;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getStyle() {
        return style;
    }

    public String getDescription() {
        return description;
    }

    public Class<? extends Activity> getActivity() {
        return activity;
    }

    public String getUrl() {
        return url;
    }

    public String getMode() {
        return mode;
    }

    public int getWeight() {
        return weight;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * The builder's constructor is private, so this is the only way to get one.
     */
    public static DiversionDataBuilder builder() {
        return new DiversionDataBuilder();
    }

    /**
     * Fluent setters, each returning the same builder. Setting a value twice keeps the last one.
     */
    public static class DiversionDataBuilder {
        private String scene;
        private String title;
        private String description;
        private String buttonText;
        private String mode;
        private String url;
        private int weight;
        private int type;
        private int style;
        private Class<? extends Activity> activity;
        private String extra;

        private DiversionDataBuilder() {
        }

        public DiversionDataBuilder scene(String scene) {
            this.scene = scene;
            return this;
        }

        public DiversionDataBuilder title(String title) {
            this.title = title;
            return this;
        }

        public DiversionDataBuilder mode(String mode) {
            this.mode = mode;
            return this;
        }

        public DiversionDataBuilder weight(int weight) {
            this.weight = weight;
            return this;
        }

        public DiversionDataBuilder url(String url) {
            this.url = url;
            return this;
        }

        public DiversionDataBuilder activity(Class<? extends Activity> activityClass) {
            this.activity = activityClass;
            return this;
        }

        public DiversionDataBuilder buttonText(String text) {
            this.buttonText = text;
            return this;
        }

        public DiversionDataBuilder extra(String extra) {
            this.extra = extra;
            return this;
        }

        /**
         * Every call creates a new DiversionData, so one builder can produce several independent
         * objects.
         */
        public DiversionData build() {
            return new DiversionData(this);
        }
    }
}
