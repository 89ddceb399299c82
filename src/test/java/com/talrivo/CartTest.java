/*
 * Robolectric tests that drive the shop's cart, checkout, orders, wish list, slide product list
 * and no-connection screens through their real views, then check what the screens show, what lands
 * in the saved cart preferences and what the test server records. Each test seeds its state first
 * (a cart JSON through saveCart, wish list entries through server calls), then launches the
 * activity signed in or out and moves around by drawer titles. Rows are built through adapters'
 * getView, dialogs are picked from Robolectric's shown dialogs, and started activities and toasts
 * are read from its shadows. Background replies are awaited with idle and idleUntil, and several
 * tests hold, redirect or garble the server's answers to check what a late, failed or unreadable
 * reply does.
 */
package com.talrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivo.fragments.CategoryFragment;
import com.talrivo.fragments.CheckoutFragment;
import com.talrivo.fragments.MyCartFragment;
import com.talrivo.fragments.NointernetFragment;
import com.talrivo.fragments.OrdersFragment;
import com.talrivo.fragments.ProductViewFragment;
import com.talrivo.fragments.ProductsUrlFragment;
import com.talrivo.fragments.ViewOrdersFragment;
import com.talrivo.fragments.WishListProductsFragment;
import com.talrivo.utils.CartItem;
import com.talrivo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Cart, checkout, orders, wish list, products of a slide, no connection. */
@RunWith(RobolectricTestRunner.class)
public class CartTest extends ShopTestBase {

    /**
     * The userEmail sent on every server query here, so the orders and wish list read back are the
     * ones these tests create.
     */
    private static final String USER = "demo@example.com";

    // ------------------------------------------------------------------ cart

    @Test
    public void cartShowsLinesTotalsAndBadgeChangesAQuantityAndRemovesALine() throws Exception {
        // One product on two lines with different options, as ProductDetails adds it.
        saveCart(new CartItem("10", "Ruled Notebook A5", 45, 2, "Single", ""), item("11", "Ball Pens Pack of 10", 50, 3),
                new CartItem("10", "Ruled Notebook A5", 210, 1, "Pack of 5", ""));
        // The cart is saved before launch, so the cart screen shows these three lines; the two
        // notebook lines stay apart because their options differ.
        launch(true);
        openDrawer("My cart");
        assertTrue(current() instanceof MyCartFragment);
        // 2 x 45 + 3 x 50 + 210 = 450: below 500, so shipping 50 and no coupon.
        awaitText(R.id.valfinal, "Rs 500");
        assertEquals("Rs 450", text(R.id.valtotal));
        assertEquals("Rs 0\nRs 50", text(R.id.valdisc));
        assertEquals(Arrays.asList("Ruled Notebook A5|Rs 45.00|2|Rs 90.00", "Ball Pens Pack of 10|Rs 50.00|3|Rs 150.00",
                "Ruled Notebook A5|Rs 210.00|1|Rs 210.00"), cartRows());
        // The badge counts cart lines, not units: three lines hold 2 + 3 + 1 = 6 items but it
        // shows 3.
        assertEquals("3", badge());

        // Pens 3 -> 8: 90 + 400 + 210 = 700, free shipping from 500.
        cartRow(1).findViewById(R.id.textqty).performClick();
        // The quantity tap opens a number picker dialog; the newest showing dialog with that
        // picker is the one just opened.
        Dialog picker = latestDialogWith(R.id.numberPicker1);
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(8);
        picker.findViewById(R.id.btnProceed).performClick();
        awaitText(R.id.valfinal, "Rs 700");
        assertEquals("Rs 700", text(R.id.valtotal));
        assertEquals("Rs 0\nRs 0", text(R.id.valdisc));
        // The change reaches Utils.cartlist, the in-memory cart, at the tapped position.
        assertEquals(8, Utils.cartlist.get(1).getQuantity());

        // Remove the tapped second notebook line: 490 left, shipping 50 again.
        cartRow(2).findViewById(R.id.btnrm).performClick();
        // 2 x 45 + 8 x 50 = 490, under 500, so 50 shipping comes back: 540.
        awaitText(R.id.valfinal, "Rs 540");
        assertEquals("Rs 490", text(R.id.valtotal));
        assertEquals(Arrays.asList("Ruled Notebook A5|Rs 45.00|2|Rs 90.00", "Ball Pens Pack of 10|Rs 50.00|8|Rs 400.00"),
                cartRows());
        // The removal also rewrites the saved cart, and the first notebook line keeps its "Single"
        // option.
        List<CartItem> saved = savedCart();
        assertEquals(2, saved.size());
        assertEquals("Single", saved.get(0).getOption());
        assertEquals("11", saved.get(1).getCode());
        assertEquals(8, saved.get(1).getQuantity());
        // One line gone, so the badge drops from 3 to 2.
        assertEquals("2", badge());

        // Notebook 2 -> 1: 45 + 400 = 445, shipping 50.
        cartRow(0).findViewById(R.id.textqty).performClick();
        picker = latestDialogWith(R.id.numberPicker1);
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(1);
        picker.findViewById(R.id.btnProceed).performClick();
        // 1 x 45 + 8 x 50 = 445, plus 50 shipping gives 495.
        awaitText(R.id.valfinal, "Rs 495");
    }

