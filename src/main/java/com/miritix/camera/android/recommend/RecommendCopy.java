/*
 * Rotates marketing text for resource recommendations through three pools of paired titles and
 * subtitles: filters, static stickers and AR stickers. pickCopy reads the category's stored
 * position from RecommendConfig and returns the pair at that position. It then advances the stored
 * position with wrap-around and records a combined index across all three pools. getCopyType reads
 * the same stored positions through the same getters to build a short analytics label.
 */
package com.miritix.camera.android.recommend;

import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.store.http.ResourceTypeResolver;

public class RecommendCopy {
    /**
     * Titles and subtitles are matched by position, so each title array must stay the same length
     * as its subtitle array (10, 7 and 8 entries).
     */
    public static String[] filterTitles = new String[]{
            "Want to take a perfect picture?",
            "99% of people have used this filter",
            "Today is a good day",
            "Every day is a new beginning",
            "The difference between you and stars?",
            "Get your FREE filter today!",
            "We select a perfect filter for you!",
            "Filter of the Day",
            "LUCKY DAY!",
            "Wanna take professional photos?",
    };
    public static String[] filterSubtitles = new String[]{
            "Maybe you should try this filter",
            "Cellphone can also make blockbuster",
            "This filter suits you very well",
            "So just smile, and take a selfie",
            "Is only one filter!",
            "Let's take a perfect selfie~",
            "Come and try it now~",
            "Change your style with a magic filter",
            "There is a best selfie filter for you today~",
            "You just need a deluex filter",
    };
    public static String[] stickerTitles = new String[]{
            "Your friend's selfie received a lot of “like”",
            "One simple step",
            "Get your FREE stickers today!",
            "Stickers of the Day",
            "FUNNY STICKERS!",
            "Change your look today with...",
            "Trending stickers for FREE",
    };
    public static String[] stickerSubtitles = new String[]{
            "Cause of this Sticker",
            "Meet a new you every day",
            "Make fun with your photos~",
            "We choose the best for you",
            "Play and have fun~",
            "Makeup, Hairstyle and Tattoo",
            "Which type do you like the most?",
    };
    public static String[] arStickerTitles = new String[]{
            "How to get 99+ likes on Instagram?",
            "One small step for you",
            "You're beautiful, You're beautiful~",
            "Be good, be awesome!",
            "Get your FREE ARsticker today!",
            "Wanna take a funny selfie?",
            "SURPRISE!",
            "Not satisfied with your selfie?",
    };
    public static String[] arStickerSubtitles = new String[]{
            "Maybe you should try this!",
            "One giant leap for taking a prefect selfie",
            "it's true, this sticker suits you very well",
            "This effect is perfect for you",
            "That's so coooool~",
            "Just try this! ",
            "You have got a new FREE sticker!",
            "You just need a stylish sticker.",
    };


    /**
     * copy有3类，按顺序轮换：
     * 类型1 -   滤镜，10句
     * 类型2 -   静态贴纸，7句
     * 类型3 -   动态贴纸，8句
     *
     * @return [标题, 副标题]
     */
    public static String[] pickCopy(ResourceType resourceType) {
        String[] copy = new String[2];
        String title = "";
        String subtitle = "";
        int index = 0;
        if (resourceType == ResourceType.FILTER) {
            // 滤镜
            index = RecommendConfig.getFilterIndex();
            int next = index + 1;
            Logger.info("RecommendMannager", "采用滤镜第 " + next + " 条文案");
            // Title and subtitle are read at the same position so that the pair stays matched.
            title = filterTitles[index];
            subtitle = filterSubtitles[index];
            // Wraps to the start: after the tenth line (index 9), the next stored index is 10 % 10
            // = 0.
            RecommendConfig.setFilterIndex(next % filterTitles.length);
        } else if (resourceType == ResourceType.NORMAL_STICKER) {
            // 静态贴纸
            int stickerIndex = RecommendConfig.getStickerIndex();
            index = filterTitles.length + stickerIndex;
            int next = stickerIndex + 1;
            Logger.info("RecommendMannager", "采用静态贴纸第 " + next + " 条文案");
            title = stickerTitles[stickerIndex];
            subtitle = stickerSubtitles[stickerIndex];
            RecommendConfig.setStickerIndex(next % stickerTitles.length);
        } else if (resourceType == ResourceType.AR_STICKER) {
            // 动态贴纸
            int arStickerIndex = RecommendConfig.getArStickerIndex();
            index = filterTitles.length + stickerSubtitles.length + arStickerIndex;
            int next = arStickerIndex + 1;
            Logger.info("RecommendMannager", "采用动态贴纸第 " + next + " 条文案");
            title = arStickerTitles[arStickerIndex];
            subtitle = arStickerSubtitles[arStickerIndex];
            RecommendConfig.setArStickerIndex(next % arStickerTitles.length);
        }
        // For a type outside the three categories, this records 0 and returns two empty strings.
        RecommendConfig.setCopyIndex(index);
        copy[0] = title;
        copy[1] = subtitle;
        return copy;
    }

    /**
     * Joins a category digit to the stored position, for example "13" for a filter at position 3
     * or "25" for a static sticker at position 5. Any other type gives an empty string.
     */
    public static String getCopyType(String resourceName) {
        String copyType = "";
        ResourceType type = ResourceTypeResolver.resolve(resourceName);
        if (type == ResourceType.FILTER) {
            copyType = "1" + RecommendConfig.getFilterIndex();
        } else if (type == ResourceType.NORMAL_STICKER) {
            copyType = "2" + RecommendConfig.getStickerIndex();
        } else if (type == ResourceType.AR_STICKER) {
            copyType = "3" + RecommendConfig.getArStickerIndex();
        }
        return copyType;
    }

}
