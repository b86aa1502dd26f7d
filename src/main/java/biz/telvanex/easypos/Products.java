/*
 * Runs a point-of-sale screen: a product grid filled from the local database feeds an entry form,
 * and a live preview shows each line's amount as the fields change. Lines are stored in SalesLine
 * with matching changes to local stock, then totalled, rounded to 0.05, paid and invoiced into an
 * invoice journal and InventTrans, and uploaded to a web server. A Bluetooth printer can print a
 * receipt built from the stored invoice data. Control usually runs: grid tap, form, addSalesLine
 * or updateSalesLine, updateTotals, updateRounding, Payment, invoiceOrder, insertInventTrans, then
 * the three sync uploads. Many fields carry the current product and order between handlers, among
 * them productId, unit, qty, soldStatus and the static ids; updateServerInventory and its
 * asynchronous reply read them too. Each database step opens its own DatabaseHelper and closes it
 * when done.
 */
package biz.telvanex.easypos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import biz.telvanex.easypos.database.DatabaseHelper;
import biz.telvanex.easypos.getData.DownloadData;
import biz.telvanex.easypos.network.ConnectionChecker;
import biz.telvanex.easypos.packet.PacketBuilder;
import biz.telvanex.easypos.print.BluetoothPrinter;
import biz.telvanex.easypos.print.InvoiceIdItem;
import biz.telvanex.easypos.print.PrinterException;
import biz.telvanex.easypos.print.PrinterInfoAdapter;
import biz.telvanex.easypos.receipt.ReceiptEncoder;
import biz.telvanex.easypos.spinner.CategoryAdapter;
import biz.telvanex.easypos.spinner.CategoryItem;
import biz.telvanex.easypos.spinner.SubCategoryAdapter;
import biz.telvanex.easypos.spinner.SubCategoryItem;
import biz.telvanex.easypos.spinner.UomAdapter;
import biz.telvanex.easypos.spinner.UomItem;

import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the search listener for the product grid, the click listener for the add-line and
 * invoice buttons, and the item-selected listener for four spinners. onItemSelected tells the
 * spinners apart by comparing the parent view with each spinner's id.
 */
public class Products extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, AdapterView.OnItemSelectedListener
{

    /**
     * Static, so it outlives the activity and is visible as Products.currentInvoiceId. It is set
     * from the invoice id spinner or when the print button is pressed, and it is printed in the
     * receipt header.
     */
    public static String currentInvoiceId;
    /**
     * Id of the line-table row tapped or long-pressed last. updateSalesLine rewrites this line and
     * the delete dialog removes it, so a row must be tapped before an edit is saved.
     */
    public static String currentLineId;
    /**
     * Built in invoiceOrder as prefix plus "-0" plus the running number, so prefix "INV" with
     * number 12 gives "INV-012". It is set back to null when the user leaves through the back
     * dialog.
     */
    public static String invoiceNumber;
    /**
     * Order id returned by getSalesIdByInvoice when a receipt is printed. It selects the lines
     * summed into the receipt subtotal.
     */
    public static String salesOrderNo;
    /**
     * Set only by addSalesLine. insertInventTrans uses it to choose which sales lines to copy into
     * InventTrans.
     */
    public static String orderNumber;
    /**
     * These hold the id and Sync value from the latest sync reply. Each returned object overwrites
     * them, so they end with the last object's values.
     */
    public static String transId;
    public static String syncedId;
    public static String syncValue;
    /**
     * Copy of the order id shown on screen, or null after invoicing or leaving. Payment and
     * invoiceOrder refuse to run while it is null or empty.
     */
    public static String currentOrderId = null;
    /**
     * Names chosen in the filter spinners. Each change is followed by a reload of the grid through
     * loadProducts, and being static the choice lasts as long as the process does.
     */
    public static String filterCategory = "";
    public static String filterSubCategory = "";

    private RecyclerView productRecycler;
    private ProductAdapter productAdapter;
    private SearchView searchView;

    private Button connectButton;
    private Button enableButton;
    private Button printButton;
    private Spinner deviceSpinner;
    private EditText invoiceIdInput;
    private ProgressDialog scanDialog;
    private ProgressDialog connectDialog;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothPrinter bluetoothPrinter;
    /**
     * Device list behind deviceSpinner. Spinner position i is list index i, and toggleConnection
     * depends on that. The list starts with the bonded devices and is replaced by an empty list
     * whenever discovery starts.
     */
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();

    TextView labelProduct, labelUnit, labelQty, labelPrice, labelDiscount, labelTax;
    TextView labelLineAmount, labelDiscAmount, labelTaxAmount, labelTotalAmount;
    TextView lineAmountText, discAmountText, taxAmountText, totalAmountText, dateText, timeText, orderIdText;
    TextView labelSubTotal, labelTotalTax, labelRounding , labelInvoiceAmount , labelReceiveAmount;
    TextView labelChangeAmount , labelTotalDiscount;
    TextView subTotalText, totalDiscountText, totalTaxText, roundingText, invoiceAmountText, receivedAmountText, changeAmountText;
    TextView salesIdLabel;

    EditText productNameInput, qtyInput, unitInput, priceInput, discountInput, taxInput;
    Button invoiceButton, saveButton, paymentButton, addLineButton;
    Spinner categorySpinner, subCategorySpinner, uomSpinner, invoiceIdSpinner;

    Dialog paymentDialog;
    TableLayout lineTable;
    ScrollView lineScroll;
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    EasyPosPreferences settings;

    /**
     * productId, productTaxCode, productCategory and productSubCategory describe the product now
     * in the form. A grid tap or a line-table row tap sets them. addSalesLine, updateSalesLine,
     * loadUoms, showCostPrice and updateServerInventory read them.
     */
    String productId, productDescription, productTaxCode, productCategory, productSubCategory, serverUrl;
    String paymentType;
    /**
     * qty and unit are also the request values of updateServerInventory. They are overwritten with
     * a quantity change just before each server call and read again when the reply arrives.
     */
    String qty, unit, price, tax, discount , imageBaseUrl;
    String receiptItemsText, receiptFooterText, receiptHeaderText, subtotalText, taxText, totalText, receiptRoundingText;
    String receiptDate, receiptTime, deviceId, userId, discountLabel, discountRateText, totalCommissionText;
    String taxLabel, summaryTaxOne, summaryTaxTwo, summaryTaxThree, summaryTaxFour, summaryLabelOne, summaryLabelTwo;
    String paymentMethod, paymentAmount, changeAmount;
    String orderPrefix, invoicePrefix;

    /**
     * amountWatcher sets the preview values; there lineAmount is qty times price before tax and
     * discount. updateTotals sets subTotal, totalDiscount and totalTax, and updateRounding reads
     * them.
     */
    double qtyValue, priceValue, taxRate, discountValue, lineAmount, subTotal, totalDiscount, totalTax, roundingAdjust, totalCommission;
    /**
     * originalQty is the line quantity at the moment its row was tapped. updateSalesLine compares
     * the new qty with it to decide how much stock to take or give back.
     */
    double originalQty, qtyDifference;
    double lineAmountSum, invoiceDiscount;
    /**
     * commission is worked out for each line as it is stored. commissionRate is a percent, read
     * again from the helper on every add or update.
     */
    double commission = 0.0;
    double commissionRate = 0.0;

    StaggeredGridLayoutManager layoutManager;

    Typeface typeface;
    boolean hasDiscount;
    /**
     * orderSequence holds the running sales-order number plus one, taken at the last add or
     * update. invoiceOrder saves it as the new running number.
     */
    int orderSequence, invoiceSequence, itemCount;
    /**
     * Next line number within the open order. It is reset to 0 after an invoice.
     */
    int lineCount = 0;
    /**
     * 0 tells the server about a sale and 1 about a give-back to stock. updateServerInventory
     * sends it, and updateInventory reads it again when the reply comes back.
     */
    int soldStatus = 0;
    Boolean isInternetAvailable = false;

    ProgressDialog syncDialog;
    Activity activity;
    ProductItem selectedItem = new ProductItem();
    ConnectionChecker networkChecker;
    SwipeRefreshLayout refreshLayout;
    /**
     * Rebuilt for each object in the server's inventory reply and passed to
     * dbHelper.updateInventory.
     */
    HashMap<String, String> inventMap;
    /**
     * Full product list from the last loadProducts call. Searches filter this list, not what the
     * adapter is showing now.
     */
    ArrayList<ProductItem>salesItems=new ArrayList<>();

