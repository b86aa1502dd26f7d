/*
 * Covers the settings screen: opened from Login's menu, it shows the stored web app URL and
 * running numbers, and its floating button saves the form into EasyPosPreferences. The first test
 * saves a full form, checks that Login and DownloadData then use the saved values, and checks that
 * a new screen reads them back. The second checks that each empty field raises its own dialog
 * while the other groups of settings are still saved, and which stored values stay as they were.
 */
package biz.telvanex.easypos.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import biz.telvanex.easypos.App;
import biz.telvanex.easypos.EasyPosPreferences;
import biz.telvanex.easypos.Login;
import biz.telvanex.easypos.R;
import biz.telvanex.easypos.WebAppServer;
import biz.telvanex.easypos.Welcome;
import biz.telvanex.easypos.getData.DownloadData;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppSetupTest {
    private final Context context = App.context();
    private final EasyPosPreferences prefs = new EasyPosPreferences();
    /**
     * FORM and VALUES are parallel arrays: each field id is typed, and later checked, with the
     * value at the same index.
     */
    private static final int[] FORM = { R.id.etxtDeviceID, R.id.etxtLocation, R.id.etxtCurrencyCode,
            R.id.etxtItemWithTaxCode, R.id.etxtItemWithNoTaxCode, R.id.etxtTaxPercent, R.id.etxtTaxCode };
    private static final String[] VALUES = { "POS01", "LOC1", "RM", "SR", "ZR", "6", "GST" };

    @Before
    public void setUp() {
        App.install();
    }

    private static String field(AppSetup setup, int id) {
        return ((EditText) setup.findViewById(id)).getText().toString();
    }

    private static void type(AppSetup setup, int id, String text) {
        ((EditText) setup.findViewById(id)).setText(text);
    }

    // The floating button sits on the content view, after the layout
    private static FloatingActionButton floatingButton(AppSetup setup) {
        ViewGroup content = setup.findViewById(android.R.id.content);
        // The button is taken as the last child of the content view, so it must be added after the
        // layout; a view added after it would make this cast fail.
        return (FloatingActionButton) content.getChildAt(content.getChildCount() - 1);
    }

    // Taps the floating button; returns the messages of the dialogs it opened
    private static List<String> save(AppSetup setup) {
        // Counting the dialogs shown before the tap means only those the save opened are read.
        // Each is cast to AlertDialog, so any other kind of dialog would fail here.
        int before = ShadowDialog.getShownDialogs().size();
        floatingButton(setup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
        }
        return messages;
    }

    @Test
    public void settingsFromLoginsMenuSaveWhatLoginAndDownloadDataRead() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        shadowOf(login).clickMenuItem(R.id.action_setting);
        // Login's setting item starts AppSetup, and the intent it started is used to build the
        // screen.
        AppSetup setup = Robolectric.buildActivity(AppSetup.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // After App.install alone, the URL field shows this address and the order running number
        // is 0.
        assertEquals("http://webapp.example/", field(setup, R.id.edtxtWebAppUrl));
        assertEquals("0", field(setup, R.id.etxtOrderRunningNumber));

        FloatingActionButton button = floatingButton(setup);
        assertTrue(button.isShown());
        // The button sits on the right, centred vertically, with the menu background drawable and
        // the submit icon.
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, ((FrameLayout.LayoutParams) button.getLayoutParams()).gravity);
        assertEquals(R.drawable.floating_menu_background, shadowOf(button.getBackground()).getCreatedFromResId());
        ImageView icon = (ImageView) button.getChildAt(0);
        assertEquals(R.drawable.submit, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(icon.isShown());
        // the icon gets the library's content margin
        assertEquals(setup.getResources().getDimensionPixelSize(R.dimen.action_button_content_margin),
                ((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).leftMargin);

        // The server runs on an empty temporary directory, and DownloadData later gets no users
        // from it.
        try (WebAppServer web = new WebAppServer(Files.createTempDirectory("empty").toFile())) {
            for (int i = 0; i < FORM.length; i++) {
                type(setup, FORM[i], VALUES[i]);
            }
            ((CheckBox) setup.findViewById(R.id.cbCalculateCommission)).setChecked(true);
            type(setup, R.id.edtxtWebAppUrl, web.url);
            // A full form opens no dialog and shows the saved toast.
            assertEquals(Arrays.asList(), save(setup));
            assertEquals("Setting Saved", ShadowToast.getTextOfLatestToast());

            // Login compares the device id saved here
            ((EditText) login.findViewById(R.id.etxtLoginID)).setText("admin");
            ((EditText) login.findViewById(R.id.etxtLoginPassword)).setText("admin123");
            login.findViewById(R.id.btnLogin).performClick();
            assertEquals(Welcome.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

            // DownloadData calls the URL saved here: the empty web app answers that it has no users
            DownloadData download = Robolectric.buildActivity(DownloadData.class).setup().get();
            ((CheckBox) download.findViewById(R.id.cbDownloadUser)).setChecked(true);
            download.findViewById(R.id.btnDownload).performClick();
            // The download finishes asynchronously, so the test polls until the latest alert
            // carries the no-record message.
            App.waitFor(() -> "Sorry! No record found in Server".equals(
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        }

        // opened again, the form shows what was stored
        AppSetup again = Robolectric.buildActivity(AppSetup.class).setup().get();
        // A new instance reads every value and the commission box back from storage, after the
        // server has closed.
        for (int i = 0; i < FORM.length; i++) {
            assertEquals(VALUES[i], field(again, FORM[i]));
        }
        assertTrue(((CheckBox) again.findViewById(R.id.cbCalculateCommission)).isChecked());
    }

    @Test
    public void eachEmptyFieldGetsItsOwnDialogAndTheOtherSavesGoOn() {
        // signIn stores this URL, which the form then shows; the running numbers set next appear
        // as text.
        App.signIn("http://backoffice.test/");
        prefs.setSoRunningNumber(context, 12);
        prefs.setInvRunningNumber(context, 7);
        AppSetup setup = Robolectric.buildActivity(AppSetup.class).setup().get();
        assertEquals("12", field(setup, R.id.etxtOrderRunningNumber));
        assertEquals("7", field(setup, R.id.etxtInvRunningNumber));
        assertEquals("http://backoffice.test/", field(setup, R.id.edtxtWebAppUrl));

        // no location: device id and location are kept together; the tax settings are saved
        type(setup, R.id.etxtDeviceID, "POS02");
        type(setup, R.id.etxtLocation, "");
        type(setup, R.id.etxtTaxPercent, "8");
        type(setup, R.id.edtxtWebAppUrl, "");
        // Dialogs follow the order of the checks, location then URL. POS02 is dropped along with
        // the empty location, yet tax percent 8 is saved and the toast still shows.
        assertEquals(Arrays.asList("Location cannot be empty! ", "Web App URL cannot be empty! "), save(setup));
        assertEquals("Setting Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("8", prefs.getTaxPercent(context));
        assertEquals("POS01", prefs.getDeviceId(context));
        assertEquals("LOC1", prefs.getLocation(context));
        assertEquals("http://backoffice.test/", prefs.getWebAppUrl(context));

        // no device id and no currency: neither saves; the URL does
        ShadowToast.reset();
        type(setup, R.id.etxtDeviceID, "");
        type(setup, R.id.etxtLocation, "LOC2");
        type(setup, R.id.etxtCurrencyCode, "");
        type(setup, R.id.etxtTaxPercent, "10");
        type(setup, R.id.edtxtWebAppUrl, "http://backoffice2.test/");
        // The empty device id blocks location LOC2, and the empty currency blocks tax 10, so tax
        // stays 8 and currency stays RM. No toast appears, yet the new URL is saved because its
        // own field is filled.
        assertEquals(Arrays.asList("DeviceID cannot be empty! ", "Empty field is not allowed! Please fill in all the field's "), save(setup));
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("LOC1", prefs.getLocation(context));
        assertEquals("8", prefs.getTaxPercent(context));
        assertEquals("RM", prefs.getCurrencyCode(context));
        assertEquals("http://backoffice2.test/", prefs.getWebAppUrl(context));
    }
}
