/*
 * Launches TaxiDriverActivity under Robolectric and prints a text snapshot of it to standard
 * output: the dispatch server address, the action-bar title, the drawer, the options-menu titles
 * joined by commas, and the latest dialog if one is showing. The recursive print helper flattens
 * the dialog's view tree, using the same indent at every depth. Nothing is asserted, so the run
 * fails only if a call throws.
 */
package com.evbezo.taxidriver;

import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs TaxiDriverActivity against the replacement servers and prints what the screen
 * shows. Run it with: mvn -q test -Dtest=TaxiDriverStart
 */
@RunWith(RobolectricTestRunner.class)
public class TaxiDriverStart {
    @Test
    public void start() throws Exception {
        TaxiDriverActivity activity = App.launch().get();
        System.out.println("Dispatch server: " + App.server.baseUrl());
        System.out.println("Title: \"" + activity.getActionBar().getTitle() + "\"");
        System.out.println("Drawer: " + ScreenTest.drawer(activity));
        Menu menu = App.menu(activity);
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            entries.append(i > 0 ? ", " : "").append(menu.getItem(i).getTitle());
        }
        System.out.println("Menu: " + entries);
        // getLatestDialog gives null when no dialog was created, and it can return one that has
        // since been dismissed, so both cases are checked before printing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Dialog:" + (dialog != null && dialog.isShowing() ? "" : " none"));
        if (dialog != null && dialog.isShowing()) {
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    /**
     * Visits the tree depth first, and an invisible view hides its whole subtree. EditText and
     * Button both extend TextView, so they are tested first: an EditText prints as [hint: text]
     * and a Button as <text>. A TextView with empty text prints nothing.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println(indent + "[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof Button) {
            System.out.println(indent + "<" + ((Button) view).getText() + ">");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