    // ------------------------------------------------------------------ checkout

    @Test
    public void checkoutSendsTheOrderEmptiesTheCartAndOpensThePaymentPage() throws Exception {
        // placeOrder runs the whole checkout and returns the new order as listed by
        // getOrderslists.php.
        JSONObject order = placeOrder();
        // 3 x 95 + 2 x 45 = 375: shipping 50, final 425.
        assertEquals("375", order.getString("orderTotal"));
        // orderTotal holds the goods alone, as a whole number; orderNeAmount adds shipping and
        // carries two decimals.
        assertEquals("425.00", order.getString("orderNeAmount"));
        assertEquals("5", order.getString("orderQty"));
        assertEquals("2", order.getString("orderTotalItems"));
        assertEquals("12 Test Road, Pune", order.getString("shipAddress"));
        // The order's lines come back in cart order, each price parsed to a double by line().
        JSONArray lines = server("getOrdersDetail.php?userEmail=" + USER + "&orderids=" + order.getString("orderId"));
        assertEquals(2, lines.length());
        assertEquals("Dish Wash Liquid|3|95.0", line(lines.getJSONObject(0)));
        assertEquals("Ruled Notebook A5|2|45.0", line(lines.getJSONObject(1)));
        // A placed order clears the in-memory cart.
        assertTrue(Utils.cartlist.isEmpty());
    }

    // ------------------------------------------------------------------ orders

    @Test
    public void ordersListTheOrderOpenItsLinesCancelALineAndTheOrderAndOpenThePayment() throws Exception {
        // Each run places its own order, so the id below is fresh and the list's first row is that
        // order.
        JSONObject order = placeOrder();
        String id = order.getString("orderId");
        openDrawer("My orders");
        assertTrue(current() instanceof OrdersFragment);
        final AdapterView<?> list = (AdapterView<?>) current().getView().findViewById(R.id.listView1);
        // The list fills from a background reply, so the test waits for an adapter before building
        // row 0.
        idleUntil(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Order No: " + id, textOf(row, R.id.txttotal));
        // The row's total is the 375 of goods, without the 50 shipping.
        assertEquals("Rs. 375", textOf(row, R.id.txtdisc));
        assertEquals("5 Qty", textOf(row, R.id.valqty));
        assertEquals("2 Items", textOf(row, R.id.textqty1));

        // The payment link opens Web with a URL that names this order.
        row.findViewById(R.id.paymentlink).performClick();
        Intent pay = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Web.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("strUrl"), pay.getStringExtra("strUrl").contains("order_id=" + id + "&"));
        assertTrue(pay.getStringExtra("strUrl"), pay.getStringExtra("strUrl").trim().startsWith("https://"));

        // Tapping the row itself opens the order's lines instead.
        list.performItemClick(row, 0, 0);
        idle();
        assertTrue(current() instanceof ViewOrdersFragment);
        assertEquals("Order #." + id, text(R.id.txttotal));
        final AdapterView<?> lines = (AdapterView<?>) current().getView().findViewById(R.id.listView1);
        idleUntil(() -> lines.getAdapter() != null);
        assertEquals(2, lines.getAdapter().getCount());
        View first = lines.getAdapter().getView(0, null, lines);
        assertEquals("Dish Wash Liquid|3|95.0", textOf(first, R.id.title) + "|" + textOf(first, R.id.textqty)
                + "|" + textOf(first, R.id.textprice));

        // Cancelling one line asks for a YES first; confirm taps it and waits for the toast naming
        // the line.
        first.findViewById(R.id.btnrm).performClick();
        confirm("Dish Wash Liquid cancelled from order " + id);
        assertEquals("cancelled", server("getOrdersDetail.php?userEmail=" + USER + "&orderids=" + id)
                .getJSONObject(0).getString("order_productStatus"));
        // A cancelled line leaves the order itself pending.
        assertEquals("pending", findOrder(id).getString("orderStatus"));

        current().getView().findViewById(R.id.cancelOrder).performClick();
        confirm("Order " + id + " cancelled");
        assertEquals("cancelled", findOrder(id).getString("orderStatus"));

        // Open the order again, its lines fail to load, but Back came first: the orders list stays.
        activity.getSupportFragmentManager().popBackStackImmediate();
        final AdapterView<?> again = (AdapterView<?>) current().getView().findViewById(R.id.listView1);
        idleUntil(() -> again.getAdapter() != null);
        Util.srvpath = "http://127.0.0.1:9/";
        again.performItemClick(again.getAdapter().getView(0, null, again), 0, 0);
        // The lines screen is committed now, before Back, so its failing request is under way when
        // the screen is left.
        activity.getSupportFragmentManager().executePendingTransactions();
        // TestShop.start() comes before Back so that the orders list, shown again after Back, can
        // load.
        TestShop.start();
        activity.getSupportFragmentManager().popBackStackImmediate();
        // The sleep gives the failed request time to answer after Back; the orders list must still
        // be current once it has.
        Thread.sleep(500);
        final AdapterView<?> back = (AdapterView<?>) current().getView().findViewById(R.id.listView1);
        idleUntil(() -> back.getAdapter() != null);
        assertTrue(current() instanceof OrdersFragment);
    }

