package internal.monetization.action;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One part of a registration sent to MonService: the kind (flag bit), the hash its listener is
 * cached under and the part's data.
 */
public class ActionCommand implements Serializable {
    private final int flag;
    private final String action;
    private HashMap<String, Object> params;

    public ActionCommand(int flag, String action) {
        this.flag = flag;
        this.action = action;
    }

    public int getFlag() {
        return flag;
    }

    public String getAction() {
        return action;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }
}
