package mobi.melvono;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped exit entry. Missing string keys stay null and a missing weight is 0.
 */
public class ExitItem {
    @SerializedName("word")
    public String word;
    @SerializedName("word_button")
    public String wordButton;
    @SerializedName("url")
    public String url;
    @SerializedName("weight")
    public int weight;
    @SerializedName("activity")
    public String activity;
    @SerializedName("data")
    public String data;

    public String getWord() {
        return word;
    }

    public String getWordButton() {
        return wordButton;
    }

    public String getUrl() {
        return url;
    }

    public int getWeight() {
        return weight;
    }

    public String getActivity() {
        return activity;
    }

    public String getData() {
        return data;
    }
}
