/*
 * Shows the in-memory cart held in Utils.cartlist as a list, adds up its line totals and asks a
 * server script for the discount and shipping that apply to the typed coupon, then shows subtotal,
 * discount, shipping and final amount. onCreateView binds the views and, for a non-empty cart,
 * calls createProductTabs, which runs displayTotal, inProgess and generateDiscount in that order.
 * displayTotal fills totalAmnt and totalQty for the request URL, and inProgess creates the
 * progress dialog that the request shows and hides. The Volley response fills the discount and
 * shipping fields that checkout later reads. Row actions in the inner adapter change quantities or
 * remove items, save the cart to shared preferences and rerun the same sequence.
 */
package com.talrivo.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.talrivo.AppController;
import com.talrivo.HomeActivity;
import com.talrivo.LoginActivity;
import com.talrivo.R;
import com.talrivo.Util;
import com.talrivo.utils.CartItem;
import com.talrivo.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCartFragment extends Fragment {
    static String[] CONTENT = new String[] {};
    static String[] ICONS = new String[] {};

    Util u = new Util();
    protected String TAG = "Product";
    /**
     * Replaced with a new adapter each time the list is rebuilt, because the adapter keeps its own
     * copies of the cart.
     */
    MyCustomAdapter dataAdapter = null;
    String[] Producttab;
    private ProgressDialog pDialog;
    ListView listView;
    String jsonResponse;
    /**
     * Built in onCreateView from the server path, the encoded user email and argCategoryId, and
     * requested only by downloadAreas.
     */
    String urlJsonArry = null;
    private Button btnCoupon;
    private Button btncheckout;
    private EditText editCoupon;
    private TextView txtdisc, valdisc;
    public Dialog listDialog;
    /**
     * Holds the coupon text sent with the latest discount request; checkout compares it with the
     * edit box to tell whether the discount figures belong to what is typed now.
     */
    private String couponCode = "";
    private String argCategoryId;
    private String argCategoryName;
    private boolean searchCheck;
    private String mememail;

    private TextView txttotal;
    private TextView valtotal;
    private TextView txtfinal;
    private TextView valfinal;
    private double total1;
    private GridView photoGrid;

    private int mPhotoSize;
    private int mPhotoSpacing;

    /**
     * Set from the discount response; discountAmount stays null until a response is applied, and
     * is set back to null on any failure, which keeps checkout from going on.
     */
    String discountAmount;
    String discountRate;
    protected String shipName;
    String discountName;
    protected String shipAmnt;
    /**
     * Static so that the static setNotifCount can reach the activity; each onCreate overwrites it
     * with the current host activity.
     */
    public static Activity baseContext;

    String discStatusError;
    String discStatusId;

    /**
     * Names without the 1 suffix hold unconverted amounts; the ones ending in 1 are the same
     * amounts multiplied by Util.getCurrencyValue() for display.
     */
    double finaldiscount = 0;
    double finalamount = 0;
    protected double finaldiscount1;
    protected double finalamount1;
    protected double finalShipAmnt1;
    protected double finalShipAmnt;

    private CharSequence mTitle;

    TextView textFound;
    /**
     * Raw sum of line totals from displayTotal; totalAmnt and totalQty are its string forms that
     * go into the discount URL.
     */
    double total;
    String totalAmnt;
    String totalQty;
    String totalDisc;
    int discrate;
    String getdiscrate;
    /**
     * The pattern keeps at most two decimals and drops trailing zeros, so 12.0 shows as "12", 12.5
     * as "12.5" and 3.456 as "3.46".
     */
    DecimalFormat df = new DecimalFormat("#.##");
    Button notifCount;
    private TextView txtFragmentDownload;

    public void analyticsApp() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored before any view exists, so a static call to setNotifCount from a cart row can
        // rebuild this activity's menu.
        MyCartFragment.baseContext = getActivity();
        analyticsApp();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Clears whatever views are still in the container before inflating; the inflate call
        // passes false because the fragment manager attaches the returned view itself.
        container.removeAllViews();
        View v = null;
        v = inflater.inflate(R.layout.cartlist, container, false);

        listView = (ListView) v.findViewById(R.id.list);
        txttotal = (TextView) v.findViewById(R.id.txttotal);
        valtotal = (TextView) v.findViewById(R.id.valtotal);
        txtdisc = (TextView) v.findViewById(R.id.txtdisc);
        valdisc = (TextView) v.findViewById(R.id.valdisc);
        txtfinal = (TextView) v.findViewById(R.id.txtfinal);
        valfinal = (TextView) v.findViewById(R.id.valfinal);
        btncheckout = (Button) v.findViewById(R.id.btncheckout);
        btnCoupon = (Button) v.findViewById(R.id.btnCoupon);
        editCoupon = (EditText) v.findViewById(R.id.editCoupon);
        textFound = (TextView) v.findViewById(R.id.textFound);

        // The email is copied into Util.userEmail first because the product URL below reads it
        // from there.
        mememail = HomeActivity.mememail;
        Util.userEmail = mememail;

        getActivity().setTitle("My Cart");

        urlJsonArry = Util.getSrvpath() + "getProductItems.php" + "?userEmail="
                + Uri.encode(Util.userEmail) + "&catid=" + argCategoryId;

        // A user who is not logged in is sent to the login screen, but the rest of the view is
        // still built behind it.
        if (HomeActivity.loginactive == false) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
        // A non-empty cart builds the list and starts the first discount request; an empty one
        // shows an animated notice and a message dialog, and no progress dialog is created.
        if (Utils.cartlist.size() > 0) {
            createProductTabs();
        } else {
            textFound.setVisibility(View.VISIBLE);
            textFound.setText("0 products in cart");
            Animation anim = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slideintop);
            anim.setDuration(500);
            textFound.startAnimation(anim);
            diplayMessageDialog("My Cart",
                    "0 products in cart\nPlease Add Some Products into Cart.");
        }
        // Totals are recomputed first so that the discount request carries the current totalAmnt
        // and totalQty.
        btnCoupon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Utils.cartlist.size() > 0) {
                    displayTotal();
                    generateDiscount();
                }
            };
        });
        btncheckout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (HomeActivity.loginactive == false) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (Utils.cartlist.size() > 0) {
                        // Refreshes totalAmnt and totalQty so both the discount request and the
                        // order figures below use the present quantities.
                        displayTotal();
                        // Goes on only with the figures of the coupon now typed; else this
                        // request brings them first, and checkout is pressed again.
                        boolean stale = discountAmount == null
                                || !couponCode.equals(editCoupon.getText().toString());
                        // Always sends a fresh discount request; when the figures were current,
                        // checkout continues at once with the values from the previous response.
                        generateDiscount();
                        if (stale) {
                            return;
                        }
                        String Itemlist = "";

                        for (int i = 0; i < Utils.cartlist.size(); i++) {
                            CartItem item = Utils.cartlist.get(i);
                            // Each cart line becomes a tuple whose first field is the literal text
                            // order_id and whose last is pending, followed by a comma; two items
                            // give two tuples with a trailing comma after the second.
                            Itemlist += "('order_id','" +

                            item.getCode() + "','" + item.getOption() + "','"
                                    + item.getQuantity() + "','" +
                                    item.getPrice() + "','"


                                    + item.getTotal() + "','" + "pending"


                                    + "')" + ",";
                        }

                        // Uses the unconverted amounts: with totalAmnt "100.0", discount "10" and
                        // shipping 5 the final amount is 100 - 10 + 5 = 95.
                        finaldiscount = Double.parseDouble(discountAmount);
                        finalamount = Double.parseDouble(totalAmnt)
                                - finaldiscount + finalShipAmnt;

                        String currentFragment = getActivity().getClass()
                                .getName();
                        Fragment nextFragment = new CheckoutFragment();
                        Bundle bundle = new Bundle();
                        // This local total1 shadows the field and formats the unconverted total,
                        // so 100.0 becomes "100"; the subtotal below always has two decimals, so
                        // 95 becomes "95.00".
                        String total1 = df.format((total));
                        String disc1 = df.format((finaldiscount));
                        String discount = discountRate;
                        String subtotal = (String.format("%.2f", finalamount));
                        bundle.putString("orderProducts", Itemlist);
                        bundle.putString("argtotal", String.valueOf(total1));
                        bundle.putString("argdisc", String.valueOf(disc1));
                        bundle.putString("couponCode", couponCode);
                        bundle.putString("shipingName", shipName);
                        bundle.putString("shipAmnt", shipAmnt);
                        bundle.putString("argdiscrate", String.valueOf(discount));
                        bundle.putString("argsubtotal", String.valueOf(subtotal));
                        bundle.putString("argqty", String.valueOf(totalQty));
                        bundle.putString("argTotalItems",
                                String.valueOf(Utils.cartlist.size()));
                        nextFragment.setArguments(bundle);
                        // Added to the back stack under the activity class name so that Back
                        // returns to the cart.
                        FragmentTransaction ft = getActivity()
                                .getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.container, nextFragment);
                        ft.addToBackStack(currentFragment);
                        ft.commit();

                    } else {
                        textFound.setVisibility(View.VISIBLE);
                        textFound.setText("0 products in cart");
                        Animation anim = AnimationUtils.loadAnimation(
                                getActivity(), R.anim.wavescale);
                        anim.setDuration(500);
                        textFound.startAnimation(anim);
                        diplayMessageDialog("My Cart",
                                "0 products in cart\nPlease Add Some Products into Cart.");
                    }
                }
            };
        });
        return v;
    }

    public void downloadAreas() {
        // Needs inProgess to have run, since showpDialog uses pDialog; a discount request is
        // started alongside the product request.
        showpDialog();
        generateDiscount();
        // make request to get Json results
        JsonArrayRequest request = new JsonArrayRequest(urlJsonArry,

                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());
                        try {

                            jsonResponse = "";

                            // Each object's code, name and price are read but only the name is
                            // logged; the list shown afterwards still comes from the cart, not
                            // from this response.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = (JSONObject) response
                                        .get(i);

                                String code = jsonObject.getString("ItemCode");
                                String name = jsonObject.getString("ItemName");
                                String price = jsonObject.getString("MRP");
                                Log.d("ItemName",
                                        jsonObject.getString("ItemName"));

                            }
                            createProductTabs();
                        } catch (Exception e) {
                            e.printStackTrace();

                            String currentFragment = getActivity().getClass()
                                    .getName();
                            Fragment nextFragment = new NointernetFragment();
                            FragmentTransaction ft = getActivity()
                                    .getSupportFragmentManager()
                                    .beginTransaction();
                            ft.replace(R.id.container, nextFragment);
                            ft.addToBackStack(currentFragment);
                            ft.commit();
                        }
                        hidepDialog();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String currentFragment = getActivity().getClass()
                                .getName();
                        Fragment nextFragment = new NointernetFragment();
                        FragmentTransaction ft = getActivity()
                                .getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.container, nextFragment);
                        ft.addToBackStack(currentFragment);
                        ft.commit();

                        hidepDialog();
                    }
                });

        // Access the RequestQueue through your singleton class.
        AppController.getInstance().addToRequestQueue(request);

    }

    /**
     * The adapter is built over Utils.cartlist, and the order of the three calls at the end
     * matters: totals must exist before the discount URL is built, and the dialog must exist
     * before generateDiscount shows it.
     */
    protected void createProductTabs() {
        dataAdapter = new MyCustomAdapter(getActivity(),
                R.layout.cartlistrow, Utils.cartlist);
        listView.setAdapter(dataAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // ListView Clicked item index
                int itemPosition = position;

                // ListView Clicked item value
                String itemValue = String.valueOf(listView
                        .getItemAtPosition(position));
                // The first toast shows the position and the item's toString text, the second its
                // code.
                Toast.makeText(
                        getActivity(),
                        "Position :" + itemPosition + "  ListItem : "
                                + itemValue, Toast.LENGTH_LONG).show();
                CartItem item = (CartItem) parent.getItemAtPosition(position);
                Toast.makeText(getActivity(), item.getCode(), Toast.LENGTH_SHORT)
                        .show();
            }
        });

        displayTotal();
        inProgess();
        generateDiscount();
    }

    /**
     * Serializes the whole cart with Gson and stores it under "Key" in the private "cartpref"
     * preferences; the old value is removed and committed, then the new JSON is put and committed,
     * so an empty cart is stored as "[]".
     */
    public static void unSetcartlist(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                "cartpref", android.content.Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = settings.edit();
        String cartprefs = new Gson().toJson(Utils.cartlist);
        SharedPreferences sp = context
                .getSharedPreferences("cartpref",
                        android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        Ed.remove("Key").commit();
        Ed.putString("Key", cartprefs);
        Ed.commit();
    }

    /**
     * Creates a new non-cancelable dialog on every call and replaces the reference, so showpDialog
     * and hidepDialog act only on the latest one.
     */
    public void inProgess() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
    }

    /**
     * The isShowing check keeps a second request from showing the same dialog twice; pDialog is
     * null until inProgess has run.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Sums line totals and quantities: lines of 40 with qty 2 and 25 with qty 1 give total 65 and
     * qty 3, and a currency value of 1.5 shows 97.5. An empty cart gives 0. Only the subtotal view
     * changes here; discount and final amount wait for the discount response.
     */
    public void displayTotal() {
        total = 0;
        total1 = 0;
        int qty = 0;
        for (int i = 0; i < Utils.cartlist.size(); i++) {
            CartItem item = Utils.cartlist.get(i);
            total += item.getTotal();
            qty += item.getQuantity();
        }
        total1 = Util.getCurrencyValue() * total;
        totalAmnt = String.valueOf(total);
        totalQty = String.valueOf(qty);

        valtotal.setText(Util.getCurrencysymbol() + " " + df.format((total1)));
    }

    public void generateDiscount() {
        // Read at request time; this is the value checkout compares with the edit box.
        couponCode = editCoupon.getText().toString();
        // The email and coupon are URI-encoded, while the totals go in as plain numeric strings
        // from String.valueOf.
        String disc = Util.srvpath + "generateDisc.php" + "?userEmail="
                + Uri.encode(mememail) + "&totalAmnt=" + totalAmnt + "&totalQty="
                + totalQty + "&couponCode=" + Uri.encode(couponCode);
        showpDialog();
        // make request to get Json results
        JsonArrayRequest request = new JsonArrayRequest(disc,

                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, disc + response.toString());
                        try {

                            jsonResponse = "";

                            // When the array has several objects the last one wins; when it is
                            // empty the fields keep their earlier values.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = (JSONObject) response
                                        .get(i);

                                shipAmnt = jsonObject.getString("shipAmnt");
                                shipName = jsonObject.getString("shipName");
                                discountName = jsonObject
                                        .getString("discountName");
                                discountAmount = jsonObject
                                        .getString("discountAmount");
                                discountRate = jsonObject
                                        .getString("discountRate");
                                discStatusId = jsonObject.getString("StatusID");
                                discStatusError = jsonObject
                                        .getString("strError");

                            }

                            // If no response has ever set discStatusId, this call throws and the
                            // catch below clears discountAmount.
                            displayDiscount();
                            hidepDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(),
                                    "Error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                            discountAmount = null;
                        }
                        // hidepDialog checks isShowing, so calling it again after the one in the
                        // try block is harmless.
                        hidepDialog();
                    }

                    private void displayDiscount() {
                        // A StatusID of "0" shows the server's error text, but the returned
                        // amounts are still applied below.
                        if (discStatusId.equals("0")) {
                            diplayMessageDialog("My Cart", discStatusError);
                        }
                        finaldiscount = Double.parseDouble(discountAmount);
                        finalShipAmnt = Double.parseDouble(shipAmnt);
                        finalShipAmnt1 = Util.getCurrencyValue() * finalShipAmnt;
                        finaldiscount1 = Util.getCurrencyValue()
                                * finaldiscount;

                        // With totalAmnt "100.0", shipping "5" and discount "10" the final amount
                        // is 95; a currency value of 2 then shows a discount of 20, shipping of 10
                        // and a final amount of 190.
                        finalamount = Double.parseDouble(totalAmnt)
                                + finalShipAmnt - finaldiscount;
                        finalamount1 = Util.getCurrencyValue() * finalamount;
                        // Label and value views each hold two lines, discount first and shipping
                        // second, so the rows line up.
                        txtdisc.setText(discountName + "\n" + shipName);
                        valdisc.setText(Util.getCurrencysymbol() + " "
                                + df.format((finaldiscount1)) + "\n"
                                + Util.getCurrencysymbol() + " "
                                + df.format((finalShipAmnt1)));
                        valfinal.setText(Util.getCurrencysymbol() + " "
                                + df.format((finalamount1)));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getActivity(), error.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        // A network error also clears discountAmount so checkout does not proceed
                        // on old figures.
                        discountAmount = null;
                        hidepDialog();
                    }
                });

        // Access the RequestQueue through your singleton class.
        AppController.getInstance().addToRequestQueue(request);

    }

    /**
     * Shows a title and message in a non-cancelable custom dialog whose only way out is its
     * button; the content root slides in over 500 ms.
     */
    public void diplayMessageDialog(String Title, String msg) {
        final Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.erdialog);

        Button btnProceed = (Button) dialog.findViewById(R.id.btnProceed);
        LinearLayout layout_root = (LinearLayout) dialog
                .findViewById(R.id.layout_root);

        TextView message = (TextView) dialog.findViewById(R.id.msg);
        TextView title = (TextView) dialog.findViewById(R.id.title);

        title.setText(Title);

        Animation anim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slideintop);
        anim.setDuration(500);
        layout_root.startAnimation(anim);

        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setCancelable(false);
        btnProceed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        message.setText(msg);

        dialog.show();

    }


    /**
     * Text changes are ignored; a submitted query opens the products screen with the query as both
     * category id and name and the type "search".
     */
    private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            Log.d("Search Value", query);
            String currentFragment = getActivity().getClass().getName();
            Fragment nextFragment = new ProductsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("argCategoryId", query);
            bundle.putString("argCategoryName", query);
            bundle.putString("argCategoryType", "search");
            nextFragment.setArguments(bundle);
            FragmentTransaction ft = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, nextFragment);
            ft.addToBackStack(currentFragment);
            ft.commit();
            return false;
        }
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Turns on the options-menu callbacks so that onCreateOptionsMenu below builds the cart
        // badge and search box.
        setHasOptionsMenu(true);

    }

    /**
     * Invalidating the menu makes onCreateOptionsMenu run again, which rewrites the badge with the
     * new cart size.
     */
    public static void setNotifCount() {
        baseContext.invalidateOptionsMenu();
    }

    /**
     * The cart item's action view is swapped for a layout with a count button; the badge shows the
     * number of cart lines, not the summed quantities, and tapping it opens a new cart fragment.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);

        MenuItem add_cart = menu.findItem(R.id.menu_add);
        MenuItemCompat.setActionView(add_cart, R.layout.feed_update_count);
        View actionView = MenuItemCompat.getActionView(add_cart);
        this.notifCount = (Button) actionView
                .findViewById(R.id.notif_count);
        this.notifCount.setText(String.valueOf(Utils.cartlist.size()));
        this.notifCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String currentFragment = getActivity().getClass().getName();
                Fragment nextFragment = new MyCartFragment();
                FragmentTransaction ft = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, nextFragment);
                ft.addToBackStack(currentFragment);
                ft.commit();
            }
        });

        // Search

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The search field inside the SearchView is looked up by id to set a white hint colour.
        SearchView searchView = (SearchView) MenuItemCompat
                .getActionView(searchItem);
        // Configure the search info and add any event listeners...
        searchView.setQueryHint(getString(R.string.search));
        EditText et = (EditText) searchView.findViewById(R.id.search_src_text);
        et.setHintTextColor(getResources().getColor(R.color.white));


        searchView.setOnQueryTextListener(OnQuerySearchView);

        MenuItem add = menu.findItem(R.id.menu_add);
        add.setVisible(true);

        MenuItem search = menu.findItem(R.id.menu_search);
        search.setVisible(true);

        // Reset on each menu rebuild; selecting the search item sets it back to true.
        searchCheck = false;
    }

    /**
     * Returns true for every item, so the selection is handled here and not passed on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_add:
                String currentFragment = getActivity().getClass().getName();
                Fragment nextFragment = new MyCartFragment();
                FragmentTransaction ft = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, nextFragment);
                ft.addToBackStack(currentFragment);
                ft.commit();
                break;
            case R.id.menu_search:

                searchCheck = true;
                break;
        }

        return true;
    }

    /**
     * productList is what the rows show and what the filter replaces, while originalList is the
     * unfiltered snapshot taken at construction. Both are copies, but they hold the same CartItem
     * objects as Utils.cartlist, so quantity edits made through them change the shared cart.
     */
    private class MyCustomAdapter extends ArrayAdapter<CartItem> {

        private ArrayList<CartItem> productList;
        private ArrayList<CartItem> originalList;
        private ProductFilter filter;

        public MyCustomAdapter(Context context, int resource,
                ArrayList<CartItem> objects) {
            super(context, resource, objects);
            this.productList = new ArrayList<CartItem>();
            this.productList.addAll(objects);

            this.originalList = new ArrayList<CartItem>();
            this.originalList.addAll(objects);

        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new ProductFilter();
            }
            return filter;
        }

        /**
         * The count comes from productList rather than from the superclass list, so the rows
         * follow the filtered copy.
         */
        @Override
        public int getCount() {
            return productList.size();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Each call inflates a new row, and convertView is not used.
         */
        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            View v = null;
            Log.v("ConvertView", String.valueOf(position));
            LayoutInflater vi = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.cartlistrow, null);

            final RelativeLayout r1 = (RelativeLayout) v.findViewById(R.id.r1);
            TextView textview4 = (TextView) v.findViewById(R.id.textprice);
            TextView txttotal = (TextView) v.findViewById(R.id.txttotal);
            TextView textview5 = (TextView) v.findViewById(R.id.textqty);
            TextView title = (TextView) v.findViewById(R.id.title);
            TextView artist = (TextView) v.findViewById(R.id.artist);
            ImageView image = (ImageView) v.findViewById(R.id.list_image);
            Button btnremove = (Button) v.findViewById(R.id.btnrm);

            if (v != null) {

                final CartItem cartItem = productList.get(position);

                Log.d("btncart", cartItem.getCode());

                // This local format always gives two decimals, so 12.5 shows as "12.50", unlike
                // the fragment's own format.
                DecimalFormat df = new DecimalFormat("0.00");
                double price = Util.getCurrencyValue() * cartItem.getPrice();
                textview4.setText(Util.getCurrencysymbol() + " "
                        + df.format((price)));

                double total = Util.getCurrencyValue() * cartItem.getTotal();
                txttotal.setText(Util.getCurrencysymbol() + " "
                        + df.format((total)));

                textview5.setText(String.valueOf(cartItem.getQuantity()));
                // Tapping the quantity opens the number picker for this row's position.
                textview5.setOnClickListener(new Button.OnClickListener() {

                    public void onClick(View view) {
                        showNumber(position);

                    }
                });
                title.setText(cartItem.getName());
                artist.setText(cartItem.getOption());
                Log.d("thumb:", cartItem.getthumb());
                Glide.with(MyCartFragment.this.getActivity())
                        .load(cartItem.getthumb())
                        .placeholder(R.drawable.loading).into(image);

                image.setOnClickListener(new Button.OnClickListener() {

                    public void onClick(View view) {
                        showImage(cartItem.getthumb());

                    }
                });

                title.setText(cartItem.getName());

                // The matching cart entry is found by object identity, removed, the cart is saved
                // and the list rebuilt, and the menu badge is refreshed.
                btnremove.setOnClickListener(new Button.OnClickListener() {

                    public void onClick(View view) {
                        CartItem cart = productList.get(position);
                        for (int i = 0; i < Utils.cartlist.size(); i++) {
                            CartItem item = Utils.cartlist.get(i);

                            if (item == cart) {

                                Log.d("ct", item.getCode());
                                Utils.cartlist.remove(i);
                                removeCart();
                                setNotifCount();
                            }
                        }
                        displayTotal();
                    }
                });

            }

            return v;
        }

        /**
         * Shows the thumbnail in a dialog filling the screen on a white background, with the
         * launcher icon if loading fails.
         */
        public void showImage(String thumb) {
            final Dialog dialog = new Dialog(getActivity());

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
            // Setting dialogview

            ImageView v = new ImageView(getActivity());

            Glide.with(getActivity()).load(thumb)
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.ic_launcher).into(v);

            final RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            dialog.addContentView(v, layout);

            dialog.show();
        }

        /**
         * The new cart is persisted first, then a new adapter is built because the old one holds
         * copies; the calls after that repeat createProductTabs' order.
         */
        public void removeCart() {

            unSetcartlist(getActivity());

            dataAdapter = new MyCustomAdapter(getActivity(),
                    R.layout.cartlistrow, Utils.cartlist);
            listView.setAdapter(dataAdapter);
            displayTotal();
            inProgess();
            generateDiscount();
        }

        /**
         * The position indexes Utils.cartlist directly, the same index the row used in
         * productList.
         */
        public void showNumber(final int position) {
            Log.d("log", String.valueOf(position));


            final Dialog dialog = new Dialog(getActivity());

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.numberpickdialog);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            Button btnProceed = (Button) dialog.findViewById(R.id.btnProceed);
            final NumberPicker numberPicker = (NumberPicker) dialog
                    .findViewById(R.id.numberPicker1);
            TextView title = (TextView) dialog.findViewById(R.id.title);

            final CartItem cartItem = Utils.cartlist.get(position);
            // Quantities can be picked from 1 to 100, and the wheel wraps from 100 back to 1.
            numberPicker.setMaxValue(100);
            numberPicker.setMinValue(1);

            numberPicker.setWrapSelectorWheel(true);
            numberPicker.setValue(cartItem.getQuantity());

            title.setText(cartItem.getName());

            numberPicker.setOnValueChangedListener(new NumberPicker.
                    OnValueChangeListener() {

                // Each wheel step writes the quantity into the shared cart item and updates the
                // subtotal at once; the discount request waits for the button.
                @Override
                public void onValueChange(NumberPicker picker, int oldVal,
                        int newVal) {
                    cartItem.setQuantity(newVal);
                    notifyDataSetChanged();
                    Log.d("LOG", String.valueOf(cartItem.getQuantity()));
                    Log.d("LOG", String.valueOf(cartItem.getName()));
                    displayTotal();
                }
            });

            // Applies the picked value, refreshes rows and subtotal, then requests new discount
            // figures before closing; closing the dialog another way keeps the changed quantity
            // but skips that request.
            btnProceed.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Log.d("LOG", String.valueOf(numberPicker.getValue()));
                    cartItem.setQuantity(numberPicker.getValue());
                    notifyDataSetChanged();
                    Log.d("LOG", String.valueOf(cartItem.getQuantity()));
                    Log.d("LOG", String.valueOf(cartItem.getName()));
                    displayTotal();
                    inProgess();
                    generateDiscount();
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

        /**
         * Matches the constraint case-insensitively as a substring of each item's name in
         * originalList; an empty constraint gives back the whole original list.
         */
        private class ProductFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();
                if (constraint != null && constraint.toString().length() > 0) {
                    ArrayList<CartItem> filteredItems = new ArrayList<CartItem>();

                    for (int i = 0, l = originalList.size(); i < l; i++) {
                        CartItem product = originalList.get(i);
                        if (product.getName().toString().toLowerCase()
                                .contains(constraint))
                            filteredItems.add(product);
                    }
                    result.count = filteredItems.size();
                    result.values = filteredItems;
                } else {
                    synchronized (this) {
                        result.values = originalList;
                        result.count = originalList.size();
                    }
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                    FilterResults results) {
                // The superclass was given Utils.cartlist itself, so the clear and add calls here
                // act on the shared cart list as well as on the rows.
                productList = (ArrayList<CartItem>) results.values;
                notifyDataSetChanged();
                clear();
                for (int i = 0, l = productList.size(); i < l; i++)
                    add(productList.get(i));
            }
        }
    }
}
