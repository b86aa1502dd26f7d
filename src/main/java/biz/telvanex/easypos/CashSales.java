/*
 * Shows the current sales lines as a table. onCreate sets up the toolbar and status bar, copies
 * the product details from the launching Intent into fields, then calls loadCashSales.
 * loadCashSales rebuilds the TableLayout from scratch: a green header row of seven labels, then
 * one white row per record from the helper's sales-line cursor, with one cell per cursor column.
 * The helper, its database and the cursor are opened and closed within that single call, so
 * calling it again refreshes the table.
 */
package biz.telvanex.easypos;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import biz.telvanex.easypos.database.DatabaseHelper;

public class CashSales extends AppCompatActivity {
    /**
     * Helper and database are reassigned on every loadCashSales call and closed at its end, so no
     * connection stays open between calls.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    /**
     * Found in onCreate; it must be set before loadCashSales runs, because that method starts with
     * removeAllViews on it.
     */
    TableLayout lineTable;
    String productId,productName,price,uom,displayPrice,tax,taxCode,discount;

    public void loadCashSales()
    {
        // Clearing first lets a repeated call rebuild the table instead of stacking a second
        // header and duplicate rows under the old ones.
        lineTable.removeAllViews();
        dbHelper = new DatabaseHelper(getApplicationContext());
        database = dbHelper.getReadableDatabase();
        Cursor c = dbHelper.getSalesLineCursor();

        // Number of rows
        int rowCount = c.getCount();
        // Number of columns
        int colCount = c.getColumnCount();

        // With an empty result moveToFirst returns false, but rowCount is then 0, so the row loop
        // never reads the cursor and only the header is shown.
        c.moveToFirst();

        // Header row
        TableRow headRow = new TableRow(this);
        headRow.setBackgroundColor(Color.parseColor("#4caf50"));
        TableRow.LayoutParams tableParams1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        headRow.setLayoutParams(tableParams1);
        TextView tvHeader = new TextView(this);
        tvHeader.setText("DESCRIPTION");
        tvHeader.setTextColor(Color.WHITE);
        tvHeader.setPadding(5, 5, 5, 5);
        headRow.addView(tvHeader);

        TextView tvHeader1 = new TextView(this);
        tvHeader1.setText("  PRODUCT");
        tvHeader1.setTextColor(Color.WHITE);
        tvHeader1.setPadding(5, 5, 5, 5);
        headRow.addView(tvHeader1);

        TextView tvHeader2 = new TextView(this);
        tvHeader2.setText("  UOM");
        tvHeader2.setTextColor(Color.WHITE);
        tvHeader2.setPadding(5, 5, 5, 5);
        headRow.addView(tvHeader2);

        TextView tvHeader3 = new TextView(this);
        tvHeader3.setText("  PRICE");
        tvHeader3.setTextColor(Color.WHITE);
        tvHeader3.setPadding(5, 5, 5, 5);
        headRow.addView(tvHeader3);


        TextView tvHeader4 = new TextView(this);
        tvHeader4.setText(" DISCOUNT");
        tvHeader4.setTextColor(Color.WHITE);
        tvHeader4.setPadding(5, 5, 5, 5);
        headRow.addView(tvHeader4);


        TextView tvHeader5 = new TextView(this);
        tvHeader5.setText(" TAX");
        tvHeader5.setTextColor(Color.WHITE);
        tvHeader5.setPadding(5, 5, 5, 5);
        headRow.addView(tvHeader5);

        TextView tvHeader6 = new TextView(this);
        tvHeader6.setText(" TAX CODE");
        tvHeader6.setTextColor(Color.WHITE);
        tvHeader6.setPadding(5, 5, 5, 5);
        headRow.addView(tvHeader6);

        // The header is added before any data row, so it stays the first row of the table.
        lineTable.addView(headRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

        // Outer for loop
        for (int i = 0; i < rowCount; i++) {
            TableRow row = new TableRow(this);
            TableRow.LayoutParams tableParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(tableParams);
            row.setClickable(true);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TableRow tr = (TableRow) v;
                    TextView t1 = (TextView) tr.getChildAt(0);
                    TextView t2 = (TextView) tr.getChildAt(1);
                    TextView t3 = (TextView) tr.getChildAt(2);
                    TextView t4 = (TextView) tr.getChildAt(3);
                    TextView t5 = (TextView) tr.getChildAt(4);
                    TextView t6 = (TextView) tr.getChildAt(5);
                    TextView t7 = (TextView) tr.getChildAt(6);
                }
            });

            // Inner for loop
            for (int j = 0; j < colCount; j++) {
                // Each cursor column becomes one cell in order, so the number of cells follows the
                // cursor's column count rather than the seven header labels.
                TextView tv = new TextView(this);
                tv.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                tv.setBackgroundColor(Color.parseColor("#ffffff"));
                tv.setGravity(Gravity.LEFT);
                tv.setTextSize(16);
                tv.setTextColor(Color.BLACK);
                tv.setPadding(10, 10, 10, 10);
                // getString gives the column value as text whatever type it is stored as.
                tv.setText(c.getString(j));
                row.addView(tv);
            }
            // Advancing only after the cells are filled keeps table row i matched to cursor
            // position i.
            c.moveToNext();
            lineTable.addView(row);
            // Columns 1 to 4 share any leftover width; repeating this on each pass changes nothing
            // after the first.
            lineTable.setColumnStretchable(1,true);
            lineTable.setColumnStretchable(2,true);
            lineTable.setColumnStretchable(3,true);
            lineTable.setColumnStretchable(4,true);
        }
        // The cursor is released before the helper and database it reads from.
        c.close();
        dbHelper.close();
        database.close();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_sales);

        setTitle("");
        Toolbar toolbar = (Toolbar) findViewById(R.id.menu_bar);
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(Color.parseColor("#1976d2"));
        }
        lineTable = (TableLayout) findViewById(R.id.Table_line_view);
        Intent intent = getIntent();

        // A missing extra leaves its field null; price and displayPrice both start from the same
        // Price extra.
        productId = intent.getStringExtra("ProductID");
        productName = intent.getStringExtra("ProductName");
        uom = intent.getStringExtra("UOM");

        price = intent.getStringExtra("Price");
        displayPrice = intent.getStringExtra("Price");
        tax = intent.getStringExtra("Tax");
        taxCode = intent.getStringExtra("TaxCode");
        discount = intent.getStringExtra("Discount");

        // Called last so that lineTable has already been found.
        loadCashSales();
    }
}
