package mobi.melvono;

import java.io.Serializable;

/**
 * 带时间信息的记录
 */
public class TimedRecord implements Serializable {
    private String name;
    /**
     * Neither create nor the class checks that startTime is at most endTime.
     */
    private long startTime;
    private long endTime;

    /**
     * The only way to set the fields. The implicit no-arg constructor leaves name null and both
     * times 0.
     */
    public static TimedRecord create(String name, long startTime, long endTime) {
        TimedRecord record = new TimedRecord();
        record.name = name;
        record.startTime = startTime;
        record.endTime = endTime;

        return record;
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