    /**
     * Wires up views and listeners, works out the server URL, loads the product grid, starts the
     * minute clock and sets up Bluetooth. The grid loads before most form fields are looked up;
     * that works because its tap listener only touches them on a tap, and by then they are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products);

        Toolbar toolbar = (Toolbar) findViewById(R.id.menu_bar);
        setSupportActionBar(toolbar);
        // setStatusBarColor exists from API 21 on, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#1976d2"));
        }
        Typeface.createFromAsset(getAssets(), "fonts/orange_juice.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/AgentOrange.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/SnackerComic.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/Sans Serif Shaded.ttf");

        activity=this;
        settings = new EasyPosPreferences();
        networkChecker = new ConnectionChecker(getApplicationContext());

        unitInput = (EditText) this.findViewById(R.id.etxtUnit);

        qtyInput = (EditText) this.findViewById(R.id.etxtQty);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);


        // Returning true consumes the tap, so the field's own touch handling never runs. Focus
        // moves to the discount field and back so qty gains focus again, and the keyboard is asked
        // for explicitly. setSelectAllOnFocus applies to later focus gains.
        qtyInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                discountInput.requestFocus();
                qtyInput.requestFocus();
                InputMethodManager lManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(qtyInput, InputMethodManager.SHOW_IMPLICIT);

                qtyInput.setSelectAllOnFocus(true);

                return true;
            }
        });
        priceInput = (EditText) this.findViewById(R.id.etxtPrice);
        discountInput = (EditText) this.findViewById(R.id.etxtDiscount);
        // Works like the qty field's listener with the two fields swapped: focus passes through
        // qty back to discount, and the tap is consumed.
        discountInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                qtyInput.requestFocus();
                discountInput.requestFocus();
                discountInput.setSelectAllOnFocus(true);
                InputMethodManager lManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(discountInput, InputMethodManager.SHOW_IMPLICIT);

                return true;
            }
        });
        taxInput = (EditText) this.findViewById(R.id.etxtTax);

        productRecycler = (RecyclerView)this.findViewById(R.id.img_recycler_view);
        // The URL in preferences is used when it is set; otherwise the URL stored in the local
        // database is read.
        serverUrl=settings.getWebAppUrl(activity);

        if(serverUrl.equals("")||serverUrl==null)
        {
            dbHelper = new DatabaseHelper(getApplicationContext());
            database = dbHelper.getReadableDatabase();
            serverUrl=dbHelper.getWebApp();
            dbHelper.close();
            database.close();
        }
        // Paths are joined by plain concatenation, here and in every upload, so serverUrl has to
        // end with a slash for the paths to come out right.
        imageBaseUrl=serverUrl+"productImage/";

        // One dialog serves every server call. The user cannot cancel it, so only the reply
        // handlers hide it.
        syncDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        syncDialog.setMessage("synchronizing  Data. Please wait...");
        syncDialog.setCancelable(false);



        // Fills salesItems and the grid adapter before onCreateOptionsMenu runs, which needs
        // productAdapter to exist.
        Products.this.loadProducts();

        lineTable    = (TableLayout) this.findViewById(R.id.Table_line_view);

        productNameInput = (EditText) this.findViewById(R.id.etxtProductName);
        labelProduct = (TextView) this.findViewById(R.id.lbProduct);
        labelUnit = (TextView) this.findViewById(R.id.lbUnit);
        labelQty = (TextView) this.findViewById(R.id.lbQty);
        labelPrice = (TextView) this.findViewById(R.id.lbPrice);
        labelDiscount = (TextView) this.findViewById(R.id.lbDiscount);
        labelTax = (TextView) this.findViewById(R.id.lbTax);
        labelLineAmount = (TextView) this.findViewById(R.id.lbLineAmount);
        labelDiscAmount = (TextView) this.findViewById(R.id.lbDiscAmount);
        labelTaxAmount = (TextView) this.findViewById(R.id.lbTaxAmount);
        labelTotalAmount = (TextView) this.findViewById(R.id.lbTotalAmount);
        labelSubTotal = (TextView) this.findViewById(R.id.lbSubTotal);
        labelTotalTax = (TextView) this.findViewById(R.id.lbTotalTax);
        labelRounding = (TextView) this.findViewById(R.id.lbRounding);
        labelInvoiceAmount = (TextView) this.findViewById(R.id.lbInvoiceAmount);
        labelReceiveAmount = (TextView) this.findViewById(R.id.lbReceiveAmount);
        labelChangeAmount = (TextView) this.findViewById(R.id.lbChangeAmount);
        labelTotalDiscount = (TextView) this.findViewById(R.id.lbTotalDiscount);
        salesIdLabel = (TextView) this.findViewById(R.id.lbSalesID);

        categorySpinner      = (Spinner) this.findViewById(R.id.spinnerFilterCategory);
        // Each spinner loads its items from the database on touch, not here, so the lists are
        // current each time they open.
        categorySpinner.setOnTouchListener(categoryTouchListener);

        subCategorySpinner   = (Spinner) this.findViewById(R.id.spinnerFilterSubCategory);
        subCategorySpinner.setOnTouchListener(subCategoryTouchListener);

        uomSpinner = (Spinner) this.findViewById(R.id.spinner_uom);
        uomSpinner.setOnTouchListener(uomTouchListener);

        lineAmountText = (TextView) this.findViewById(R.id.txtLineAmount);
        discAmountText = (TextView) this.findViewById(R.id.txtDiscAmount);
        taxAmountText = (TextView) this.findViewById(R.id.txtTaxAmount);
        totalAmountText = (TextView) this.findViewById(R.id.txtTotalAmount);
        timeText = (TextView) this.findViewById(R.id.txtTimeNow);
        dateText = (TextView) this.findViewById(R.id.txtDateNow);
        orderIdText = (TextView) this.findViewById(R.id.txtSalesOrderID);
        totalDiscountText = (TextView) this.findViewById(R.id.txtTotalDiscount);
        subTotalText = (TextView) this.findViewById(R.id.txtSubTotal);
        totalTaxText = (TextView) this.findViewById(R.id.txtTotalTax);
        roundingText = (TextView) this.findViewById(R.id.txtRoundingAmt);
        invoiceAmountText = (TextView) this.findViewById(R.id.txtInvoiceAmount);
        receivedAmountText = (TextView) this.findViewById(R.id.txtReceivedAmt);
        changeAmountText = (TextView) this.findViewById(R.id.txtChangeAmt);
        lineScroll = (ScrollView) this.findViewById(R.id.line_scrollView);
        addLineButton = (Button) this.findViewById(R.id.btnAddLine);
        addLineButton.setOnClickListener(this);
        invoiceButton = (Button) this.findViewById(R.id.btnInvoice);
        invoiceButton.setOnClickListener(this);

        paymentButton = (Button) this.findViewById(R.id.btnPayment);
        // Payment needs an open order; otherwise it shows an error dialog instead of the payment
        // form.
        paymentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                Payment(v);
            }
        });

        saveButton = (Button) this.findViewById(R.id.btnSave);
        // Saving an edit asks for confirmation first. On YES the line is rewritten and then totals
        // and rounding are recomputed in that order, because updateRounding reads the fields that
        // updateTotals sets.
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle("Warning!");
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage("Do you want to update this order line?");
                alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                        updateSalesLine();
                        updateTotals();
                        updateRounding();

                    }
                });
                alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.dismiss();
                    }
                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
        });


        // The refresh spinner stops at once, and the grid reloads from the database on the main
        // thread.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {

                refreshLayout.setRefreshing(false);
                Products.this.loadProducts();
            }
        });
        // All three inputs share one watcher, so any change reruns the whole preview. taxInput has
        // no watcher, so a changed tax percent shows in the preview only after qty, price or
        // discount changes.
        qtyInput.addTextChangedListener(amountWatcher);
        discountInput.addTextChangedListener(amountWatcher);
        priceInput.addTextChangedListener(amountWatcher);


        // Get current date and time
        Date now = new Date();

        // Display date
        SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/MM/yyyy");
        // Same formats as clockTask, so the first display matches later updates. Time is 12-hour
        // with an AM/PM marker.
        String sysDate = simpledateformat.format(now);
        dateText.setText(sysDate);

        // Display time
        SimpleDateFormat simpletimeformat = new SimpleDateFormat("hh:mm aa");
        String sysTime = simpletimeformat.format(now);
        timeText.setText(sysTime);

        // The scheduler posts clockTask to run after one minute. clockTask then reposts itself, so
        // the clock updates every minute until onDestroy removes it.
        new ClockScheduler(clockTask, 60000L);
        // Runs last because it looks up the printer views and registers bluetoothReceiver, which
        // onDestroy unregisters.
        initBluetooth();
    }

    /**
     * Resets the grid to the full salesItems list each time the menu is built, so no stale filter
     * result stays on screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.search_detail, menu);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint("Search...");
        searchView.setOnQueryTextListener(this);
        productAdapter.replaceItems(salesItems);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // action_price opens the cost dialog for the product and unit now in the form; other items
        // go to the default handling.
        if (id == R.id.action_price)
        {
            showCostPrice();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning false leaves submit handling to the SearchView. Filtering already happens on every
     * keystroke in onQueryTextChange.
     */
    @Override
    public boolean onQueryTextSubmit(String s)
    {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // Filtering always starts from salesItems, so deleting characters widens the result again.
        ArrayList<ProductItem> filteredItems = filterItems(salesItems, newText);
        productAdapter.replaceItems(filteredItems);
        return true;
    }
    /**
     * Case-insensitive substring match over name, id, category and sub-category joined by spaces.
     * An empty filter keeps every item, and a filter with a space can span two fields: "tea p1"
     * matches name "Green Tea" with id "P1".
     */
    private ArrayList<ProductItem> filterItems(List<ProductItem> items, String filter)
    {
        filter = filter.toLowerCase();
        ArrayList<ProductItem> filteredItems = new ArrayList<>();
        for (ProductItem item : items)
        {
            // Name, id, category and sub-category must all be non-null for every product, or the
            // search throws while the user types.
            String text = item.getName().toLowerCase() + " " + item.getId().toLowerCase() + " " + item.getCategory().toLowerCase() + " " + item.getSubCategory().toLowerCase();
            if (text.contains(filter))
            {
                filteredItems.add(item);
            }
        }
        return filteredItems;
    }
    private TextWatcher amountWatcher= new TextWatcher() {

        public void afterTextChanged(Editable s)
        {
            if (s.length()>=0)
            {
                try
                {
                    String priceStr = priceInput.getText().toString();
                    String taxStr                        = taxInput.getText().toString();
                    String disStr                        = discountInput.getText().toString();
                    String qtyStr                        = qtyInput.getText().toString();

                    // An empty qty, price, tax or discount counts as 0, so a product with an
                    // empty field does not keep the previous product's figures.
                    if (qtyStr.equals(""))
                    {
                        qtyStr = "0";
                    }
                    if (priceStr.equals(""))
                    {
                        priceStr = "0";
                    }
                    if (taxStr.equals(""))
                    {
                        taxStr = "0";
                    }
                    if (disStr.equals(""))
                    {
                        disStr = "0";
                    }
                    // Text that is not a number, such as a lone "." or "-", throws here. The empty
                    // catch then leaves all four preview labels as they were.
                    qtyValue                          = Double.parseDouble(qtyStr);
                    priceValue                        = Double.parseDouble(priceStr);
                    taxRate                  = Double.parseDouble(taxStr);
                    discountValue                = Double.parseDouble(disStr);

                    lineAmount       = (qtyValue * priceValue);
                    String lineAmountDoubleText  = String.format("%.2f", lineAmount);
                    lineAmountText.setText(lineAmountDoubleText);
                    //Calculate tax
                    double taxAmount = (lineAmount * taxRate) / 100;
                    String taxAmountDoubleText        = String.format("%.2f", taxAmount);
                    taxAmountText.setText(taxAmountDoubleText);

                    // The discount label repeats the entered amount to two places. It is not a
                    // percent of the line.
                    String discountText                = String.format("%.2f", Double.parseDouble(disStr));
                    discAmountText.setText(discountText);

                    double totalAmountDouble = (lineAmount + taxAmount) - discountValue;
                    String totalAmountDoubleText = String.format("%.2f", totalAmountDouble);
                    totalAmountText.setText(totalAmountDoubleText);

                }catch (Exception e){}
            }
        }

        public void beforeTextChanged(CharSequence s, int start,int count, int after){
        }

        public void onTextChanged(CharSequence s, int start,int before, int count)
        {
        }

    };
    // this will run every minute
    public class ClockScheduler
    {
        Runnable task;

        /**
         * Removes any pending post of the same runnable before posting it again, so a second
         * scheduler built with clockTask does not start a second chain of updates.
         */
        public ClockScheduler(Runnable task, long delayms)
        {
            this.task = task;
            Products.this.handler.removeCallbacks(task);
            Products.this.handler.postDelayed(task, delayms);
        }
    }

    // time changer
    private final Runnable clockTask = new Runnable()
    {
        // Ends by reposting itself, so each run schedules the next one a minute later. The chain
        // continues until onDestroy calls handler.removeCallbacks(clockTask).
        public void run()
        {
            Date now = new Date();
            // update the date
            SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/MM/yyyy");
            String sysDate = simpledateformat.format(now);
            dateText.setText(sysDate);
            SimpleDateFormat simpletimeformat = new SimpleDateFormat("hh:mm aa");
            String sysTime = simpletimeformat.format(now);
            timeText.setText(sysTime);
            Log.v("Date & Time","this will run every minute");
            handler.postDelayed(clockTask, 60000L);
        }

    };
    /**
     * Built while the activity is constructed on the main thread, so clockTask runs there and may
     * update the views.
     */
    public final Handler handler = new Handler();

