package mobi.melvono;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped entry with the same keys as CleanItem. Missing string keys stay null and a missing
 * weight is 0.
 */
public class MonItem {
    @SerializedName("url")
    public String url;
    @SerializedName("data")
    public String data;
    @SerializedName("weight")
    public int weight;
    @SerializedName("activity")
    public String activity;

    public String getUrl() {
        return url;
    }

    public String getData() {
        return data;
    }

    public int getWeight() {
        return weight;
    }

    public String getActivity() {
        return activity;
    }
}
