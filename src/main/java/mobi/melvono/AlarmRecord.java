package mobi.melvono;

import java.io.Serializable;

/**
 * An alarm entry of a registration (sent under "extra_reg_alarm"); no module adds alarms yet.
 */
public class AlarmRecord implements Serializable {
}
