/*
 * Shows the inventory records held in the app's database as an on-screen table. onCreate sets the
 * layout, toolbar and status bar colour, finds the TableLayout and then calls loadTable, so the
 * table must be found before loading. loadTable clears the table and adds a fixed header row of
 * seven labels. It then adds one row per cursor record, with one cell per cursor column, and
 * closes the cursor and database objects at the end.
 */
package biz.telvanex.easypos.inventory;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import biz.telvanex.easypos.R;
import biz.telvanex.easypos.database.DatabaseHelper;

public class OnHand extends AppCompatActivity {

    /**
     * Set afresh by each loadTable call and closed at its end, so neither stays open between
     * loads.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    /**
     * Holds both the header row and every data row; assigned in onCreate before loadTable first
     * uses it.
     */
    TableLayout headerTable;

    public void loadTable() {

        // Clears earlier rows so that calling loadTable again rebuilds the table instead of
        // appending a second copy.
        headerTable.removeAllViews();

        dbHelper = new DatabaseHelper(getApplicationContext());

        database = dbHelper.getReadableDatabase();
        Cursor c = dbHelper.getInventoryCursor();


        int rows = c.getCount();
        int cols = c.getColumnCount();

        // Puts the cursor on its first record before the loop reads it; with an empty cursor rows
        // is 0, the loop never runs and only the header row is shown.
        c.moveToFirst();

        // The header labels are fixed, while data cells follow the cursor's column count, so label
        // k lines up with cursor column k.
        TableRow headerRow = new TableRow(this);
        headerRow.setBackgroundColor(Color.parseColor("#FFEBF5FF"));
        headerRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView idHeader = new TextView(this);
        idHeader.setText("ID");
        idHeader.setTextColor(Color.BLACK);
        idHeader.setPadding(5, 5, 5, 5);
        headerRow.addView(idHeader);

        TextView prdctId = new TextView(this);
        prdctId.setText("Product ID");
        prdctId.setTextColor(Color.BLACK);
        prdctId.setPadding(5, 5, 5, 5);
        headerRow.addView(prdctId);

        TextView prdct = new TextView(this);
        prdct.setText("DESCRIPTION");
        prdct.setTextColor(Color.BLACK);
        prdct.setPadding(5, 5, 5, 5);
        headerRow.addView(prdct);

        TextView qty = new TextView(this);
        qty.setText("  QTY");
        qty.setTextColor(Color.BLACK);
        qty.setPadding(5, 5, 5, 5);
        headerRow.addView(qty);

        TextView unit = new TextView(this);
        unit.setText(" UNIT");
        unit.setTextColor(Color.BLACK);
        unit.setPadding(5, 5, 5, 5);
        headerRow.addView(unit);

        TextView desc = new TextView(this);
        desc.setText("  LOCATION");
        desc.setTextColor(Color.BLACK);
        desc.setPadding(5, 5, 5, 5);
        headerRow.addView(desc);

        TextView status = new TextView(this);
        status.setText(" STATUS");
        status.setTextColor(Color.BLACK);
        status.setPadding(5, 5, 5, 5);
        headerRow.addView(status);

        // The header row is added first, which puts it at index 0, above all data rows.
        headerTable.addView(headerRow,new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < rows; i++) {

            TableRow row = new TableRow(this);
            row.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setClickable(true);
            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    TableRow row = (TableRow) v;
                    TextView id = (TextView) row.getChildAt(0);
                    TextView prodctID = (TextView) row.getChildAt(1);
                    TextView prdctdescription = (TextView) row.getChildAt(2);
                    TextView qty = (TextView) row.getChildAt(3);
                    TextView UOM = (TextView) row.getChildAt(4);
                    TextView inventoryLocation = (TextView) row.getChildAt(5);
                    TextView status = (TextView) row.getChildAt(6);

                }
            });
            row.setLongClickable(true);
            row.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });

            // Cell j takes the text of cursor column j, so a record with 7 columns gives 7 cells
            // in cursor column order.
            for (int j = 0; j < cols; j++) {
                TextView textView = new TextView(this);
                textView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setBackgroundColor(Color.parseColor("#ffffff"));
                textView.setGravity(Gravity.LEFT);
                textView.setTextSize(16);
                textView.setTextColor(Color.BLACK);
                textView.setPadding(10, 10, 10, 10);
                textView.setText(c.getString(j));
                row.addView(textView);
            }
            // Advances to the next record only after all of the current record's cells are read,
            // keeping row i paired with record i.
            c.moveToNext();
            headerTable.addView(row);
            // Zero-based columns 1 to 4 (Product ID, DESCRIPTION, QTY, UNIT under the header)
            // share any spare width. The calls repeat on every row, but setting them once would
            // have the same effect.
            headerTable.setColumnStretchable(1, true);
            headerTable.setColumnStretchable(2, true);
            headerTable.setColumnStretchable(3, true);
            headerTable.setColumnStretchable(4, true);

        }
        // Released after the loop, because the cells already hold copies of the strings and no
        // longer need the cursor.
        c.close();
        dbHelper.close();
        database.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.on_hand);

        // The toolbar from the on_hand layout becomes the action bar.
        Toolbar myToolbar = (Toolbar) findViewById(R.id.menu_bar);

        setSupportActionBar(myToolbar);

        // clear FLAG_TRANSLUCENT_STATUS flag:
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Drawing system bar backgrounds must be enabled for setStatusBarColor to have an
            // effect; the version check keeps these calls on API 21 and above, where
            // setStatusBarColor exists.
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#1976d2"));

        }

        Typeface JuiceFont = Typeface.createFromAsset(getAssets(), "fonts/orange_juice.ttf");
        Typeface headingFont = Typeface.createFromAsset(getAssets(), "fonts/SnackerComic.ttf");

        // Must come before loadTable, whose first step calls removeAllViews on this field.
        headerTable = (TableLayout) findViewById(R.id.headerTableLayout);

        loadTable();
    }
}
