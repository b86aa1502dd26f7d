/*
 * Robolectric tests of the Products sales screen against a local WebAppServer stub. Each test
 * first downloads settings, inventory, products, prices, users and company info through the
 * DownloadData screen. It then opens Products and waits for the grid. Helpers tap grid items, type
 * into fields, add lines, pay, confirm dialogs and read values back with SQL. Between them the
 * tests cover ordering, invoicing and upload, grid filters, add-line checks, stock changes on edit
 * and delete, rounding, payment checks and numbering, cost price and exit, and printing over a
 * stubbed Bluetooth socket. Statics in Products and the database are reset before each test.
 */
package biz.telvanex.easypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import biz.telvanex.easypos.database.DatabaseHelper;
import biz.telvanex.easypos.getData.DownloadData;
import biz.telvanex.easypos.packet.PacketBuilder;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
    /**
     * Replaced when a test rebuilds the activity; every helper reads from the current one.
     */
    private Products screen;

    @Before
    public void setUp() {
        // Reinstalls the bundled database and clears Products' statics, which would otherwise
        // carry an open order or filter into the next test.
        App.install();
    }

    /**
     * Gives the first column of the first row as text, or null when the query returns no rows.
     */
    static String value(String sql) {
        SQLiteDatabase db = new DatabaseHelper(App.context()).getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    // Fills the tables from the web app as the Import data screen does
    static void download(String url) throws Exception {
        // Points the preferences at the stub, so the download and later uploads go to it.
        App.signIn(url);
        DownloadData download = Robolectric.buildActivity(DownloadData.class).setup().get();
        // All six imports are ticked, so every table the screen needs gets filled.
        for (int box : new int[] { R.id.cbDownloadSetting, R.id.cbDownloadInventory, R.id.cbDownloadProduct,
                R.id.cbDownloadPrice, R.id.cbDownloadUser, R.id.cbDownloadCompanyInfo }) {
            ((CheckBox) download.findViewById(box)).setChecked(true);
        }
        download.findViewById(R.id.btnDownload).performClick();
        // Done only when each table holds the stub's row count: 1 company, 5 prices, 4 products, 5
        // inventory rows and 1 device setting.
        App.waitFor(() -> "1".equals(value("SELECT count(*) FROM CompanyInfo")) && "5".equals(value("SELECT count(*) FROM Price"))
                && "4".equals(value("SELECT count(*) FROM Product")) && "5".equals(value("SELECT count(*) FROM Inventory"))
                && "1".equals(value("SELECT count(*) FROM DeviceSetting")));
    }

    static double number(String sql) {
        // A query with no rows gives null here, and parseDouble throws, which fails the test.
        return Double.parseDouble(value(sql));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private RecyclerView.ViewHolder product(int position) {
        RecyclerView grid = screen.findViewById(R.id.img_recycler_view);
        // Null for a position not yet laid out or past the end of the list; grid() stops on that
        // null.
        return grid.findViewHolderForAdapterPosition(position);
    }

    private static boolean near(int color, int rgb) {
        // Each channel must be within 15 of the target; for example, a red of 60 against 0x2e (46)
        // passes, while 62 does not.
        return Math.abs(Color.red(color) - Color.red(rgb)) < 16 && Math.abs(Color.green(color) - Color.green(rgb)) < 16
                && Math.abs(Color.blue(color) - Color.blue(rgb)) < 16;
    }

    private void open(String url) throws Exception {
        download(url);
        // visible() attaches the window so the RecyclerView lays out its items; waiting for
        // position 3 means all four products are bound.
        screen = Robolectric.buildActivity(Products.class).setup().visible().get();
        App.waitFor(() -> product(3) != null);
    }

    // Taps a product, fills tax, qty and price (the preview follows qty and price), and adds the line
    private void addLine(int position, String qty, String price, String tax) {
        product(position).itemView.performClick();
        // Tax is typed before qty and price, so the preview that qty and price recompute already
        // uses it.
        type(R.id.etxtTax, tax);
        type(R.id.etxtQty, qty);
        type(R.id.etxtPrice, price);
        screen.findViewById(R.id.btnAddLine).performClick();
    }

    private void pay(String amount) {
        screen.findViewById(R.id.btnPayment).performClick();
        // The payment screen is a plain Dialog, so it is fetched as the latest dialog, not as an
        // AlertDialog.
        Dialog payment = ShadowDialog.getLatestDialog();
        ((EditText) payment.findViewById(R.id.edtxtPayAmt)).setText(amount);
        payment.findViewById(R.id.btnOK).performClick();
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static double stock(String productId) {
        // Matches the product's BTL or CUP row, the units the tests' stock checks are about.
        return number("SELECT invent_product_qty FROM Inventory WHERE invent_product_id='" + productId + "' AND invent_product_uom IN ('BTL','CUP')");
    }

    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so whatever the confirmation posts has finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sellsAnOrderAndUploadsItsInvoice() throws Exception {
        // Closing the server at the end of the block frees it for the next test.
        try (WebAppServer web = new WebAppServer()) {
            open(web.url);
            assertEquals("Green Tea", ((TextView) product(0).itemView.findViewById(R.id.placeName)).getText().toString());
            // the name strip takes its colour from the image (stubs/webapp/productImage/P001.png is #2e7d32)
            App.waitFor(() -> near(((ColorDrawable) product(0).itemView.findViewById(R.id.placeNameHolder).getBackground()).getColor(), 0x2e7d32));

            product(0).itemView.performClick();
            assertEquals("Green Tea", text(R.id.etxtProductName));
            assertEquals("BTL", text(R.id.etxtUnit));
            assertEquals("3.5", text(R.id.etxtPrice));
            // Worked through: 3 × 5.00 = 15.00, tax 6% of that is 0.90, the typed discount 1 shows
            // as 1.00, and 15.00 + 0.90 − 1.00 = 14.90.
            type(R.id.etxtQty, "3");
            type(R.id.etxtPrice, "5.00");
            type(R.id.etxtDiscount, "1");
            assertEquals("15.00", text(R.id.txtLineAmount));
            assertEquals("0.90", text(R.id.txtTaxAmount));
            assertEquals("1.00", text(R.id.txtDiscAmount));
            assertEquals("14.90", text(R.id.txtTotalAmount));

            screen.findViewById(R.id.btnAddLine).performClick();
            assertEquals("SO-01", text(R.id.txtSalesOrderID));
            assertEquals(14.90, number("SELECT salesLine_line_amount FROM SalesLine WHERE salesLine_order_id='SO-01'"), 0.001);
            // Adding the line takes stock at once: 50 − 3 = 47.
            assertEquals(47, number("SELECT invent_product_qty FROM Inventory WHERE invent_product_id='P001' AND invent_product_uom='BTL'"), 0.001);
            // The subtotal is before tax and discount; the invoice amount is 14.90.
            assertEquals("15.00", text(R.id.txtSubTotal));
            assertEquals("14.90", text(R.id.txtInvoiceAmount));

            screen.findViewById(R.id.btnPayment).performClick();
            Dialog payment = ShadowDialog.getLatestDialog();
            ((EditText) payment.findViewById(R.id.edtxtPayAmt)).setText("20");
            // The change follows the typed amount before OK: 20 − 14.90 = 5.10.
            assertEquals("5.10", ((TextView) payment.findViewById(R.id.txtChangeAmt)).getText().toString());
            payment.findViewById(R.id.btnOK).performClick();
            assertEquals("20.00", text(R.id.txtReceivedAmt));

            screen.findViewById(R.id.btnInvoice).performClick();
            // Confirms the invoice prompt.
            yes();
            assertEquals(14.90, number("SELECT InvAmount FROM InvJournal WHERE InvoiceID='INV-01' AND SalesID='SO-01' AND PaymType='Cash'"), 0.001);
            assertEquals("INVOICED", value("SELECT salesLine_status FROM SalesLine"));
            assertEquals("SALES", value("SELECT inventTrans_trans_type FROM InventTrans WHERE inventTrans_trans_id='SO-01'"));
            assertEquals(1, new EasyPosPreferences().getInvRunningNumber(App.context()));
            // The order id is cleared so the next line starts a new order.
            assertEquals("", text(R.id.txtSalesOrderID));
            // The Sync flags turn to 1 once the stub has accepted the invoice, the lines and the
            // stock moves.
            App.waitFor(() -> "1".equals(value("SELECT Sync FROM InvJournal")) && "1".equals(value("SELECT Sync FROM SalesLine"))
                    && "1".equals(value("SELECT Sync FROM InventTrans")));
            // Invoicing doesn't take the stock again; it stays at 47.
            assertEquals(47, number("SELECT invent_product_qty FROM Inventory WHERE invent_product_id='P001' AND invent_product_uom='BTL'"), 0.001);
        }
    }

    private List<String> grid() {
        // Idles first, so filter or search changes have reached the grid before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; product(i) != null; i++) {
            names.add(((TextView) product(i).itemView.findViewById(R.id.placeName)).getText().toString());
        }
        return names;
    }

    // The spinners load their lists when touched, as a finger opens them
    private void choose(int spinnerId, int position) {
        Spinner spinner = screen.findViewById(spinnerId);
        // A touch with ACTION_UP at 0,0 stands in for a finger, so the spinner loads its list
        // before a position is chosen.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filtersTheGridAndListsTheProductUnits() throws Exception {
        try (WebAppServer web = new WebAppServer()) {
            open(web.url);
            // Category position 1 holds the two snacks; adding sub-category 1 narrows the grid to
            // the chocolate. Both spinners at 0 leave only Black Coffee, so position 0 is itself a
            // category, not an all-products entry.
            choose(R.id.spinnerFilterCategory, 1);
            assertEquals(Arrays.asList("Chocolate Bar", "Potato Chips"), grid());
            choose(R.id.spinnerFilterSubCategory, 1);
            assertEquals(Arrays.asList("Chocolate Bar"), grid());
            choose(R.id.spinnerFilterCategory, 0);
            choose(R.id.spinnerFilterSubCategory, 0);
            assertEquals(Arrays.asList("Black Coffee"), grid());

            // The filters are statics and outlive the activity, so they are cleared before a fresh
            // screen is built.
            Products.filterCategory = "";
            Products.filterSubCategory = "";
            screen = Robolectric.buildActivity(Products.class).setup().visible().get();
            shadowOf(Looper.getMainLooper()).idle();
            Toolbar toolbar = screen.findViewById(R.id.menu_bar);
            SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
            // The lowercase query matches "Potato Chips", so the search ignores case.
            search.setQuery("chips", false);
            assertEquals(Arrays.asList("Potato Chips"), grid());
            product(0).itemView.performClick();
            assertEquals("Potato Chips", text(R.id.etxtProductName));

            search.setQuery("", false);
            // An empty query brings back all four products.
            assertEquals(4, grid().size());
            product(0).itemView.performClick();
            // The tapped product's second unit is CTN, and choosing it also loads that unit's
            // price.
            choose(R.id.spinner_uom, 1);
            assertEquals("CTN", text(R.id.etxtUnit));
            assertEquals("38.00", text(R.id.etxtPrice));
        }
    }

    @Test
    public void addLineAnswersEachCheckWithItsDialog() throws Exception {
        try (WebAppServer web = new WebAppServer()) {
            open(web.url);
            // Nothing tapped yet, so the first check is the one that fires.
            screen.findViewById(R.id.btnAddLine).performClick();
            assertEquals("There Is No Product To Add. Please Select A Product ", message());
            // Each tap refills the form, so only the field blanked after it is missing when the
            // next check runs.
            product(0).itemView.performClick();
            type(R.id.etxtProductName, "");
            screen.findViewById(R.id.btnAddLine).performClick();
            assertEquals("There Is No Product Description.", message());
            product(0).itemView.performClick();
            type(R.id.etxtUnit, "");
            screen.findViewById(R.id.btnAddLine).performClick();
            assertEquals("There Is No Product Unit.", message());
            product(0).itemView.performClick();
            type(R.id.etxtQty, "");
            screen.findViewById(R.id.btnAddLine).performClick();
            assertEquals("There Is No Product Qty.", message());

            // With P002's CUP stock at zero, adding a line for the product at position 1 is
            // refused.
            new DatabaseHelper(App.context()).updateInventoryQty("P002", "CUP", "0.00", new DatabaseHelper(App.context()).getWritableDatabase());
            addLine(1, "1", "4.20", "6");
            assertEquals("You Don't Have Sufficient Inventory To Process This Order.", message());

            addLine(0, "1", "3.50", "6");
            addLine(0, "1", "3.50", "6");
            // The second add of the same product is refused, and only one line is stored.
            assertEquals("This product is already added.You can't add duplicate entry", message());
            assertEquals("1", value("SELECT count(*) FROM SalesLine"));

            // An empty DeviceSetting table blocks adding a line; confirming the dialog opens the
            // import screen.
            new DatabaseHelper(App.context()).getWritableDatabase().execSQL("DELETE FROM DeviceSetting");
            addLine(2, "1", "2.80", "6");
            assertEquals("Your Setting Table is Empty.Import Your Setting Now", message());
            yes();
            assertEquals(DownloadData.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void editAndDeleteChangeTheStockByTheDifference() throws Exception {
        try (WebAppServer web = new WebAppServer()) {
            open(web.url);
            // 3 of P001 takes stock from 50 to 47.
            addLine(0, "3", "3.50", "6");
            // Waits out the sync dialog so the next step isn't run behind it.
            App.waitFor(() -> !screen.syncDialog.isShowing());
            assertEquals(47, stock("P001"), 0.001);
            // The last product tapped in the grid is then a Snacks / Sweets one
            addLine(2, "1", "2.80", "0");
            App.waitFor(() -> !screen.syncDialog.isShowing());
            TableLayout lines = screen.findViewById(R.id.Table_line_view);
            lines.getChildAt(1).performClick();
            assertEquals("3", text(R.id.etxtQty));
            type(R.id.etxtQty, "5");
            screen.findViewById(R.id.btnSave).performClick();
            // Confirms the save prompt.
            yes();
            String line1 = " FROM SalesLine WHERE salesLine_line_id = '1'";
            assertEquals(5, number("SELECT salesLine_product_qty" + line1), 0.001);
            // (3.50 - cost 2.00) x 5 / 100
            assertEquals(0.075, number("SELECT line_commission" + line1), 0.006);
            // Tax code, category and sub-category are kept from the product through the edit.
            assertEquals("SR Drinks Tea", value("SELECT salesLine_product_tax_code || ' ' || salesLine_product_category || ' '"
                    + " || salesLine_product_sub_category" + line1));
            // Only the difference moves stock: qty 3 → 5 takes 2 more, 47 − 2 = 45, and the sync
            // leaves it there.
            assertEquals(45, stock("P001"), 0.001);
            App.waitFor(() -> !screen.syncDialog.isShowing());
            assertEquals(45, stock("P001"), 0.001);

            lines.getChildAt(1).performLongClick();
            assertEquals("Do You Want To Delete Order Line 1", message());
            yes();
            assertEquals("1", value("SELECT count(*) FROM SalesLine"));
            // Deleting a line of 5 puts it back: 45 + 5 = 50.
            assertEquals(50, stock("P001"), 0.001);
            App.waitFor(() -> !screen.syncDialog.isShowing());
            assertEquals(50, stock("P001"), 0.001);
            // Only the 2.80 line is left, and with tax 0 the invoice amount equals the subtotal.
            assertEquals("2.80", text(R.id.txtSubTotal));
            assertEquals("2.80", text(R.id.txtInvoiceAmount));
        }
    }

    @Test
    public void roundsTheInvoiceAmountToFiveCents() throws Exception {
        try (WebAppServer web = new WebAppServer()) {
            open(web.url);
            addLine(0, "1", "12.33", "0");
            // 12.33 rounds up to the next 0.05, 12.35, with a rounding of 0.02.
            assertEquals("0.02", text(R.id.txtRoundingAmt));
            assertEquals("12.35", text(R.id.txtInvoiceAmount));
            addLine(1, "1", "0.05", "0");
            // Adding 0.05 gives 12.38, which rounds to 12.40, again +0.02.
            assertEquals("0.02", text(R.id.txtRoundingAmt));
            assertEquals("12.40", text(R.id.txtInvoiceAmount));
        }
    }

    @Test
    public void paymentIsCheckedAndInvoicesAreNumberedInTurn() throws Exception {
        try (WebAppServer web = new WebAppServer()) {
            open(web.url);
            screen.findViewById(R.id.btnPayment).performClick();
            // Payment needs an order to exist.
            assertEquals("There Is No Sales Order.", message());
            addLine(0, "1", "10.00", "0");
            screen.findViewById(R.id.btnInvoice).performClick();
            assertEquals("Please Do A Payment First.", message());
            // The checks run in turn: an empty amount, then 9.99, which is under the 10.00 due,
            // then the exact 10.
            pay("");
            assertEquals("Error ! . There is No PayAmount ", message());
            pay("9.99");
            assertEquals("Error!.Change amount cannot be negative amount ", message());
            pay("10");
            screen.findViewById(R.id.btnInvoice).performClick();
            yes();
            addLine(1, "1", "4.20", "0");
            // After an invoice the next order gets the next number.
            assertEquals("SO-02", text(R.id.txtSalesOrderID));
            pay("5");
            screen.findViewById(R.id.btnInvoice).performClick();
            yes();
            // Ordered by _id, so the pairs show the order in which invoices were written.
            assertEquals("SO-01|SO-02", value("SELECT group_concat(SalesID, '|') FROM (SELECT SalesID FROM InvJournal ORDER BY _id)"));
            assertEquals("INV-01|INV-02", value("SELECT group_concat(InvoiceID, '|') FROM (SELECT InvoiceID FROM InvJournal ORDER BY _id)"));
            // Two orders were opened in this test, so the sales order counter reads 2.
            assertEquals(2, new EasyPosPreferences().getSoRunningNumber(App.context()));
        }
    }

    @Test
    public void showsTheCostPriceAndAsksBeforeLeavingAnOpenOrder() throws Exception {
        try (WebAppServer web = new WebAppServer()) {
            open(web.url);
            addLine(0, "1", "3.50", "6");
            // Tapping the product again selects it, so the price menu shows its cost of 2.00.
            product(0).itemView.performClick();
            shadowOf(screen).clickMenuItem(R.id.action_price);
            assertEquals("2.00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtCostPrice)).getText().toString());
            // With a line still open, Back asks first, and confirming finishes the screen.
            screen.onBackPressed();
            assertEquals("Do You Want To Exit? Please Clear Your Order Line Before Exit.", message());
            yes();
            assertTrue(screen.isFinishing());
        }
    }

    // The text of the receipt: the packet's frame checked and taken off, then the ESC/GS commands
    private static String receiptText(byte[] packet) {
        // The length is stored low byte first; masking stops sign extension, so 300 arrives as
        // 0x2C, 0x01 and decodes back to 300.
        int length = (packet[2] & 0xFF) | (packet[3] & 0xFF) << 8;
        assertEquals(PacketBuilder.STX, packet[0]);
        // The command byte the receipt packet is expected to carry.
        assertEquals(0x44, packet[1]);
        assertEquals(PacketBuilder.ETX, packet[length + 5]);
        byte check = 0;
        // The XOR check covers the command, the two length bytes and the data, as PacketBuilder
        // computes it.
        for (int i = 1; i < length + 4; i++) {
            check ^= packet[i];
        }
        assertEquals(check, packet[length + 4]);
        StringBuilder text = new StringBuilder();
        for (int i = 4; i < length + 4; i++) {
            // Each ESC or GS command in the data is three bytes long, so it is skipped together
            // with its two argument bytes.
            if (packet[i] == 0x1B || packet[i] == 0x1D) {
                i += 2;
            } else {
                // Bytes are read back as ISO-8859-1 characters, one byte per character.
                text.append((char) (packet[i] & 0xFF));
            }
        }
        return text.toString();
    }

    @Test
    public void printsTheInvoiceReceiptOnThePairedPrinter() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // An enabled adapter with one bonded, named device, which the screen lists in its device
        // spinner.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Receipt Printer");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        // A 65536-byte buffer holds the whole receipt, so the print write doesn't wait on a reader
        // on the same thread.
        PipedInputStream received = new PipedInputStream(1 << 16);
        // Stubbed on the UUID BluetoothPrinter connects with, so the printer's writes land in
        // received.
        shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
                .setOutputStream(new PipedOutputStream(received));
        try (WebAppServer web = new WebAppServer()) {
            open(web.url);
            addLine(0, "3", "5.00", "6");
            pay("20");
            screen.findViewById(R.id.btnInvoice).performClick();
            yes();

            Spinner devices = screen.findViewById(R.id.sp_device);
            assertEquals("Receipt Printer", devices.getSelectedItem());
            Button connect = screen.findViewById(R.id.btn_connect);
            connect.performClick();
            // The button text changes on the UI thread once the connect thread reports success.
            App.waitFor(() -> "Disconnect".equals(connect.getText().toString()));
            Spinner invoices = screen.findViewById(R.id.spinnerSelectInvoiceID);
            // Touching the invoice spinner loads the list and fills in INV-01.
            invoices.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("INV-01", text(R.id.etxtInvoiceID));

            screen.findViewById(R.id.btn_print_receipt).performClick();
            // Printing writes before the click returns, so the bytes are already waiting in the
            // pipe.
            byte[] bytes = new byte[received.available()];
            received.read(bytes);
            String receipt = receiptText(bytes);
            assertTrue(receipt, receipt.contains("Telvanex Mart\n12 Jalan Contoh\n50000 Kuala Lumpur Malaysia"));
            assertTrue(receipt, receipt.contains("InvoiceID : INV-01\nDeviceID : POS01\nUserID : admin\n"));
            // The line amount includes tax: 3 × 5.00 = 15.00 plus 0.90 gives 15.90; the change is
            // 20 − 15.90 = 4.10.
            assertTrue(receipt, receipt.contains("Green Tea\nP001 [SR] X 3   5.00   0    15.90"));
            assertTrue(receipt, receipt.contains("SUBTOTAL :  15.90\nGST 6% :    0.90\nROUNDING  :  0.00\n   TOTAL :RM 15.90\n\nCash  20.00\n Change : 4.10"));
            assertTrue(receipt, receipt.contains("Item Count :1\nGST Summary"));
        }
    }

    @Test
    public void offersEnableWithBluetoothOffAndNoPrintingWithoutBluetooth() throws Exception {
        try (WebAppServer web = new WebAppServer()) {
            open(web.url);
            // Bluetooth starts switched off in this test, so the screen offers Enable and hides
            // Connect.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_enable).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.btn_connect).getVisibility());
            // With no Bluetooth support the rebuilt screen disables both connecting and printing.
            ShadowBluetoothAdapter.setIsBluetoothSupported(false);
            screen = Robolectric.buildActivity(Products.class).setup().get();
            assertFalse(screen.findViewById(R.id.btn_print_receipt).isEnabled());
            assertFalse(screen.findViewById(R.id.btn_connect).isEnabled());
        }
    }
}
