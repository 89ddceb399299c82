/*
 * Shows the details of one order: the header fields come from the fragment's arguments, and the
 * order's line items come from the server as a JSON array and fill a ListView. downloadAreas
 * parses each array object into a string map in MyArrList, and CountryAdapter then reads rows from
 * that list by position. The whole order can be cancelled from cancelOrder, which passes "0" as
 * the product id, or a single row can be cancelled from its remove view; both ask for confirmation
 * first and then show each returned Error text as a toast. inProgess must create pDialog before
 * showpDialog or hidepDialog runs. The options menu adds a cart count badge and a search box, and
 * both replace the container with another fragment.
 */
package com.talrivo.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.talrivo.AppController;
import com.talrivo.HomeActivity;
import com.talrivo.R;
import com.talrivo.Util;
import com.talrivo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewOrdersFragment extends Fragment {
    String TAG = "ORDER FRAG";
    private TextView notifCount;
    /**
     * Holds one map per line item, keyed by productName, order_productId, order_productOption,
     * order_productQty, order_productPrice, order_productTotal, order_productStatus and
     * productthumb. It stays null until the first successful response, and the adapter reads it
     * directly by position.
     */
    ArrayList<HashMap<String, String>> MyArrList;
    /**
     * inProgess creates a new dialog, and showpDialog and hidepDialog dereference it, so it must
     * exist before either is called.
     */
    private ProgressDialog pDialog;
    /**
     * Set true when the search menu item is selected and reset to false each time the menu is
     * built.
     */
    private boolean searchCheck;
    private ListView photoGrid;
    /**
     * Copied from the arguments bundle in onActivityCreated. ID is also sent with the detail
     * request and with every cancel request.
     */
    private String ID,DATE,TOTAL,SUBTOTAL,DICOUNT,DICOUNTRATE,QUANTITY,ITEMS,STATUS,shipName,shipMobile,shipAddress;
    /**
     * Holds the Error text from the most recent cancel response object.
     */
    private String err;
    private TextView txttotal, txtqty, txtdisc, txtfinal,textStatus, cancelOrder;
    private TextView txtshipname,txtshipmob,txtshipaddr;

    private TextView valtotal, valqty, valdisc, valfinal;

    public ViewOrdersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle("My Orders");
        // Clears any views already in the container. Inflating with attachToRoot false leaves
        // attaching the returned view to the framework.
        container.removeAllViews();
        View v = inflater.inflate(R.layout.orderviewitems, container,
                false);
        // These lookups run in onCreateView, which comes before onActivityCreated, so the views
        // are set before they are filled there.
        photoGrid = (ListView)v.findViewById(R.id.listView1);
        txttotal = (TextView)v.findViewById(R.id.txttotal);
        valtotal = (TextView)v.findViewById(R.id.valtotal);
        txtdisc = (TextView)v.findViewById(R.id.txtdisc);
        valdisc = (TextView)v.findViewById(R.id.valdisc);
        txtfinal = (TextView)v.findViewById(R.id.txtfinal);
        valfinal = (TextView)v.findViewById(R.id.valfinal);
        txtqty = (TextView)v.findViewById(R.id.textqty1);
        valqty = (TextView)v.findViewById(R.id.valqty);
        textStatus = (TextView)v.findViewById(R.id.textStatus);
        txtshipname = (TextView)v.findViewById(R.id.txtshipname);
        txtshipmob = (TextView)v.findViewById(R.id.txtshipmob);
        txtshipaddr = (TextView)v.findViewById(R.id.txtshipaddr);
        cancelOrder = (TextView)v.findViewById(R.id.cancelOrder);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this flag onCreateOptionsMenu is not called, and the cart badge and search box
        // would not appear.
        setHasOptionsMenu(true);
        // The caller must set arguments, because getArguments() returns null otherwise and the
        // next line throws. A missing key gives null, which string concatenation prints as "null",
        // for example "Status: null".
        Bundle bundle = this.getArguments();
        DATE = bundle.getString("DATE");
        ID = bundle.getString("ID");
        TOTAL = bundle.getString("TOTAL");
        SUBTOTAL = bundle.getString("SUBTOTAL");
        DICOUNT = bundle.getString("DICOUNT");
        DICOUNTRATE = bundle.getString("DICOUNTRATE");
        QUANTITY = bundle.getString("QUANTITY");
        ITEMS = bundle.getString("ITEMS");
        STATUS = bundle.getString("STATUS");
        shipName = bundle.getString("shipName");
        shipMobile = bundle.getString("shipMobile");
        shipAddress = bundle.getString("shipAddress");
        getActivity().setTitle("My Orders");
        // The view ids do not match what they show: txttotal shows the order number, for example
        // ID "17" gives "Order #.17". valtotal shows the date, txtdisc the total, valdisc the
        // subtotal, txtfinal and valfinal the discount amount and rate, and valqty and txtqty the
        // quantity and item count.
        txttotal.setText("Order #." + ID);
        valtotal.setText(DATE);
        txtdisc.setText(TOTAL);
        valdisc.setText(""+SUBTOTAL);
        txtfinal.setText("Discount: " + DICOUNT);
        valfinal.setText("Discount % "+DICOUNTRATE);
        valqty.setText("Quantity: " + QUANTITY);
        txtqty.setText("Items: " + ITEMS);
        textStatus.setText("Status: " + STATUS);
        txtshipname.setText(shipName);
        txtshipmob.setText(shipMobile);
        txtshipaddr.setText(shipAddress);

        // The value "0" as product id marks a cancel of the whole order, while row cancels pass
        // the row's order_productId.
        cancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cancelOrderItem(ID,"0",getActivity());
            }
        });
        // Runs after the header is filled, so the header is visible while the line items load.
        loadwishitems();
    }

    /**
     * The order matters: inProgess creates pDialog, and downloadAreas then shows it through
     * showpDialog.
     */
    public void loadwishitems() {
        inProgess();
        downloadAreas();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void downloadAreas() {
        String srv = Util.srvpath+"getOrdersDetail.php?userEmail="+Uri.encode(Util.userEmail)+"&orderids="+ID;
        showpDialog();
        // A JsonArrayRequest is a GET whose body must parse as a JSON array. Volley delivers both
        // callbacks on the main thread, so they can touch views directly.
        JsonArrayRequest req = new JsonArrayRequest(srv,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // If the fragment is no longer attached, getActivity() is null, and this
                        // stops the UI and fragment calls below from running.
                        if (getActivity() == null) return;
                        Log.d(TAG, response.toString());

                        try {
                            // A fresh list on each response keeps rows from an earlier response
                            // from piling up.
                            MyArrList = new ArrayList<HashMap<String, String>>();

                            for (int i = 0; i < response.length(); i++) {
                                // getString throws when a key is absent, so one incomplete object
                                // sends the whole response to the catch block and no rows are
                                // shown.
                                JSONObject urlObj = (JSONObject) response.get(i);

                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("productName", urlObj.getString("productName"));
                                map.put("order_productId", urlObj.getString("order_productId"));
                                map.put("order_productOption", urlObj.getString("order_productOption"));
                                map.put("order_productQty", urlObj.getString("order_productQty"));
                                map.put("order_productPrice", urlObj.getString("order_productPrice"));
                                map.put("order_productTotal", urlObj.getString("order_productTotal"));
                                map.put("order_productStatus", urlObj.getString("order_productStatus"));
                                map.put("productthumb", urlObj.getString("productthumb"));
                                MyArrList.add(map);
                            }
                            createCategoryTabs();

                        } catch (Exception ex) {
                            // Any parse failure replaces the screen with NointernetFragment. The
                            // back stack entry is named after the activity class, so Back returns
                            // to this screen.
                            ex.printStackTrace();
                            String backStateName = getActivity().getClass().getName();
                            Fragment fragment = new NointernetFragment();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.container, fragment);
                            fragmentTransaction.addToBackStack(backStateName);
                            fragmentTransaction.commit();
                        }
                        // This runs after both the success path and the catch, so the dialog never
                        // stays up once a response reaches the attached screen. The error listener
                        // below hides it separately.
                        hidepDialog();
                    }
                }, new Response.ErrorListener() {
            // Network and HTTP errors lead to the same screen as a parse failure in the success
            // listener.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                String backStateName = getActivity().getClass().getName();
                Fragment fragment = new NointernetFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.addToBackStack(backStateName);
                fragmentTransaction.commit();
                hidepDialog();
            }
        });
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * An empty array hides the list. Otherwise a new adapter is set on each call, and it reads
     * MyArrList as it stands at display time.
     */
    protected void createCategoryTabs() {
        if(MyArrList.size()>0) {
            photoGrid.setAdapter(new CountryAdapter(getActivity()));
            // The row click listener has an empty body; row actions come from the thumbnail and
            // remove views inside each row.
            photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                                           }
            });
        } else {
            photoGrid.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog is created but not shown. Because it is not cancelable, the Back key cannot close
     * it, and only hidepDialog dismisses it.
     */
    public void inProgess() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
    }

    /**
     * The isShowing check lets this be called while the dialog is already up without showing it
     * twice.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The isShowing check makes repeated calls harmless after the dialog is already dismissed.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Shows a YES/NO confirmation. Only YES sends the cancel request with oid and pid; NO just
     * closes the dialog. context is used only to build the confirmation dialog.
     */
    public void cancelOrderItem(final String oid, final String pid, Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("Cancel");
        dialog.setMessage("Are you sure?");
        dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Creates a new pDialog each time, so the reference held before this point is
                // replaced.
                inProgess();
                // pid, oid and the mobile number from HomeActivity.mem_mobile are appended without
                // encoding; only the email goes through Uri.encode.
                String url = Util.srvpath+"/cancelOrder.php?userEmail="+Uri.encode(Util.userEmail)+"&pid="+pid+"&oid="+oid+"&mobile="+HomeActivity.mem_mobile;
                showpDialog();
                JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());

                        try {
                            // Each object in the response produces one toast, so a two-object
                            // array shows two messages in turn.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject urlObj = (JSONObject) response.get(i);
                                // The value is discarded, but getString still throws when StatusID
                                // is missing, which skips the toast for that object and for all
                                // later ones.
                                urlObj.getString("StatusID");
                                err = urlObj.getString("Error");
                                Toast.makeText(getContext(), err, Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        hidepDialog();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error hides the dialog and says "No connection".
                        Toast.makeText(getContext(), R.string.no_connection, Toast.LENGTH_LONG).show();
                        hidepDialog();
                    }
                });
                AppController.getInstance().addToRequestQueue(req);
            }
        });
        dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Caches a row's view lookups. It is stored as the row view's tag, so a recycled row skips
     * findViewById.
     */
    public class CountryHolder {
        TextView price;
        TextView texttotal;
        TextView textqty;
        TextView title;
        TextView artist;
        TextView remove;
        ImageView thumb_image;
    }

    /**
     * Plain holder of order summary fields with public access; its no-argument constructor leaves
     * every field null.
     */
    public class CountryList {
        public String ID,orderStatus,orderTotal,orderNeAmount,orderDiscount,orderDiscountRate;
        public String orderTotalItems,orderQty,shipName,shipMobile,shipAddress,CreateDate;

        public CountryList() {
        }

        public CountryList(String ID, String orderStatus, String orderTotal, String orderNeAmount, String orderDiscount, String orderDiscountRate, String orderTotalItems, String orderQty, String shipName, String shipMobile, String shipAddress, String CreateDate) {
            this.ID = ID;
            this.orderStatus = orderStatus;
            this.orderNeAmount = orderNeAmount;
            this.orderDiscount = orderDiscount;
            this.orderDiscountRate = orderDiscountRate;
            this.orderTotalItems = orderTotalItems;
            this.orderQty = orderQty;
            this.shipName = shipName;
            this.shipMobile = shipMobile;
            this.shipAddress = shipAddress;
            this.CreateDate = CreateDate;
        }
    }

    /**
     * Builds one row per entry of MyArrList, and getCount returns that list's size.
     */
    public class CountryAdapter extends BaseAdapter {
        private Context context;

        public CountryAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return MyArrList.size();
        }

        /**
         * Returns the position as an Integer rather than the row's map, so callers must index
         * MyArrList themselves.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates oproduct_row only when convertView is null; otherwise it reuses the view and
         * the holder stored in its tag.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            CountryHolder holder = null;
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.oproduct_row, null);
                holder = new CountryHolder();
                holder.price = (TextView) convertView.findViewById(R.id.textprice);
                holder.texttotal = (TextView) convertView.findViewById(R.id.txttotal);
                holder.textqty = (TextView) convertView.findViewById(R.id.textqty);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.artist = (TextView) convertView.findViewById(R.id.artist);
                holder.thumb_image = (ImageView) convertView.findViewById(R.id.list_image);
                holder.remove = (TextView)convertView.findViewById(R.id.btnrm);

                convertView.setTag(holder);
            } else {
                holder = (CountryHolder) convertView.getTag();
            }

            // Glide shows the loading drawable while the thumbnail URL loads and the launcher icon
            // if loading fails. Loading into a recycled ImageView replaces any earlier request for
            // that view.
            Glide.with(getActivity())
                    .load(MyArrList.get(position).get("productthumb"))
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.ic_launcher)
                    .into(holder.thumb_image);

            holder.price.setText(MyArrList.get(position).get("order_productPrice"));
            holder.texttotal.setText(MyArrList.get(position).get("order_productTotal"));
            holder.textqty.setText(MyArrList.get(position).get("order_productQty"));
            holder.title.setText(MyArrList.get(position).get("productName"));
            holder.artist.setText(MyArrList.get(position).get("order_productOption"));


            // Listeners are set again on every call, so a recycled row acts on its current
            // position and not on the one it was first built for.
            holder.thumb_image
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            showImage(MyArrList.get(position).get("productthumb"));

                        }
                    });
            holder.remove
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Cancels one product: the order ID comes from the fragment's
                            // arguments and the product id from this row's map.
                            cancelOrderItem(ID, MyArrList.get(position).get("order_productId"), context);
                        }
                    });
            return convertView;
        }
    }

    /**
     * Shows the image at img full size in an untitled dialog with a white background; the dismiss
     * listener does nothing.
     */
    public void showImage(String img) {
        Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.WHITE));
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });

        ImageView imageView = new ImageView(getActivity());

        Glide.with(getActivity())
                .load(img)
                .placeholder(R.drawable.loading)
                .error(R.drawable.ic_launcher)
                .into(imageView);

        builder.addContentView(imageView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        builder.show();
    }

    /**
     * On submit, opens ProductsFragment with the query as both category id and name and with
     * argCategoryType "search". Returning false leaves SearchView to do its default handling as
     * well.
     */
    private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            Log.d("Search Value", query);
            String backStateName = getActivity().getClass().getName();
            Fragment fragment = new ProductsFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putString("argCategoryId", query);
            bundle1.putString("argCategoryName", query);
            bundle1.putString("argCategoryType", "search");
            fragment.setArguments(bundle1);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment);
            fragmentTransaction.addToBackStack(backStateName);
            fragmentTransaction.commit();
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (searchCheck) {
            }
            return false;
        }
    };

    /**
     * Reads the cart size into the badge and then invalidates the menu. notifCount must already be
     * set by onCreateOptionsMenu.
     */
    private void setNotifCount() {
        int count = Utils.cartlist.size();
        notifCount.setText(String.valueOf(count));
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        MenuItem item = menu.findItem(R.id.menu_add);
        // Replaces the cart item's view with feed_update_count, whose notif_count button shows the
        // cart size when the menu is built; for example, three entries in Utils.cartlist give "3".
        MenuItemCompat.setActionView(item, R.layout.feed_update_count);
        notifCount = (Button) MenuItemCompat.getActionView(item)
                .findViewById(R.id.notif_count);
        int countcart = Utils.cartlist.size();
        notifCount.setText(String.valueOf(countcart));
        // A badge tap opens MyCartFragment in the container, the same as selecting menu_add below.
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String backStateName = getActivity().getClass().getName();
                Fragment fragment = new MyCartFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.addToBackStack(backStateName);
                fragmentTransaction.commit();            }
        });

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setQueryHint(getString(R.string.search));
        // Looks up SearchView's internal text field by id so that its hint can be shown in white.
        EditText txtSearch = ((EditText)searchView.findViewById(R.id.search_src_text));
        txtSearch.setHintTextColor(getResources().getColor(R.color.white));
        searchView.setOnQueryTextListener(OnQuerySearchView);
        MenuItem add = menu.findItem(R.id.menu_add);
        add.setVisible(true);
        MenuItem search = menu.findItem(R.id.menu_search);
        search.setVisible(true);
        searchCheck = false;
    }


    /**
     * Reports every item as handled, including ids not listed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_add:
                String backStateName = getActivity().getClass().getName();
                Fragment fragment = new MyCartFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.addToBackStack(backStateName);
                fragmentTransaction.commit();
                return true;
            case R.id.menu_search:
                searchCheck = true;
                return true;
        }
        return true;
    }
}
