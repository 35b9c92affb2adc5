/*
 * Pairs a category name with the application Context it was created with.
 */
package torviNor.beauty;

import android.content.Context;

public class BeautyCategory {
    private final Context context;
    private final String categoryName;

    public BeautyCategory(Context context, String categoryName) {
        this.categoryName = categoryName;
        this.context = context;
    }
}
