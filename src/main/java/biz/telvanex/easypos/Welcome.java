/*
 * Shows a home dashboard with the signed-in sales agent, today's, this month's and this year's
 * sales totals summed from InvJournal, and tables of top and least selling products, plus a
 * navigation drawer whose entries open other screens. onCreate finds the views, reads the admin
 * flag, loads every figure and builds the drawer; onRestart reloads the figures when the user
 * comes back. Each loader opens its own DatabaseHelper into the shared dbHelper and database
 * fields, so those fields hold whichever helper was opened last. Taps on drawer rows are caught by
 * a touch listener and routed through navigate by row position.
 */
package biz.telvanex.easypos;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import biz.telvanex.easypos.database.DatabaseHelper;
import biz.telvanex.easypos.getData.DownloadData;
import biz.telvanex.easypos.gps.GPS;
import biz.telvanex.easypos.inventory.OnHand;
import biz.telvanex.easypos.license.ActivateLicense;
import biz.telvanex.easypos.report.SalesReport;
import biz.telvanex.easypos.setup.AppSetup;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Welcome extends AppCompatActivity {

    /**
     * Log tag used when the drawer closes.
     */
    private static String TAG = Welcome.class.getSimpleName();

    /**
     * Latest totals from the three loaders; each keeps its previous value if its query throws.
     */
    double dailySales,yearlySales,monthlySales;

    TextView welcomeText,top10ProductLabel,leastSellingProductLabel,userIdText,dailyAmountText,monthlyAmountText,yearlyAmountText;
    TextView totalDailySalesLabel,totalMonthSalesLabel,totalYearlySalesLabel;
    TextView dailySalesLabel,monthlySalesLabel,yearlySalesLabel;

    /**
     * Filled row by row from the top and least selling cursors; the layout supplies only the empty
     * tables.
     */
    TableLayout top10Table,leastSellingTable;

    SQLiteDatabase database;
    DatabaseHelper dbHelper;

    private RecyclerView recyclerView;
    RecyclerView.Adapter recyclerAdapter;
    RecyclerView.LayoutManager layoutManager;

    /**
     * permission holds the admin flag read in onCreate, and navigate lets only the value 1 open
     * reports or GPS. menuIcons has eight entries, as many as navigate's cases 1 to 8; position 0
     * matches no case and does nothing.
     */
    int permission,menuIcons[] = {R.drawable.sales,R.drawable.setting,R.drawable.imp,R.drawable.inventory,R.drawable.report,R.drawable.location,R.drawable.key,R.drawable.exit};

    String titles[],subtitles[];
    /**
     * Defaults replaced in onCreate, companyName by the sales agent string and companyMotto by
     * getCompanyName, before both go to MenuAdapter.
     */
    String companyName = "Company Name";
    String companyMotto = "Company Moto";

    EasyPosPreferences userHelper;

    /**
     * Stands for this activity in the preference lookups and the dialog builders.
     */
    Activity activity = this;


    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle adjust its drawer icon to the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState matches the icon to whether the drawer is open, for instance after state
        // restore; it runs after onCreate has built the toggle.
        if(drawerToggle!=null)
            drawerToggle.syncState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        Toolbar toolbar = (Toolbar) findViewById(R.id.menu_bar);
        setSupportActionBar(toolbar);

        // setStatusBarColor exists only from Lollipop on, and takes effect only with system bar
        // backgrounds drawn and translucent status cleared.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#1976d2"));
        }

        Typeface.createFromAsset(getAssets(), "fonts/orange_juice.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/AgentOrange.ttf");
        // headingFont styles the welcome text and every section label below.
        final Typeface headingFont = Typeface.createFromAsset(getAssets(), "fonts/SnackerComic.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/Sans Serif Shaded.ttf");

        userHelper = new EasyPosPreferences();
        // The agent id is shown on screen and also keys the admin flag lookup.
        String userID = userHelper.getSalesAgent(activity);

        welcomeText = (TextView)findViewById(R.id.txtWelcome);
        welcomeText.setTypeface(headingFont);
        userIdText = (TextView)findViewById(R.id.txtUserID);
        userIdText.setText(userID);

        //display sales
        dailyAmountText = (TextView)findViewById(R.id.lbTotalSalesDailyAmount);
        monthlyAmountText = (TextView)findViewById(R.id.lbTotalSalesMonthlyAmount);
        yearlyAmountText = (TextView)findViewById(R.id.lbTotalSalesYearlyAmount);

        // information label
        totalDailySalesLabel = (TextView)findViewById(R.id.lbTotalDailySales);
        totalDailySalesLabel.setTypeface(headingFont);
        totalMonthSalesLabel = (TextView)findViewById(R.id.lbTotalMonthSales);
        totalMonthSalesLabel.setTypeface(headingFont);
        totalYearlySalesLabel = (TextView)findViewById(R.id.lbTotalYearlySales);
        totalYearlySalesLabel.setTypeface(headingFont);

        //Products
        top10ProductLabel= (TextView)findViewById(R.id.lbtop10Product);
        top10ProductLabel.setTypeface(headingFont);
        leastSellingProductLabel= (TextView)findViewById(R.id.lblow10Product);
        leastSellingProductLabel.setTypeface(headingFont);

        //sales
        dailySalesLabel = (TextView)findViewById(R.id.lbDailySales);
        dailySalesLabel.setTypeface(headingFont);
        monthlySalesLabel = (TextView)findViewById(R.id.lbMonthlySales);
        monthlySalesLabel.setTypeface(headingFont);
        yearlySalesLabel = (TextView)findViewById(R.id.lbYearlySales);
        yearlySalesLabel.setTypeface(headingFont);

        top10Table = (TableLayout)findViewById(R.id.Table_Top10_view);
        leastSellingTable = (TableLayout)findViewById(R.id.Table_TopLow_view);

        dbHelper = new DatabaseHelper(getApplicationContext());
        // A short-lived connection just to read the admin flag; it is closed before the loaders
        // open their own.
        database = dbHelper.getReadableDatabase();

        permission = dbHelper.getAdminFlag(userID);

        dbHelper.close();database.close();

        // These run after every view lookup above, because each writes into those TextView and
        // TableLayout fields.
        loadDailySales();
        loadMonthlySales();
        loadYearlySales();

        loadTop10Products();
        loadLeastSellingProducts();

        titles = getResources().getStringArray(R.array.title_array);
        subtitles = getResources().getStringArray(R.array.subtitle_array);
        companyName = userHelper.getSalesAgent(activity);

        dbHelper = new DatabaseHelper(getApplicationContext());
        database = dbHelper.getReadableDatabase();
        companyMotto = dbHelper.getCompanyName();
        dbHelper.close();database.close();

        Bitmap banner =BitmapFactory.decodeResource(getResources(),R.drawable.profile);


        recyclerView = (RecyclerView)findViewById(R.id.RecyclerView);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);

        // The list's size does not depend on its contents, so adapter changes can skip a full
        // relayout.
        recyclerView.setHasFixedSize(true);

         // The drawer adapter receives the string arrays from resources, the icons, both header
         // strings and the banner bitmap.
         recyclerAdapter = new MenuAdapter(titles,subtitles,menuIcons,companyName,companyMotto,banner);
        recyclerView.setAdapter(recyclerAdapter);

        // onSingleTapUp returning true makes onTouchEvent report true only for the up event that
        // completes a tap, so drags and scrolls never trigger navigation.
        final GestureDetector gestureDetector = new GestureDetector(Welcome.this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

        });

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
                // null when the touch falls between or outside rows.
                View child = rv.findChildViewUnder(motionEvent.getX(),motionEvent.getY());

                // The detector has to see the down event as well as the up to recognise a tap,
                // which is why every intercepted event is fed to it.
                if(child!=null && gestureDetector.onTouchEvent(motionEvent)){

                    // Returning true intercepts the gesture so the RecyclerView does not also
                    // handle this tap.
                    navigate(rv.getChildLayoutPosition(child));
                    return true;
                }

                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }
        });

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Lets the action bar's home button act as the drawer toggle.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Opening the drawer sets the action bar title to "Menu" and closing puts the screen's
        // title back. Both invalidate the options menu so it is rebuilt.
        drawerToggle = new ActionBarDrawerToggle(this,drawerLayout,R.string.drawer_open,R.string.drawer_close)
        {
            @Override
            public void onDrawerClosed(View drawerView) {

                super.onDrawerClosed(drawerView);

                Log.d(TAG, "onDrawerClosed: " + getTitle());
                getSupportActionBar().setTitle(getTitle());

                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle("Menu");
                invalidateOptionsMenu();

                invalidateOptionsMenu();
            }

        };

        // Registering the toggle as a drawer listener is what runs the title callbacks above.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(true);




    }



    /**
     * Maps a drawer row position to an action; for example, position 5 with permission 0 closes
     * the drawer and shows a notice instead of opening SalesReport. Positions outside 1 to 8 do
     * nothing.
     */
    private void navigate(int position){

        switch (position){

            case 1:
                // closeDrawer needs recyclerView to be the drawer panel itself; DrawerLayout
                // throws for a view that is not a drawer.
                drawerLayout.closeDrawer(recyclerView);
                startActivity(new Intent(getApplicationContext(),Products.class));
                break;

            case 2:
                drawerLayout.closeDrawer(recyclerView);
                startActivity(new Intent(getApplicationContext(),AppSetup.class));

                break;

            case 3:
                drawerLayout.closeDrawer(recyclerView);
                startActivity(new Intent(getApplicationContext(),DownloadData.class));
                break;

            case 4:
                drawerLayout.closeDrawer(recyclerView);

                startActivity(new Intent(getApplicationContext(),OnHand.class));

                break;

            case 5:
                drawerLayout.closeDrawer(recyclerView);

                // Any flag other than exactly 1 is refused.
                if(permission != 1)
                {
                    android.app.AlertDialog.Builder builder= new android.app.AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
                    builder.setMessage("Sorry You Don't Have Permission To View Report");

                    // Not cancelable, so only OK closes the notice.
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    builder.show();
                }
                else{

                    startActivity(new Intent(getApplicationContext(),SalesReport.class));

                }
                break;

            case 6:

                drawerLayout.closeDrawer(recyclerView);

                // Same check and notice as the report entry.
                if(permission != 1)
                {
                    android.app.AlertDialog.Builder builder= new android.app.AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
                    builder.setMessage("Sorry You Don't Have Permission To Manage GPS");

                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    builder.show();
                }
                else{

                    startActivity(new Intent(getApplicationContext(),GPS.class));

                }
                break;

            case 7:
                drawerLayout.closeDrawer(recyclerView);

                startActivity(new Intent(getApplicationContext(),ActivateLicense.class));

                break;

            case 8:
                drawerLayout.closeDrawer(recyclerView);

                // Unlike the back button, this finishes the activity.
                finish();

                break;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {

        menuItem.getItemId();

        // Passes home-button taps to the toggle, which opens or closes the drawer and reports them
        // as handled.
        if (drawerToggle.onOptionsItemSelected(menuItem)) {

            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Sums InvAmount over InvJournal rows dated today: TransDay, TransMonth and TransYear must all
     * match today's.
     */
    public void loadDailySales() {

        dbHelper = new DatabaseHelper(getApplicationContext());
        // Each call gets a fresh helper and database, overwriting the fields, and closes both
        // after reading the cursor.
        database = dbHelper.getWritableDatabase();

        Date dt = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        String today = sdf.format(dt);

        // Example: on the fifth of the month, "dd" gives "05", which parses to 5, so TransDay is
        // compared with "5".
        int DayNo = Integer.parseInt(today);

        Cursor cur ;

        try {

            // SUM over no matching rows still returns one row holding NULL, so moveToFirst
            // succeeds; the else branch runs only if no row comes back at all.
            cur = database.rawQuery("SELECT sum(InvAmount) FROM InvJournal WHERE TransDay=? AND TransMonth=? AND TransYear=?",
                    new String[] { String.valueOf(DayNo), new SimpleDateFormat("MM").format(dt), new SimpleDateFormat("yyyy").format(dt) });

            if (cur != null || cur.getCount() > 0) {

                if (cur.moveToFirst()) {

                    dailySales = cur.getDouble(0);

                } else {
                    dailySales = 0.00;
                }

                // Two decimals in the default locale: 1234.5 shows as 1234.50, and the separator
                // may be a comma.
                dailyAmountText.setText(String.format("%.2f",dailySales));

            }

            cur.close();

            dbHelper.close();
            database.close();

        } catch (Exception ex) {

          // Failures surface only as a toast with the exception message; the amount text keeps its
          // old value.
          Toast.makeText(getApplicationContext(), "Error ....." + ex.getMessage(),
                    Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Same as loadDailySales, but matches TransMonth against the month number from "MM", e.g. "03"
     * becomes 3, within the current year.
     */
    public void loadMonthlySales() {

        dbHelper = new DatabaseHelper(getApplicationContext());
        database = dbHelper.getWritableDatabase();

        Date dt = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        String month = sdf.format(dt);

        int MonthNo = Integer.parseInt(month);

        Cursor cur ;

        try {

            // TransYear gets the four-digit "yyyy" string.
            cur = database.rawQuery("SELECT sum(InvAmount) FROM InvJournal WHERE TransMonth=? AND TransYear=?",
                    new String[] { String.valueOf(MonthNo), new SimpleDateFormat("yyyy").format(dt) });

            if (cur != null || cur.getCount() > 0) {

                if (cur.moveToFirst()) {

                    monthlySales = cur.getDouble(0);

                } else {
                    monthlySales = 0.00;
                }

                monthlyAmountText.setText(String.format("%.2f",monthlySales));

            }

            cur.close();

            dbHelper.close();
            database.close();

        } catch (Exception ex) {

            Toast.makeText(getApplicationContext(), "Error ....." + ex.getMessage(),
                    Toast.LENGTH_LONG).show();

        }
    }

    public void loadYearlySales() {

        dbHelper = new DatabaseHelper(getApplicationContext());
        database = dbHelper.getWritableDatabase();

        Date dt = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        String year = sdf.format(dt);

        int YearNo = Integer.parseInt(year);

        Cursor cur ;

        try {

            // YearNo is an int, so only digits are joined into the SQL.
            cur = database.rawQuery("SELECT sum(InvAmount) FROM InvJournal WHERE TransYear=" + YearNo, null);

            if (cur != null || cur.getCount() > 0) {

                if (cur.moveToFirst()) {

                    yearlySales = cur.getDouble(0);

                } else {
                    yearlySales = 0.00;
                }

                yearlyAmountText.setText(String.format("%.2f",yearlySales));

            }

            cur.close();

            dbHelper.close();
            database.close();

        } catch (Exception ex) {

            Toast.makeText(getApplicationContext(), "Error ....." + ex.getMessage(),
                    Toast.LENGTH_LONG).show();

        }
    }

    public void loadTop10Products() {

        // Clearing first keeps reloads from onRestart from appending a second copy of the rows.
        top10Table.removeAllViews();

        dbHelper = new DatabaseHelper(getApplicationContext());
        database = dbHelper.getReadableDatabase();


        Cursor dbCursor = dbHelper.getTopSellingProducts();

        // One TableRow per cursor row and one TextView per column, so the query's column count
        // sets the table width; zero rows leave the table empty.
        int rows_num = dbCursor.getCount();
        int col_num = dbCursor.getColumnCount();

        dbCursor.moveToFirst();

        for (int i = 0; i < rows_num; i++) {

            TableRow row = new TableRow(this);
            TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(lp);

            for (int j = 0; j < col_num; j++) {

                TextView tv = new TextView(this);
                TableRow.LayoutParams lp1 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT);
                tv.setLayoutParams(lp1);
                tv.setGravity(Gravity.LEFT);

                tv.setTextSize(15);
                tv.setTextColor(Color.BLACK);
                tv.setPadding(10,10,10,10);
                // getString turns whatever type each column holds into text for display.
                tv.setText(dbCursor.getString(j));
                row.addView(tv);

            }
            // Advance after filling the row; the loop is bounded by getCount, not by the result of
            // moveToNext.
            dbCursor.moveToNext();
            top10Table.addView(row);

            // Indexes are zero-based, so the first column keeps its natural width while columns 1
            // to 4 share the spare space.
            top10Table.setColumnStretchable(1, true);
            top10Table.setColumnStretchable(2, true);
            top10Table.setColumnStretchable(3, true);
            top10Table.setColumnStretchable(4, true);
        }

        // Closed here, since each call opens a new helper.
        dbCursor.close(); dbHelper.close(); database.close();

    }

    public void loadLeastSellingProducts() {

        // Same table builder as loadTop10Products, fed by getLeastSellingProducts.
        leastSellingTable.removeAllViews();

        dbHelper = new DatabaseHelper(getApplicationContext());
        database = dbHelper.getReadableDatabase();


        Cursor dbCursor = dbHelper.getLeastSellingProducts();

        int rows_num = dbCursor.getCount();
        int col_num = dbCursor.getColumnCount();

        dbCursor.moveToFirst();

        for (int i = 0; i < rows_num; i++) {

            TableRow row = new TableRow(this);
            TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(lp);

            for (int j = 0; j < col_num; j++) {

                TextView tv = new TextView(this);
                TableRow.LayoutParams lp1 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT);
                tv.setLayoutParams(lp1);
                tv.setGravity(Gravity.LEFT);

                tv.setTextSize(15);
                tv.setTextColor(Color.BLACK);
                tv.setPadding(10,10,10,10);
                tv.setText(dbCursor.getString(j));
                row.addView(tv);

            }
            dbCursor.moveToNext();
            leastSellingTable.addView(row);

            leastSellingTable.setColumnStretchable(1, true);
            leastSellingTable.setColumnStretchable(2, true);
            leastSellingTable.setColumnStretchable(3, true);
            leastSellingTable.setColumnStretchable(4, true);
        }

        dbCursor.close(); dbHelper.close(); database.close();

    }

    @Override
    protected void onRestart() {
        // Runs when the user comes back from a screen started from the drawer, so the totals and
        // tables reflect new sales; permission and the drawer are not reloaded.
        super.onRestart();

        loadDailySales();
        loadMonthlySales();
        loadYearlySales();

        loadTop10Products();
        loadLeastSellingProducts();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the activity is not finished; it starts the home screen and this
        // task moves to the background.
        Log.d("CDA", "onBackPressed Called");

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}