    // ------------------------------------------------------------------ wish list

    @Test
    public void wishListListsItAddsToCartAndOpensTheProduct() throws Exception {
        // Two wish list entries are added on the server before launch, so the wish list screen
        // loads them.
        server("addtowishlist.php?userEmail=" + USER + "&pid=4");
        server("addtowishlist.php?userEmail=" + USER + "&pid=9");
        launch(true);
        openDrawer("My wish list");
        assertTrue(current() instanceof WishListProductsFragment);
        final AdapterView<?> grid = (AdapterView<?>) current().getView().findViewById(R.id.albumGrid);
        idleUntil(() -> grid.getAdapter() != null);
        // Rows are looked up by title, so the test holds whatever order the server lists them in.
        int tea = position(grid, "Green Tea 25 Bags"), pan = position(grid, "Non-stick Frying Pan");
        assertEquals("Rs 135.00", textOf(grid.getAdapter().getView(tea, null, grid), R.id.price));
        assertEquals("Rs 899.00", textOf(grid.getAdapter().getView(pan, null, grid), R.id.price));

        addToCart(grid, pan, 2);
        addToCart(grid, tea, 3);
        // Cart lines keep the order they were added in, pan first, not the grid's order.
        assertEquals(Arrays.asList("9|Non-stick Frying Pan|2", "4|Green Tea 25 Bags|3"), cartLines(Utils.cartlist));
        // The cart line takes the 135 offer price shown on the row, and an empty option leaves a
        // trailing "|".
        assertEquals("4|Green Tea 25 Bags|135.0|3|", fullLine(Utils.cartlist.get(1))); // the offer price shown
        assertEquals(cartLines(Utils.cartlist), cartLines(savedCart()));

        assertOpensProductPage(grid, pan, "My Wishlist");
    }

    @Test
    public void wishListLeftBeforeItsAnswerComesBackStaysClosed() throws Exception {
        // launchHome(false) starts signed out on the home screen; holdAnswers keeps replies back
        // until answer releases them.
        launchHome(false);
        holdAnswers();
        openDrawer("My wish list");
        assertTrue(current() instanceof WishListProductsFragment);
        activity.onBackPressed();
        idle();
        // The wish list reply arrives only after Back; the home CategoryFragment must stay
        // current.
        answer("getWishlistProducts.php");
        assertTrue(current() instanceof CategoryFragment);
    }

    // ------------------------------------------------------------------ products of a slide

