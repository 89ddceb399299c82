/*
 * Shows a grid of products fetched as a JSON array from a server script picked by listing type
 * (category, search, popular or latest) and by a sort spinner, and lets the user add in-stock
 * items to a shared cart. onCreateView reads the arguments once. Each spinner selection builds the
 * URL and calls downloadAreas, whose response fills ProductsList before createCategoryTabs
 * attaches the adapter. ImageAdapter reads that field directly. A cart add goes through addCart,
 * finaladdCart, addcartlist and setNotifCount, which rebuilds the menu badge.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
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

/**
 * Keeps its inflated view in rootView across back-stack trips, so the fetch and analytics run once
 * per instance and returning here only restores the scroll position.
 */
public class ProductsFragment extends Fragment {

    private Activity baseContext;

    /**
     * Argument key used by newInstance; when present, onCreateView treats its value as a category
     * id.
     */
    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
    String[] Categorytab;

    private ImageAdapter imageAdapter;
    /**
     * Rows as flat string maps, one per JSON object. The list is replaced with a fresh one at the
     * start of every download, and ImageAdapter, the item click handler and addCart all read it by
     * position.
     */
    ArrayList<HashMap<String, String>> ProductsList;
    Util u = new Util();

    String argCategoryId, argCategoryName;

    /**
     * Request URL, written by fetchProducts and the spinner listener and read by downloadAreas, so
     * it must be set before each download.
     */
    String urlJsonArry;
    String jsonResponse;
    Button notifCount;

    private CharSequence mTitle;

    private TextView txtFragmentDownload;
    private ProgressDialog pDialog;
    private GridView photoGrid;
    private View rootView;

    private Spinner dropdown;
    private boolean searchCheck;
    /**
     * First visible grid position, saved on pause and before opening details, and restored in
     * onResume.
     */
    private int index;
    TextView textFound;
    private String argCategoryType;

    protected String TAG = "Category";

    public ProductsFragment() {
        // Required empty public constructor
    }

    /**
     * Builds an instance whose only argument is the category id; such instances display the fixed
     * category name set in onCreateView.
     */
    public static ProductsFragment newInstance(final String text) {
        final ProductsFragment f = new ProductsFragment();

        final Bundle args = new Bundle();
        args.putString(TEXT_FRAGMENT, text);
        f.setArguments(args);

        return f;
    }

