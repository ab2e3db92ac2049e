package mobi.melvono;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Each list is null when its key is absent from the JSON. The getters return the stored list
 * itself, so callers must null-check and any changes they make are shared.
 */
public class PopupItemConfig {
    @SerializedName("clean")
    public List<CleanItem> cleanList;
    @SerializedName("exit")
    public List<ExitItem> exitList;
    @SerializedName("mon")
    public List<MonItem> monList;

    public List<CleanItem> getCleanList() {
        return cleanList;
    }

    public List<ExitItem> getExitList() {
        return exitList;
    }

    public List<MonItem> getMonList() {
        return monList;
    }
}
