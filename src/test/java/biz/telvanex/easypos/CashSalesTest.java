/*
 * Checks that CashSales lists only the lines of the order named in Products.currentOrderId, after
 * a header row. The test seeds lines for two orders straight into the database. It also checks
 * that the CostPrice screen, opened without extras, shows a zero cost.
 */
package biz.telvanex.easypos;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TextView;

import biz.telvanex.easypos.database.DatabaseHelper;
import biz.telvanex.easypos.price.CostPrice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CashSalesTest {
    /**
     * Inserts an ACTIVE line with a fixed price of 1.50, tax 0.09 and code SR, on device POS01,
     * for user admin.
     */
    private static void line(String orderId, String lineId, String productId, String name, String qty, String amount) {
        DatabaseHelper dbHelper = new DatabaseHelper(App.context());
        dbHelper.insertSalesLine(orderId, lineId, productId, name, qty, "PCS", "LOC1", "1.50", "0", "0.09", "SR",
                "FOOD", "SNACK", "NON", "NON", amount, "0", "ACTIVE", "2024-01-01", "10:00", "POS01", "admin", "0",
                dbHelper.getReadableDatabase());
    }

    @Test
    public void showsTheLinesOfTheOpenOrder() {
        App.install();
        line("SO-1", "1", "P001", "Cola", "2", "3.00");
        line("SO-1", "2", "P002", "Chips", "1", "1.50");
        line("SO-2", "1", "P003", "Gum", "4", "6.00");
        // Only this static selects which order the screen lists; the intent extras name a product
        // and price.
        Products.currentOrderId = "SO-1";

        Intent intent = new Intent(App.context(), CashSales.class).putExtra("ProductID", "P001").putExtra("Price", "1.50");
        CashSales screen = Robolectric.buildActivity(CashSales.class, intent).setup().get();
        TableLayout table = screen.findViewById(R.id.Table_line_view);
        // One header plus SO-1's two lines; SO-2's Gum line is left out.
        assertEquals(3, table.getChildCount());
        assertEquals("DESCRIPTION|PRODUCT|UOM|PRICE|DISCOUNT|TAX|TAX CODE", App.row(table, 0));
        // The price inserted as "1.50" comes back as 1.5, and the amount as given, 3.00 as 3.
        assertEquals("1|P001|Cola|PCS|2|1.5|0|0.09|3", App.row(table, 1));
        assertEquals("2|P002|Chips|PCS|1|1.5|0|0.09|1.5", App.row(table, 2));

        CostPrice costPrice = Robolectric.buildActivity(CostPrice.class, new Intent(App.context(), CostPrice.class)).setup().get();
        // With no product passed in, the cost field shows 0.00.
        assertEquals("0.00", ((TextView) costPrice.findViewById(R.id.txtCostPrice)).getText().toString());
    }
}
