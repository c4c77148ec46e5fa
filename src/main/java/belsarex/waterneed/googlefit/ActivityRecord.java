/*
 * One activity segment from a fitness read: the source name kept by FitRecord, plus the activity
 * name and its start and end times, all fixed at construction.
 */
package belsarex.waterneed.googlefit;

import java.util.Date;

public class ActivityRecord extends FitRecord {

    private final String activityName;
    private final Date start;
    private final Date end;

    public ActivityRecord(String sourceName, String activityName, Date start,  Date end ) {
        super(sourceName);

        this.activityName = activityName;
        this.start = start;
        this.end  = end;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public String getActivityName() {
        return activityName;
    }

}
