/*
 * Adapts a list of InvoiceIdItem objects for a spinner-style widget. The collapsed view always
 * shows the fixed prompt "Select Invoice!" whatever is selected, while each drop-down row shows
 * the item's text after a leading space. Both views build a new black, size-14 TextView on each
 * call and do not reuse convertView.
 */
package biz.telvanex.easypos.print;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class PrinterInfoAdapter extends ArrayAdapter {
    private Context context;
    private List<InvoiceIdItem> items;
	/**
	 * The list is untyped, so its elements must be InvoiceIdItem or getPrintItem throws
	 * ClassCastException.
	 */
	public PrinterInfoAdapter(Context context, int textViewResourceId,List items) {
		super(context,textViewResourceId,items);
		    this.context = context;
		    this.items = items;
	  }
	public InvoiceIdItem getPrintItem(int position)
	{
	 return  items.get(position);
	}
		
	     @Override
	     public int getCount() {
	        return items.size();
	     }

	     @Override
	     public Object getItem(int position) {
	        return getPrintItem(position);
	     }

	     @Override
	     public long getItemId(int position) {
	        // The position doubles as the id, so ids change when the list is reordered.
	        return position;
	     }
	     
	     @Override
	        public View getDropDownView(int position, View convertView,ViewGroup parent) {
	         TextView label = new TextView(context);
	         label.setTextColor(Color.BLACK);
	         label.setTextSize(14);
	         label.setText(" "+items.get(position).getText());
	         // setHeight takes pixels, so rows are 30 pixels high on every screen density.
	         label.setHeight(30);
	         label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	         return label;
	        }
	      @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		   TextView  label = new TextView(context);
		   label.setTextColor(Color.BLACK);
	       label.setTextSize(14);
	       label.setText("Select Invoice!");
	       label.setHeight(30);
	       label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	       return label;
	     }
	    
}
