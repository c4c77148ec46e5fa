/*
 * Base for fitness records; it holds the source name each subclass passes up.
 */
package belsarex.waterneed.googlefit;

public abstract class FitRecord {

    private final String name;

    public FitRecord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
