package internal.monetization.condition;

/**
 * What a show asks for: the module, its function (the placement the app's checker gets), the
 * scene (the key its events are tracked under) and whether it is only an ad preload.
 */
public class ShowRequest {
    private String module;
    private String function;
    private String scene;
    private boolean preload;

    public String getModule() {
        return module;
    }

    public String getPlacement() {
        return function;
    }

    public String getTrackKey() {
        return scene;
    }

    public boolean isPreload() {
        return preload;
    }

    public static class Builder {
        private final ShowRequest request = new ShowRequest();

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder setModule(String module) {
            request.module = module;
            return this;
        }

        public Builder setFunction(String function) {
            request.function = function;
            return this;
        }

        public Builder setScene(String scene) {
            request.scene = scene;
            return this;
        }

        public Builder setPreload(boolean preload) {
            request.preload = preload;
            return this;
        }

        public ShowRequest build() {
            return request;
        }
    }
}
