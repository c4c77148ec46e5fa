/*
 * Immutable row data for a rewards list: an icon, a title, a count and a description, all fixed at
 * construction and exposed as public final fields.
 */
package belsarex.waterneed.adapter;

import android.graphics.drawable.Drawable;

public class RewardItem  {
    public final Drawable icon;

    public final String title;

    public final String count;

    public final String description;

    public RewardItem(Drawable icon, String title, String count, String description) {
        this.icon = icon;
        this.title = title;
        this.count = count;
        this.description = description;
    }
}
