/*
 * Spinner adapter over UomItem, whose toString supplies each row's unit text.
 */
package biz.telvanex.easypos.spinner;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class UomAdapter extends ArrayAdapter<UomItem> {
    public UomAdapter(Context context, int textViewResourceId, ArrayList<UomItem> items) {
        super(context, textViewResourceId, items);
    }
}
