package mobi.melvono;

import internal.monetization.common.utils.ArgumentChecks;

import java.io.Serializable;

/**
 * Immutable setup values passed to SdkBridge.initialize. The constructor is private, so instances
 * come only from LocalConfigBuilder.
 */
public class LocalConfig implements Serializable {
    private LocalConfig(LocalConfigBuilder builder) {
        // domainUrl and pubId go through checkNotNull. channel and extraParam are copied as given
        // and may be null.
        domainUrl = ArgumentChecks.checkNotNull(builder.domainUrl, "LocalConfig domainUrl can not be null.");
        pubId = ArgumentChecks.checkNotNull(builder.pubId, "LocalConfig pubid can not be null.");

        channel = builder.channel;
        extraParam = builder.extraParam;
    }

    public static class LocalConfigBuilder {

        private String domainUrl;
        private String pubId;
        private String channel;
        private String extraParam;

        public static LocalConfigBuilder create() {
            return new LocalConfigBuilder();
        }

        /**
         * Each build copies the builder's current values, so the builder can be changed and built
         * again without affecting earlier configs.
         */
        public LocalConfig build() {
            return new LocalConfig(this);
        }

        public LocalConfigBuilder setDomainUrl(String domainUrl) {
            this.domainUrl = domainUrl;
            return this;
        }

        public LocalConfigBuilder setPubId(String pubId) {
            this.pubId = pubId;
            return this;
        }

        public LocalConfigBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public LocalConfigBuilder setExtraParam(String extraParam) {
            this.extraParam = extraParam;
            return this;
        }

    }
    /**
     * 请求服务器的域名
     */
    private final String domainUrl;
    /**
     * 开发者id
     */
    private final String pubId;
    /**
     * 推广参数
     */
    private final String channel;
    /**
     * 额外参数
     */
    private final String extraParam;

    public String getDomainUrl() {
        return domainUrl;
    }

    public String getPubId() {
        return pubId;
    }

    public String getChannel() {
        return channel;
    }

    public String getExtraParam() {
        return extraParam;
    }
}
