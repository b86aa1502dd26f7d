/*
 * Checks that the on-hand stock screen lists every inventory record with its current quantity. Two
 * products are stocked through DatabaseHelper, one quantity is rewritten the way a sale writes it,
 * and the screen's table is then read row by row. App.install runs before any stock is written.
 */
package biz.telvanex.easypos.inventory;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TableLayout;

import biz.telvanex.easypos.App;
import biz.telvanex.easypos.R;
import biz.telvanex.easypos.database.DatabaseHelper;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnHandTest {
    /**
     * Inserts one inventory row with unit PCS, location LOC1 and status ACTIVE, so only id, name
     * and quantity differ between products. All values are strings, as the helper's map takes
     * them.
     */
    private static void stock(String productId, String name, String qty) {
        HashMap<String, String> record = new HashMap<>();
        record.put("invent_product_id", productId);
        record.put("invent_product_name", name);
        record.put("invent_product_qty", qty);
        record.put("invent_product_uom", "PCS");
        record.put("invent_product_location", "LOC1");
        record.put("invent_product_status", "ACTIVE");
        new DatabaseHelper(App.context()).insertInventory(record);
    }

    @Test
    public void listsEveryInventoryRecordWithTheStockLeftAfterASale() {
        App.install();
        stock("P001", "Cola", "10");
        stock("P002", "Chips", "4");
        // a sale of 3 Cola, as the sales screen writes it
        DatabaseHelper dbHelper = new DatabaseHelper(App.context());
        // The quantity is written as the absolute figure 7.00 (10 less 3), not as a decrement, and
        // the screen shows it as 7.
        dbHelper.updateInventoryQty("P001", "PCS", "7.00", dbHelper.getReadableDatabase());

        OnHand screen = Robolectric.buildActivity(OnHand.class, new Intent(App.context(), OnHand.class)).setup().get();
        TableLayout table = screen.findViewById(R.id.headerTableLayout);
        // One header row plus one row per record; the ID column counts from 1 in insertion order.
        assertEquals(3, table.getChildCount());
        assertEquals("ID|Product ID|DESCRIPTION|QTY|UNIT|LOCATION|STATUS", App.row(table, 0));
        assertEquals("1|P001|Cola|7|PCS|LOC1|ACTIVE", App.row(table, 1));
        assertEquals("2|P002|Chips|4|PCS|LOC1|ACTIVE", App.row(table, 2));
    }
}
