/*
 * Fitness record holding a source name and the timestamp of one step data point.
 */
package belsarex.waterneed.googlefit;

import java.util.Date;

public class StepRecord extends FitRecord {

    private final Date date;

    public StepRecord(String sourceName,Date date) {
        super(sourceName);
        this.date = date;
    }



}
