/*
 * Spinner adapter over CategoryItem, whose toString gives the text each row shows.
 */
package biz.telvanex.easypos.spinner;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class CategoryAdapter extends ArrayAdapter<CategoryItem> {
    public CategoryAdapter(Context context, int textViewResourceId, ArrayList<CategoryItem> items) {
        super(context, textViewResourceId, items);
    }
}