    /**
     * Registered at the end of initBluetooth and unregistered in onDestroy. It switches the
     * Bluetooth controls in response to system broadcasts about the adapter, discovery and
     * bonding.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
            {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON)
                {
                    showBluetoothEnabled();
                }
                else if (state == BluetoothAdapter.STATE_OFF)
                {
                    showBluetoothDisabled();
                }
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action))
            {
                // A new scan starts from an empty list, so devices listed before, bonded ones
                // included, disappear until the scan finds them again.
                foundDevices = new ArrayList<BluetoothDevice>();
                scanDialog.show();
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
            {
                scanDialog.dismiss();
                // The device spinner is rebuilt only when discovery ends, from the devices that
                // ACTION_FOUND collected meanwhile.
                populateDeviceSpinner();
            }
            else if (BluetoothDevice.ACTION_FOUND.equals(action))
            {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                foundDevices.add(device);
                showToast("Found device " + device.getName());
            }
            else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)
                    && intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR) == BluetoothDevice.BOND_BONDED)
            {
                // Once bonding completes, toggleConnection acts on the device selected in the
                // spinner.
                showToast("Paired");
                toggleConnection();
            }
        }
    };

    // Spinners load their items when touched
    private View.OnTouchListener categoryTouchListener = new View.OnTouchListener()
    {
        // The category list is read from the database each time the finger lifts. Returning false
        // lets the spinner go on to open with the new adapter, and the shared selection listener
        // is attached only after that first load.
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                loadCategories();
                categorySpinner.setOnItemSelectedListener(Products.this);
            }
            return false;
        }
    };

    private View.OnTouchListener subCategoryTouchListener = new View.OnTouchListener()
    {
        // Same pattern for sub-categories: reload on release, keep the touch unconsumed, then
        // attach the shared selection listener.
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                loadSubCategories();
                subCategorySpinner.setOnItemSelectedListener(Products.this);
            }
            return false;
        }
    };

    private View.OnTouchListener invoiceIdTouchListener = new View.OnTouchListener()
    {
        // Reloads the invoice ids the printer can use each time the spinner is released.
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                loadInvoiceIds();
                invoiceIdSpinner.setOnItemSelectedListener(Products.this);
            }
            return false;
        }
    };

    private View.OnTouchListener uomTouchListener = new View.OnTouchListener()
    {
        // Reloads the units of the current productId each time the spinner is released, so the
        // list follows the last product tapped.
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                loadUoms();
                uomSpinner.setOnItemSelectedListener(Products.this);
            }
            return false;
        }
    };

    /**
     * Builds a new three-column vertical grid and adapter on every call and fills them from
     * getProductsByCategory. salesItems is replaced, so later searches filter the new list. Text
     * already in the SearchView is not applied again after a reload.
     */
    private void loadProducts()
    {
        layoutManager=new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL);
        productRecycler.setLayoutManager(layoutManager);
        productAdapter=new ProductAdapter(this);
        productRecycler.setAdapter(productAdapter);
        dbHelper           = new DatabaseHelper(getApplicationContext());
        database           = dbHelper.getReadableDatabase();
        salesItems            =dbHelper.getProductsByCategory();
        productAdapter.setItems(salesItems);
        productAdapter.setListener(itemClickListener);
    }
    /**
     * A plain tap loads the product into the form and asks the server for its stock. Long clicks
     * do nothing here.
     */
    ProductAdapter.OnItemEventListener itemClickListener=new ProductAdapter.OnItemEventListener() {
        @Override
        public void onItemEvent(View anchorView, int position, boolean isLongClick)
        {
            // Fills the entry form from the tapped product, using position as an index into the
            // items the grid shows.
            if (isLongClick==false)
            {
                ProductItem product = productAdapter.getItem(position);
                // Clearing and then refilling fires amountWatcher several times. The preview
                // follows each partial state and ends on the filled form.
                productNameInput.getText().clear();
                unitInput.getText().clear();
                qtyInput.getText().clear();
                priceInput.getText().clear();
                discountInput.getText().clear();
                taxInput.getText().clear();
                String autoPrice        = product.getPrice();
                String productName      = product.getName();
                String autoUnit         = product.getUnit();
                String autoQty           = product.getQuantity();

                // A null getQuantity result puts "1" into the qty field.
                if (autoQty == null)
                {
                    autoQty = "1";
                }

                // These four fields describe the chosen product until another product or a
                // line-table row is picked.
                String autoDiscount = product.getDiscount();
                String autoTax = product.getTax();

                productId = product.getId();
                productTaxCode = product.getTaxCode();
                productCategory = product.getCategory();
                productSubCategory = product.getSubCategory();


                productNameInput.setText(productName);
                unitInput.setText(autoUnit);
                priceInput.setText(autoPrice);
                discountInput.setText(autoDiscount);
                taxInput.setText(autoTax);
                // qty is filled last, so the watcher's final run sees every other field already
                // set.
                qtyInput.setText(autoQty);
                // The server call sends a quantity change of "0", so updateInventory stores the
                // server's stock unchanged. The unit is the product's; soldStatus goes out as it
                // stands.
                unit=autoUnit;
                qty="0";
                updateServerInventory();
            }
        }
    };
    /**
     * Discovery is cancelled and the printer disconnected whenever the screen leaves the
     * foreground, so printing needs a new Connect after coming back.
     */
    @Override
    public void onPause()
    {
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering())
            bluetoothAdapter.cancelDiscovery();
        if (bluetoothPrinter != null)
        {
            try {
                bluetoothPrinter.disconnect();
            } catch (PrinterException e)
            {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    /**
     * Undoes the registration done in initBluetooth and stops the clock chain so no update runs
     * against a destroyed activity.
     */
    @Override
    public void onDestroy()
    {
        unregisterReceiver(bluetoothReceiver);
        handler.removeCallbacks(clockTask);
        super.onDestroy();
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each branch compares parent by identity with one spinner's view; parent is a single
        // view, so at most one branch matches.
        if (parent == findViewById(R.id.spinnerSelectInvoiceID))
        {
            InvoiceIdItem invoiceItem = (InvoiceIdItem) parent.getItemAtPosition(position);
            invoiceIdInput.setText(invoiceItem.getText());
            currentInvoiceId = invoiceIdInput.getText().toString();
        }

        if (parent == findViewById(R.id.spinnerFilterCategory))
        {
            CategoryItem category = (CategoryItem) parent.getItemAtPosition(position);
            String catName = category.getName();
            filterCategory = catName;
            // Reloads the grid so the chosen category applies. The name is kept in the static
            // field.
            Products.this.loadProducts();
        }

        if (parent == findViewById(R.id.spinnerFilterSubCategory))
        {
            SubCategoryItem category = (SubCategoryItem) parent.getItemAtPosition(position);
            String catName = category.getName();
            filterSubCategory = catName;
            Products.this.loadProducts();
        }

        // Picking a unit loads that unit's price and name into the form. Setting the price text
        // fires amountWatcher, so the preview updates with it.
        if (parent == findViewById(R.id.spinner_uom))
        {
            UomItem uom = (UomItem) parent.getItemAtPosition(position);
            priceInput.setText(uom.getPrice());
            unitInput.setText(uom.getUnit());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Handles the two buttons that were given this activity as their listener. The payment and
     * save buttons have their own listeners.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnInvoice:
                invoiceOrder();
                break;

            case R.id.btnAddLine:

                // Order matters: updateTotals sets subTotal, totalDiscount and totalTax from the
                // stored lines, then updateRounding reads them.
                addSalesLine();
                updateTotals();
                updateRounding();
                break;

            default:
                break;
        }
    }

    /**
     * Looks up the cost of the current productId in the unit now typed in the form and shows it to
     * two places in a small dialog. The dialog is stored in paymentDialog, replacing any reference
     * held there.
     */
    public void showCostPrice()
    {
        paymentDialog = new Dialog(this);
        paymentDialog.setContentView(R.layout.cost_price);
        paymentDialog.setTitle("Cost Price");
        final TextView txtCostPrice = (TextView) paymentDialog.findViewById(R.id.txtCostPrice);

        dbHelper           = new DatabaseHelper(getApplicationContext());
        database           = dbHelper.getReadableDatabase();

        unit = unitInput.getText().toString();
        double costPrice = dbHelper.getProductCost(productId, unit);

        txtCostPrice.setText(String.format("%.2f", costPrice));

        paymentDialog.show();
    }


    /**
     * Looks up the printer controls, sets them for the adapter's current state and registers
     * bluetoothReceiver. Without an adapter only the unsupported state is shown and no dialogs,
     * printer or button listeners are created. The receiver is still registered, so onDestroy can
     * always unregister it.
     */
    public void initBluetooth()
    {
        invoiceIdInput = (EditText)findViewById(R.id.etxtInvoiceID);
        // Fills the invoice id from the intent extra InvoiceID; a missing extra leaves the field
        // empty.
        invoiceIdInput.setText( getIntent().getStringExtra("InvoiceID"));
        connectButton  = (Button)findViewById(R.id.btn_connect);
        connectButton.setTypeface(typeface);
        enableButton   = (Button)findViewById(R.id.btn_enable);
        enableButton.setTypeface(typeface);
        printButton    = (Button)findViewById(R.id.btn_print_receipt);
        printButton.setTypeface(typeface);
        deviceSpinner  = (Spinner)findViewById(R.id.sp_device);
        invoiceIdSpinner = (Spinner)findViewById(R.id.spinnerSelectInvoiceID);
        invoiceIdSpinner.setOnTouchListener(invoiceIdTouchListener);

        // Create bluetooth adapter instance
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null)    // Bluetooth unsupported by this device
        {
            showBluetoothUnsupported();
        }
        else // Bluetooth supported by this device
        {
            if (!bluetoothAdapter.isEnabled()) // Bluetooth disabled, show enable button
                showBluetoothDisabled();
            else // Bluetooth enabled, scan bonded devices
            {
                showBluetoothEnabled();
                // Paired devices are listed at once without a scan, so a known printer can connect
                // straight away.
                Set<BluetoothDevice> bonded = bluetoothAdapter.getBondedDevices();
                if (bonded != null)
                {
                    foundDevices.addAll(bonded);
                    populateDeviceSpinner();
                }
            }
            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            // Cancel stops discovery. ACTION_DISCOVERY_FINISHED then reaches the receiver, which
            // closes the dialog and rebuilds the device list.
            scanDialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    bluetoothAdapter.cancelDiscovery();
                }
            });
            connectDialog = new ProgressDialog(this);
            connectDialog.setMessage("Connecting...");
            connectDialog.setCancelable(false);

            // The printer reports progress through these callbacks: connectDialog shows while
            // connecting, and the controls switch between connected and disconnected states.
            bluetoothPrinter = new BluetoothPrinter(new BluetoothPrinter.PrinterListener()
            {
                @Override
                public void onConnecting() {
                    connectDialog.show();
                }

                @Override
                public void onConnectFailed(String error) {
                    connectDialog.dismiss();
                }

                @Override
                public void onConnected() {
                    connectDialog.dismiss();
                    showConnected();
                }

                @Override
                public void onCancelled() {
                    connectDialog.dismiss();
                }

                @Override
                public void onDisconnected() {
                    showDisconnected();
                }
            });
            // set onclick listener to the enable button
            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks the system to turn Bluetooth on. When it is on, ACTION_STATE_CHANGED
                    // reaches bluetoothReceiver and the enabled controls appear.
                    Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(i, 1000);
                }
            });

            // set onclick listener to the connectDisconnect button
            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleConnection();
                }
            });

            // set onclick listener to the printReceipt button
            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects every value printReceipt needs into fields, then prints.
                    // printReceipt reads those fields without checks, so all of them must be set
                    // before it runs.
                    currentInvoiceId = invoiceIdInput.getText().toString();
                    dbHelper           = new DatabaseHelper(getApplicationContext());
                    database           = dbHelper.getWritableDatabase();
                    String companyName   = dbHelper.getCompanyName();
                    String companyAddress= dbHelper.getCompanyAddress();
                    String companyZip    = dbHelper.getCompanyZipcode();
                    String companyState  = dbHelper.getCompanyState();
                    String companyCountry= dbHelper.getCompanyCountry();
                    String companyPhone  = dbHelper.getCompanyPhone();
                    String companyFax    = dbHelper.getCompanyFax();
                    String companyGst    = dbHelper.getCompanyGstNo();

                    // The receipt's order comes from the helper, not from the order id on screen.
                    salesOrderNo         = dbHelper.getSalesIdByInvoice();
                    userId               = settings.getSalesAgent(activity);


                    // Header layout: name, address, then zip, state and country on one line, then
                    // phone and fax, then the tax registration number, each starting a new line.
                    receiptHeaderText    = companyName + "\n" + companyAddress +  "\n" + companyZip + " " + companyState + " " +companyCountry + "\nPH: "  + companyPhone + " FAX: " +companyFax + "\nGST: "+companyGst;

                    //get Items from database
                    dbHelper           = new DatabaseHelper(getApplicationContext());
                    ArrayList<String> salesArray   = dbHelper.getSalesLineFullLines();
                    StringBuilder salesString      = new StringBuilder();
                    // Each item line is followed by a blank line on the receipt.
                    for(String product : salesArray){
                        salesString.append( product + "\n\n");
                    }
                    receiptItemsText = salesString.toString();

                    ArrayList<String> amountArray   = dbHelper.getSalesLineAmounts();
                    StringBuilder amountString      = new StringBuilder();
                    for(String amount : amountArray){
                        amountString.append( amount + "\n");
                    }
                    receiptFooterText = amountString.toString();

                    //Get Tax Info
                    settings.getTaxCode(activity);
                    settings.getCurrencyCode(activity);
                    // The labels join code, rate and percent sign for the tax summary: code "T1"
                    // at 6 gives "T1_@6%", and the code for items without tax always gets "_@0%".
                    String taxCode     = settings.getTaxCode(activity);
                    String noTaxCode    = settings.getItemWithNoTax(activity);
                    String taxPercent  = settings.getTaxPercent(activity);
                    summaryLabelOne  = taxCode + "_@" +  taxPercent + "%";
                    summaryLabelTwo  = noTaxCode + "_@0%";

                    //Get Subtotal
                    dbHelper           = new DatabaseHelper(getApplicationContext());
                    database           = dbHelper.getWritableDatabase();

                    try
                    {
                        // LIKE with % on both sides matches any order id that contains
                        // salesOrderNo, so "SO-01" also takes in the lines of "SO-010" and
                        // "SO-011". SUM over no rows gives one NULL row, which getDouble reads as
                        // 0.
                        String lineAmountSumQuery = "SELECT sum(salesLine_line_amount) FROM SalesLine WHERE salesLine_order_id LIKE ?";
                        Cursor lineCursor = database.rawQuery(lineAmountSumQuery, new String[]{"%" + salesOrderNo + "%"});

                        if (lineCursor.moveToFirst()) {
                            lineAmountSum = lineCursor.getDouble(0);
                        } else {
                            lineAmountSum = 0;
                        }
                        subtotalText = String.format("%.2f", lineAmountSum);
                        lineCursor.close();
                        dbHelper.close();
                        database.close();
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(getApplicationContext(),
                                "Error ....." + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    //Get Tax
                    dbHelper           = new DatabaseHelper(getApplicationContext());
                    database           = dbHelper.getWritableDatabase();
                    // An empty string from the helper counts as zero tax, and the same goes for
                    // the total and rounding below.
                    String sumTax      = dbHelper.getInvoiceTaxAmount();
                    if(sumTax.equals(""))
                    {
                        sumTax = "0.0";
                    }
                    double sumOfTax    = Double.parseDouble(sumTax);
                    taxText            = String.format("%.2f", sumOfTax);

                    //Get Total
                    String sumTotal    = dbHelper.getInvoiceAmount();
                    if(sumTotal.equals(""))
                    {
                        sumTotal = "0.0";
                    }
                    double sumOfTotal = Double.parseDouble(sumTotal);

                    // invoiceDiscount is taken off the printed total only when hasDiscount is set.
                    if(hasDiscount)
                    {
                        sumOfTotal = sumOfTotal - invoiceDiscount;
                    }

                    totalText = String.format("%.2f", sumOfTotal);

                    //Get Rounding
                    String sumRound = dbHelper.getInvoiceRounding();
                    if(sumRound.equals(""))
                    {
                        sumRound = "0.0";
                    }
                    double sumOfRound    = Double.parseDouble(sumRound);
                    receiptRoundingText       = String.format("%.2f", sumOfRound);

                    //Get Item Count
                    itemCount = dbHelper.getSalesLineCount();

                    //Get Payment Type
                    String payType    = dbHelper.getInvoicePaymentType();
                    // Null values fall back to "Non" for the payment method and to 0.00 for the
                    // paid and change amounts, so the receipt always has something to print there.
                    if(payType==null)
                    {
                        payType = "Non";
                    }
                    paymentMethod = payType;

                    //Get Payment Amount
                    String sumPay   = dbHelper.getInvoicePaymentAmount();
                    if (sumPay == null)
                    {
                        sumPay = "0.0";
                    }

                    double sumOfPay = Double.parseDouble(sumPay);
                    paymentAmount   = String.format("%.2f", sumOfPay);

                    //Get Change
                    String changeAm = dbHelper.getInvoiceChangeAmount();
                    if(changeAm==null)
                    {
                        changeAm = "0.0";
                    }
                    double sumOfChange = Double.parseDouble(changeAm);
                    changeAmount   = String.format("%.2f", sumOfChange);

                    summaryTaxOne = dbHelper.getSalesAmountTotal();
                    summaryTaxThree= dbHelper.getSalesTaxTotal();
                    summaryTaxTwo= dbHelper.getSalesAmountTotalByCode();
                    summaryTaxFour = dbHelper.getSalesTaxTotalByCode();

                    //set value to " " if it is null or 0
                    if (summaryTaxFour == null||summaryTaxFour.equals("0"))
                    {
                        // A blank instead of zero keeps the unused tax-summary cells empty on
                        // paper.
                        summaryTaxFour = " ";
                    }
                    if (summaryTaxTwo == null||summaryTaxTwo.equals("0"))
                    {
                        summaryTaxTwo = " ";
                    }
                    if (summaryTaxThree == null||summaryTaxThree.equals("0"))
                    {
                        summaryTaxThree = " ";
                    }
                    if (summaryTaxOne == null||summaryTaxOne.equals("0"))
                    {
                        summaryTaxOne = " ";
                    }
                    dbHelper.close();
                    database.close();
                    //Get & Format Date & Time
                    Date date = new Date();
                    SimpleDateFormat dateFormat     = new SimpleDateFormat("dd/MM/yyyy");
                    SimpleDateFormat gstDateFormat  = new SimpleDateFormat("ddMMyy");
                    String sysDate = dateFormat.format(date);
                    gstDateFormat.format(date);
                    // Receipt time is 24-hour with an unpadded seconds field, for example 14:05:7.
                    SimpleDateFormat simpletimeformat = new SimpleDateFormat("HH:mm:s");
                    SimpleDateFormat gstTimeFormat = new SimpleDateFormat("HHmm");
                    String sysTime = simpletimeformat.format(date);
                    gstTimeFormat.format(date);

                    receiptDate = sysDate;
                    receiptTime = sysTime;

                    // A missing device id is printed as NO DEVICE ID rather than the word null.
                    deviceId              = settings.getDeviceId(getApplicationContext());
                    if (deviceId == null) {

                        deviceId = "NO DEVICE ID";
                    }
                    printReceipt();
                }
            });
        }
        // Register for broadcasts on BluetoothAdapter state change
        // and discovery events
        IntentFilter filter = new IntentFilter();
        // The five actions cover the adapter turning on and off, a scan starting and ending, each
        // device found, and bond changes.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        registerReceiver(bluetoothReceiver, filter);
    }

    /**
     * Calls BluetoothDevice.createBond by reflection. Bonding goes on in the background and its
     * outcome arrives as ACTION_BOND_STATE_CHANGED. Any failure is logged and rethrown, and
     * toggleConnection turns it into a toast.
     */
    private void pairDevice(BluetoothDevice device)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = null;
        try {
            Class<?> localClass = Class.forName("android.bluetooth.BluetoothDevice");
            method = localClass.getMethod("createBond");
            method.invoke(device);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * Bluetooth off: only the enable button is usable, and the device and invoice controls are
     * hidden.
     */
    private void showBluetoothDisabled() {
        showToast("Bluetooth disabled");
        enableButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        invoiceIdSpinner.setVisibility(View.INVISIBLE);
        invoiceIdInput.setVisibility(View.INVISIBLE);
        deviceSpinner.setVisibility(View.GONE);
    }

    /**
     * Bluetooth on: the device list and connect button appear. The invoice field stays hidden
     * until a printer connects.
     */
    private void showBluetoothEnabled() {
        showToast("Bluetooth enabled");
        enableButton.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        invoiceIdInput.setVisibility(View.INVISIBLE);
        deviceSpinner.setVisibility(View.VISIBLE);
    }


    /**
     * No adapter: connect and print are disabled and the invoice controls hidden, so no printer
     * path can start.
     */
    private void showBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");
        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        invoiceIdSpinner.setVisibility(View.GONE);
        invoiceIdInput.setVisibility(View.INVISIBLE);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Connected: the button reads Disconnect, the invoice controls and print button become usable,
     * and the device list is locked so the selection stays on the connected printer.
     */
    private void showConnected() {
        showToast("Connected");
        connectButton.setText("Disconnect");
        invoiceIdInput.setEnabled(true);
        invoiceIdSpinner.setVisibility(View.VISIBLE);
        invoiceIdInput.setVisibility(View.VISIBLE);
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Disconnected: the reverse of showConnected. Print is disabled and the device list can be
     * changed again.
     */
    private void showDisconnected() {
        showToast("Disconnected");
        connectButton.setText("Connect");
        printButton.setEnabled(false);
        invoiceIdSpinner.setVisibility(View.GONE);
        invoiceIdInput.setVisibility(View.GONE);
        invoiceIdInput.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    /**
     * A failed write is only logged; the user sees no message.
     */
    private void printBytes(byte[] bytes)
    {
        try {
            bluetoothPrinter.write(bytes); //Write the bytes to the buffer of the bluetooth printer.

        } catch (PrinterException pe) { pe.printStackTrace(); }
    }

    /**
     * Names keep the order of devices, so spinner positions map back to list indexes. A null list
     * gives an empty array.
     */
    private String[] deviceNames(ArrayList<BluetoothDevice> devices)
    {
        String[] deviceNames = new String[0];
        if (devices != null)
        {
            int len = devices.size();
            deviceNames = new String[len];
            for (int i = 0; i < len; i++)
            {
                deviceNames[i] = devices.get(i).getName();
            }
        }
        return deviceNames;
    }


    /**
     * Every rebuild selects the first device again, whatever was chosen before.
     */
    private void populateDeviceSpinner() {
        ArrayAdapter<String> deviceAdapter = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_item, deviceNames(foundDevices));
        deviceAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        this.deviceSpinner.setAdapter(deviceAdapter);
        deviceSpinner.setSelection(0);
    }

    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Acts on the device at the spinner's position: it pairs first if the device is not bonded,
     * then connects when idle or disconnects when connected. With no devices it returns at once.
     */
    private void toggleConnection() {
        if (foundDevices == null || foundDevices.size() == 0)
            return;
        final BluetoothDevice device = foundDevices.get(deviceSpinner.getSelectedItemPosition());
        if (device.getBondState() == BluetoothDevice.BOND_NONE)  // Device not bonded, bond first
        {
            try {
                pairDevice(device);  // bond(paring) with the device
            } catch (Exception e) {
                showToast("Failed to pair device");
                return;
            }
        }
        try {
            // connect reports its result through the PrinterListener callbacks set in
            // initBluetooth, while disconnect updates the controls here directly.
            if (!bluetoothPrinter.isConnected())    // While in non-connected state
                bluetoothPrinter.connect(device);
            else                                    // While in connected state
            {
                bluetoothPrinter.disconnect();
                showDisconnected();
            }
        } catch (PrinterException printerException) {
            printerException.printStackTrace();
        }
    }

    /**
     * Fills the invoice id spinner from the helper; picking an id copies it into invoiceIdInput
     * through onItemSelected.
     */
    private void loadInvoiceIds()
    {
        dbHelper         = new DatabaseHelper(getApplicationContext());

        List<InvoiceIdItem> invoiceIds = dbHelper.getInvoiceIds();
        final PrinterInfoAdapter adapter= new PrinterInfoAdapter(Products.this, android.R.layout.simple_spinner_item, invoiceIds);

        invoiceIdSpinner.setAdapter(adapter);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Fills the category filter from the helper each time the spinner is touched.
     */
    private void loadCategories()
    {
        dbHelper         = new DatabaseHelper(getApplicationContext());

        ArrayList<CategoryItem> categories = dbHelper.getProductCategories();
        final CategoryAdapter categoryAdapter = new CategoryAdapter(Products.this, android.R.layout.simple_spinner_item, categories);

        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);
    }

    private void loadSubCategories()
    {
        dbHelper         = new DatabaseHelper(getApplicationContext());

        ArrayList<SubCategoryItem> subCategories = dbHelper.getProductSubCategories();
        final SubCategoryAdapter subCategoryAdapter = new SubCategoryAdapter(Products.this, android.R.layout.simple_spinner_item, subCategories);

        subCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subCategorySpinner.setAdapter(subCategoryAdapter);
    }

    /**
     * Units are read for the current productId, so the list follows the product last chosen from
     * the grid or the line table.
     */
    private void loadUoms()
    {
        dbHelper         = new DatabaseHelper(getApplicationContext());

        ArrayList<UomItem> uoms = dbHelper.getProductUoms(productId);
        final UomAdapter uomAdapter = new UomAdapter(Products.this, android.R.layout.simple_spinner_item, uoms);

        uomAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        uomSpinner.setAdapter(uomAdapter);
    }

    /**
     * Checks the form, then stores it as a new line of the open order, lowers local stock and
     * tells the server. tax and discount come from the preview labels, not the inputs, so the
     * stored tax is an amount, not the typed percent. The checks run in this order: product,
     * description, unit, qty, order prefix. The first failure shows a dialog and stores nothing.
     */
    private void addSalesLine()
    {
        productDescription       = productNameInput.getText().toString();
        qty                      = qtyInput.getText().toString();
        unit                     = unitInput.getText().toString();
        price                    = priceInput.getText().toString();
        tax                      = taxAmountText.getText().toString();
        discount                 = discAmountText.getText().toString();

        dbHelper = new DatabaseHelper(getApplicationContext());
        database = dbHelper.getReadableDatabase();

        // Get Prefix values from Settings table
        orderPrefix          = dbHelper.getSalesIdFormat();
        // The order prefix also shows whether settings were imported: if it is empty, the user is
        // offered the DownloadData screen.
        commissionRate       = dbHelper.getUserCommission();
        dbHelper.close();
        database.close();

        if (productId == null || productId.equals(""))
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            // set title
            alertDialogBuilder.setTitle("ERROR");
            alertDialogBuilder.setCancelable(false);
            // set dialog message
            alertDialogBuilder.setMessage("There Is No Product To Add. Please Select A Product ");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        } else if (productDescription == null || productDescription.equals(""))
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            // set title
            alertDialogBuilder.setTitle("ERROR");
            alertDialogBuilder.setCancelable(false);

            // set dialog message
            alertDialogBuilder.setMessage("There Is No Product Description.");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        } else if (unit == null || unit.equals(""))
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            // set title
            alertDialogBuilder.setTitle("ERROR");
            alertDialogBuilder.setCancelable(false);

            // set dialog message
            alertDialogBuilder.setMessage("There Is No Product Unit.");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        } else if (qty == null || qty.equals(""))
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            // set title
            alertDialogBuilder.setTitle("ERROR");
            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setMessage("There Is No Product Qty.");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        }
        else if (orderPrefix == null || orderPrefix.equals(""))   // Check if User doesn't update their settings yet
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            // set title
            alertDialogBuilder.setTitle("ALERT");
            alertDialogBuilder.setCancelable(false);
            // set dialog message
            alertDialogBuilder.setMessage("Your Setting Table is Empty.Import Your Setting Now");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    Intent intent = new Intent(getApplicationContext(), DownloadData.class);
                    startActivity(intent);
                }
            });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        }
        else {
            salesIdLabel.setVisibility(View.VISIBLE);
            settings                 = new EasyPosPreferences();

            // The running number is read from preferences and raised by one, but it is saved back
            // only at invoice time. An order given up before invoicing therefore leaves the
            // running number unchanged.
            orderSequence            = settings.getSoRunningNumber(activity);

            orderSequence = orderSequence + 1;
            String orderVal      = orderIdText.getText().toString();
            // A new id is made only when no order is open: prefix "SO" with running number 41
            // gives "SO-042". Later lines reuse the id already on screen.
            if (orderVal .equals("") || orderVal == null) {
                orderVal        = orderPrefix + "-0" + orderSequence;
            }
            orderIdText.setText(orderVal);
            orderNumber       = orderVal;

            // lineCount goes up before the stock and duplicate checks, so a refused line still
            // uses up a line number.
            lineCount         = lineCount + 1;
            String lineNo     = String.valueOf(lineCount);

            String location = settings.getLocation(activity);
            String devId      = settings.getDeviceId(activity);
            String userId     = settings.getSalesAgent(activity);

            // A qty, price, discount or tax that is not a number throws here and leaves the method
            // before anything is stored.
            double qtyValue   = Double.parseDouble(qty);
            double priceValue = Double.parseDouble(price);
            double discountValue = Double.parseDouble(discount);
            // Qty 2, price 5.00, discount 1.00 and tax amount 0.60 give 10 - 1 + 0.60 = 9.60, the
            // same figure the preview showed.
            double amountAfterDiscount = qtyValue * priceValue - discountValue;
            double taxAmount      = Double.parseDouble(tax);
            double sumLineAmount  = amountAfterDiscount + taxAmount;

            dbHelper = new DatabaseHelper(getApplicationContext());
            database = dbHelper.getReadableDatabase();
            //Select unit costprice from inventTable
            unit = unitInput.getText().toString();
            // Commission is worked out per unit price, not per line. Price 5.00, discount 1.00,
            // cost 3.00 and rate 10 give ((5 - 1) - 3) * 10 / 100 = 0.10 for any qty, because the
            // line's flat discount is taken off the unit price here.
            commission = (((priceValue - discountValue) - dbHelper.getProductCost(productId, unit)) * commissionRate) / 100;

            String lineAmount = String.format("%.2f", sumLineAmount);
            String commAmount = String.format("%.2f", commission);
            // Get date
            Date date = new Date();
            //Get  Time
            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
            // Dates are stored as yyyy-MM-dd, and times as 24-hour with an unpadded second and an
            // AM/PM marker, for example 14:05:7 PM.
            String sysDate = simpledateformat.format(date);
            SimpleDateFormat simpletimeformat = new SimpleDateFormat("HH:mm:s a");
            String sysTime = simpletimeformat.format(date);

            // Only stock at or below zero refuses the line; stock is not compared with the qty
            // asked for. Stock 1 with qty 5 passes and stores -4.00.
            double qtyInStock = dbHelper.queryInventoryQty(productId, unit);

            if (qtyInStock <= 0)
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                // set title
                alertDialogBuilder.setTitle("Warning!");
                // set dialog message
                alertDialogBuilder
                        .setMessage("You Don't Have Sufficient Inventory To Process This Order.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.dismiss();
                            }
                        });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
                dbHelper.close();
                database.close();

            }
            else
            {
                //check for duplicate entry of the same product and same order id
                String status;
                // A non-empty result means the product already has a line in this order. Only
                // product and order are passed, so the same product in another unit is refused
                // too.
                status = dbHelper.getSalesLineProductId(productId,orderVal);

                if (!status.equals("")) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    // set title
                    alertDialogBuilder.setTitle("ALERT");
                    //set cancellable
                    alertDialogBuilder.setCancelable(false);

                    // set dialog message
                    alertDialogBuilder
                            .setMessage("This product is already added." + "You can't add duplicate entry")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    // show it
                    alertDialog.show();
                    dbHelper.close();
                    database.close();
                } else {
                    //add order line data into sales line table
                    dbHelper.insertSalesLine(
                            orderVal,
                            lineNo,
                            productId,
                            productDescription,
                            qty,
                            unit,
                            location,
                            price,
                            discount,
                            tax,
                            productTaxCode,
                            productCategory,
                            productSubCategory,
                            "NON",
                            "NON",
                            lineAmount,
                            commAmount,
                            "ACTIVE",
                            sysDate,
                            sysTime,
                            devId,
                            userId,
                            "0",
                            database);

                    Log.d("SalesLine", "New Line Added");
                    Toast.makeText(getApplicationContext(), "Sales Line Saved", Toast.LENGTH_SHORT).show();

                    /*  ======Update the inventory record======*/
                    double inventQty = qtyInStock - Double.parseDouble(qty);
                    // Stock is lowered by the whole qty and saved to two places: 8 in stock less
                    // qty 2 stores "6.00".
                    String invtQty = String.format("%.2f", inventQty);
                    dbHelper.updateInventoryQty(productId, unit, invtQty, database);
                    Log.e("DATABASE OPERATION ", "InventQty Updated");
                    dbHelper.close();
                    database.close();
                    // soldStatus 0 with qty still holding the form's quantity tells the server a
                    // sale of that amount. updateInventory reads both again when the reply
                    // arrives, so they must stay unchanged until then.
                    soldStatus = 0;
                    updateServerInventory();

                    productNameInput.setText("");

                    // Setting the inputs to "0" rather than empty reruns amountWatcher, and the
                    // preview shows 0.00.
                    qtyInput.setText("0");
                    unitInput.setText("");
                    priceInput.setText("0");
                    discountInput.setText("0");
                    taxInput.setText("0");
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                    try {
                        imm.hideSoftInputFromWindow(discountInput.getApplicationWindowToken(), 0);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

            }
        }
        // The order id is copied to the static field so that Payment and invoiceOrder see the open
        // order.
        currentOrderId = orderIdText.getText().toString();

        if (currentOrderId != null || !currentOrderId.equals(""))
        {
            loadLineTable();
            lineScroll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rewrites the line picked by the last row tap, currentLineId, with the form's values, then
     * moves stock by the difference from originalQty. It runs the same checks as addSalesLine
     * except the duplicate check, and the line keeps its own number.
     */
    private void updateSalesLine()
    {
        productDescription       = productNameInput.getText().toString();
        qty                      = qtyInput.getText().toString();

        price                    = priceInput.getText().toString();
        unit                     = unitInput.getText().toString();
        tax                      = taxAmountText.getText().toString();
        discount= discAmountText.getText().toString();

        dbHelper = new DatabaseHelper(getApplicationContext());
        database = dbHelper.getReadableDatabase();

        // Get Prefix values from Settings table
        orderPrefix          = dbHelper.getSalesIdFormat();
        // Prefix and commission rate are read again on every save, so changed settings apply to
        // the edited line.
        commissionRate       = dbHelper.getUserCommission();
        dbHelper.close();
        database.close();

        if (productId == null || productId.equals(""))
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            // set title
            alertDialogBuilder.setTitle("ERROR");
            alertDialogBuilder.setCancelable(false);
            // set dialog message
            alertDialogBuilder.setMessage("There Is No Product To Add. Please Select A Product ");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        } else if (productDescription == null || productDescription.equals(""))
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            // set title
            alertDialogBuilder.setTitle("ERROR");
            alertDialogBuilder.setCancelable(false);

            // set dialog message
            alertDialogBuilder.setMessage("There Is No Product Description.");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        } else if (unit == null || unit.equals(""))
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            // set title
            alertDialogBuilder.setTitle("ERROR");
            alertDialogBuilder.setCancelable(false);

            // set dialog message
            alertDialogBuilder.setMessage("There Is No Product Unit.");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        } else if (qty == null || qty.equals(""))
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            // set title
            alertDialogBuilder.setTitle("ERROR");
            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setMessage("There Is No Product Qty.");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        }
        else if (orderPrefix == null || orderPrefix.equals(""))   // Check if User doesn't update their settings yet
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            // set title
            alertDialogBuilder.setTitle("ALERT");
            alertDialogBuilder.setCancelable(false);
            // set dialog message
            alertDialogBuilder.setMessage("Your Setting Table is Empty.Import Your Setting Now");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    Intent intent = new Intent(getApplicationContext(), DownloadData.class);
                    startActivity(intent);
                }
            });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        }
        else {
            salesIdLabel.setVisibility(View.VISIBLE);
            settings                 = new EasyPosPreferences();

            orderSequence            = settings.getSoRunningNumber(activity);

            orderSequence = orderSequence + 1;
            String orderVal      = orderIdText.getText().toString();
            if (orderVal .equals("") || orderVal == null) {
                orderVal          = orderPrefix + "-0" + orderSequence;
            }
            orderIdText.setText(orderVal);
            lineCount                = lineCount + 1;
            String.valueOf(lineCount);

            String location = settings.getLocation(activity);
            settings.getDeviceId(activity);
            settings.getSalesAgent(activity);

            double qtyValue   = Double.parseDouble(qty);
            double priceValue = Double.parseDouble(price);
            double discountValue  = Double.parseDouble(discount);
            double amountAfterDiscount = qtyValue * priceValue - discountValue;
            double taxAmount      = Double.parseDouble(tax);
            double sumLineAmount  = amountAfterDiscount + taxAmount;

            dbHelper = new DatabaseHelper(getApplicationContext());
            database = dbHelper.getReadableDatabase();
            //Select unit costprice from inventTable
            unit = unitInput.getText().toString();
            commission = (((priceValue - discountValue) - dbHelper.getProductCost(productId, unit)) * commissionRate) / 100;

            String lineAmount = String.format("%.2f", sumLineAmount);
            String commAmount = String.format("%.2f", commission);
            // Get date
            Date date = new Date();
            //Get  Time
            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
            String sysDate = simpledateformat.format(date);
            SimpleDateFormat simpletimeformat = new SimpleDateFormat("HH:mm:s a");
            String sysTime = simpletimeformat.format(date);

            // The stock check uses stock before the edit, so while stock is at or below zero a
            // line cannot be edited, not even to lower its quantity.
            double qtyInStock = dbHelper.queryInventoryQty(productId, unit);

            if (qtyInStock <= 0)
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                // set title
                alertDialogBuilder.setTitle("Warning!");
                // set dialog message
                alertDialogBuilder
                        .setMessage("You Don't Have Sufficient Inventory To Process This Order.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                dialog.dismiss();
                            }
                        });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
                dbHelper.close();
                database.close();

            }
            else
            {
                //update order line data in sales line table
                dbHelper.updateSalesLine(
                        orderVal,
                        currentLineId,
                        productId,
                        productDescription,
                        qty,
                        unit,
                        location,
                        price,
                        discount,
                        tax,
                        productTaxCode,
                        productCategory,
                        productSubCategory,
                        "NON",
                        "NON",
                        lineAmount,
                        commAmount,
                        "ACTIVE",
                        sysDate,
                        sysTime,
                        "0",
                        database);
                Log.d("SalesLine", "New Line Added");
                Toast.makeText(getApplicationContext(), "Sales Line Saved", Toast.LENGTH_SHORT).show();

                //   ======Update the inventory record======

                qtyDifference= Double.parseDouble(qtyInput.getText().toString());
                // A larger qty takes the extra from stock and a smaller one gives the gap back.
                // Original 3, new 5 and stock 8 store "6.00" with qty "2.0" and soldStatus 0.
                // Original 5, new 2 and stock 8 store "11.00" with qty "3.0" and soldStatus 1.
                qty="0";

                // When the quantity is unchanged, neither branch runs, stock is not written, and
                // soldStatus keeps whatever value it had before.
                if (qtyDifference>originalQty)
                {
                    qtyDifference=qtyDifference-originalQty;
                    qtyInStock =qtyInStock-qtyDifference;
                    // String.valueOf on a double always has a decimal part, so the server receives
                    // "2.0" rather than "2".
                    qty=String.valueOf(qtyDifference);
                    String invtQty = String.format("%.2f", qtyInStock);
                    dbHelper.updateInventoryQty(productId, unit,invtQty, database);
                    Log.e("DATABASE OPERATION ", "InventQty Updated");
                    dbHelper.close();
                    database.close();
                    soldStatus =0;
                }

                else if (qtyDifference<originalQty)
                {
                    qtyDifference=originalQty-qtyDifference;
                    qty=String.valueOf(qtyDifference);

                    String invtQty = String.format("%.2f", qtyInStock+qtyDifference);
                    dbHelper.updateInventoryQty(productId, unit,invtQty, database);
                    Log.e("DATABASE OPERATION ", "InventQty Updated");
                    dbHelper.close();
                    database.close();
                    soldStatus =1;
                }

                // This server call comes after the line is saved. qty now holds the difference
                // computed above, or 0 when the quantity did not change.
                updateServerInventory();

            }
            // Unlike addSalesLine, the form is cleared here even when the stock check refused the
            // edit.
            productNameInput.setText("");
            qtyInput.setText("0");
            unitInput.setText("");
            priceInput.setText("0");
            discountInput.setText("0");
            taxInput.setText("0");
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

            try {
                imm.hideSoftInputFromWindow(discountInput.getApplicationWindowToken(), 0);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        currentOrderId = orderIdText.getText().toString();

        if (currentOrderId != null || !currentOrderId.equals(""))
        {
            loadLineTable();
            lineScroll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sums discount, tax and line amount over the open order's stored lines. Each stored line
     * amount is qty x price - discount + tax, so adding the discount back and taking the tax out
     * leaves the sum before discount and tax. Lines of 9.60 and 4.00, with discounts 1.00 and 0
     * and taxes 0.60 and 0, give 13.60 + 1 - 0.60 = 14.00.
     */
    private void updateTotals(){

        currentOrderId = orderIdText.getText().toString();

        //Get total discount
        dbHelper           = new DatabaseHelper(getApplicationContext());
        database           = dbHelper.getWritableDatabase();
        try {
            // The LIKE pattern matches any order id that contains the current one, as in the other
            // sums in this class.
            String selectDiscountQuery = "SELECT sum(salesLine_product_discount) FROM SalesLine WHERE salesLine_order_id LIKE ?";

            // Each sum opens and closes its own helper and database. If one fails, a toast appears
            // and that field keeps its earlier value, while the remaining sums still run.
            Cursor discountCursor = database.rawQuery(selectDiscountQuery, new String[]{"%" + currentOrderId + "%"});


            if (discountCursor.moveToFirst()) {
                totalDiscount = discountCursor.getDouble(0);
            } else {
                totalDiscount = 0;
            }
            totalDiscountText.setText(String.format("%.2f", totalDiscount));
            discountCursor.close();
            dbHelper.close();
            database.close();

        }catch (Exception e){
            Toast.makeText(getApplicationContext(),
                    "Error ....." + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        //Get total tax
        dbHelper           = new DatabaseHelper(getApplicationContext());
        database           = dbHelper.getWritableDatabase();
        try {
            String selectTaxQuery = "SELECT sum(salesLine_product_tax) FROM SalesLine WHERE salesLine_order_id LIKE ?";

            Cursor taxCursor = database.rawQuery(selectTaxQuery, new String[]{"%" + currentOrderId + "%"});


            if (taxCursor.moveToFirst()) {
                totalTax = taxCursor.getDouble(0);
            } else {
                totalTax = 0;
            }
            totalTaxText.setText(String.format("%.2f", totalTax));
            taxCursor.close();
            dbHelper.close();
            database.close();

        }catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    "Error ....." + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        //Get sub total
        dbHelper           = new DatabaseHelper(getApplicationContext());
        database           = dbHelper.getWritableDatabase();
        try {
            String selectLineAmountQuery = "SELECT sum(salesLine_line_amount) FROM SalesLine WHERE salesLine_order_id LIKE ?";

            Cursor sumLineAmountCursor = database.rawQuery(selectLineAmountQuery, new String[]{"%" + currentOrderId + "%"});

            if (sumLineAmountCursor.moveToFirst()) {
                subTotal = sumLineAmountCursor.getDouble(0);
            } else {
                subTotal = 0;
            }
            subTotal = ( subTotal + totalDiscount )- totalTax;
            subTotalText.setText(String.format("%.2f", subTotal));
            sumLineAmountCursor.close();
            dbHelper.close();
            database.close();

        }catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    "Error ....." + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    //Calculate Rounding
    private void updateRounding(){
        // Rounds the invoice amount to the nearest 0.05 by its last cent digit. subTotal -
        // totalDiscount + totalTax undoes the adjustment made in updateTotals, so the amount
        // rounded is the plain sum of stored line amounts.
        double totalInvoiceAmount = subTotal - totalDiscount + totalTax ;
        //break off the last decimal digit from the invoice amount
        String invoiceAmountString = String.format("%.2f", totalInvoiceAmount);
        String lastDigitText = invoiceAmountString.substring(invoiceAmountString.length() - 1);
        // The last digit becomes hundredths: "10.03" gives "0.03".
        double lastDigitValue = Double.parseDouble("0.0" + lastDigitText);

        // Digits 0 to 2 round down to 0: 10.02 gives an adjustment of -0.02 and 10.00.
        if (lastDigitValue <= 0.02)
        {
            roundingAdjust = 0 - lastDigitValue;
            totalInvoiceAmount = (totalInvoiceAmount + roundingAdjust);
            totalInvoiceAmount = Math.abs(totalInvoiceAmount);
        }
        else if (lastDigitValue <= 0.04)
        {
            // Digits 3 and 4 round up to 5: 10.03 gives +0.02 and 10.05.
            roundingAdjust = 0.05 - lastDigitValue;
            totalInvoiceAmount = totalInvoiceAmount + roundingAdjust;
        }

        else if (lastDigitValue <= 0.07)
        {
            // Digits 5 to 7 round to 5: 10.07 gives -0.02 and 10.05, and 10.05 gives 0.
            roundingAdjust = 0.05 - lastDigitValue;
            totalInvoiceAmount = (totalInvoiceAmount + roundingAdjust);
            totalInvoiceAmount = Math.abs(totalInvoiceAmount);


        }
        else if (lastDigitValue <= 0.09)
        {
            // Digits 8 and 9 round up to the next 0.10: 10.08 gives +0.02 and 10.10.
            roundingAdjust = 0.10 - lastDigitValue;
            totalInvoiceAmount = totalInvoiceAmount + roundingAdjust;
        }

        else
        {
            roundingAdjust = 0;
        }

        // Both labels hold two-place text; Payment reads the invoice amount as the sum due, and
        // invoiceOrder stores both.
        roundingText.setText(String.format("%.2f",roundingAdjust));
        invoiceAmountText.setText(String.format("%.2f", totalInvoiceAmount));

    }

    /**
     * Checks for an open order and a recorded payment and asks for confirmation. It then writes
     * the invoice, marks the order's lines INVOICED, copies them to InventTrans, saves both
     * running numbers, starts three uploads and clears the screen for a new order.
     */
    private void invoiceOrder()
    {

        // Payment sets this label. A value at or below zero means no payment was taken, and the
        // invoice is refused.
        double receivedAmount =   Double.parseDouble(receivedAmountText.getText().toString());

        if(currentOrderId != null && !currentOrderId.equals("")) {
            if (receivedAmount <= 0) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                // set title
                alertDialogBuilder.setTitle("ERROR");
                // set dialog message
                alertDialogBuilder
                        .setMessage("Please Do A Payment First.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();

            } else {

                // The running invoice number is read now, raised by one on YES, and saved after
                // the journal row is written.
                invoiceSequence = settings.getInvRunningNumber(activity);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                // set title
                alertDialogBuilder.setTitle("INVOICE");
                // set dialog message
                alertDialogBuilder
                        .setMessage("Do you want to invoice this order ? This cannot be undone.")
                        .setCancelable(false)
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                try {

                                    invoiceSequence = invoiceSequence + 1;
                                    // Amounts come from the screen labels rather than being
                                    // recomputed, so they are the figures last shown by
                                    // updateTotals, updateRounding and Payment.
                                    String orderNo = orderIdText.getText().toString();
                                    String grossAmount = invoiceAmountText.getText().toString();
                                    String taxAmount = totalTaxText.getText().toString();
                                    String discountAmount = totalDiscountText.getText().toString();
                                    String roundingAmount = roundingText.getText().toString();

                                    dbHelper = new DatabaseHelper(getApplicationContext());
                                    database = dbHelper.getWritableDatabase();
                                    try {
                                        // Adds up the commission stored on each line of the order,
                                        // using the same containment match on the order id.
                                        String selectCommissionQuery = "SELECT sum(line_commission) FROM SalesLine WHERE salesLine_order_id LIKE ?";

                                        Cursor commissionCursor = database.rawQuery(selectCommissionQuery, new String[]{"%" + orderNo + "%"});


                                        if (commissionCursor.moveToFirst()) {
                                            totalCommission = commissionCursor.getDouble(0);
                                        } else {
                                            totalCommission = 0;
                                        }
                                        totalCommissionText = String.format("%.2f", totalCommission);
                                        commissionCursor.close();
                                        dbHelper.close();
                                        database.close();

                                    }catch (Exception e){
                                        Toast.makeText(getApplicationContext(),
                                                "Error ....." + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }

                                    // Get payment date details
                                    Date date = new Date();
                                    DateFormat ISODate = new SimpleDateFormat("yyyy-MM-dd");
                                    DateFormat dateformatDD = new SimpleDateFormat("dd");
                                    DateFormat dateformatMM = new SimpleDateFormat("MM");
                                    DateFormat dateformatYY = new SimpleDateFormat("yyyy");

                                    String transDate = ISODate.format(date);
                                    String paidAmount = receivedAmountText.getText().toString();
                                    String changeAmt = changeAmountText.getText().toString();
                                    String paymentDate = dateformatDD.format(date);
                                    String paymentMonth = dateformatMM.format(date);
                                    String paymentYear = dateformatYY.format(date);
                                    String devId = settings.getDeviceId(activity);
                                    String userId= settings.getSalesAgent(activity);
                                    String terminalId = settings.getLocation(activity);

                                    //Insert Invoice Header
                                    dbHelper = new DatabaseHelper(getApplicationContext());
                                    database = dbHelper.getReadableDatabase();
                                    invoicePrefix    = dbHelper.getInvoiceIdFormat();
                                    // Prefix "INV" with running number 11 gives sequence 12 and
                                    // "INV-012".
                                    invoiceNumber    = invoicePrefix + "-0" + invoiceSequence;

                                    // The customer is always code "1001", "Cash Customer", stored
                                    // next to "CASH", the payment type chosen in Payment, status
                                    // INVOICED and a trailing "0".
                                    dbHelper.insertInvoiceJournal(invoiceNumber,
                                            orderNo,
                                            "1001",
                                            "Cash Customer",
                                            grossAmount,
                                            taxAmount,
                                            discountAmount,
                                            roundingAmount,
                                            totalCommissionText,
                                            transDate,
                                            "CASH",
                                            paymentType,
                                            paidAmount,
                                            changeAmt,
                                            "INVOICED",
                                            paymentDate,
                                            paymentMonth,
                                            paymentYear,
                                            devId,
                                            userId,
                                            terminalId,
                                            "0",
                                            database);

                                    // Marks every line of this order INVOICED once its journal row
                                    // exists.
                                    dbHelper.updateSalesLineStatus(orderNo , "INVOICED", database);

                                    Log.d("InvJournal", "New Line Added");
                                    Toast.makeText(getApplicationContext(), "Invoice Saved", Toast.LENGTH_SHORT).show();

                                    dbHelper.close();
                                    database.close();



                                    //Insert Inventory Transaction
                                    insertInventTrans();

                                    // Both running numbers are saved only here, after the journal
                                    // and inventory rows. An exception before this point leaves
                                    // them as they were for the next try.
                                    settings.setInvRunningNumber(activity, invoiceSequence);
                                    settings.setSoRunningNumber(activity, orderSequence);

                                    // The three uploads start together and run in the background.
                                    // They share syncDialog, so the first reply to arrive hides it
                                    // while the others may still be pending.
                                    syncInvJournal();
                                    syncOrders();
                                    syncInventTrans();

                                } catch (Exception e) {

                                    Toast.makeText(getApplicationContext(), "ERROR : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                                // This reset runs even when the try block failed, so the screen is
                                // cleared whether or not the invoice was stored.
                                lineCount = 0;
                                salesIdLabel.setVisibility(View.GONE);
                                orderIdText.setText("");
                                currentOrderId = null;

                                // The line table is redrawn and then hidden, and the totals go
                                // back to 0.00 for the next order.
                                loadLineTable();
                                lineScroll.setVisibility(View.INVISIBLE);
                                invoiceAmountText.setText("0.00");
                                totalTaxText.setText("0.00");
                                totalDiscountText.setText("0.00");
                                roundingText.setText("0.00");
                                receivedAmountText.setText("0.00");
                                changeAmountText.setText("0.00");
                                subTotalText.setText("0.00");
                                productNameInput.requestFocus();
                            }
                        });
                alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            }
        }

        else
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            // set title
            alertDialogBuilder.setTitle("ERROR");
            // set dialog message
            alertDialogBuilder
                    .setMessage("There Is No Order To Invoice.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();

        }}

    /**
     * Opens a dialog showing the amount due from invoiceAmountText and updates the change as the
     * amount is typed. On OK it copies the paid and change amounts to the screen and shows the
     * invoice button. paymentType is taken from the dialog spinner even when OK is refused.
     */
    public void Payment(View view)
    {
        if (currentOrderId != null && !currentOrderId.equals(""))
        {
            paymentDialog = new Dialog(this);
            paymentDialog.setContentView(R.layout.payment);
            paymentDialog.setTitle("Payment");
            final EditText payAmountInput = (EditText) paymentDialog.findViewById(R.id.edtxtPayAmt);
            final Spinner payTypeSpinner = (Spinner) paymentDialog.findViewById(R.id.spinnerPayType);
            TextView invoiceAmountLabel = (TextView) paymentDialog.findViewById(R.id.txtInvAmount);
            final TextView changeAmountLabel = (TextView) paymentDialog.findViewById(R.id.txtChangeAmt);
            Button okButton = (Button) paymentDialog.findViewById(R.id.btnOK);
            final String totalAmount = invoiceAmountText.getText().toString();
            invoiceAmountLabel.setText("Total Amt : " + totalAmount);
            payAmountInput.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s)
                {
                    try
                    {
                        // Change is amount paid minus amount due: due 9.60 and paid 10 show 0.40.
                        // An empty field counts as 0, so the label ends at -9.60.
                        double invoiceTotal = Double.parseDouble(totalAmount);
                        String payText = payAmountInput.getText().toString();
                        if (payText.equals(""))
                        {
                            payText = "0";
                            changeAmountLabel.setText("0.0");
                        }
                        double change = Double.parseDouble(payText) - invoiceTotal;
                        if (change == 0.0)
                        {
                            changeAmountLabel.setText("0.0");
                        }
                        else
                        {
                            changeAmountLabel.setText(String.format("%.2f", change));
                        }
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                public void beforeTextChanged(CharSequence s, int start,int count, int after){
                }

                public void onTextChanged(CharSequence s, int start,int before, int count)
                {
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    String payText = payAmountInput.getText().toString();
                    // OK parses the change label, not the amount field, so the label must hold a
                    // number when OK is pressed. A negative change, as when paying 5 of 9.60, is
                    // refused.
                    double change = Double.parseDouble(changeAmountLabel.getText().toString());
                    paymentType = payTypeSpinner.getSelectedItem().toString();
                    if (payText != null && !payText.equals(""))
                    {
                        if (change < 0.0)
                        {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                            alertDialogBuilder.setMessage("Error!.Change amount cannot be negative amount ");
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                        else
                        {
                            double paid = Double.parseDouble(payAmountInput.getText().toString());
                            receivedAmountText.setText(String.format("%.2f", paid));
                            changeAmountText.setText(String.format("%.2f", change));
                            payTypeSpinner.getSelectedItem().toString();
                            invoiceButton.setVisibility(View.VISIBLE);
                            invoiceButton.setClickable(true);
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            // toggleSoftInput flips the keyboard's state, hiding it when it is
                            // showing.
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            paymentDialog.dismiss();
                        }
                    }
                    else
                    {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                        alertDialogBuilder.setMessage("Error ! . There is No PayAmount ");
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                }
            });
            paymentDialog.show();
        }
        else
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle("ERROR");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage("There Is No Sales Order.");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Assembles the receipt from fields set by the print button handler: header, ids, date and
     * time, items, totals and tax summary. ReceiptEncoder encodes each section with its own four
     * format bytes. The pieces are joined in order into one array, wrapped by PacketBuilder and
     * written to the printer.
     */
    private void printReceipt()
    {
        String taxName = settings.getTaxCode(activity);
        // Joins code, percent and a percent sign, for example "T1 6%", used as the tax line label.
        String taxTitle = taxName + " " + settings.getTaxPercent(activity) + "%";
        String currency = settings.getCurrencyCode(activity);
        if (taxTitle==null)
        {
            taxLabel=" ";
        }
        else
        {
            taxLabel=taxTitle;
        }

        StringBuilder header = new StringBuilder();
        StringBuilder invoiceID = new StringBuilder();
        StringBuilder datetime = new StringBuilder();
        StringBuilder details = new StringBuilder();
        StringBuilder summary = new StringBuilder();

        header.append("\n\n\n\n" );
        header.append( receiptHeaderText  + "\n\n");
        // currentInvoiceId is taken from the invoice id field when the print button is pressed.
        invoiceID.append("InvoiceID" + " : " + currentInvoiceId + "\n");
        invoiceID.append("DeviceID" + " : " + deviceId + "\n");
        invoiceID.append("UserID" + " : " + userId  + "\n");

        datetime.append(receiptDate + " " + receiptTime + "\n\n\n");
        details.append( "ITEM ID        QTY PRICE  DIS    AMOUNT\n");
        details.append( receiptItemsText  + "\n");
        summary.append("SUBTOTAL :" + "  " + subtotalText + "\n");
        summary.append(taxLabel + " :  " + "  " + taxText + "\n");
        summary.append("ROUNDING" + "  :" + "  " + receiptRoundingText+ "\n");
        if(hasDiscount)
        {
            summary.append(discountLabel+ "-" + discountRateText+ "\n");
        }
        summary.append("   TOTAL :" + currency + " " + totalText + "\n\n");
        summary.append(paymentMethod + "  " + paymentAmount + "\n "  );
        summary.append("Change : " + changeAmount + "\n\n " );

        String footer = "Item Count :" + itemCount + "\n" +
                taxName +
                " Summary      Amount    Tax\n" +
                summaryLabelOne + "          " + summaryTaxOne + "    " + summaryTaxThree + "\n" +
                summaryLabelTwo + "          " + summaryTaxTwo + "    " + summaryTaxFour + "\n" +
                "Total :         " + totalText + "    " + taxText + "\n\n" +
                "***  THANK YOU  ***" + "\n\n";


        byte[] printHeader  = ReceiptEncoder.encodeText(header.toString(),(byte)0,(byte)49,(byte)26,(byte)0);
        byte[] printInvoiceName  = ReceiptEncoder.encodeText(invoiceID.toString() ,(byte)0,(byte)48,(byte)26,(byte)0);
        byte[] printTime    = ReceiptEncoder.encodeText(datetime.toString(),(byte)1,(byte)50,(byte)26,(byte)0);
        byte[] printItems   = ReceiptEncoder.encodeText(details.toString(),(byte)1,(byte)48,(byte)26,(byte)0);
        byte[] printSummary = ReceiptEncoder.encodeText(summary.toString(),(byte)0,(byte)50,(byte)26,(byte)0);
        byte[] printFooter  = ReceiptEncoder.encodeText(footer,(byte)1,(byte)48,(byte)26,(byte)0);

        //byte array
        byte[] receipt = new byte[printHeader.length + printInvoiceName.length + printTime.length  + printItems.length + printSummary.length + printFooter.length];
        // Each copy starts where the earlier pieces end, at the sum of their lengths, so the
        // sections print in the order header, ids, time, items, summary, footer.
        System.arraycopy(printHeader, 0, receipt, 0, printHeader.length);
        System.arraycopy(printInvoiceName, 0, receipt, printHeader.length, printInvoiceName.length);
        System.arraycopy(printTime, 0, receipt, printInvoiceName.length + printHeader.length, printTime.length);
        System.arraycopy(printItems, 0, receipt, printTime.length + printInvoiceName.length + printHeader.length, printItems.length);
        System.arraycopy(printSummary, 0, receipt, printItems.length + printTime.length + printInvoiceName.length + printHeader.length, printSummary.length);
        System.arraycopy(printFooter, 0, receipt, printSummary.length + printItems.length + printTime.length + printInvoiceName.length + printHeader.length, printFooter.length);

        // The whole receipt goes out as one packet in a single write.
        byte[] packaged = PacketBuilder.buildPacket((byte) 0x44, receipt, 0x00, receipt.length);//Build a packet of the receipt data
        printBytes(packaged);//Print the bytes.
    }

    /**
     * Rebuilds the order line table as one header row of nine labels, then one row per cursor row
     * with one TextView per column. The click handlers read children 0 to 8 by position.
     * getSalesLineCursor must therefore return id, product id, description, unit, qty, price,
     * discount, tax and amount as its first nine columns.
     */
    public void loadLineTable()
    {
        // Clears the table first so repeated calls do not stack rows.
        lineTable.removeAllViews();
        dbHelper = new DatabaseHelper(getApplicationContext());
        database = dbHelper.getReadableDatabase();
        Cursor c = dbHelper.getSalesLineCursor();
        final int rows = c.getCount();
        final int cols =  c.getColumnCount();
        // Rows are read in cursor order, with moveToNext at the end of each pass. An empty cursor
        // leaves only the header row.
        c.moveToFirst();
        TableRow rowHeader = new TableRow(Products.this);
        rowHeader.setBackgroundColor(Color.parseColor("#FFEBF5FF"));
        rowHeader.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));

        TextView id= new TextView(this);
        id.setText("ID");
        id.setTextColor(Color.BLACK);
        id.setPadding(5, 5, 5, 5);
        rowHeader.addView(id);

        TextView pid= new TextView(this);
        pid.setText("Product ID");
        pid.setTextColor(Color.BLACK);
        pid.setPadding(5, 5, 5, 5);
        rowHeader.addView(pid);

        TextView desc= new TextView(this);
        desc.setText("DESCRIPTION");
        desc.setTextColor(Color.BLACK);
        desc.setPadding(5, 5, 5, 5);
        rowHeader.addView(desc);

        TextView unit= new TextView(this);
        unit.setText(" UNIT");
        unit.setTextColor(Color.BLACK);
        unit.setPadding(5, 5, 5, 5);
        rowHeader.addView(unit);

        TextView qty= new TextView(this);
        qty.setText("  QTY");
        qty.setTextColor(Color.BLACK);
        qty.setPadding(5, 5, 5, 5);
        rowHeader.addView(qty);

        TextView price= new TextView(this);
        price.setText("  PRICE");
        price.setTextColor(Color.BLACK);
        price.setPadding(5, 5, 5, 5);
        rowHeader.addView(price);

        TextView discount= new TextView(this);
        discount.setText(" DISCOUNT");
        discount.setTextColor(Color.BLACK);
        discount.setPadding(5, 5, 5, 5);
        rowHeader.addView(discount);

        TextView tax= new TextView(this);
        tax.setText(" TAX");
        tax.setTextColor(Color.BLACK);
        tax.setPadding(5, 5, 5, 5);
        rowHeader.addView(tax);

        TextView amount= new TextView(this);
        amount.setText(" AMOUNT");
        amount.setTextColor(Color.BLACK);
        amount.setPadding(5, 5, 5, 5);
        rowHeader.addView(amount);

        lineTable.addView(rowHeader, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.FILL_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < rows; i++)
        {
            TableRow row = new TableRow(this);
            row.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.FILL_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
            row.setClickable(true);
            // A tap loads the line into the form for editing and records which line and quantity
            // it was.
            row.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    TableRow tr = (TableRow) v;

                    TextView tid = (TextView)tr.getChildAt(0);
                    TextView pid = (TextView)tr.getChildAt(1);
                    TextView desc = (TextView)tr.getChildAt(2);
                    TextView unit = (TextView)tr.getChildAt(3);
                    TextView qty = (TextView)tr.getChildAt(4);
                    TextView price = (TextView)tr.getChildAt(5);
                    TextView discount = (TextView)tr.getChildAt(6);
                    TextView tax = (TextView)tr.getChildAt(7);
                    TextView amount = (TextView)tr.getChildAt(8);

                    productNameInput.setText(desc.getText().toString());
                    unitInput.setText(unit.getText().toString());
                    qtyInput.setText(qty.getText().toString());
                    priceInput.setText(price.getText().toString());
                    discountInput.setText(discount.getText().toString());

                    String autoTax = tax.getText().toString();
                    String priceText = price.getText().toString();
                    String qtyText = qty.getText().toString();

                    double taxPercent=0;

                    // The stored tax is an amount, so the percent is recovered as tax x 100 /
                    // (price x qty): tax 0.60, price 5 and qty 2 give 6.00. A zero price or qty
                    // gives Infinity or NaN, not an exception.
                    taxPercent = Double.parseDouble(autoTax) * 100;
                    taxPercent = taxPercent/( (Double.parseDouble(priceText)) * ((Double.parseDouble(qtyText))) );

                    String taxPercentText = String.format("%.2f", taxPercent);
                    taxInput.setText(taxPercentText);
                    lineAmountText.setText(amount.getText().toString());

                    // currentLineId and productId point updateSalesLine at this line.
                    currentLineId = tid.getText().toString();
                    productId =pid.getText().toString();
                    // The line keeps the tax code, category and sub-category it was stored with.
                    dbHelper = new DatabaseHelper(getApplicationContext());
                    database = dbHelper.getReadableDatabase();
                    String selectLineQuery = "SELECT salesLine_product_tax_code, salesLine_product_category, salesLine_product_sub_category"
                            + " FROM SalesLine WHERE salesLine_order_id = ? AND salesLine_line_id = ?";
                    Cursor lineCursor = database.rawQuery(selectLineQuery, new String[]{orderIdText.getText().toString(), currentLineId});
                    if (lineCursor.moveToFirst()) {
                        productTaxCode = lineCursor.getString(0);
                        productCategory = lineCursor.getString(1);
                        productSubCategory = lineCursor.getString(2);
                    }
                    lineCursor.close();
                    dbHelper.close();
                    database.close();

                    // originalQty is the stored quantity, the base updateSalesLine uses to work
                    // out how much stock to move.
                    originalQty= Double.parseDouble(qty.getText().toString());
                }
            });
            row.setLongClickable(true);
            row.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // A long press offers to delete the line and return its quantity to stock.
                    TableRow tr = (TableRow) v;
                    //Get text from row views
                    TextView tid = (TextView)tr.getChildAt(0);
                    TextView pid = (TextView)tr.getChildAt(1);
                    TextView desc = (TextView)tr.getChildAt(2);
                    TextView unit = (TextView)tr.getChildAt(3);
                    TextView qty = (TextView)tr.getChildAt(4);
                    TextView price = (TextView)tr.getChildAt(5);
                    TextView discount = (TextView)tr.getChildAt(6);
                    TextView tax = (TextView)tr.getChildAt(7);
                    TextView amount = (TextView)tr.getChildAt(8);
                    currentOrderId = orderIdText.getText().toString();
                    currentLineId = tid.getText().toString();
                    final String prdctId =pid.getText().toString();
                    final String uom = unit.getText().toString();
                    final String qtyNo = qty.getText().toString();


                    dbHelper           = new DatabaseHelper(getApplicationContext());
                    database           = dbHelper.getReadableDatabase();
                    // The new stock is worked out before the dialog: stock 8 plus line qty 2 gives
                    // "10.00", written only on YES.
                    double inventStock = dbHelper.queryInventoryQty(prdctId,uom); //The quantity value of this product from inventory table

                    double enteredQty = Double.parseDouble(qtyNo);

                    double inventQty= enteredQty+inventStock;

                    final String invtQty = String.format("%.2f", inventQty);

                    dbHelper.close();
                    database.close();

                    //Popup confirmation message
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    // set dialog message
                    alertDialogBuilder.setMessage("Do You Want To Delete Order Line "+tid.getText().toString());
                    alertDialogBuilder.setCancelable(true);

                    alertDialogBuilder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which)
                        {

                            //If user press YES, then delete line
                            dbHelper = new DatabaseHelper(getApplicationContext());
                            database = dbHelper.getReadableDatabase();
                            dbHelper.deleteSalesLine(currentOrderId,currentLineId, database);
                            Log.e("DATABASE OPERATION ", "Line Deleted");

                            dbHelper.updateInventoryQty(prdctId,uom,invtQty, database);
                            Log.e("DATABASE OPERATION ", "InventQty Updated");
                            dbHelper.close();
                            database.close();
                            loadLineTable();
                            updateTotals();
                            updateRounding();

                            // The line's product, unit and quantity become the request values, and
                            // soldStatus 1 marks a give-back, so the server's stock is raised by
                            // that quantity.
                            productId = prdctId;
                            Products.this.unit = uom;
                            Products.this.qty = qtyNo;
                            soldStatus = 1;

                            updateServerInventory();
                        }
                    });

                    alertDialogBuilder.setNegativeButton("NO",new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog,int id) {
                            //if user press NO,just close the popup
                            dialog.dismiss();
                        }
                    });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    // show it
                    alertDialog.show();
                    // Returning false leaves the long press unconsumed, so the row's click handler
                    // also runs when the finger lifts and fills the form with this line.
                    return false;
                }
            });
            // inner for loop
            for (int j = 0; j < cols; j++) {

                // One text view per cursor column, in column order; both row handlers depend on
                // that order.
                TextView tv = new TextView(this);
                tv.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                tv.setBackgroundColor(Color.parseColor("#ffffff"));
                tv.setGravity(Gravity.LEFT);
                tv.setTextSize(15);
                tv.setTextColor(Color.BLACK);
                tv.setPadding(10, 10, 10, 10);
                tv.setText(c.getString(j));
                row.addView(tv);
            }

            c.moveToNext(); // move to the next row
            lineTable.addView(row);// add the row to the TableLayout

            // Columns 1 to 4, product id to qty, stretch to fill spare width. Setting this again
            // for each row has the same effect as setting it once.
            lineTable.setColumnStretchable(1, true);
            lineTable.setColumnStretchable(2,true);
            lineTable.setColumnStretchable(3,true);
            lineTable.setColumnStretchable(4,true);
        }
        c.close();
        dbHelper.close();
        database.close();

    }

    /**
     * With an order on screen, leaving needs confirmation. YES clears the static order and invoice
     * ids and closes the screen, leaving the stored lines in the database.
     */
    @Override
    public void onBackPressed()
    {
        currentOrderId = orderIdText.getText().toString();

        if (!currentOrderId.equals("")&& currentOrderId!=null) {

            //Popup confirmation message
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle("Exit");
            // set dialog message
            alertDialogBuilder.setMessage("Do You Want To Exit? Please Clear Your Order Line Before Exit.");
            alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    currentOrderId       = null;
                    invoiceNumber        = null;
                    finish();
                }
            });

            alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //if user press NO,just close the popup
                    dialog.dismiss();
                }
            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        } else {
            finish();
        }
    }

    /**
     * Applies the server's inventory rows locally. Each row's quantity is lowered by the qty field
     * (raised for a line given back, soldStatus 1) before saving, so a server quantity of 20 with
     * qty "3" stores "17.0", not the two-decimal form used elsewhere.
     */
    public void updateInventory(String response) {

        try {

            // The reply is one array; each object supplies product id, name, quantity, unit,
            // location and status.
            JSONArray tempArray = new JSONArray(response);
            System.out.println(tempArray.length());
            if (tempArray.length() != 0) {
                for (int i = 0; i < tempArray.length(); i++) {


                    JSONObject jsonObject    = (JSONObject) tempArray.get(i);
                    inventMap  = new HashMap<String, String>();

                    // soldStatus and qty are read when the reply arrives, not when the request was
                    // sent, so any change to them in between changes the stored result.
                    double updateInvent        = soldStatus == 1 ? -Double.parseDouble(qty) : Double.parseDouble(qty);
                    double updateQty           = Double.parseDouble(jsonObject.get("invent_product_qty").toString()) - updateInvent;

                    inventMap.put("invent_product_id", jsonObject.get("invent_product_id").toString());
                    inventMap.put("invent_product_name", jsonObject.get("invent_product_name").toString());
                    inventMap.put("invent_product_qty", String.valueOf(updateQty));
                    inventMap.put("invent_product_uom", jsonObject.get("invent_product_uom").toString());
                    inventMap.put("invent_product_location", jsonObject.get("invent_product_location").toString());
                    inventMap.put("invent_product_status", jsonObject.get("invent_product_status").toString());

                    dbHelper              = new DatabaseHelper(getApplicationContext());
                    database              = dbHelper.getReadableDatabase();
                    // The stored quantity comes from the server's figure, not the local one, so it
                    // replaces the stock that addSalesLine or updateSalesLine wrote locally before
                    // the request.
                    dbHelper.updateInventory(inventMap);
                    dbHelper.close();
                    database.close();

                }
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON is only logged, and rows saved before the error stay
            // saved.
            e.printStackTrace();

        }
    }


    //Copies the sales lines of the current order into the InventTrans table

    public void insertInventTrans() {

        // Copies the lines of the order just invoiced into InventTrans, then sets the transaction
        // type.
        dbHelper = new DatabaseHelper(getApplicationContext());
        database = dbHelper.getReadableDatabase();
        String query  = "SELECT * FROM SalesLine WHERE salesLine_order_id LIKE ?";
        // orderNumber is set by addSalesLine, and the LIKE pattern matches any order id containing
        // it.
        Cursor cursor = database.rawQuery(query, new String[]{"%" + orderNumber + "%"});

        //copy all salesLine data from sales line table to inventTrans table
        if(cursor != null && cursor.getCount() > 0){

            // One INSERT ... SELECT copies each matching line. The order id goes into the
            // transaction id column and the device user into the user column.
            String insertQuery = "INSERT INTO InventTrans(inventTrans_product_id,inventTrans_product_name,inventTrans_product_uom,inventTrans_product_qty,inventTrans_trans_id,inventTrans_location,inventTrans_trans_date,inventTrans_trans_time,inventTrans_user) " +
                    "SELECT salesLine_product_id,salesLine_product_name,salesLine_product_uom,salesLine_product_qty,salesLine_order_id,salesLine_product_location,salesLine_trans_date,salesLine_trans_time,salesLine_DeviceUser FROM SalesLine WHERE salesLine_order_id LIKE ?";
            database.execSQL(insertQuery, new Object[]{"%" + orderNumber + "%"});

            dbHelper.close();
            database.close();}
        else {

            // With no matching lines nothing is copied and a toast says so.
            Toast.makeText(getApplicationContext(),"There is no data to save", Toast.LENGTH_LONG).show();

        }

        dbHelper = new DatabaseHelper(getApplicationContext());
        database = dbHelper.getReadableDatabase();
        // updateInventTransType runs whether or not any rows were copied.
        dbHelper.updateInventTransType("SALES","0",database);
        dbHelper.close();
        database.close();

    }

    /**
     * Uploads the InvJournal JSON from the helper. The reply is a JSON array of objects with
     * InvoiceID and Sync. Only the Sync value is passed to updateInvoiceSync, and the id is
     * kept in the static syncedId.
     */
    public void syncInvJournal()
    {
        // Builds a request with the invoice journal JSON from the helper and posts it to
        // syncInvJournal.php in the background.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        dbHelper = new DatabaseHelper(getApplicationContext());
        database = dbHelper.getReadableDatabase();
        // Without a connection nothing is sent and a dialog says so.
        isInternetAvailable = networkChecker.isConnected();
        if (isInternetAvailable)
        {
            syncDialog.show();
            params.put("invJournalJSON", dbHelper.getUnsyncedInvoicesJson());
            client.post(serverUrl + "syncData/syncInvJournal.php", params, new AsyncHttpResponseHandler()
            {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                    syncDialog.hide();
                    // Failures only hide the dialog and show a toast chosen by status code. 404
                    // and 500 get their own messages, and any other code, including no response at
                    // all, gets the general one.
                    if (statusCode == 404)
                    {
                        Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                    }
                    else if (statusCode == 500)
                    {
                        Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    syncDialog.hide();
                    try
                    {
                        // The completion toast shows only after every returned object is
                        // processed. A reply that is not valid JSON shows an error toast instead.
                        String response = new String(responseBody, "UTF-8");
                        JSONArray tempArray = new JSONArray(response);
                        System.out.println(tempArray.length());
                        for (int i = 0; i < tempArray.length(); i++)
                        {
                            JSONObject jsonObject = (JSONObject) tempArray.get(i);
                            System.out.println(jsonObject.get("InvoiceID"));
                            System.out.println(jsonObject.get("Sync"));
                            syncedId = jsonObject.get("InvoiceID").toString();
                            syncValue = jsonObject.get("Sync").toString();
                            dbHelper = new DatabaseHelper(getApplicationContext());
                            database = dbHelper.getReadableDatabase();
                            dbHelper.updateInvoiceSync(syncValue, database);
                            dbHelper.close();
                            database.close();
                        }
                        Toast.makeText(getApplicationContext(), "DB Sync completed!", Toast.LENGTH_LONG).show();
                    }
                    catch (JSONException e)
                    {
                        Toast.makeText(getApplicationContext(), "Error Occured [Server's JSON response might be invalid]!", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        else
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setMessage("Sorry! There is no Internet connection.");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Uploads the sales-line JSON from the helper as OrderJSON to syncOrder.php. Each reply
     * object's Sync value goes to updateSalesLineSync, with the same failure handling as the
     * journal upload.
     */
    public void syncOrders()
    {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        dbHelper = new DatabaseHelper(getApplicationContext());
        database = dbHelper.getReadableDatabase();
        isInternetAvailable = networkChecker.isConnected();
        if (isInternetAvailable)
        {
            syncDialog.show();
            // The request is built before the post, and the post is sent even when the helper's
            // JSON holds nothing.
            params.put("OrderJSON", dbHelper.getUnsyncedSalesLinesJson());
            if (!params.equals("") && params != null)
            {
                client.post(serverUrl + "syncData/syncOrder.php", params, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                    {
                        syncDialog.hide();
                        if (statusCode == 404)
                        {
                            Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                        }
                        else if (statusCode == 500)
                        {
                            Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                    {
                        syncDialog.hide();
                        try
                        {
                            String response = new String(responseBody, "UTF-8");
                            JSONArray tempArray = new JSONArray(response);
                            System.out.println(tempArray.length());
                            for (int i = 0; i < tempArray.length(); i++)
                            {
                                JSONObject jsonObject = (JSONObject) tempArray.get(i);
                                System.out.println(jsonObject.get("SalesID"));
                                System.out.println(jsonObject.get("Sync"));
                                // SalesID is kept in syncedId and only Sync is passed on, so each
                                // object's update depends on the Sync value alone.
                                syncedId = jsonObject.get("SalesID").toString();
                                syncValue = jsonObject.get("Sync").toString();
                                dbHelper = new DatabaseHelper(getApplicationContext());
                                database = dbHelper.getReadableDatabase();
                                dbHelper.updateSalesLineSync(syncValue, database);
                                dbHelper.close();
                                database.close();
                            }
                            Toast.makeText(getApplicationContext(), "DB Sync completed!", Toast.LENGTH_LONG).show();
                        }
                        catch (JSONException e)
                        {
                            Toast.makeText(getApplicationContext(), "Error Occured [Server's JSON response might be invalid]!", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Nothing to Sync!", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setMessage("Sorry! There is no Internet connection.");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Uploads the InventTrans JSON from the helper to syncInventTrans.php. Each reply object's
     * Sync value goes to updateInventTransSync.
     */
    public void syncInventTrans()
    {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        dbHelper = new DatabaseHelper(getApplicationContext());
        database = dbHelper.getReadableDatabase();
        isInternetAvailable = networkChecker.isConnected();
        if (isInternetAvailable)
        {
            syncDialog.show();
            // Sent under the key inventTransJSON, in the same way as the other two uploads.
            params.put("inventTransJSON", dbHelper.getUnsyncedInventTransJson());
            client.post(serverUrl + "syncData/syncInventTrans.php", params, new AsyncHttpResponseHandler()
            {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                    syncDialog.hide();
                    if (statusCode == 404)
                    {
                        Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                    }
                    else if (statusCode == 500)
                    {
                        Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    syncDialog.hide();
                    try
                    {
                        String response = new String(responseBody, "UTF-8");
                        JSONArray tempArray = new JSONArray(response);
                        System.out.println(tempArray.length());
                        for (int i = 0; i < tempArray.length(); i++)
                        {
                            JSONObject jsonObject = (JSONObject) tempArray.get(i);
                            System.out.println(jsonObject.get("TransID"));
                            System.out.println(jsonObject.get("Sync"));
                            // TransID is kept in the static transId; only Sync is passed to the
                            // helper.
                            transId = jsonObject.get("TransID").toString();
                            syncValue = jsonObject.get("Sync").toString();
                            dbHelper = new DatabaseHelper(getApplicationContext());
                            database = dbHelper.getReadableDatabase();
                            dbHelper.updateInventTransSync(syncValue, database);
                            dbHelper.close();
                            database.close();
                        }
                        Toast.makeText(getApplicationContext(), "DB Sync completed!", Toast.LENGTH_LONG).show();
                    }
                    catch (JSONException e)
                    {
                        Toast.makeText(getApplicationContext(), "Error Occured [Server's JSON response might be invalid]!", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        else
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setMessage("Sorry! There is no Internet connection.");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    // Sends the selected product's quantity change to the server and applies the returned stock locally
    public void updateServerInventory()
    {
        // The request carries one object with ProductID, Unit, Location, QTY and SoldStatus, and
        // Gson turns it into a one-element JSON array. Field order in the JSON follows the
        // HashMap, not the put order.
        String location = settings.getLocation(activity);
        RequestParams params = new RequestParams();
        // The dialog is shown without a connection check. With no network the failure handler
        // hides it again.
        syncDialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("ProductID", productId);
        map.put("Unit", unit);
        map.put("Location", location);
        // qty is sent as text as it stands, so "3", "0" and "2.0" all occur.
        map.put("QTY", qty);
        map.put("SoldStatus", String.valueOf(soldStatus));
        list.add(map);
        String updateJson = new GsonBuilder().create().toJson(list);
        System.out.println(updateJson);
        params.add("updateInventJSON", updateJson);
        client.post(serverUrl + "exportData/getUpdateInventory.php", params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                syncDialog.hide();
                if (statusCode == 404)
                {
                    Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                }
                else if (statusCode == 500)
                {
                    Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                syncDialog.hide();
                String response;
                try
                {
                    response = new String(responseBody, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                    response = null;
                }
                // An empty array "[]" means the server has no row for the product; any other reply
                // goes to updateInventory.
                if (response.equals("[]"))
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setMessage("Sorry! No record found in Server");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                else
                {
                    updateInventory(response);
                }
            }
        });
    }
}
