/*
 * Spinner adapter over SubCategoryItem, whose toString gives the text each row shows.
 */
package biz.telvanex.easypos.spinner;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class SubCategoryAdapter extends ArrayAdapter<SubCategoryItem> {
    public SubCategoryAdapter(Context context, int textViewResourceId, ArrayList<SubCategoryItem> items) {
        super(context, textViewResourceId, items);
    }
}
