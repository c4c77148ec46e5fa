/*
 * Immutable pair of a numeric amount and its unit text, both set once at construction.
 */
package belsarex.waterneed.adapter;

/**
 * Serving size shown in custom_serving_size_item.xml
 *
 */
public class ServingSize {
    public final Number amount;
    public final String unit;

    public ServingSize(Number amount, String unit) {
        this.amount = amount;
        this.unit = unit;
    }


}