    @Test
    public void slideListsItsProductsAddsToCartAndOpensTheProduct() throws Exception {
        launch(true);
        final ViewPager slides = (ViewPager) activity.findViewById(R.id.pager);
        // The slide pager fills from a background reply; the first slide is clicked once it has a
        // child.
        idleUntil(() -> slides.getAdapter() != null && slides.getChildCount() > 0);
        currentPage(slides).performClick();
        idle();
        assertTrue(current() instanceof ProductsUrlFragment);
        // The slide's title becomes the activity title.
        assertEquals("Fresh staples for the week", activity.getTitle().toString());
        final AdapterView<?> list = (AdapterView<?>) current().getView().findViewById(R.id.albumGrid);
        idleUntil(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(textOf(row, R.id.title) + "|" + textOf(row, R.id.price));
        }
        // Each row shows the title and the offer price with its label.
        assertEquals(Arrays.asList("Basmati Rice|TalriVo Rs 110.00", "Whole Wheat Flour|TalriVo Rs 60.00",
                "Red Lentils|TalriVo Rs 70.00"), rows);

        addToCart(list, 1, 4);
        addToCart(list, 2, 2);
        // Row 0 was not added, so the cart holds only rows 1 and 2 with quantities 4 and 2.
        assertEquals(Arrays.asList("2|Whole Wheat Flour|4", "3|Red Lentils|2"), cartLines(Utils.cartlist));
        assertEquals("3|Red Lentils|70.0|2|", fullLine(Utils.cartlist.get(1))); // the offer price shown
        assertEquals(cartLines(Utils.cartlist), cartLines(savedCart()));
        assertEquals("2", badge());

        // The badge is also the button to the cart; after Back the slide's product list is current
        // again.
        badgeButton().performClick();
        idle();
        assertTrue(current() instanceof MyCartFragment);
        assertEquals(Arrays.asList("Whole Wheat Flour|4", "Red Lentils|2"), cartNamesAndQty());
        activity.getSupportFragmentManager().popBackStack();
        idle();
        assertTrue(current() instanceof ProductsUrlFragment);
        // Opening row 2, Red Lentils, leaves the pager holding its page and the flour page beside
        // it.
        assertOpensProductPage(list, 2, "Fresh staples for the week");

        // The pager built the flour page after the shown Red Lentils page: each keeps its own views.
        ViewPager pager = (ViewPager) current().getView().findViewById(R.id.viewPager);
        View lentils = pageOf(pager, "GR103"), flour = pageOf(pager, "GR102");
        ((Spinner) lentils.findViewById(R.id.spinner1)).setSelection(1); // 1kg-145
        idle();
        assertEquals("ShopMart Rs 145", textOf(lentils, R.id.textPricing));
        assertEquals("Red Lentils - 1kg", textOf(lentils, R.id.textView1));
        assertEquals("Whole Wheat Flour", textOf(flour, R.id.textView1));
        // Buy now asks for a quantity; confirming adds a third cart line and opens the cart.
        lentils.findViewById(R.id.button22).performClick(); // buy now
        latestDialogWith(R.id.numberPicker1).findViewById(R.id.bt_yes).performClick();
        idle();
        // Same code 3 as the earlier lentils line but option "1kg" and price 145, so it is a
        // separate line, saved as well.
        assertEquals("3|Red Lentils|145.0|1|1kg", fullLine(Utils.cartlist.get(2)));
        assertEquals("3|Red Lentils|145.0|1|1kg", fullLine(savedCart().get(2)));
        assertTrue(current() instanceof MyCartFragment);
    }

    // ------------------------------------------------------------------ no connection

