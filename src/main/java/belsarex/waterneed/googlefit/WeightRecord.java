/*
 * Fitness record pairing a source name with one weight value read from a data point.
 */
package belsarex.waterneed.googlefit;

public class WeightRecord extends FitRecord {

    private final float weight;

    public WeightRecord(String sourceName, float weight) {
        super(sourceName);

        this.weight = weight;
    }

    public float getWeight() {
        return weight;
    }
}
