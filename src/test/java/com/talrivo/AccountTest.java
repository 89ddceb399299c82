/*
 * Drives the shop app's account screens under Robolectric and checks what each one leaves in the
 * static member fields, the cart list, the local database and the server. Each test opens
 * HomeActivity through the shared base class and moves through the drawer or through started
 * activities. It waits on the main looper with idleUntil until asynchronous replies have updated a
 * view or a dialog. Each activity the app starts is built from the Intent the previous screen
 * fired, so a test follows the path a user would take. The helpers at the end fill forms, read
 * texts and adapters, make unique phone numbers and post setup forms straight to the server.
 */
package com.talrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrivo.fragments.CategoryFragment;
import com.talrivo.fragments.MyCartFragment;
import com.talrivo.fragments.NotificationList;
import com.talrivo.fragments.OrdersFragment;
import com.talrivo.fragments.ProductsFragment;
import com.talrivo.fragments.ProfileUpdateFragment;
import com.talrivo.fragments.SettingsFragment;
import com.talrivo.fragments.ShopAppsFragment;
import com.talrivo.fragments.SubCatFragment;
import com.talrivo.fragments.SubCategoryFragment;
import com.talrivo.fragments.WishListProductsFragment;
import com.talrivo.utils.CartItem;
import com.talrivo.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Start, notifications, profile, settings, feedback, register, log in, shop apps; form checks. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ShopTestBase {
    /**
     * Counter mixed into phone(), so two numbers made in the same millisecond still differ.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    /**
     * Robolectric's application context; every localDb, preference and string lookup in these
     * tests goes through it.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Static member and cart fields can carry over from an earlier test, so they are cleared
     * first; without this a test could start already signed in or holding the previous test's cart
     * lines.
     */
    @Before
    public void forgetStatics() {
        // Chained assignment: all four fields become "" in one statement.
        HomeActivity.mememail = HomeActivity.memname = HomeActivity.mem_mobile = HomeActivity.customer_id = "";
        HomeActivity.loginactive = false;
        Util.userEmail = "";
        // Replaces the list, so each test starts with an empty cart.
        Utils.cartlist = new ArrayList<CartItem>();
    }

    // ---------------------------------------------------------------- screens

    @Test
    public void startRestoresCartAndMemberAndDrawerOpensEveryScreen() {
        // The cart is written to the "cartpref" preferences before launch so the test can check
        // that HomeActivity reads it back; the second line's expected total of 150.0 is price 150
        // times quantity 1.
        saveCart(new CartItem("GR101", "Basmati Rice", 120, 2, "1kg", "t1"),
                new CartItem("BV201", "Green Tea 25 Bags", 150, 1, "", "t4"));
        // After launch(true) the assertions below expect the demo member to be signed in and
        // copied into both HomeActivity's fields and Util.userEmail.
        launch(true);
        assertEquals(2, Utils.cartlist.size());
        assertEquals("Basmati Rice", Utils.cartlist.get(0).getName());
        assertEquals(2, Utils.cartlist.get(0).getQuantity());
        assertEquals("1kg", Utils.cartlist.get(0).getOption());
        assertEquals("BV201", Utils.cartlist.get(1).getCode());
        assertEquals(150.0, Utils.cartlist.get(1).getTotal(), 0.001);
        assertTrue(HomeActivity.loginactive);
        assertEquals("demo@example.com", HomeActivity.mememail);
        assertEquals("Demo Customer", HomeActivity.memname);
        assertEquals("9876543210", HomeActivity.mem_mobile);
        assertEquals("demo@example.com", Util.userEmail);

        // The eleven drawer labels in order; the first ten line up by index with the screens
        // array, and the last one opens an activity instead.
        List<String> labels = Arrays.asList("Home", "Categories", "Shop by category", "My cart", "My orders",
                "My wish list", "Notifications", "Profile", "Settings", "Shop apps", "Feedback");
        assertEquals(labels, drawerEntries());
        Class<?>[] screens = {CategoryFragment.class, SubCategoryFragment.class, SubCatFragment.class,
                MyCartFragment.class, OrdersFragment.class, WishListProductsFragment.class, NotificationList.class,
                ProfileUpdateFragment.class, SettingsFragment.class, ShopAppsFragment.class};
        // Each drawer entry i must replace the current fragment with screens[i]; the label is
        // passed as the assertion message, so a failure names the entry.
        for (int i = 0; i < screens.length; i++) {
            openDrawer(labels.get(i));
            assertEquals(labels.get(i), screens[i], current().getClass());
        }
        // Feedback is checked through the started Intent because it launches FeedbackActivity
        // rather than showing a fragment.
        openDrawer("Feedback");
        assertEquals(FeedbackActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationsListStoredRowsAndTapShowsTitleTextImage() {
        // Two rows are stored before launch, and only the first has an image URL, so the two taps
        // below cover both dialog layouts.
        localDb db = new localDb(ctx);
        String image = Util.srvpath + "img/slide-1.png";
        db.InsertNotif("Weekend sale", "Rice 10% off till Sunday", "offer", image, "2024-03-01");
        db.InsertNotif("Order shipped", "Order 1001 is on its way", "order", "", "2024-03-02");
        launch(true);
        openDrawer("Notifications");
        ListView list = (ListView) current().getView().findViewById(R.id.listView1);
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        // Row i shows the message text and the stored date string; the title appears only in the
        // dialog.
        for (int i = 0; i < 2; i++) {
            View row = rows.getView(i, null, list);
            assertEquals(i == 0 ? "Rice 10% off till Sunday" : "Order 1001 is on its way", text(row, R.id.title));
            assertEquals(i == 0 ? "2024-03-01" : "2024-03-02", text(row, R.id.textView1));
        }
        // performItemClick with a null view still reaches the list's item-click listener with
        // position 0.
        list.performItemClick(null, 0, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Weekend sale", ((TextView) d.findViewById(R.id.title)).getText().toString());
        assertEquals("Rice 10% off till Sunday", ((TextView) d.findViewById(R.id.msg)).getText().toString());
        ImageView picture = (ImageView) d.findViewById(R.id.webView1);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // A non-null tag on the image view is taken as the sign that an image load was started for
        // the first row.
        assertNotNull("an image load is started", picture.getTag());
        list.performItemClick(null, 1, 1);
        d = ShadowDialog.getLatestDialog();
        assertEquals("Order shipped", ((TextView) d.findViewById(R.id.title)).getText().toString());
        // The second row has an empty image string, so its dialog hides the image view entirely.
        assertEquals(View.GONE, d.findViewById(R.id.webView1).getVisibility());

        // A short vertical fling is left to the list, which comes to rest after it.
        final int[] state = {-1};
        // Records the latest reported scroll state; -1 means no change has been reported yet.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView v, int s) { state[0] = s; }
            public void onScroll(AbsListView v, int first, int count, int total) { }
        });
        // Down at y 20, a move to y 100 after 20 ms, and up at y 180 after 40 ms make a 160-pixel
        // drag. The check below passes only if at least one state change was reported and the last
        // one is idle, whether or not a fling ran.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 180, 0));
        assertEquals(AbsListView.OnScrollListener.SCROLL_STATE_IDLE, state[0]);
    }

    @Test
    public void profileShowsStoredAndServerDataAndSavesToServerThenLocalDb() throws Exception {
        // newMember returns {email, password, mobile}; m[0] is the login id and m[2] the mobile
        // checked below.
        final String[] m = newMember("Asha Rao", "4 Lake Road, Pune");
        launch(false); // signed in as the member just stored
        openDrawer("Profile");
        final View form = current().getView();
        // The name field is filled from the server reply, so the test waits for it rather than
        // reading it at once.
        idleUntil(() -> "Asha Rao".equals(text(form, R.id.txtName)));
        assertEquals("Your Login Id is \n" + m[0], text(form, R.id.txtUsername));
        assertEquals(m[2], text(form, R.id.txtContact));
        assertEquals("4 Lake Road, Pune", text(form, R.id.txtAddress));

        // A fresh number, so the update request carries a mobile that no other member made in this
        // run has.
        final String phone = phone();
        type(form, R.id.txtName, "Asha R. Menon");
        type(form, R.id.txtContact, phone);
        type(form, R.id.txtAddress, "9 Hill Street, Pune");
        form.findViewById(R.id.btnRegister).performClick();
        idleUntil(() -> "Your profile has been updated".equals(dialogMessage()));
        // Member row columns as these tests read them: 1 email, 2 password, 3 name, 4 mobile, 5
        // address, 6 tone. The save must write name, mobile and address into the local row once
        // the server accepts them.
        String[] row = new localDb(ctx).SelectData("3");
        assertEquals(Arrays.asList("Asha R. Menon", phone, "9 Hill Street, Pune"), Arrays.asList(row[3], row[4], row[5]));

        openDrawer("Profile"); // a fresh screen: its fields come from getCustInfo.php only
        final View again = current().getView();
        // Since this screen reads only the server, seeing the new name proves the server stored
        // the update.
        idleUntil(() -> "Asha R. Menon".equals(text(again, R.id.txtName)));
        assertEquals(phone, text(again, R.id.txtContact));
        assertEquals("9 Hill Street, Pune", text(again, R.id.txtAddress));

        // Save is tapped and the screen is popped before the reply is handled; the 500 ms sleep
        // lets the reply arrive for a fragment that is no longer shown. The last wait checks that
        // the remaining screen still shows the saved name after that late reply.
        again.findViewById(R.id.btnRegister).performClick();
        activity.getSupportFragmentManager().popBackStackImmediate(); // Back before the reply
        Thread.sleep(500);
        idleUntil(() -> "Asha R. Menon".equals(text(current().getView(), R.id.txtName)));
    }

    @Test
    public void profileShowsAnUnreadableReplyOnOpenAndOnSave() throws Exception {
        launchHome(true);
        // The AutoCloseable is closed at the end of the block, so what unreadableServer sets up
        // lasts only for these steps.
        try (AutoCloseable odd = unreadableServer("{}")) { // a JSON object without StatusID
            openDrawer("Profile");
            // Opening the screen must show a dialog whose message mentions the missing StatusID
            // field; the save below is expected to do the same.
            idleUntil(() -> dialogMessage() != null && dialogMessage().contains("StatusID"));
            final View form = current().getView();
            type(form, R.id.txtName, "Demo C.");
            type(form, R.id.txtContact, "9876543210");
            type(form, R.id.txtAddress, "1 New Road");
            // Counting dialogs before the tap lets the wait below spot the new dialog even when
            // its message matches the previous one.
            final int dialogs = ShadowDialog.getShownDialogs().size();
            form.findViewById(R.id.btnRegister).performClick();
            idleUntil(() -> ShadowDialog.getShownDialogs().size() > dialogs);
        }
        assertTrue(dialogMessage().contains("StatusID"));
        // The refused save leaves the local member's name at the demo value.
        assertEquals("Demo Customer", new localDb(ctx).SelectData("3")[3]);
    }

    @Test
    public void settingsStoresToneChangesPasswordAndLogsOut() throws Exception {
        final String[] m = newMember("Ravi Kumar", "7 Park Lane");
        launch(false); // signed in as the member just stored
        openDrawer("Settings");
        View screen = current().getView();
        // The tone is stored as the spinner position, as a string in column 6 of the member row.
        Spinner tone = (Spinner) screen.findViewById(R.id.spinner1);
        assertEquals("0", new localDb(ctx).SelectData("3")[6]);
        // idle() lets the spinner's selection callback run before the database is read.
        tone.setSelection(1);
        idle();
        assertEquals("1", new localDb(ctx).SelectData("3")[6]);
        tone.setSelection(3);
        idle();
        assertEquals("3", new localDb(ctx).SelectData("3")[6]);
        // Reopening must select position 3, shown as "Silent", and reporting that selection again
        // stores the same "3".
        openDrawer("Settings"); // a fresh screen shows the stored tone
        screen = current().getView();
        assertEquals("Silent", ((Spinner) screen.findViewById(R.id.spinner1)).getSelectedItem());
        idle();
        assertEquals("3", new localDb(ctx).SelectData("3")[6]);

        // ChangePass is started as an activity, so start() takes the Intent that HomeActivity
        // fired.
        screen.findViewById(R.id.btnChangePass).performClick();
        ChangePass change = start(activity, ChangePass.class);
        // m[1] is the member's current password from newMember.
        type(change, R.id.crntps, m[1]);
        type(change, R.id.newps, "fresh789");
        type(change, R.id.cnfnewps, "fresh789");
        change.findViewById(R.id.button1).performClick();
        idleUntil(() -> "Your password has been changed".equals(dialogMessage()));

        // Logging out finishes HomeActivity and deletes both the member row and the saved cart.
        screen.findViewById(R.id.btnLogout).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(new localDb(ctx).SelectData("3"));
        assertNull(ctx.getSharedPreferences("cartpref", 0).getString("Key", null));
        // A new HomeActivity is built from the Intent the old one fired, and it must start signed
        // out.
        activity = start(activity, HomeActivity.class);
        assertFalse(HomeActivity.loginactive);
        assertEquals("", HomeActivity.mememail);
        // Signed out, the drawer has an entry at index 11, one past the last signed-in entry, and
        // it holds the login label.
        assertEquals(getString(R.string.login), drawerEntries().get(11));

        // the stand-in took the new password: logging in with it through the app works
        openDrawer("Log in");
        final LoginActivity login = start(activity, LoginActivity.class);
        type(login, R.id.txtUsername, m[0]);
        type(login, R.id.txtPassword, "fresh789");
        login.findViewById(R.id.btnLogin).performClick();
        // LoginActivity finishes only on a successful login; the member row then holds the email
        // it was given.
        idleUntil(login::isFinishing);
        assertEquals(m[0], new localDb(ctx).SelectData("3")[1]);
    }

    @Test
    public void feedbackLoadsEnquiryTypesAndSendsTheEnquiry() throws Exception {
        launch(true);
        openDrawer("Feedback");
        FeedbackActivity feedback = start(activity, FeedbackActivity.class);
        final Spinner types = (Spinner) feedback.findViewById(R.id.spinner1);
        // The enquiry types come from the server, so the adapter stays null until the reply is
        // handled.
        idleUntil(() -> types.getAdapter() != null);
        assertEquals(Arrays.asList("Product question", "Order and delivery", "Payment", "Suggestion"), items(types.getAdapter()));
        type(feedback, R.id.txtEmail, "demo@example.com");
        type(feedback, R.id.txtName, "Demo Customer");
        type(feedback, R.id.txtContact, "9876543210");
        type(feedback, R.id.txtMessage, "Please stock brown rice.");
        // Position 3 is "Suggestion" in the list checked above.
        types.setSelection(3);
        idle();
        feedback.findViewById(R.id.btnRegister).performClick();
        idleUntil(() -> dialogMessage() != null && dialogMessage().startsWith("Thank you"));
        // The enquiry number is whatever digits the server returns, so only its form is checked.
        assertTrue(dialogMessage(), dialogMessage().matches("Thank you, your enquiry no\\. \\d+ has been received"));
    }

    @Test
    public void registerAsksForTheCodeStoresMemberAndOpensHomeSignedIn() throws Exception {
        RegisterActivity reg = openRegister();
        // textView4 opens the Web activity, whose WebView must have loaded the privacy page.
        reg.findViewById(R.id.textView4).performClick();
        Web web = start(reg, Web.class);
        assertEquals("https://www.appvendor.example/privacy.php",
                Shadows.shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());

        // The email contains the phone number, so each run registers a new address as well.
        String phone = phone(), email = "reg" + phone + "@example.com";
        fill(reg, "Meera Nair", email, phone, "meera123", "22 Beach Road, Kochi");
        // The code arrives as text printed to System.out, so the tap and the wait for the code
        // dialog run with output captured.
        String sms = captureOut(() -> {
            reg.findViewById(R.id.btnRegister).performClick();
            idleUntil(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.editTextOtp) != null);
        });
        // The phone number goes into the pattern unescaped; it is all digits, so it matches itself
        // literally.
        Matcher code = Pattern.compile("SMS to " + phone + ": your code is (\\d+)").matcher(sms);
        assertTrue(sms, code.find());
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.editTextOtp)).setText(code.group(1));
        otp.findViewById(R.id.buttonConfirm).performClick();
        // peekNextStartedActivity leaves the Intent in the queue, so start() below can still take
        // it.
        idleUntil(() -> Shadows.shadowOf(reg).peekNextStartedActivity() != null);

        String[] row = new localDb(ctx).SelectData("3");
        assertEquals(Arrays.asList(email, "meera123", "Meera Nair", phone, "22 Beach Road, Kochi"),
                Arrays.asList(row[1], row[2], row[3], row[4], row[5]));
        activity = start(reg, HomeActivity.class);
        assertTrue(HomeActivity.loginactive);
        assertEquals(email, HomeActivity.mememail);
        assertEquals("Meera Nair", HomeActivity.memname);
        assertEquals(phone, HomeActivity.mem_mobile);
        // Signed in, the drawer no longer lists the login label.
        assertFalse(drawerEntries().contains(getString(R.string.login)));
    }

    @Test
    public void registerCodeReplyNotReadClosesTheWaitDialog() throws Exception {
        RegisterActivity reg = openRegister();
        String phone = phone();
        fill(reg, "Meera Nair", "reg" + phone + "@example.com", phone, "meera123", "22 Beach Road, Kochi");
        reg.findViewById(R.id.btnRegister).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.editTextOtp) != null);
        try (AutoCloseable busy = unreadableServer("<html>Service busy</html>")) {
            ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirm).performClick();
            // The dialog shown right after the confirm tap is the wait dialog; it must be
            // dismissed once the unreadable reply is handled.
            Dialog wait = ShadowDialog.getLatestDialog();
            idleUntil(() -> !wait.isShowing());
        }
    }

    @Test
    public void loginRefusesWrongPasswordThenSignsInAndHomeResumesSignedIn() throws Exception {
        // Built without launch(), so the activity starts with no stored member, and the controller
        // is kept so it can be paused and resumed later.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = home.get();
        assertEquals(getString(R.string.login), drawerEntries().get(11));
        openDrawer("Log in");
        final LoginActivity login = start(activity, LoginActivity.class);
        type(login, R.id.txtUsername, "demo@example.com");
        type(login, R.id.txtPassword, "demo124");
        login.findViewById(R.id.btnLogin).performClick();
        // The wrong password only shows a dialog: LoginActivity stays open and no member row is
        // written.
        idleUntil(() -> "Wrong password".equals(dialogMessage()));
        assertFalse(login.isFinishing());
        assertNull(new localDb(ctx).SelectData("3"));

        type(login, R.id.txtPassword, "demo123");
        login.findViewById(R.id.btnLogin).performClick();
        idleUntil(login::isFinishing);
        String[] row = new localDb(ctx).SelectData("3");
        assertEquals(Arrays.asList("demo@example.com", "demo123", "Demo Customer", "9876543210"),
                Arrays.asList(row[1], row[2], row[3], row[4]));
        // Pausing and resuming makes HomeActivity read the stored member again; afterwards it is
        // signed in, with eleven drawer entries and no login label.
        home.pause().resume();
        assertTrue(HomeActivity.loginactive);
        assertEquals("demo@example.com", Util.userEmail);
        assertEquals(11, drawerEntries().size());
        assertFalse(drawerEntries().contains(getString(R.string.login)));
    }

    @Test
    public void shopAppsShowsRouteTextSearchAndCart() throws Exception {
        // Two lines with quantities 1 and 4: the badge must read "2", so it counts lines, not
        // units.
        saveCart(new CartItem("GR101", "Basmati Rice", 120, 1, "", "t1"),
                new CartItem("ST501", "Ruled Notebook A5", 45, 4, "", "t10"));
        launch(true);
        openDrawer("Shop apps");
        // The route text is checked whole, including the newline.
        assertEquals("Shop apps\nUse the search button above to find products.",
                text(current().getView(), R.id.txtFragmentRoute));
        Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
        TextView badge = (TextView) menu.findItem(R.id.menu_add).getActionView().findViewById(R.id.notif_count);
        assertEquals("2", badge.getText().toString());
        assertTrue(menu.findItem(R.id.menu_search).isVisible());

        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("ee", true);
        idle();
        assertTrue(current() instanceof ProductsFragment);
        final GridView grid = (GridView) current().getView().findViewById(R.id.albumGrid);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            found.add(text(grid.getAdapter().getView(i, null, grid), R.id.title));
        }
        // Compared as sets because the order of results is not checked; "ee" hits these three
        // names.
        assertEquals(new HashSet<>(Arrays.asList("Green Tea 25 Bags", "Ground Coffee 250g", "Steel Water Bottle")),
                new HashSet<>(found));

        // Popping returns to ShopAppsFragment; the options menu is fetched again after idle rather
        // than reusing the earlier reference.
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(current() instanceof ShopAppsFragment);
        idle();
        menu = Shadows.shadowOf(activity).getOptionsMenu();
        // Tapping the badge view itself opens the cart.
        menu.findItem(R.id.menu_add).getActionView().findViewById(R.id.notif_count).performClick();
        idle();
        assertTrue(current() instanceof MyCartFragment);
    }

    // ---------------------------------------------------------------- form checks

    @Test
    public void registerFormRefusesMissingNameShortMobileAndShortPassword() {
        // Each call refills every field with one bad value, so the message names that single
        // check: "98765432" has 8 digits and fails the 10-digit rule, and "abcde" has 5 characters
        // and fails the length rule.
        RegisterActivity reg = openRegister();
        String phone = phone();
        assertRefused(reg, () -> fill(reg, "", "a" + phone + "@example.com", phone, "secret12", "1 Road"), R.id.btnRegister,
                "Please Type Name");
        assertRefused(reg, () -> fill(reg, "Anu", "a" + phone + "@example.com", "98765432", "secret12", "1 Road"),
                R.id.btnRegister, "Please Type 10 digit Mobile Number");
        assertRefused(reg, () -> fill(reg, "Anu", "a" + phone + "@example.com", phone, "", "1 Road"), R.id.btnRegister,
                "Please Type Password");
        assertRefused(reg, () -> fill(reg, "Anu", "a" + phone + "@example.com", phone, "abcde", "1 Road"),
                R.id.btnRegister, "Password must be more than 6 character");
    }

    @Test
    public void changePasswordRefusesShortMissingAndMismatchedPasswords() {
        launch(true);
        openDrawer("Settings");
        current().getView().findViewById(R.id.btnChangePass).performClick();
        ChangePass cp = start(activity, ChangePass.class);
        // "abc12" has 5 characters; the other two cases check an empty current password and a
        // confirmation that differs in its last character.
        assertRefused(cp, () -> passwords(cp, "demo123", "abc12", "abc12"), R.id.button1,
                "Password must be more than 6 character");
        assertRefused(cp, () -> passwords(cp, "", "newpass1", "newpass1"), R.id.button1, "Please type all Passwords");
        assertRefused(cp, () -> passwords(cp, "demo123", "newpass1", "newpass2"), R.id.button1,
                "Password and Confirm Password Not Match! ");
    }

    @Test
    public void feedbackFormRefusesMissingFieldsAndBadEmail() throws Exception {
        launch(true);
        openDrawer("Feedback");
        FeedbackActivity fb = start(activity, FeedbackActivity.class);
        // The form is only filled once its enquiry types have loaded.
        idleUntil(() -> ((Spinner) fb.findViewById(R.id.spinner1)).getAdapter() != null);
        assertRefused(fb, () -> feedback(fb, "demo@example.com", "", "9876543210", "Hi"), R.id.btnRegister,
                "Please Type Name");
        assertRefused(fb, () -> feedback(fb, "demo@example.com", "Demo", "", "Hi"), R.id.btnRegister,
                "Please Type Contact Number");
        assertRefused(fb, () -> feedback(fb, "demo@example.com", "Demo", "9876543210", ""), R.id.btnRegister,
                "Please Type Message");
        // The last case differs from a valid address only by the missing ".com"; the expected
        // message ends with a space.
        assertRefused(fb, () -> feedback(fb, "demo@example", "Demo", "9876543210", "Hi"), R.id.btnRegister,
                "Please Enter Valid Email Id ");
    }

    @Test
    public void profileFormRefusesMissingNameContactAndAddress() throws Exception {
        launch(true);
        openDrawer("Profile");
        final View form = current().getView();
        // The form's first values come from the server, so typing waits until they have loaded and
        // the reply cannot overwrite the typed values.
        idleUntil(() -> "Demo Customer".equals(text(form, R.id.txtName)));
        // Each row holds name, contact, address and the expected message, with exactly one field
        // empty.
        String[][] cases = {{"", "9876543210", "12 Sample Street", "Please Type Name"},
                {"Demo Customer", "", "12 Sample Street", "Please Type Contact Number"},
                {"Demo Customer", "9876543210", "", "Please Type Contact Address"}};
        for (String[] c : cases) {
            type(form, R.id.txtName, c[0]);
            type(form, R.id.txtContact, c[1]);
            type(form, R.id.txtAddress, c[2]);
            form.findViewById(R.id.btnRegister).performClick();
            // idle() lets the click's dialog appear before it is read.
            idle();
            assertEquals(c[3], dialogMessage());
        }
    }

    // ---------------------------------------------------------------- helpers

    private interface Step {
        /**
         * Lets setup lambdas throw checked exceptions, which Runnable does not allow.
         */
        void run() throws Exception;
    }

    /** Fills the form, taps its button and expects the erdialog with message, no request sent. */
    private void assertRefused(Activity screen, Step fill, int button, String message) {
        // Dialog count before filling; exactly one new dialog must follow the tap.
        int dialogs = ShadowDialog.getShownDialogs().size();
        try {
            fill.run();
        } catch (Exception e) {
            // Wrapped so that a failed fill fails the test without every caller declaring
            // Exception.
            throw new AssertionError(e);
        }
        screen.findViewById(button).performClick();
        idle();
        assertEquals(message, dialogMessage());
        assertEquals("only the message dialog, no progress", dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Goes from Home through the drawer's "Log in" to LoginActivity, then through its register
     * link to RegisterActivity, starting each from the Intent the previous screen fired.
     */
    private RegisterActivity openRegister() {
        launch(false);
        openDrawer("Log in");
        LoginActivity login = start(activity, LoginActivity.class);
        login.findViewById(R.id.textRegister).performClick();
        return start(login, RegisterActivity.class);
    }

    /**
     * The same password goes into both password fields, so these forms never fail on a mismatch.
     */
    private static void fill(Activity reg, String name, String email, String phone, String pass, String address) {
        type(reg, R.id.txtName, name);
        type(reg, R.id.txtUsername, email);
        type(reg, R.id.txtContact, phone);
        type(reg, R.id.txtPassword, pass);
        type(reg, R.id.txtRePassword, pass);
        type(reg, R.id.txtAddress, address);
    }

    private static void passwords(Activity cp, String current, String fresh, String again) {
        type(cp, R.id.crntps, current);
        type(cp, R.id.newps, fresh);
        type(cp, R.id.cnfnewps, again);
    }

    private static void feedback(Activity fb, String email, String name, String contact, String message) {
        type(fb, R.id.txtEmail, email);
        type(fb, R.id.txtName, name);
        type(fb, R.id.txtContact, contact);
        type(fb, R.id.txtMessage, message);
    }

    /**
     * Two overloads: one searches an activity's whole layout, the other a fragment's or a row's
     * view.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void type(View v, int id, String s) {
        ((EditText) v.findViewById(id)).setText(s);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String getString(int id) {
        return ctx.getString(id);
    }

    /** Builds the activity the app last started from "from", as that Intent asks, after checking its target. */
    private static <T extends Activity> T start(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the Intent from the queue, so each started activity can
        // be taken only once; building with that Intent gives the new activity its extras.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private List<String> drawerEntries() {
        // The drawer's labels are its adapter's items turned into strings.
        return items(((ListView) activity.findViewById(R.id.left_drawer)).getAdapter());
    }

    private static List<String> items(Adapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(String.valueOf(adapter.getItem(i)));
        }
        return out;
    }

    /**
     * Stores the items as the Gson JSON array that HomeActivity restores at start, under the "Key"
     * entry; commit() writes synchronously.
     */
    private void saveCart(CartItem... items) {
        ctx.getSharedPreferences("cartpref", 0).edit()
                .putString("Key", new Gson().toJson(new ArrayList<>(Arrays.asList(items)))).commit();
    }

    /** A 10-digit mobile number no other registration in this JVM uses. */
    private static String phone() {
        // If the sum modulo 10^9 is 12345, %09d pads it to 000012345 and the result is 6000012345,
        // so the number always has ten digits and starts with 6.
        long n = (System.currentTimeMillis() * 100 + SEQ.incrementAndGet()) % 1000000000L;
        return "6" + String.format("%09d", n);
    }

    /** Runs step with System.out captured (the stand-in prints its SMS there) and returns what was printed. */
    private static String captureOut(Step step) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush, so every println reaches the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        try {
            step.run();
        } finally {
            // Restored in finally, so a failing step does not leave later tests writing into the
            // buffer.
            System.setOut(old);
        }
        return out.toString("UTF-8");
    }

    /**
     * Setup: a fresh activated account on the stand-in (registered and confirmed as the app does, straight
     * over HTTP) stored as localDb's member the way a log in stores it. Returns {email, password, mobile}.
     */
    private String[] newMember(String name, String address) throws Exception {
        // The password contains the phone number too, so every member gets distinct credentials.
        final String phone = phone(), email = "m" + phone + "@example.com", pass = "pw" + phone;
        String sms = captureOut(() -> post("userRegisteration.php", "strUser", email, "strPass", pass, "strName", name,
                "strContact", phone, "strAddress", address));
        // Only the digits after "your code is" are taken from the printed output.
        Matcher code = Pattern.compile("your code is (\\d+)").matcher(sms);
        assertTrue(sms, code.find());
        // The confirm reply must contain "success"; the member row is then inserted directly,
        // without going through the login screen.
        assertTrue(post("confirm.php", "otp", code.group(1), "username", name, "phone", phone, "android_id", "")
                .contains("success"));
        new localDb(ctx).InsertMember(email, pass, name, phone, address);
        return new String[] {email, pass, phone};
    }

    private static String post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // Fields alternate between name and value, and only the values are URL-encoded: ("otp",
        // "12 3") gives "otp=12+3". An odd count would throw on fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        // Posts to the same base path the app uses, so setup reaches the server the screens talk
        // to.
        HttpURLConnection c = (HttpURLConnection) new URL(Util.srvpath + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // Reads until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        return body.toString("UTF-8");
    }
}