    @Test
    public void failedListShowsNoConnectionAndBackReturns() throws Exception {
        launchHome(true);
        try {
            // Requests to this path fail, so the orders screen gives way to NointernetFragment.
            Util.srvpath = "http://127.0.0.1:9/";
            openDrawer("My orders");
            idleUntil(() -> current() instanceof NointernetFragment);
            assertEquals("No connection", activity.getTitle().toString());
            assertTrue(text(R.id.textNoInternet).startsWith("No connection to the shop"));
        } finally {
            TestShop.start();
        }
        // The no-connection Back button returns to the orders screen, which ends showing a list or
        // "No Orders".
        current().getView().findViewById(R.id.btnBack).performClick();
        idle();
        assertTrue(current() instanceof OrdersFragment);
        final View orders = current().getView();
        idleUntil(() -> ((AdapterView<?>) orders.findViewById(R.id.listView1)).getAdapter() != null
                || "No Orders".equals(textOf(orders, R.id.textView1)));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void checkoutAsksToLogInWhenLoggedOut() throws Exception {
        saveCart(item("1", "Basmati Rice", 120, 2), item("2", "Whole Wheat Flour", 60, 1));
        // Signed out, opening My cart already starts LoginActivity; nextStarted takes that intent
        // off the queue, so the second check sees only the checkout tap's.
        launch(false);
        openDrawer("My cart");
        assertEquals(LoginActivity.class.getName(), nextStarted());
        current().getView().findViewById(R.id.btncheckout).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), nextStarted());
        assertTrue(current() instanceof MyCartFragment);
    }

    /**
     * The coupon is applied through the cart screen; a bad code shows an error dialog and drops
     * the discount again.
     */
    @Test
    public void cartTotalsFollowTheCoupon() throws Exception {
        // 150 x 2 + 95 = 395, below 500; empty coupon: no discount, shipping 50.
        openCart("Rs 445", item("4", "Green Tea 25 Bags", 150, 2), item("6", "Dish Wash Liquid", 95, 1));
        assertEquals("Rs 0\nRs 50", text(R.id.valdisc));
        coupon("SAVE10");
        // SAVE10 takes 10% of the goods: 395 x 0.1 = 39.5.
        awaitText(R.id.valfinal, "Rs 405.5");                    // 395 - 39.5 + 50
        assertEquals("Rs 39.5\nRs 50", text(R.id.valdisc));
        coupon("NOPE5");
        idleUntil(() -> errorDialog() != null);
        assertEquals("Coupon NOPE5 is not valid", errorDialog());
        awaitText(R.id.valfinal, "Rs 445");
        assertEquals("Rs 0\nRs 50", text(R.id.valdisc));
        // FLAT50 takes 50 off whatever the goods total: 395 - 50 + 50 shipping = 395.
        coupon("FLAT50");                                        // a fixed 50 off, at checkout too
        awaitText(R.id.valfinal, "Rs 395");
        current().getView().findViewById(R.id.btncheckout).performClick();
        idle();
        // The checkout screen shows the same figures as doubles, with ".0", and keeps the coupon's
        // 50 off.
        assertEquals("Rs 50.0\nRs 50.0|Rs 395.0", text(R.id.valdisc) + "|" + text(R.id.valfinal));
    }

    @Test
    public void checkoutRefusesEachEmptyField() throws Exception {
        // 180 + 2 x 45 = 270, under 500, so 50 shipping gives 320.
        openCart("Rs 320", item("7", "Floor Cleaner 1L", 180, 1), item("10", "Ruled Notebook A5", 45, 2));
        current().getView().findViewById(R.id.btncheckout).performClick();
        idle();
        assertTrue(current() instanceof CheckoutFragment);
        // The order count taken here must not change after every field has been refused.
        int before = server("getOrderslists.php?userEmail=" + USER).length();
        // Each row leaves just one field empty, in the form's order, and ends with the message
        // expected for it.
        String[][] cases = {{"", "9876543210", "1 Road", "411001", "Please Enter Name"},
                {"Demo", "", "1 Road", "411001", "Please Enter Contact No"},
                {"Demo", "9876543210", "", "411001", "Please Enter Address"},
                {"Demo", "9876543210", "1 Road", "", "Please Enter Pincode"}};
        for (String[] c : cases) {
            fill(c[0], c[1], c[2], c[3]);
            current().getView().findViewById(R.id.btncheckout).performClick();
            idle();
            assertEquals(c[4], errorDialog());
            // Each error dialog is closed through its proceed button before the next case fills
            // the form.
            latestDialogWith(R.id.msg).findViewById(R.id.btnProceed).performClick();
        }
        // No payment page, no new order and an unchanged cart once all four cases are refused.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals(before, server("getOrderslists.php?userEmail=" + USER).length());
        assertEquals(2, Utils.cartlist.size());
    }

    @Test
    public void unreadableDiscountIsToldOnceAndCheckoutWaitsForTheTypedCoupon() throws Exception {
        saveCart(item("4", "Green Tea 25 Bags", 150, 2), item("6", "Dish Wash Liquid", 95, 1));
        launchHome(true);
        final int toasts = ShadowToast.shownToastCount();
        // While the cart loads its figures from a reply it can't read, exactly one toast must
        // show, even after a further sleep and idle.
        try (AutoCloseable odd = unreadableServer("[{}]")) { // a JSON list without the discount's fields
            openDrawer("My cart");
            idleUntil(() -> ShadowToast.shownToastCount() > toasts);
            Thread.sleep(500);
            idle();
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
        }
        // No figures yet, and SAVE10 typed: the first tap brings them, the second goes on.
        ((EditText) current().getView().findViewById(R.id.editCoupon)).setText("SAVE10");
        current().getView().findViewById(R.id.btncheckout).performClick();
        idle();
        assertTrue(current() instanceof MyCartFragment);
        awaitText(R.id.valfinal, "Rs 405.5");
        current().getView().findViewById(R.id.btncheckout).performClick();
        idle();
        assertTrue(current() instanceof CheckoutFragment);
        // The second tap goes on to checkout, carrying the coupon's 39.5 off.
        assertEquals("Rs 39.5\nRs 50.0", text(R.id.valdisc));
    }

    @Test
    public void checkoutLeftBeforeItsReplyOrGivenAnUnreadableOrderReplyKeepsTheCart() throws Exception {
        // 3 x 95 + 2 x 45 = 375, plus 50 shipping: 425.
        openCart("Rs 425", item("6", "Dish Wash Liquid", 95, 3), item("10", "Ruled Notebook A5", 45, 2));
        current().getView().findViewById(R.id.btncheckout).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(current() instanceof CheckoutFragment);
        // Leaving before the country list arrives must not disturb the cart; the sleep lets that
        // late reply come in first.
        activity.getSupportFragmentManager().popBackStackImmediate(); // Back before getCountry.php answers
        Thread.sleep(500);
        awaitText(R.id.valfinal, "Rs 425");
        assertTrue(current() instanceof MyCartFragment);

        current().getView().findViewById(R.id.btncheckout).performClick();
        idle();
        final Spinner countries = (Spinner) current().getView().findViewById(R.id.spinnerCountry);
        // The country spinner is filled by a reply, so the form is filled and sent only after it
        // has an adapter.
        idleUntil(() -> countries.getAdapter() != null);
        fill("Demo Customer", "9876543210", "12 Test Road, Pune", "411001");
        final int toasts = ShadowToast.shownToastCount();
        // The order reply can't be read, so the test waits for its toast; no payment page opens
        // and both cart lines stay.
        try (AutoCloseable odd = unreadableServer("{}")) { // a JSON object without StatusID
            current().getView().findViewById(R.id.btncheckout).performClick();
            idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        }
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals(2, Utils.cartlist.size());
    }

    // ------------------------------------------------------------------ helpers

    /** Goes from the restored cart through checkout; returns the new order as the stand-in lists it. */
    private JSONObject placeOrder() throws Exception {
        // 3 x 95 + 2 x 45 = 375, plus 50 shipping gives the 425 the cart must show.
        openCart("Rs 425", item("6", "Dish Wash Liquid", 95, 3), item("10", "Ruled Notebook A5", 45, 2));
        int before = server("getOrderslists.php?userEmail=" + USER).length();
        current().getView().findViewById(R.id.btncheckout).performClick();
        idle();
        assertTrue(current() instanceof CheckoutFragment);
        // The checkout screen repeats the cart's figures as doubles and adds the unit count 5.
        assertEquals("Rs 375.0|Rs 0.0\nRs 50.0|Rs 425.0|5", text(R.id.valtotal) + "|" + text(R.id.valdisc) + "|"
                + text(R.id.valfinal) + "|" + text(R.id.valqty));
        fill("Demo Customer", "9876543210", "12 Test Road, Pune", "411001");
        current().getView().findViewById(R.id.btncheckout).performClick();
        // A one-slot array lets the lambda keep the intent it took, since getNextStartedActivity
        // removes it from the queue.
        final Intent[] web = new Intent[1];
        idleUntil(() -> (web[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Web.class.getName(), web[0].getComponent().getClassName());
        // The new order is taken as the first listed, and the payment URL naming its id confirms
        // it is the right one.
        JSONArray orders = server("getOrderslists.php?userEmail=" + USER);
        assertEquals(before + 1, orders.length());
        JSONObject order = orders.getJSONObject(0);
        assertTrue(web[0].getStringExtra("strUrl"),
                web[0].getStringExtra("strUrl").contains("order_id=" + order.getString("orderId") + "&"));
        return order;
    }

    /**
     * Fills the four checkout fields that the empty-field test refuses one at a time.
     */
    private void fill(String name, String contact, String address, String pin) {
        View v = current().getView();
        ((EditText) v.findViewById(R.id.txtName)).setText(name);
        ((EditText) v.findViewById(R.id.txtContact)).setText(contact);
        ((EditText) v.findViewById(R.id.txtAddress)).setText(address);
        ((EditText) v.findViewById(R.id.editPincode)).setText(pin);
    }

    /**
     * Types the code into the cart screen and taps its apply button.
     */
    private void coupon(String code) {
        ((EditText) current().getView().findViewById(R.id.editCoupon)).setText(code);
        current().getView().findViewById(R.id.btnCoupon).performClick();
    }

    /** Taps the row's add-to-cart button, picks the quantity and confirms. */
    private void addToCart(AdapterView<?> list, int position, int qty) {
        // getView builds a fresh row, whose add-to-cart button opens the quantity dialog.
        list.getAdapter().getView(position, null, list).findViewById(R.id.cartadd).performClick();
        Dialog d = latestDialogWith(R.id.numberPicker1);
        ((NumberPicker) d.findViewById(R.id.numberPicker1)).setValue(qty);
        d.findViewById(R.id.bt_yes).performClick();
        idle();
    }

    /** Says YES to the latest confirm dialog, then waits for the toast. */
    private void confirm(String toast) throws Exception {
        // ProgressDialog extends AlertDialog, so it is left out; the last showing match in the
        // shown order wins.
        AlertDialog ask = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                ask = (AlertDialog) d;
            }
        }
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the latest toast is the expected text, so the server's answer has been
        // handled.
        idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Reads the order list afresh each call, so it shows the status as it is now; an unknown id
     * fails the test.
     */
    private JSONObject findOrder(String id) throws Exception {
        JSONArray orders = server("getOrderslists.php?userEmail=" + USER);
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("orderId").equals(id)) {
                return orders.getJSONObject(i);
            }
        }
        throw new AssertionError("no order " + id);
    }

    /**
     * Parsing the price makes "95" and "95.00" both read "95.0", so checks don't hang on the
     * server's formatting.
     */
    private static String line(JSONObject l) throws Exception {
        return l.getString("productName") + "|" + l.getString("order_productQty") + "|"
                + Double.parseDouble(l.getString("order_productPrice"));
    }

    /**
     * Position of the first row whose title matches exactly, built through the adapter.
     */
    private static int position(AdapterView<?> grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(textOf(grid.getAdapter().getView(i, null, grid), R.id.title))) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Taps the row and checks the ProductViewFragment it opens: the list handed on, at that row,
     * and that row's page drawn.
     */
    @SuppressWarnings("unchecked")
    private void assertOpensProductPage(AdapterView<?> list, int position, String title) {
        // The name is read before the click, since the click swaps the screen.
        String name = textOf(list.getAdapter().getView(position, null, list), R.id.title);
        // No row view is passed; the position and id alone say which product to open.
        list.performItemClick(null, position, position);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(current() instanceof ProductViewFragment);
        assertEquals(title, activity.getTitle().toString());
        assertEquals(position, ((ViewPager) current().getView().findViewById(R.id.viewPager)).getCurrentItem());
        // The product list passed as the "ProductsList" argument must match the list's size and
        // row.
        List<java.util.Map<String, String>> handed =
                (List<java.util.Map<String, String>>) current().getArguments().getSerializable("ProductsList");
        assertEquals(list.getAdapter().getCount(), handed.size());
        assertEquals(name, handed.get(position).get("productName"));
        idle();
        ViewPager pager = (ViewPager) current().getView().findViewById(R.id.viewPager);
        boolean drawn = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // startsWith, because a page title can gain an option suffix such as " - 1kg".
            drawn |= textOf(pager.getChildAt(i), R.id.textView1).startsWith(name);
        }
        assertTrue(name + " page drawn", drawn);
    }

    /** The pager's page that shows this product code. */
    private static View pageOf(ViewPager pager, String code) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages are matched by their code label, since the pager's child order need not follow
            // page order.
            if (textOf(pager.getChildAt(i), R.id.textView5).equals("CODE: " + code)) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + code);
    }

    private static String fullLine(CartItem c) {
        // Prices are doubles, so 145 prints as "145.0"; an empty option leaves the line ending in
        // "|".
        return c.getCode() + "|" + c.getName() + "|" + c.getPrice() + "|" + c.getQuantity() + "|" + c.getOption();
    }

    private List<String> cartNamesAndQty() {
        List<String> rows = new ArrayList<>();
        for (String r : cartRows()) {
            // split takes a regex, so the pipe is escaped; fields 0 and 2 are the name and
            // quantity of a cartRows entry.
            String[] f = r.split("\\|");
            rows.add(f[0] + "|" + f[2]);
        }
        return rows;
    }

    private View currentPage(ViewPager pager) {
        // The slide titles by index: page 0 must be current, and its title finds its child view by
        // content description.
        String name = new String[]{"Fresh staples for the week", "Kitchenware offers"}[pager.getCurrentItem()];
        assertEquals(0, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (name.contentEquals(pager.getChildAt(i).getContentDescription())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + name);
    }

    private View cartRow(int i) {
        // Rows are built through the cart list's adapter, not read from the screen, so rows off
        // screen count too.
        AdapterView<?> list = (AdapterView<?>) current().getView().findViewById(R.id.list);
        return list.getAdapter().getView(i, null, list);
    }

    private List<String> cartRows() {
        AdapterView<?> list = (AdapterView<?>) current().getView().findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View r = cartRow(i);
            // Name, unit price, quantity and line total, as in the cart test's expected rows.
            rows.add(textOf(r, R.id.title) + "|" + textOf(r, R.id.textprice) + "|" + textOf(r, R.id.textqty)
                    + "|" + textOf(r, R.id.txttotal));
        }
        return rows;
    }

    private static List<String> cartLines(List<CartItem> items) {
        List<String> out = new ArrayList<>();
        for (CartItem c : items) {
            // Code, name and quantity only, so the in-memory and saved carts can be compared.
            out.add(c.getCode() + "|" + c.getName() + "|" + c.getQuantity());
        }
        return out;
    }

    /** Signed in, with items as the saved cart, opens My cart and waits for its final figure. */
    private void openCart(String finalAmount, CartItem... items) throws Exception {
        // The cart must be saved before launch to be read in; the wait ends once the final figure
        // shows.
        saveCart(items);
        launch(true);
        openDrawer("My cart");
        awaitText(R.id.valfinal, finalAmount);
    }

    private static CartItem item(String id, String name, double price, int qty) {
        // Empty option, with the image path under the current server path.
        return new CartItem(id, name, price, qty, "", Util.srvpath + "img/p" + id + "-1.png");
    }

    private static void saveCart(CartItem... items) {
        // The app reads the cart from this key as a Gson list; commit writes it at once, before
        // launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("cartpref", 0).edit()
                .putString("Key", new Gson().toJson(new ArrayList<>(Arrays.asList(items)))).commit();
    }

    private static List<CartItem> savedCart() {
        // An absent key gives "[]", an empty list; the TypeToken keeps the element type for Gson.
        String json = RuntimeEnvironment.getApplication().getSharedPreferences("cartpref", 0).getString("Key", "[]");
        return new Gson().fromJson(json, new TypeToken<ArrayList<CartItem>>() {}.getType());
    }

    private View badgeButton() {
        // Idles first so the options menu and its count view are up to date.
        idle();
        Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
        return menu.findItem(R.id.menu_add).getActionView().findViewById(R.id.notif_count);
    }

    private String badge() {
        return ((TextView) badgeButton()).getText().toString();
    }

    private String nextStarted() {
        Intent i = Shadows.shadowOf(activity).getNextStartedActivity();
        // Null when no activity was started.
        return i == null ? null : i.getComponent().getClassName();
    }

    private String text(int id) {
        return textOf(current().getView(), id);
    }

    private static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Idles until the current screen's view shows want; on time-out, fails showing what it shows. */
    private void awaitText(int id, String want) throws Exception {
        // If idleUntil gives up with an AssertionError, assertEquals fails again, naming the
        // wanted and shown texts.
        try {
            idleUntil(() -> want.equals(text(id)));
        } catch (AssertionError e) {
            assertEquals(want, text(id));
        }
    }

    private static Dialog latestDialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks newest first, so the most recently shown match is returned.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog with " + id);
    }

    /** The message of the showing R.layout.erdialog dialog, or null. */
    private static String errorDialog() {
        // A missing error dialog comes back as null rather than failing, so callers can wait for
        // one.
        try {
            return ((TextView) latestDialogWith(R.id.msg).findViewById(R.id.msg)).getText().toString();
        } catch (AssertionError e) {
            return null;
        }
    }
}
