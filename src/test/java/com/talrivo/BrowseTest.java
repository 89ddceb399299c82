/*
 * Drives the app's browsing screens under Robolectric against a server whose sample catalogue the
 * test mirrors in CATS and PRODUCTS. Expected grids, prices, sort orders and stored rows are
 * computed from those arrays by small helpers, so each assertion follows from the same data the
 * server serves. Tests move through HomeActivity's fragments by tapping grid items, the drawer,
 * spinners and the search box, and wait with idleUntil until asynchronous replies have filled a
 * grid. Some tests hold server answers and release them after the screen has been left, to check
 * that late replies do not change what is shown.
 */
package com.talrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivo.fragments.CategoryFragment;
import com.talrivo.fragments.MyCartFragment;
import com.talrivo.fragments.ProductDetails;
import com.talrivo.fragments.ProductsFragment;
import com.talrivo.fragments.ProductViewNewFragment;
import com.talrivo.fragments.ProductsNewFragment;
import com.talrivo.fragments.SubCatFragment;
import com.talrivo.fragments.SubCategoryFragment;
import com.talrivo.fragments.ViewPagerFragment;
import com.talrivo.utils.CartItem;
import com.talrivo.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/** Home, stored and server categories, product lists and pages, search, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends ShopTestBase {

    // The stand-in's sample shop. Categories: id|name|parent.
    private static final String[] CATS = {"1|Groceries|0", "2|Household|0", "3|Stationery|0", "4|Staples|1",
            "5|Beverages|1", "6|Cleaning|2", "7|Kitchenware|2"};
    // Products: id|cat|code|name|price|mrp|offer|stock|min|max|options|bulk offers|day added (Feb 2024).
    private static final String[] PRODUCTS = {
            "1|4|GR101|Basmati Rice|120|140|110|50|1|10|1kg-120,5kg-560|10-115,25-108|01",
            "2|4|GR102|Whole Wheat Flour|60|65||80|1|10|||03",
            "3|4|GR103|Red Lentils|75|80|70|40|1|10|500g-75,1kg-145||05",
            "4|5|BV201|Green Tea 25 Bags|150|180|135|30|1|10||6-140,12-130|08",
            "5|5|BV202|Ground Coffee 250g|220|240||0|1|5|||10",
            "6|6|HC301|Dish Wash Liquid|95|99|85|60|1|10|500ml-95,1L-180||12",
            "7|6|HC302|Floor Cleaner 1L|180|199||25|1|10||3-170|14",
            "8|7|KW401|Steel Water Bottle|349|399|299|15|1|5|||16",
            "9|7|KW402|Non-stick Frying Pan|899|999||8|1|3|||18",
            "10|3|ST501|Ruled Notebook A5|45|50||200|2|10|Single-45,Pack of 5-210|10-40|20",
            "11|3|ST502|Ball Pens Pack of 10|50|60|48|120|1|10|10-50,5-26||22"};
    /**
     * Indexes into a product row split on "|"; the id at index 0 and the options at index 10 are
     * read by number.
     */
    private static final int CAT = 1, CODE = 2, NAME = 3, PRICE = 4, MRP = 5, OFFER = 6, STOCK = 7,
            MIN = 8, MAX = 9, BULK = 11, DAY = 12;

    /**
     * Robolectric's own Spinner.setSelection reports the selection at once and the real spinner
     * again after layout; a device reports it once. Two reports make ProductsFragment load twice.
     */
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinners() {
        // Cleared after each test, so later test classes get Robolectric's default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // ---------------------------------------------------------------- screens

    @Test
    public void homeSyncsCatalogueShowsSlidesAndTopCategoriesAndOpensLatestAndPopular() throws Exception {
        launch(false);
        // catNames("0") gives Groceries, Household and Stationery; they are compared as sets
        // because the home grid's order is not checked.
        waitGrid(CategoryFragment.class);
        assertEquals(set(catNames("0")), set(texts(grid(), R.id.title)));
        assertEquals(View.GONE, view(R.id.textFound).getVisibility()); // no "No Category Found"
        // After the first sync the local tables hold exactly as many rows as the sample data.
        assertEquals(CATS.length, count("category"));
        assertEquals(PRODUCTS.length, count("products"));
        // bulk offers are stored as "minqty-price" followed by the server's offers
        for (String[] p : rows(p -> p[CAT].equals("4"))) {
            assertEquals(stored(p), cell("products", "productOptions", "productId=" + p[0]));
        }

        ViewPager slides = (ViewPager) view(R.id.pager);
        // The pager starts on the first of its two slides and must move on by itself within 4.1
        // seconds of looper time.
        assertEquals(2, slides.getAdapter().getCount());
        assertEquals(0, slides.getCurrentItem());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(1, slides.getCurrentItem());

        view(R.id.buttonLatest).performClick();
        waitGrid(ProductsFragment.class);
        List<String[]> newest = rows(p -> true);
        // DAY values are two-digit strings, so comparing them as text orders them like numbers
        // ("03" before "10"); reversed order puts Ball Pens Pack of 10, day 22, first.
        newest.sort(Comparator.comparing((String[] p) -> p[DAY]).reversed());
        assertEquals(col(newest, NAME), texts(grid(), R.id.title));

        activity.onBackPressed();
        idle();
        view(R.id.buttonPopular).performClick();
        waitGrid(ProductsFragment.class);
        // Popular is checked as a set plus a count, since the test does not derive the viewed
        // order.
        assertEquals(set(col(rows(p -> true), NAME)), set(texts(grid(), R.id.title)));
        assertEquals(PRODUCTS.length, grid().getAdapter().getCount());
        assertEquals("Viewed", ((Spinner) view(R.id.spinner1)).getSelectedItem()); // most viewed first
    }

    @Test
    public void homeTileAndCategoriesEntryBrowseStoredCategories() throws Exception {
        launchHome(false);
        // Groceries opens a stored subcategory grid, and the activity title becomes the category
        // name.
        tap(grid(), R.id.title, "Groceries");
        waitGrid(SubCategoryFragment.class);
        assertEquals("Groceries", activity.getTitle().toString());
        assertEquals(set(catNames("1")), set(texts(grid(), R.id.title)));

        tap(grid(), R.id.title, "Beverages");
        waitGrid(ProductsNewFragment.class);
        // Stored product tiles show the code as title and the base price rather than the offer:
        // Green Tea gives "BV201 Rs.  150".
        assertEquals(set(tiles(rows(p -> p[CAT].equals("5")))), set(pairs(grid(), R.id.title, R.id.price)));
        // Back to each screen reuses its kept view.
        tap(grid(), R.id.title, "BV201");
        assertTrue(current() instanceof ProductViewNewFragment);
        activity.onBackPressed();
        waitGrid(ProductsNewFragment.class);
        assertEquals(set(tiles(rows(p -> p[CAT].equals("5")))), set(pairs(grid(), R.id.title, R.id.price)));
        activity.onBackPressed();
        waitGrid(SubCategoryFragment.class);
        assertEquals(set(catNames("1")), set(texts(grid(), R.id.title)));

        // The drawer's Categories entry opens the stored top level in the same fragment type.
        openDrawer("Categories");
        waitGrid(SubCategoryFragment.class);
        assertEquals(set(catNames("0")), set(texts(grid(), R.id.title)));
        // View all lists every stored product, shown by code.
        view(R.id.textViewAll).performClick();
        idle();
        waitGrid(ProductsNewFragment.class);
        assertEquals(set(col(rows(p -> true), CODE)), set(texts(grid(), R.id.title)));
    }

    @Test
    public void storedProductPageAddsABulkOfferInAColourToWishListAndShowsTheImage() throws Exception {
        launch(true);
        waitGrid(CategoryFragment.class);
        tap(grid(), R.id.title, "Groceries");
        waitGrid(SubCategoryFragment.class);
        tap(grid(), R.id.title, "Beverages");
        waitGrid(ProductsNewFragment.class);
        tap(grid(), R.id.title, "BV201");
        assertTrue(current() instanceof ProductViewNewFragment);
        String[] tea = product("Green Tea 25 Bags");
        View page = page(tea[NAME]);
        // One line per bulk offer in order, from quantity 1 at the base price up to 12 at 130.
        assertEquals("Buy 1 or more Rs.150 (USD$ 2.5 Appox)\nBuy 6 or more Rs.140 (USD$ 2.33 Appox)\n"
                + "Buy 12 or more Rs.130 (USD$ 2.17 Appox)\n", ((TextView) page.findViewById(R.id.textView4)).getText().toString());

        page.findViewById(R.id.button1).performClick();
        pick(1); // the bulk offer 6-140
        pick(1); // then the colour choice
        // The chosen offer sets both price 140 and quantity 6 on the cart line.
        assertCart("BV201|Green Tea 25 Bags|140.0|6|6 pcs of Multiple Different Colours");

        page.findViewById(R.id.button2).performClick();
        // Adding to the wish list is checked against the server's wish list for the demo email.
        idleUntil(() -> server("getWishlistProducts.php?userEmail=demo@example.com").toString().contains("BV201"));
        page.findViewById(R.id.imageView1).performClick();
        android.widget.ImageView picture = (android.widget.ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imageView1);
        // The image dialog must lay out and show a decoded picture, which is waited for because
        // loading is asynchronous.
        idleUntil(() -> picture.getWidth() > 0 && picture.getHeight() > 0 && picture.getDrawable() != null);
    }

    @Test
    public void serverCategoriesOpenChildrenLeafProductsAndViewAllTabs() throws Exception {
        launchHome(false);
        openDrawer("Shop by category");
        waitGrid(SubCatFragment.class);
        // Server categories are compared as ordered lists, so the grid keeps CATS order.
        assertEquals(catNames("0"), texts(grid(), R.id.title));
        tap(grid(), R.id.title, "Household");
        waitGrid(SubCatFragment.class);
        assertEquals(catNames("2"), texts(grid(), R.id.title));
        // Kitchenware has no children, so tapping it lists its products instead of another
        // category grid.
        tap(grid(), R.id.title, "Kitchenware");
        waitGrid(ProductsFragment.class);
        assertEquals(set(col(rows(p -> p[CAT].equals("7")), NAME)), set(texts(grid(), R.id.title)));

        activity.onBackPressed();
        idle();
        // Back on the Household level, View all opens one tab per child category, titled in CATS
        // order.
        view(R.id.textViewAll).performClick();
        idle();
        assertTrue(current() instanceof ViewPagerFragment);
        ViewPager tabs = (ViewPager) view(R.id.viewPager);
        assertEquals(catNames("2"), Arrays.asList(tabs.getAdapter().getPageTitle(0).toString(),
                tabs.getAdapter().getPageTitle(1).toString()));
        GridView cleaning = tabGrid(tabs, 0), kitchen = tabGrid(tabs, 1);
        assertEquals(set(col(rows(p -> p[CAT].equals("6")), NAME)), set(texts(cleaning, R.id.title)));
        assertEquals(set(col(rows(p -> p[CAT].equals("7")), NAME)), set(texts(kitchen, R.id.title)));
        // Adds Dish Wash Liquid from the first tab; with the picker left alone, the line gets
        // price 85, the offer, not 95.
        cleaning.getAdapter().getView(texts(cleaning, R.id.title).indexOf("Dish Wash Liquid"), null, cleaning)
                .findViewById(R.id.cartadd).performClick();
        confirmQuantity(null);
        assertEquals(85.0, Utils.cartlist.get(0).getPrice(), 0); // the offer price the tile shows

        // Two Back presses leave the tabs and then the Household level; the top level must still
        // list its own categories, not the children loaded last.
        activity.onBackPressed();
        activity.onBackPressed();
        waitGrid(SubCatFragment.class);
        assertEquals(catNames("0"), texts(grid(), R.id.title)); // the top level keeps its own list
    }

    @Test
    public void tabsLeftBeforeTheirFailedAnswersComeBackStayClosed() throws Exception {
        launchHome(false);
        openDrawer("Shop by category");
        waitGrid(SubCatFragment.class);
        tap(grid(), R.id.title, "Household");
        waitGrid(SubCatFragment.class);
        // Answers are held from here on, and the base path is pointed at port 9 on the loopback
        // address; TestShop.start() in finally runs even if a step throws.
        holdAnswers();
        try {
            Util.srvpath = "http://127.0.0.1:9/";
            view(R.id.textViewAll).performClick();
            idleUntil(() -> current() instanceof ViewPagerFragment && ((ViewPager) view(R.id.viewPager)).getChildCount() > 0);
            activity.onBackPressed();
            idle();
        } finally {
            TestShop.start();
        }
        // The held products answer is released after the tabs are gone, and the category screen
        // must stay current.
        answer("getProducts.php");
        assertTrue(current() instanceof SubCatFragment);
    }

    @Test
    public void productListSortsAddsToCartWithPickedQuantityAndOpensDetails() throws Exception {
        launchHome(false);
        openDrawer("Shop by category");
        waitGrid(SubCatFragment.class);
        tap(grid(), R.id.title, "Groceries");
        waitGrid(SubCatFragment.class);
        tap(grid(), R.id.title, "Staples");
        waitGrid(ProductsFragment.class);
        assertEquals("Staples", activity.getTitle().toString());
        List<String[]> staples = rows(p -> p[CAT].equals("4"));
        // Staples by day, newest first: Red Lentils (05), Whole Wheat Flour (03), Basmati Rice
        // (01).
        staples.sort(Comparator.comparing((String[] p) -> p[DAY]).reversed()); // sort 0: latest
        assertEquals(col(staples, NAME), texts(grid(), R.id.title));
        List<String> prices = new ArrayList<>(), mrps = new ArrayList<>();
        for (String[] p : staples) {
            // Locale.ROOT keeps "." as the decimal point; Red Lentils shows its offer as "TalriVo
            // Rs 70.00" and Whole Wheat Flour its price as "TalriVo Rs 60.00".
            prices.add(String.format(Locale.ROOT, "TalriVo Rs %.2f", shown(p)));
            mrps.add("MRP Rs." + p[MRP]);
        }
        assertEquals(prices, texts(grid(), R.id.price));
        assertEquals(mrps, texts(grid(), R.id.oldprice));

        choose(2); // price high to low
        // By shown price, highest first: Basmati 110, Red Lentils 70, Whole Wheat 60; the test
        // waits because the new order follows the spinner callback.
        staples.sort(Comparator.comparingDouble((String[] p) -> -shown(p)));
        idleUntil(() -> col(staples, NAME).equals(texts(grid(), R.id.title)));

        rowView("Basmati Rice").findViewById(R.id.cartadd).performClick();
        confirmQuantity(4);
        rowView("Whole Wheat Flour").findViewById(R.id.cartadd).performClick();
        confirmQuantity(null);
        // In this server-fed list the cart line's code is the product id, "1" and "2", not GR101;
        // Whole Wheat Flour gets quantity 1, its minimum, because the picker is untouched.
        assertCart("1|Basmati Rice|110.0|4|", "2|Whole Wheat Flour|60.0|1|"); // the price each row shows

        tap(grid(), R.id.title, "Red Lentils");
        assertTrue(current() instanceof ProductDetails);
        assertEquals("Red Lentils", activity.getTitle().toString());
    }

    @Test
    public void productPageOptionSpinnerSetsPriceForAddToCartAndBuyNow() throws Exception {
        latest();
        tap(grid(), R.id.title, "Basmati Rice");
        assertTrue(current() instanceof ProductDetails);
        // The product page shows the code, the MRP and one line per option with two decimals.
        assertEquals("CODE: GR101", text(R.id.textView5));
        assertEquals("MRP Rs. 140", text(R.id.oldprice));
        assertEquals("Buy 1kg @ Rs 120.00\nBuy 5kg @ Rs 560.00\n", text(R.id.textView4));
        assertEquals(2, ((ViewPager) view(R.id.pager)).getAdapter().getCount()); // two images
        // Option 1 is "5kg-560", so price and title follow the spinner.
        choose(1);
        assertEquals("TalriVo Rs 560", text(R.id.textPricing));
        assertEquals("Basmati Rice - 5kg", text(R.id.textView1));

        view(R.id.button1).performClick();
        confirmQuantity(2);
        // One cart line so far, although its quantity is 2.
        assertEquals("1", badge());
        view(R.id.button22).performClick(); // buy now
        confirmQuantity(null);
        // Buy now adds a second line with quantity 1 instead of merging into the first, and then
        // opens the cart.
        assertCart("1|Basmati Rice|560.0|2|5kg", "1|Basmati Rice|560.0|1|5kg");
        assertTrue(current() instanceof MyCartFragment);
    }

    @Test
    public void searchBoxOfHomeAndOfTheResultListListsMatches() throws Exception {
        launchHome(false);
        search("gr");
        waitGrid(ProductsFragment.class);
        // matches("gr") hits every GR code plus Green Tea and Ground Coffee by name; the activity
        // title is the query.
        assertEquals(set(matches("gr")), set(texts(grid(), R.id.title)));
        assertEquals("gr", activity.getTitle().toString());
        Fragment first = current();
        search("ea");
        // The second search replaces the result fragment, so waiting for a different instance
        // avoids reading the old grid.
        idleUntil(() -> current() != first);
        waitGrid(ProductsFragment.class);
        assertEquals(set(matches("ea")), set(texts(grid(), R.id.title)));
    }

    @Test
    public void searchBoxOfAStoredProductListListsMatches() throws Exception {
        launchHome(false);
        tap(grid(), R.id.title, "Groceries");
        waitGrid(SubCategoryFragment.class);
        tap(grid(), R.id.title, "Beverages");
        waitGrid(ProductsNewFragment.class);
        // The search box also works on a stored product list, and its results open the server-fed
        // list.
        search("gr");
        waitGrid(ProductsFragment.class);
        assertEquals(set(matches("gr")), set(texts(grid(), R.id.title)));
    }

    @Test
    public void searchLeftBeforeItsAnswerComesBackStaysClosed() throws Exception {
        launchHome(false);
        // With answers held, the result screen is shown before its reply arrives; after Back, the
        // released reply must leave the home grid current.
        holdAnswers();
        search("zzz");
        assertTrue(current() instanceof ProductsFragment);
        activity.onBackPressed();
        idle();
        answer("search=zzz");
        assertTrue(current() instanceof CategoryFragment);
    }

    // ---------------------------------------------------------------- rule tests

    @Test
    public void homeOfflineAfterItsSlidesClosesTheDialogOnWhatIsStored() throws Exception {
        holdAnswers();
        launch(false); // the slides are asked for
        try {
            Util.srvpath = "http://127.0.0.1:9/"; // the categories and products downloads that follow fail
            answer("getProducts716");
        } finally {
            TestShop.start();
        }
        // With nothing stored, the home grid shows the "No Category Found" text and the wait
        // dialog must be closed.
        assertEquals("No Category Found", text(R.id.textFound));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeClosedBeforeItsAnswersArriveTakesThemQuietly() throws Exception {
        holdAnswers();
        // The activity is fully destroyed while its requests are held; the released answers must
        // then be handled without throwing.
        Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
        answer("getSlideshow");
        long end = System.currentTimeMillis() + 3000; // and whatever follows it
        // Runs the main looper for three seconds of wall time so that callbacks set off by the
        // released answer also run.
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void quantityPickerIsBoundedByMinqtyAndMaxqty() throws Exception {
        latest();
        String[] notebook = product("Ruled Notebook A5"), pan = product("Non-stick Frying Pan");
        rowView(notebook[NAME]).findViewById(R.id.cartadd).performClick();
        NumberPicker np = picker();
        // Ruled Notebook A5 allows 2 to 10; the picker's range comes from the row's minqty and
        // maxqty.
        assertEquals(Integer.parseInt(notebook[MIN]), np.getMinValue());
        assertEquals(Integer.parseInt(notebook[MAX]), np.getMaxValue());
        confirmQuantity(null); // the picker starts at minqty
        rowView(pan[NAME]).findViewById(R.id.cartadd).performClick();
        assertEquals(Integer.parseInt(pan[MAX]), picker().getMaxValue());
        // The pan allows at most 3, so asking for 7 leaves 3 in the picker, as the cart check
        // below expects.
        confirmQuantity(Integer.parseInt(pan[MAX]) + 4); // clamped to maxqty
        assertEquals(Arrays.asList("10|Ruled Notebook A5|" + notebook[MIN], "9|Non-stick Frying Pan|" + pan[MAX]),
                cartCodesNamesQty());
    }

    @Test
    public void outOfStockProductCanNeitherBeAddedNorOpened() throws Exception {
        latest();
        for (String[] p : rows(x -> true)) {
            // Each listed product's button label follows its stock: only Ground Coffee 250g, with
            // stock 0, reads OUT OF STOCK.
            String label = ((Button) rowView(p[NAME]).findViewById(R.id.cartadd)).getText().toString();
            assertEquals(p[NAME], p[STOCK].equals("0") ? "OUT OF STOCK" : "ADD TO CART", label);
        }
        Dialog before = ShadowDialog.getLatestDialog();
        rowView("Ground Coffee 250g").findViewById(R.id.cartadd).performClick();
        idle();
        // Tapping the out-of-stock button opens no quantity dialog, so the latest dialog is still
        // the same object.
        assertSame(before, ShadowDialog.getLatestDialog());
        tap(grid(), R.id.title, "Ground Coffee 250g");
        // Opening the product shows a toast and leaves the list in place, with the cart still
        // empty.
        assertEquals("Sorry, Out of Stock", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof ProductsFragment);
        assertEquals(0, Utils.cartlist.size());
    }

    @Test
    public void productPageUsesFirstOptionUntilPickedAndBasePriceWithoutOptions() throws Exception {
        latest();
        tap(grid(), R.id.title, "Ruled Notebook A5");
        // With no option picked the page uses the first one, "Single-45", and the quantity
        // defaults to the minimum of 2.
        assertEquals("TalriVo Rs 45", text(R.id.textPricing));
        assertEquals("Ruled Notebook A5 - Single", text(R.id.textView1));
        view(R.id.button1).performClick();
        confirmQuantity(null);

        activity.onBackPressed();
        idle();
        tap(grid(), R.id.title, "Whole Wheat Flour");
        // Without options the spinner is hidden and the base price is shown with two decimals.
        assertEquals(View.GONE, view(R.id.spinner1).getVisibility());
        assertEquals("TalriVo price Rs 60.00", text(R.id.textPricing));
        view(R.id.button1).performClick();
        confirmQuantity(null);

        activity.onBackPressed();
        idle();
        tap(grid(), R.id.title, "Ball Pens Pack of 10");
        choose(1); // a short option, "5-26"
        view(R.id.button1).performClick();
        confirmQuantity(null);
        // The third line's option label is "5" and its price 26, both from the "5-26" option.
        assertCart("10|Ruled Notebook A5|45.0|2|Single", "2|Whole Wheat Flour|60.0|1|", "11|Ball Pens Pack of 10|26.0|1|5");
    }

    @Test
    public void syncUpdatesStoredRowsAddsNewOnesAndListsOnlyActiveRows() throws Exception {
        localDb db = new localDb(RuntimeEnvironment.getApplication());
        String old = "2024-01-01 00:00:00";
        assertEquals(3, db.InsertCategory("3", "Paper", "", "0", "3", "1", old, old)); // insert: the new id
        assertEquals(1, db.InsertCategory("3", "Old Stationery", "", "0", "3", "1", old, old)); // update: 1 row
        // Extra rows the server does not send: an inactive top category, an inactive child of
        // Stationery and an inactive product; the sync must keep them but never list them.
        db.InsertCategory("8", "Hidden", "", "0", "4", "0", old, old);
        db.InsertCategory("9", "Clearance", "", "3", "1", "0", old, old);
        db.InsertProducts("10", "3", "ST501", "Notebook", "", "", "40", "", "1-40", "1", old, old);
        db.InsertProducts("12", "3", "ST599", "Withdrawn", "", "", "5", "", "1-5", "0", old, old);

        launch(false);
        waitGrid(CategoryFragment.class);
        // Only active top-level categories appear: the three from CATS, not "Hidden".
        assertEquals(catNames("0").size(), grid().getAdapter().getCount());
        assertEquals(set(catNames("0")), set(texts(grid(), R.id.title)));
        // The sync set rows 3 and 10 back to the server's values, the two extra categories and the
        // extra product remain, and no sample row was duplicated.
        assertEquals(CATS.length + 2, count("category"));
        assertEquals(PRODUCTS.length + 1, count("products"));
        assertEquals("Stationery", cell("category", "categoryName", "categoryId=3"));
        assertEquals(stored(product("Ruled Notebook A5")), cell("products", "productOptions", "productId=10"));

        tap(grid(), R.id.title, "Stationery"); // its only child is inactive: a leaf
        waitGrid(ProductsNewFragment.class);
        assertEquals(set(tiles(rows(p -> p[CAT].equals("3")))), set(pairs(grid(), R.id.title, R.id.price)));
    }

    // ---------------------------------------------------------------- helpers

    private void latest() throws Exception {
        // Opens home and then its Latest list, the starting point of several tests.
        launchHome(false);
        view(R.id.buttonLatest).performClick();
        waitGrid(ProductsFragment.class);
    }

    private View view(int id) {
        return current().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private GridView grid() {
        return (GridView) view(R.id.albumGrid);
    }

    private void waitGrid(Class<? extends Fragment> screen) throws Exception {
        // Ready once the wanted fragment is current, has a view and its grid has at least one row;
        // an empty grid keeps the wait going.
        idleUntil(() -> screen.isInstance(current()) && current().getView() != null && grid().getAdapter() != null
                && grid().getAdapter().getCount() > 0);
    }

    private GridView tabGrid(ViewPager tabs, int i) throws Exception {
        // Each tab's fragment comes from the pager adapter by index; the wait covers its view
        // being created and its grid being filled.
        Fragment tab = ((android.support.v4.app.FragmentStatePagerAdapter) tabs.getAdapter()).getItem(i);
        idleUntil(() -> tab.getView() != null
                && ((GridView) tab.getView().findViewById(R.id.albumGrid)).getAdapter().getCount() > 0);
        return (GridView) tab.getView().findViewById(R.id.albumGrid);
    }

    private static List<String> texts(AdapterView<?> g, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            // Builds each row with getView(i, null, g), so the texts come from the adapter even
            // for rows not on screen.
            out.add(((TextView) g.getAdapter().getView(i, null, g).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Taps the grid item whose text view id shows text, as a finger does. */
    private void tap(AdapterView<?> g, int id, String text) {
        // indexOf gives -1 when no row shows the text, which fails the assertion with that text
        // named.
        int i = texts(g, id).indexOf(text);
        assertTrue("no " + text, i >= 0);
        // Passes the position as the id too, so listeners that read either one get the same index.
        g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
        idle();
    }

    /** The product pager's page that shows this name. */
    private View page(String name) throws Exception {
        // The pager keeps neighbouring pages as children, so the page is found by its title, which
        // may carry an option suffix after the name.
        ViewPager pager = (ViewPager) view(R.id.viewPager);
        View[] found = new View[1];
        idleUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                TextView title = (TextView) pager.getChildAt(i).findViewById(R.id.textView1);
                if (title.getText().toString().startsWith(name)) found[0] = pager.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps entry i of the latest list dialog (R.layout.listoptiondialog). */
    private static void pick(int i) {
        // The option dialog's ListView; entry views are built from its adapter, as grid rows are.
        android.widget.ListView list = (android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    private View rowView(String name) {
        GridView g = grid();
        // Built fresh from the adapter, so clicks on its buttons run the adapter's listeners for
        // that row.
        return g.getAdapter().getView(texts(g, R.id.title).indexOf(name), null, g);
    }

    /** Picks a spinner entry as the dropdown does; it is reported after layout (see realSpinners). */
    private void choose(int position) {
        ((Spinner) view(R.id.spinner1)).setSelection(position);
        idle();
    }

    private void search(String query) {
        // idle() first, so the options menu exists before the search view is used.
        idle();
        Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery(query, true);
        idle();
    }

    private String badge() {
        // idle() lets the menu refresh after a cart change before the badge is read.
        idle();
        Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
        return ((Button) menu.findItem(R.id.menu_add).getActionView().findViewById(R.id.notif_count)).getText().toString();
    }

    private static NumberPicker picker() {
        return (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker1);
    }

    private static void confirmQuantity(Integer value) {
        // null keeps the picker at its starting value, the product's minqty.
        if (value != null) picker().setValue(value);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes).performClick();
        idle();
    }

    private static List<String> cartCodesNamesQty() {
        List<String> out = new ArrayList<>();
        for (CartItem c : Utils.cartlist) out.add(c.getCode() + "|" + c.getName() + "|" + c.getQuantity());
        return out;
    }

    /** The cart holds these lines (code|name|price|qty|option), the saved cart too, and the badge counts them. */
    private void assertCart(String... lines) {
        // Falls back to "[]" when nothing was saved, so an empty cart compares equal to no lines.
        List<CartItem> saved = new Gson().fromJson(activity.getSharedPreferences("cartpref", 0).getString("Key", "[]"),
                new TypeToken<List<CartItem>>() { }.getType());
        for (List<CartItem> cart : Arrays.asList(Utils.cartlist, saved)) {
            List<String> out = new ArrayList<>();
            for (CartItem c : cart) {
                out.add(c.getCode() + "|" + c.getName() + "|" + c.getPrice() + "|" + c.getQuantity() + "|" + c.getOption());
            }
            assertEquals(Arrays.asList(lines), out);
        }
        // The badge counts cart lines.
        assertEquals(String.valueOf(lines.length), badge());
    }

    private int count(String table) {
        // try-with-resources closes the cursor; COUNT(*) always returns one row.
        try (Cursor c = new localDb(activity).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * The where text is pasted into the SQL as given, and the column of the first matching row is
     * returned.
     */
    private String cell(String table, String column, String where) {
        try (Cursor c = new localDb(activity).getReadableDatabase()
                .rawQuery("SELECT " + column + " FROM " + table + " WHERE " + where, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private static List<String> catNames(String parent) {
        List<String> out = new ArrayList<>();
        // CATS fields are id, name and parent; catNames("2") gives Cleaning and Kitchenware in
        // array order.
        for (String c : CATS) if (c.split("\\|")[2].equals(parent)) out.add(c.split("\\|")[1]);
        return out;
    }

    private static List<String[]> rows(Predicate<String[]> which) {
        List<String[]> out = new ArrayList<>();
        // split with limit -1 keeps every empty field, so empty offer, options and bulk fields
        // read as "".
        for (String p : PRODUCTS) if (which.test(p.split("\\|", -1))) out.add(p.split("\\|", -1));
        return out;
    }

    private static String[] product(String name) {
        return rows(p -> p[NAME].equals(name)).get(0);
    }

    private static List<String> col(List<String[]> rows, int i) {
        List<String> out = new ArrayList<>();
        for (String[] r : rows) out.add(r[i]);
        return out;
    }

    private static List<String> matches(String term) {
        // Name and code are matched together, lower-cased with Locale.ROOT; callers pass the term
        // in lower case.
        return col(rows(p -> (p[NAME] + " " + p[CODE]).toLowerCase(Locale.ROOT).contains(term)), NAME);
    }

    /** A stored product tile: code and price. */
    private static List<String> tiles(List<String[]> rows) {
        List<String> out = new ArrayList<>();
        // Two spaces after "Rs.", as in the stored tile text.
        for (String[] p : rows) out.add(p[CODE] + " Rs.  " + p[PRICE]);
        return out;
    }

    /** The stored bulk offers: "minqty-price", then the server's offers. */
    private static String stored(String[] p) {
        // Green Tea gives "1-150,6-140,12-130".
        return p[MIN] + "-" + p[PRICE] + (p[BULK].isEmpty() ? "" : "," + p[BULK]);
    }

    /** The price a list shows: the offer when there is one. */
    private static double shown(String[] p) {
        // Basmati Rice shows 110, its offer; Whole Wheat Flour, whose offer is empty, shows 60.
        return Double.parseDouble(p[OFFER].isEmpty() ? p[PRICE] : p[OFFER]);
    }

    private static HashSet<String> set(List<String> list) {
        return new HashSet<>(list);
    }

    private static List<String> pairs(AdapterView<?> g, int a, int b) {
        List<String> out = new ArrayList<>(), x = texts(g, a), y = texts(g, b);
        // Joins text a and text b of each row with one space, as in "BV201 Rs.  150".
        for (int i = 0; i < x.size(); i++) out.add(x.get(i) + " " + y.get(i));
        return out;
    }
}
