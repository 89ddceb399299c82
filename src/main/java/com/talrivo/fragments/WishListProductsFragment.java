/*
 * Shows the signed-in user's wish list as a grid of products fetched from the server, and lets the
 * user open a product or add it to the cart. loadwishitems builds the progress dialog, sends a
 * Volley request and creates the adapter. The response handler copies every JSON field into one
 * string map per product in ProductsList, which the adapter, the click handler and addCart all
 * read by position. Adding to the cart runs from the row button through a quantity dialog to
 * finaladdCart, which appends to the shared Utils.cartlist, saves it to preferences and refreshes
 * the menu badge. removeWish asks the server to drop one product and then reloads the list.
 */
package com.talrivo.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.talrivo.AppController;
import com.talrivo.R;
import com.talrivo.Util;
import com.talrivo.utils.CartItem;
import com.talrivo.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class WishListProductsFragment extends Fragment {

    private GridView photoGrid;
    private int mPhotoSize;
    private int mPhotoSpacing;
    private ImageAdapter imageAdapter;
    private boolean searchCheck;
    /**
     * One map per wish-list product, keyed by the JSON field names the server sent, with every
     * value kept as a string; grid rows, item clicks and addCart all index it by grid position.
     */
    private ArrayList<HashMap<String, String>> ProductsList;
    String argCategoryId, argCategoryName;
    String[] Categorytab;
    private Activity baseContext;
    TextView textFound;

    /**
     * Supplies the server base path used to build the wish-list URL.
     */
    Util u=new Util();
    private Button notifCount;
    private CharSequence mTitle;
    String jsonResponse;
    // Progress dialog
    private ProgressDialog pDialog;

    private TextView txtFragmentDownload;

    /**
     * Message shown after a removal: set to a fallback before the request and overwritten by the
     * server's Error field when a reply is parsed.
     */
    private String err;
    protected String TAG = "Category";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Wish List");
        // Any views already in the container are cleared before the new layout is inflated;
        // inflate is told not to attach, because the fragment manager adds the returned view
        // itself.
        container.removeAllViews();
        final View rootView = inflater.inflate(R.layout.myapps_fragment, container, false);
        photoGrid = (GridView) rootView.findViewById(R.id.albumGrid);

        baseContext=getActivity();
        textFound=(TextView)rootView.findViewById(R.id.textFound);
        Spinner s=(Spinner)rootView.findViewById(R.id.spinner1);
        // The layout's spinner plays no part in the wish list, so it is hidden.
        s.setVisibility(View.GONE);

        loadwishitems();

        return rootView;
    }
    /**
     * Reloads the whole wish list; called on first display and again after every removal attempt.
     */
    public void loadwishitems()
    {
        // The dialog must exist before downloadAreas runs, because showpDialog reads pDialog
        // without a null check.
        inProgess();

        downloadAreas();
        mPhotoSize = getResources().getDimensionPixelSize(R.dimen.photo_size);
        mPhotoSpacing = getResources().getDimensionPixelSize(R.dimen.photo_spacing);
        // Created after the request is queued but before its reply can be handled, since Volley
        // delivers replies on the main thread only after this method returns; createCategoryTabs
        // relies on imageAdapter being set by then.
        imageAdapter = new ImageAdapter();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void downloadAreas() {


        // A fresh list is made on each load, so a reload never keeps entries from an earlier
        // reply.
        ProductsList=new ArrayList<HashMap<String, String>>();
        // Creating volley request obj
        String jsonurl=u.getSrvpath()+"getWishlistProducts.php?userEmail="+Uri.encode(Util.userEmail);
        showpDialog();
        JsonArrayRequest areasReq = new JsonArrayRequest(jsonurl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // If the fragment has left its activity before the reply arrives, the
                        // reply is dropped without touching any views.
                        if (getActivity() == null) return;
                        Log.d(TAG, response.toString());
                        try {
                            // Parsing json array response
                            // loop through each json object
                            for (int i = 0; i < response.length(); i++) {

                                JSONObject jObj = response.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                // Every key of the object is copied, so fields are not checked
                                // here; a key the server leaves out simply reads as null from the
                                // map later.
                                Iterator iter = jObj.keys();

                                while(iter.hasNext()){

                                    String key = (String)iter.next();
                                    String value = jObj.getString(key);
                                    map.put(key, value);

                                    Log.d("LOGev", key+"-"+value);

                                }
                                ProductsList.add(map);

                            }
                            // The grid is bound only after the whole array has been parsed; if any
                            // element throws, the error toast is shown and the grid stays unbound,
                            // though the dialog is still dismissed below.
                            createCategoryTabs();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(),
                                    "Error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                        hidepDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same detached-fragment guard as the success path.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                hidepDialog();

            }
        });

        AppController.getInstance().addToRequestQueue(areasReq);

    }

    /**
     * Binds the parsed list to the grid and wires item clicks; an empty list also shows an
     * animated notice, but the adapter is still set so the grid shows zero rows.
     */
    protected void createCategoryTabs() {


        if (ProductsList.size() == 0) {

            textFound.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.wavescale);
            anim.setDuration(500);
            textFound.setText("No Products in Whish List\nPlease Add Your Favourite products in Wishlist");
            textFound.startAnimation(anim);


        }

        photoGrid.setAdapter(imageAdapter);


        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                String fragmentTag = getActivity().getClass().getName();
                ProductViewFragment nextFrag = new ProductViewFragment();
                Bundle args = new Bundle();
                args.putString("argName", "My Wishlist");
                // The whole list goes along with the tapped position, so the product view receives
                // the complete wish list along with the position of the item to show first.
                args.putSerializable("ProductsList", ProductsList);
                args.putInt("prodPosition", position);
                nextFrag.setArguments(args);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, nextFrag);
                // Tagged with the activity's class name, so pressing back returns to this grid.
                fragmentTransaction.addToBackStack(fragmentTag);
                fragmentTransaction.commit();
            }
        });
    }


    /**
     * Makes a new dialog each time and replaces the old reference; the dialog is not cancelable,
     * so it blocks the user until hidepDialog dismisses it.
     */
    public void inProgess() {


        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");

        pDialog.setCancelable(false);

    }

    /**
     * The isShowing checks make both show and hide safe to call twice in a row.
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
     * Grid adapter that reads rows straight from ProductsList; getItem and getItemId both return
     * the position itself, so callers must look the product up by index.
     */
    public class ImageAdapter extends BaseAdapter {


        private int mItemHeight = 0;
        private int mNumColumns = 0;
        private LayoutInflater mInflater;
        private RelativeLayout.LayoutParams mImageViewLayoutParams;

        public ImageAdapter() {

            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mImageViewLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        public int getCount() {
            // Reads the list's current size each time, so the adapter tracks ProductsList without
            // being told of changes.
            return ProductsList.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup container) {


            View v = convertView;


            // Row views are recycled, so every field and the cart listener below are set again on
            // each call rather than only when a row is inflated.
            if (v == null) {
                v = mInflater.inflate(R.layout.product_item, null);
            }
            ImageView productPic = (ImageView) v.findViewById(R.id.cover);
            TextView productName = (TextView) v.findViewById(R.id.title);
            TextView productPrice = (TextView) v.findViewById(R.id.price);
            TextView productOldprice = (TextView) v.findViewById(R.id.oldprice);
            productOldprice.setText(ProductsList.get(position).get("productPrice2"));
            // OR-ing the flag keeps the old price struck through without clearing other paint
            // flags, and binding a recycled row again leaves it unchanged.
            productOldprice.setPaintFlags(productOldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            Button productCart = (Button) v.findViewById(R.id.cartadd);
            Glide.with(getActivity())
                    .load(ProductsList.get(position).get("productthumb"))
                    .placeholder(R.drawable.loading)
                    .into(productPic);
            productName.setText(ProductsList.get(position).get("productName"));
            // Example: lowPrice is "null", productPrice is "10" and the currency value is 1.5, so
            // price is 1.5 * 10 = 15.0, formatted as "15.00" after the currency symbol.
            DecimalFormat f = new DecimalFormat("0.00");
            double price;
            // the server sends the text "null" when there is no lower price
            if (ProductsList.get(position).get("lowPrice").toString().equals("null"))
                price=( Util.getCurrencyValue() *  Double.parseDouble(ProductsList.get(position).get("productPrice")));
            else
                price=( Util.getCurrencyValue() *  Double.parseDouble(ProductsList.get(position).get("lowPrice")));
            productCart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The cart receives the raw price string from the server, chosen the same way
                    // as the shown price (lowPrice unless it is the text "null"), but without the
                    // currency multiplier applied.
                    addCart(ProductsList.get(position).get("productId"),
                            ProductsList.get(position).get("productName"),
                            ProductsList.get(position).get(ProductsList.get(position).get("lowPrice").equals("null") ? "productPrice" : "lowPrice"),
                            "",ProductsList.get(position).get("productthumb"),
                            "",position
                    );

                }
            });

            productPrice.setText( Util.getCurrencysymbol()+ " " + f.format(price));


            return v;
        }

    }

    /**
     * Opens a quantity picker bounded by the product's minqty and maxqty; only the dialog's button
     * adds to the cart, so closing the dialog adds nothing.
     */
    public void addCart(final String pid, final String pname, final String price, String edProperty, final String pthumb ,String extOption,int position)

    {
        // Both bounds are parsed from the stored strings; for example minqty "1" and maxqty "5"
        // give a picker from 1 to 5.
        final  int minoq= Integer.parseInt(ProductsList.get(position).get("minqty").toString());
        final int maxoq= Integer.parseInt(ProductsList.get(position).get("maxqty").toString());

        // Parsed now so the confirm listener can pass a ready double, while the original string is
        // still passed along as origPrice.
        final double pprice= Double.parseDouble(price);
        final String ppname=pname;
        final String ppid=pid;
        final String extOp=extOption;
        final String ppthumb=pthumb;
        final Dialog listDialog = new Dialog(getActivity());
        listDialog.setTitle("Select quantity");



        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.listqtydialog, null, false);
        final NumberPicker np = (NumberPicker) v.findViewById(R.id.numberPicker1);
        Button btnyes = (Button) v.findViewById(R.id.bt_yes);

        np.setMinValue(minoq);
        np.setMaxValue(maxoq);
        // With wrapping on, scrolling past the maximum goes back to the minimum, e.g. from 5 to 1.
        np.setWrapSelectorWheel(true);
        listDialog.setContentView(v);
        listDialog.setCancelable(true);

        btnyes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                listDialog.cancel();
                // The picker's current value at the moment of the tap becomes the quantity.
                finaladdCart(ppid,ppname,pprice,np.getValue(),price,ppthumb,extOp);

            }
        });

        listDialog.show();
    }

    /**
     * Appends a new cart entry even if the same product is already in the cart, then saves the
     * whole cart and updates the badge.
     */
    public void finaladdCart(final String pid, final String pname, final double price, final int quan, final String origPrice, String pthumb , String extOption)

    {
        CartItem mycartclass=new CartItem(pid,pname,price,quan,extOption,pthumb);
        Utils.cartlist.add(mycartclass);

        addcartlist();
        setNotifCount();
        Toast.makeText(getActivity(),pname+ " Successfully added to cart", Toast.LENGTH_SHORT).show();


    }
    /**
     * Saves the entire shared cart list as one Gson JSON string under "Key" in the private
     * "cartpref" preferences, replacing the previous value; commit writes synchronously.
     */
    public void addcartlist()
    {

        SharedPreferences mPrefs = getActivity().getSharedPreferences("cartpref", Context.MODE_PRIVATE);

        SharedPreferences.Editor myeditor = mPrefs.edit();

        Gson gson = new Gson();

        String json = gson.toJson(Utils.cartlist);

        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.remove("Key").commit();
        prefsEditor.putString("Key", json);
        prefsEditor.commit();

    }
    /**
     * Asks the server to delete one product from the user's wish list, shows the server's message
     * (or the fallback in err) and then reloads the list whatever the outcome.
     */
    protected void removeWish(final String pid) {
        inProgess();
        // inProgess runs first so a fresh dialog exists for showpDialog.
        showpDialog();


        err=pid+" Unable To Remove \n Please Try Again!";
        String jsonurl= Util.srvpath+"/delwishitem.php?userEmail="+ Uri.encode(Util.userEmail)+"&pid="+pid;
        // Creating volley request obj
        JsonArrayRequest areasReq = new JsonArrayRequest(jsonurl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());
                        try {
                            // Parsing json array response
                            // loop through each json object


                            jsonResponse = "";
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject person = (JSONObject) response
                                        .get(i);
                                String StatusID = person.getString("StatusID");
                                // With several objects in the reply, the last object's Error text
                                // wins.
                                err= person.getString("Error");

                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            // A reply that cannot be parsed sends the user to NointernetFragment,
                            // yet the code below still shows the toast and reloads the list.
                            String fragmentTag = getActivity().getClass().getName();
                            NointernetFragment nextFrag = new NointernetFragment();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.container, nextFrag);
                            fragmentTransaction.addToBackStack(fragmentTag);
                            fragmentTransaction.commit();
                        }

                        Toast.makeText(getActivity(),err, Toast.LENGTH_SHORT).show();
                        hidepDialog();
                        // The reload rebuilds ProductsList from the server, so the grid reflects
                        // the server's state whether or not the deletion worked.
                        loadwishitems();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure also opens NointernetFragment, adding it to the back stack
                // under the activity's class name; no reload follows on this path.
                String fragmentTag = getActivity().getClass().getName();
                NointernetFragment nextFrag = new NointernetFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, nextFrag);
                fragmentTransaction.addToBackStack(fragmentTag);
                fragmentTransaction.commit();
                hidepDialog();

            }
        });

        AppController.getInstance().addToRequestQueue(areasReq);


    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets this fragment take part in the options menu, which setNotifCount asks to be
        // rebuilt.
        setHasOptionsMenu(true);
    }
    /**
     * Updates the cart-count badge if a button is attached, then invalidates the options menu so
     * it is rebuilt with the new count.
     */
    private void setNotifCount()
    {
        if (notifCount != null)
            notifCount.setText(String.valueOf(Utils.cartlist.size()));

        getActivity().supportInvalidateOptionsMenu();
    }
}
