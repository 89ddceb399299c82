package com.talrivo;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** What the job tests share: the stand-in, HomeActivity as the launcher starts it, the drawer. */
public abstract class ShopTestBase {
    protected HomeActivity activity;

    @Before
    public void startShop() throws Exception {
        TestShop.start();
    }

    /** Launches HomeActivity; signedIn first stores the stand-in's sample member as a login does. */
    protected HomeActivity launch(boolean signedIn) {
        if (signedIn) {
            new localDb(RuntimeEnvironment.getApplication()).InsertMember("demo@example.com", "demo123",
                    "Demo Customer", "9876543210", "12 Sample Street, Springfield");
        }
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return activity;
    }

    /** Taps the drawer entry with this label. */
    protected void openDrawer(String label) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        ListAdapter adapter = drawer.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(adapter.getItem(i))) {
                drawer.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + label);
    }

    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static void idleUntil(Callable<Boolean> done) throws Exception {
        TestShop.idleUntil(done);
    }

    protected static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The message of the app's latest R.layout.erdialog dialog. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.msg)).getText().toString();
    }
}