    /**
     * Returns null when the fragment was created with a bundle lacking TEXT_FRAGMENT, such as the
     * one the search listener builds, which is how onCreateView tells the two argument forms
     * apart.
     */
    public String getText() {
        return getArguments().getString(TEXT_FRAGMENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "products");
        // Only the first call inflates and starts the fetch; later calls, such as after popping
        // back to this fragment, return the same cached view with its loaded list.
        if (rootView == null) {
            container.removeAllViews();
            rootView = inflater.inflate(R.layout.myapps_fragment, container,false);
            textFound=(TextView)rootView.findViewById(R.id.textFound);
            dropdown = (Spinner)rootView.findViewById(R.id.spinner1);
            imageAdapter = new ImageAdapter(getActivity(),ProductsList);
            photoGrid = (GridView) rootView.findViewById(R.id.albumGrid);
            Bundle bundle = this.getArguments();
            // Two argument forms: a newInstance text means a category listing; otherwise the
            // bundle must carry argCategoryId, argCategoryName and argCategoryType, as the search
            // submit provides.
            if (getText() != null) {

                argCategoryId = getText();
                argCategoryName = "Stop n Carry";
                argCategoryType= "cat";
            } else {
                argCategoryId = bundle.getString("argCategoryId");
                argCategoryName = bundle.getString("argCategoryName");
                argCategoryType = bundle.getString("argCategoryType");
            }

            // fetchProducts needs dropdown and argCategoryType set above, and analyticsApp needs
            // argCategoryName for the screen name.
            fetchProducts();
            analyticsApp();
        }
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        // Because rootView is reused, it has to be detached from its old container here; a view
        // can have only one parent, so adding it again in a later onCreateView would otherwise
        // fail.
        if (rootView.getParent() != null)
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {

        // Restores the scroll position saved in onPause or by the item click handler.
        photoGrid.setSelection(index);
        super.onResume();
    }

    public void onPause()
    {
        index = photoGrid.getFirstVisiblePosition();
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseContext=getActivity();
    }

    /**
     * Reports a screen view named after the category, e.g. "Category- Stop n Carry" for a
     * newInstance listing. Any exception, such as a cast failure on the application, is caught so
     * the listing still loads.
     */
    public void analyticsApp(){
        try{
            Tracker t = ((AppController) getActivity().getApplication()).getTracker(
                    AppController.TrackerName.APP_TRACKER);
            t.setScreenName("Category- "+argCategoryName);
            t.send(new HitBuilders.AppViewBuilder().build());
        }catch(Exception e){

        }
    }
    @Override
    public void onStart() {
        super.onStart();

        // Paired with reportActivityStop in onStop, tying analytics activity reporting to this
        // fragment's start and stop.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    /**
     * Starts one network fetch of urlJsonArry. It is called only from the sort spinner's selection
     * listener, so every sort change reloads the whole list.
     */
    public void downloadAreas() {
        inProgess();
        showpDialog();
        // A new list replaces the old one; since the adapter reads this field, notifying it shows
        // an empty grid until the response arrives.
        ProductsList = new ArrayList<HashMap<String, String>>();
        imageAdapter.notifyDataSetChanged();

        JsonArrayRequest req = new JsonArrayRequest(urlJsonArry,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The response can arrive after the fragment has left its activity;
                        // returning early avoids touching views and the fragment manager then.
                        if (getActivity() == null) return;
                        Log.d(TAG, response.toString());

                        try  {
                            // Parsing json array response
                            // loop through each json object
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();

                                // Every key is copied as a string. Android's org.json getString
                                // coerces numbers to their text and a JSON null to the text
                                // "null", which is why getView compares lowPrice against "null".
                                Iterator iter = jsonObject.keys();
                                while (iter.hasNext()) {
                                    String key = (String)iter.next();
                                    String value = jsonObject.getString(key);
                                    map.put(key, value);
                                    Log.d("LOGev", key + "-" + value);
                                }

                                ProductsList.add(map);
                            }

                            jsonResponse = "";

                // Runs only after the whole array has parsed; a parse failure skips it and takes
                // the catch branch instead.
                createCategoryTabs();
                        } catch (Exception e) {
                            e.printStackTrace();

                            // The no-connection screen replaces the container with a back stack
                            // entry named after the activity class, so Back returns here.
                            final String backStateName = getActivity().getClass().getName();
                            final NointernetFragment fragment = new NointernetFragment();
                            final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.container, fragment);
                            ft.addToBackStack(backStateName);
                            ft.commit();
                            hidepDialog();

                        }

						  hidepDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                // Network and HTTP failures lead to the same no-connection screen as parse
                // failures.
                final String backStateName = getActivity().getClass().getName();
                final NointernetFragment fragment = new NointernetFragment();
                final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, fragment);
                ft.addToBackStack(backStateName);
                ft.commit();
                hidepDialog();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Grid adapter that reads the enclosing fragment's ProductsList field on every call, so it
     * always reflects the latest list assigned by downloadAreas.
     */
    public class ImageAdapter extends BaseAdapter {

        private RelativeLayout.LayoutParams mImageViewLayoutParams;
        private int mItemHeight = 0;
        private LayoutInflater mInflater;
        private int mNumColumns = 0;

        public ImageAdapter(Context c,
                            ArrayList<HashMap<String, String>> ProductsList2) {
            mInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            mImageViewLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

        }

        @Override
        public int getCount() {
            // Row count follows the current list, so an empty result after a download gives an
            // empty grid.
            return ProductsList.size();
        }

        public Object getItem(int position) {
            // Rows are looked up by position in ProductsList rather than through this method, so
            // it just returns the position boxed.
            return Integer.valueOf(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Every view field is set on each call, including hiding savePrice, because convertView
         * may be a recycled row still showing another product.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.product_item, null);
            }

            ImageView cover = (ImageView) convertView
                    .findViewById(R.id.cover);
            TextView title = (TextView) convertView
                    .findViewById(R.id.title);
            TextView savePrice = (TextView)convertView.findViewById(R.id.saveprice);
            TextView Price = (TextView)convertView.findViewById(R.id.price);
            TextView oldprice = (TextView)convertView.findViewById(R.id.oldprice);
            TextView options=(TextView)convertView.findViewById(R.id.options);
            options.setText(ProductsList.get(position).get("options"));

            oldprice.setText("MRP Rs."+ProductsList.get(position).get("productPrice2"));
            // OR-ing the strike-through flag into the existing flags gives the same result when
            // repeated, so recycled rows stay struck through without change.
            oldprice.setPaintFlags(oldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            Button cartadd = (Button) convertView
                    .findViewById(R.id.cartadd);

            Glide.with(getActivity())
                    .load(ProductsList.get(position).get("productthumb"))
                    .placeholder(R.drawable.loading)
                    .into(cover);


            title.setText(ProductsList.get(position).get("productName"));
            DecimalFormat df = new DecimalFormat("0.00");
            // The shown price is the currency factor times lowPrice, or times productPrice when
            // lowPrice is the text "null". E.g. productPrice "250", lowPrice "null" and a factor
            // of 1 give 250.00; lowPrice "199.5" with a factor of 2 gives 399.00. Non-numeric text
            // throws NumberFormatException here.
            double offerPrice= ProductsList.get(position).get("lowPrice").toString().equals("null")? Util.getCurrencyValue()*Double.parseDouble(ProductsList.get(position).get("productPrice")):Util.getCurrencyValue()*Double.parseDouble(ProductsList.get(position).get("lowPrice"));
            // Only the exact text "0" counts as out of stock. The click handler checks the same
            // condition again because the label alone does not stop the click.
            if(ProductsList.get(position).get("quantity").equals("0")){
                cartadd.setText("OUT OF STOCK");
            }else{
                cartadd.setText("ADD TO CART");
            }
            cartadd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!ProductsList.get(position).get("quantity").equals("0")){
                        // The cart receives the price shown in the row (lowPrice when there is one)
                        // before the currency factor, which the cart applies itself. Size and
                        // colour are always empty here.
                        addCart(ProductsList.get(position).get("productId"),ProductsList.get(position).get("productName"),ProductsList.get(position).get(ProductsList.get(position).get("lowPrice").equals("null")?"productPrice":"lowPrice"),"",ProductsList.get(position).get("productthumb"),"",position);
                    }

                }
            });
            // The "0.00" pattern always prints two decimals, so 399 shows as 399.00.
            Price.setText("TalriVo "+ Util.getCurrencysymbol() +" "+df.format(offerPrice));
            // Hidden when savePrice is "0". Any other amount is shown as sent, without the
            // currency factor.
            if(!ProductsList.get(position).get("savePrice").toString().equals("0")){
                savePrice.setText("Save Rs. "+ProductsList.get(position).get("savePrice"));
                savePrice.setVisibility(View.VISIBLE);
                }
            else {
                savePrice.setVisibility(View.GONE);
            }
            return convertView;
        }

    }


    private void hidepDialog() {
    }

    private void showpDialog() {
    }
    public void inProgess(){
    }
    /**
     * Called after each successful parse. It shows the not-found message for an empty result, then
     * attaches the adapter and click handler again so the grid reads the new list.
     */
    protected void createCategoryTabs() {
        // For an empty list the message slides in over 500 ms; for a non-empty list its visibility
        // is left as it was.
        if(ProductsList.size()==0){
            textFound.setVisibility(View.VISIBLE);
            textFound.setText("No Products Found For "+argCategoryName);
            Animation animationPushin = AnimationUtils.loadAnimation(getActivity(), R.anim.pushleftin);
            animationPushin.setDuration(500);
            // start animation
            textFound.startAnimation(animationPushin);

        }
        photoGrid.setAdapter(imageAdapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
// Out-of-stock items only show a toast. In-stock ones save the scroll position and open
// ProductDetails with the whole list and the tapped position, so the details screen indexes into
// the same rows.
if(!ProductsList.get(position).get("quantity").equals("0")){
                index = photoGrid.getFirstVisiblePosition();

                final String backStateName = getActivity().getClass().getName();
                final ProductDetails fragment = new ProductDetails();
                Bundle bundle = new Bundle();
                bundle.putString("argName", argCategoryName);
                bundle.putSerializable("ProductsList", ProductsList);
                bundle.putInt("prodPosition", position);
                fragment.setArguments(bundle);

                final FragmentTransaction ft = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, fragment);
                ft.addToBackStack(backStateName);
                ft.commit();
}else{
    Toast.makeText(getActivity(),"Sorry, Out of Stock",Toast.LENGTH_SHORT).show();
}

            }
        });
    }

    /**
     * Sets up the sort spinner and an initial URL. The listener fires on the Spinner's first
     * selection as well as on changes, and that is what starts the first download.
     */
    public void fetchProducts(){
        // The selected index is sent as the sort parameter, e.g. "Price Low to High" sends sort=1
        // and "Viewed" sends sort=5.
        String[] sortOptions = {"Latest", "Price Low to High", "Price High to Low", "Model A to Z", "Model Z to A","Viewed"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, sortOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dropdown.setAdapter(adapter);
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedItem = adapterView.getItemAtPosition(i).toString();
                // Same four types as at the end of fetchProducts but with sort appended; this URL
                // replaces the one built there before downloadAreas uses it.
                if(argCategoryType.equals("cat")){
                    urlJsonArry =  Util.getSrvpath() +"getProducts.php?userEmail="+ Uri.encode(Util.userEmail)+"&catid="+argCategoryId+"&sort="+i;
                }else if(argCategoryType.equals("search")){
                    urlJsonArry =  Util.getSrvpath() +"getSearchProducts.php?userEmail="+ Uri.encode(Util.userEmail)+"&search="+Uri.encode(argCategoryName)+"&sort="+i;
                }else if(argCategoryType.equals("popular")){
                    urlJsonArry =  Util.getSrvpath() +"getPopularProducts.php?userEmail="+ Uri.encode(Util.userEmail)+"&search="+Uri.encode(argCategoryName)+"&sort="+i;
                }else if(argCategoryType.equals("latest")){
                    urlJsonArry =  Util.getSrvpath() +"getLatestProducts.php?userEmail="+ Uri.encode(Util.userEmail)+"&search="+Uri.encode(argCategoryName)+"&sort="+i;
                }
                Log.d("PRD",urlJsonArry);
                downloadAreas();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Builds the URL without a sort parameter; the selection listener overwrites it before any
        // request is sent, since downloadAreas is only called from there.
        if(argCategoryType.equals("cat")){
            urlJsonArry =Util.getSrvpath() +"getProducts.php?userEmail="+ Uri.encode(Util.userEmail)+"&catid="+argCategoryId;
        }else if(argCategoryType.equals("search")){
            urlJsonArry = Util.getSrvpath() +"getSearchProducts.php?userEmail="+ Uri.encode(Util.userEmail)+"&search="+Uri.encode(argCategoryName);
        }else if(argCategoryType.equals("popular")){
            urlJsonArry = Util.getSrvpath() +"getPopularProducts.php?userEmail="+ Uri.encode(Util.userEmail)+"&search="+Uri.encode(argCategoryName);
            // Popular listings preselect "Viewed", so the selection listener builds a sort=5 URL
            // for them.
            dropdown.setSelection(5);
        }else if(argCategoryType.equals("latest")){
            urlJsonArry = Util.getSrvpath() +"getLatestProducts.php?userEmail="+ Uri.encode(Util.userEmail)+"&search="+Uri.encode(argCategoryName);
        }


    }
    /**
     * Opens a quantity picker bounded by the row's minqty and maxqty. The cart entry is only
     * created when the confirm button is pressed; cancelling the dialog adds nothing.
     */
    public void addCart(final String productId, final String productName, final String priceText, final String size, final String thumb, final String colour, final int position) {
        final int minQty=Integer.parseInt(ProductsList.get(position).get("minqty").toString());
        final int maxQty=Integer.parseInt(ProductsList.get(position).get("maxqty").toString());
        // Parsed before the dialog is built, so a non-numeric price throws here and no dialog
        // appears.
        final double productPrice=Double.parseDouble(priceText);
        final Dialog listdialog = new Dialog(getActivity());
        listdialog.setTitle("Select quantity");
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popUpView = layoutInflater.inflate(R.layout.listqtydialog,null, false);
        final NumberPicker np = (NumberPicker) popUpView.findViewById(R.id.numberPicker1);
        Button bt_yes=(Button) popUpView.findViewById(R.id.bt_yes);
        np.setMinValue(minQty);
        np.setMaxValue(maxQty);
        // With wrapping, scrolling past maxQty returns to minQty; when minqty equals maxqty the
        // picker offers a single value.
        np.setWrapSelectorWheel(true);
        listdialog.setContentView(popUpView);
        listdialog.setCancelable(true);
        bt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listdialog.cancel();
                finaladdCart(productId, productName, productPrice, np.getValue(), priceText, thumb, colour);
            }
        });
        listdialog.show();

    }

    /**
     * Appends a new CartItem to the shared Utils.cartlist even when the same product is already
     * there, then saves the list and refreshes the badge, so both reflect the appended item.
     */
    public void finaladdCart(String productId, String productName, double productPrice, int prodqty, String priceText, String thumb, String colour){

        CartItem ct=new CartItem(productId,productName,productPrice,prodqty,colour,thumb);
        Utils.cartlist.add(ct);
        addcartlist();
        setNotifCount();
        Toast.makeText(getActivity(), "" + productName + " Successfully added to cart", Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the activity captured in onCreate. Invalidating the menu makes onCreateOptionsMenu run
     * again, which reads Utils.cartlist.size() into the badge.
     */
    public void setNotifCount() {
        baseContext.invalidateOptionsMenu();



    }
/**
 * Saves the whole cart as one Gson JSON string under "Key" in the private "cartpref" preferences,
 * overwriting the previous copy, so storage mirrors Utils.cartlist.
 */
public   void addcartlist(){

    SharedPreferences prefs = getActivity().getSharedPreferences("cartpref",android.content.Context.MODE_PRIVATE);
    prefs.edit();

    Gson gson = new Gson();

    String json = gson.toJson(Utils.cartlist);

    SharedPreferences.Editor editor = prefs.edit();

    // The removal is committed on its own, then the new string is written and committed, so the
    // end state holds only the new JSON.
    editor.remove("Key").commit();
    editor.putString("Key", json);
    editor.commit();
}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The second setTitle wins, so the bar shows the category name, or the search text for
        // search listings.
        getActivity().setTitle("Products");
        getActivity().setTitle(argCategoryName);
        super.onActivityCreated(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);

        // The cart item gets a custom action view whose button shows the cart size. It needs its
        // own click listener to open the cart, because a custom action view takes the item's
        // clicks.
        final MenuItem cart = menu.findItem(R.id.menu_add);
        MenuItemCompat.setActionView(cart, R.layout.feed_update_count);
        View count = MenuItemCompat.getActionView(cart);
        notifCount = (Button) count.findViewById(R.id.notif_count);
        notifCount.setText(String.valueOf(Utils.cartlist.size()));
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String backStateName = getActivity().getClass().getName();
                final MyCartFragment fragment = new MyCartFragment();
                final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, fragment);
                ft.addToBackStack(backStateName);
                ft.commit();

            }
        });
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setQueryHint(getString(R.string.search));
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.white));
        // Submitting a query opens a new search listing rather than filtering this grid.
        searchView.setOnQueryTextListener(OnQuerySearchView);
        menu.findItem(R.id.menu_add)
                .setVisible(true);
        menu.findItem(R.id.menu_search)
                .setVisible(true);
        searchCheck = false;
    }
    private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            Log.d("Search Value", query);
            final String backStateName = getActivity().getClass().getName();
            final ProductsFragment fragment = new ProductsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("argCategoryId", query);
            bundle.putString("argCategoryName", query);
            bundle.putString("argCategoryType", "search");
            fragment.setArguments(bundle);
            final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack(backStateName);
            ft.commit();
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, consuming even ids not matched below.
        switch (item.getItemId()) {
            // Opens the cart in the main container with a back stack entry, the same as the badge
            // button.
            case R.id.menu_add: {
                final String backStateName = getActivity().getClass().getName();
                final MyCartFragment fragment = new MyCartFragment();
                final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, fragment);
                ft.addToBackStack(backStateName);
                ft.commit();
                break;
            }
            case R.id.menu_search: {
                searchCheck = true;
                break;
            }

        }
        return true;
    }

}
