/*
 * Turns what an activity currently shows under Robolectric into plain text for printing or
 * comparison. The header line holds the activity's simple class name and its title. The title
 * comes from the support action bar when the activity is an AppCompatActivity that has one, and
 * from the activity's own title otherwise. `texts` then walks the window's views depth-first,
 * writing each visible text, with buttons in brackets. If the latest dialog is still showing, it
 * is appended: an AlertDialog as its message and visible button labels, any other dialog by the
 * same walk.
 */
package biz.telvanex.easypos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

// Test helper: what a screen shows, as text
public class Screen {
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder();
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        out.append("== ").append(activity.getClass().getSimpleName()).append(" [").append(title).append("]\n");
        texts(activity.getWindow().getDecorView(), out);
        // The shadow keeps the most recently created dialog even after it is dismissed, so
        // isShowing decides whether it is still on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("-- dialog\n");
            if (dialog instanceof AlertDialog) {
                out.append(org.robolectric.Shadows.shadowOf((AlertDialog) dialog).getMessage()).append('\n');
                // Labels come out in a fixed order of positive, negative, neutral; a slot with no
                // button, or a hidden one, adds nothing.
                for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
                    Button button = ((AlertDialog) dialog).getButton(which);
                    if (button != null && button.getVisibility() == View.VISIBLE) {
                        out.append("[").append(button.getText()).append("] ");
                    }
                }
                out.append('\n');
            } else {
                texts(dialog.getWindow().getDecorView(), out);
            }
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // Returning here also skips every child, so a hidden or gone group hides its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so an empty EditText hinted "Password" prints
            // Password; with neither, the view adds no line.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                // Button extends TextView, so buttons pass the check above and are only marked
                // here, for example [Login].
                out.append(view instanceof Button ? "[" + shown + "]" : shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
