/*
 * Shows one category's products as a grid of image tiles, with a cart button and a search box in
 * the options menu. onCreate reads the category arguments and builds a server URL for the category
 * type. onCreateView inflates the layout once, then offlinesetProducts fills ProductsArrList from
 * the local database and binds it to the grid through ImageAdapter. A one-time layout listener
 * sizes the columns and tiles from the grid's width, and a tap opens the product detail screen
 * with the whole list and the tapped position. downloadAreas is a separate path that parses the
 * server's JSON into the static and protected arrays and then calls createCategoryTabs, which
 * rebinds the grid.
 */
package com.talrivo.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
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
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrivo.AppController;
import com.talrivo.R;
import com.talrivo.Util;
import com.talrivo.localDb;
import com.talrivo.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsNewFragment extends Fragment {

    /**
     * These three arrays are static, so every instance of this fragment shares them; downloadAreas
     * replaces them with arrays sized to each response.
     */
    static String[] CONTENT = new String[]{};
    static String[] ICONS = new String[]{};
    static String[] PRODUCTID = new String[]{};
    String[] Categorytab;
    protected String[] PRODUCTDESC;
    protected String[] PRODUCTPRICE;
    protected String[] PRODUCTIMAGE;
    protected String[] PRODUCTOPTIONS;
    protected String[] PRODUCTCODE;
    String jsonResponse;
    Util u = new Util();
    protected String TAG = "Category";
    TextView textFound;

    /**
     * Backs ImageAdapter and is passed whole to the detail screen; each map is read by the keys
     * productimage, productCode and productPrice.
     */
    ArrayList<HashMap<String, String>> ProductsArrList;
    String argCategoryId;
    String argCategoryName;
    Button notifCount;
    private String argCategoryType;
    String urlJsonArry;
    localDb ldb;

    private View rootView;
    private TextView txtFragmentDownload;
    private ProgressDialog pDialog;
    public boolean hasInitializedRootView = false;
    private GridView photoGrid;
    private int mPhotoSize, mPhotoSpacing;
    private ImageAdapter imageAdapter;
    /**
     * First visible grid position, saved on pause and on a tile tap, and restored in onResume so
     * the grid returns to the same scroll spot.
     */
    private int index;
    private boolean searchCheck;
    private CharSequence mTitle;


    public ProductsNewFragment() {


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is built only on the first call; later calls return the cached view, so the
        // grid keeps its adapter and rows without another database read.
        if (rootView == null) {

            ldb = new localDb(getActivity());
            // Empties the host container before the new layout is inflated into it.
            container.removeAllViews();
            rootView = inflater.inflate(R.layout.myapps_fragment, container, false);
            textFound = (TextView) rootView.findViewById(R.id.textFound);
            photoGrid = (GridView) rootView.findViewById(R.id.albumGrid);
            // Must run after photoGrid and textFound are found, because it writes to both.
            offlinesetProducts();
            final Resources resources = getResources();
            mPhotoSize = resources.getDimensionPixelSize(R.dimen.photo_size);
            mPhotoSpacing = resources.getDimensionPixelSize(R.dimen.photo_spacing);

        } else {
            // A View can have only one parent, so the cached view is detached from its old
            // container before it is handed back for reuse.
            if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;

    }

    @Override
    public void onResume() {
        // Restores the position stored by onPause or by the tap handler; it is 0 on the first
        // resume.
        photoGrid.setSelection(index);
        super.onResume();
    }

    @Override
    public void onPause() {
        index = photoGrid.getFirstVisiblePosition();
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry argCategoryType, since the equals call below dereferences it;
        // its value picks the server script.
        Bundle args = getArguments();
        argCategoryId = args.getString("argCategoryId");
        argCategoryName = args.getString("argCategoryName");
        argCategoryType = args.getString("argCategoryType");


        if (argCategoryType.equals("cat")) {

            // For type "cat" and id "12" this yields getSrvpath() +
            // "getProducts.php?userEmail=<encoded email>&catid=12"; the other three types send the
            // category name as the search parameter.
            urlJsonArry = u.getSrvpath() + "getProducts.php?userEmail=" + Uri.encode(u.userEmail) + "&catid="
                    + argCategoryId;

        } else if (argCategoryType.equals("search")) {
            urlJsonArry = u.getSrvpath() + "getSearchProducts.php?userEmail=" + Uri.encode(u.userEmail) + "&search="
                    + argCategoryName;
        } else if (argCategoryType.equals("popular")) {
            urlJsonArry = u.getSrvpath() + "getPopularProducts.php?userEmail=" + Uri.encode(u.userEmail) + "&search="
                    + argCategoryName;

        } else if (argCategoryType.equals("latest")) {
            urlJsonArry = u.getSrvpath() + "getLatestProducts.php?userEmail=" + Uri.encode(u.userEmail) + "&search="
                    + argCategoryName;

        }

        // If the type matches none of the four values, urlJsonArry is still null at this point.
        Log.d("url", urlJsonArry);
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




    protected void offlinesetProducts() {


        ProductsArrList = new ArrayList<HashMap<String, String>>();

        // Fills the list from the local "products" table, filtered by the current category id.
        ProductsArrList = ldb.SelectAllDataWhere("products","category_id", argCategoryId,"productId");
        // With no rows, the message slides in over 500 ms; the adapter is still attached, and it
        // reports zero items.
        if (ProductsArrList.size() == 0) {

            textFound.setVisibility(View.VISIBLE);
            textFound.setText("No Products Found For " + argCategoryName);

            Animation animMoveup = AnimationUtils.loadAnimation(getActivity(), R.anim.pushleftin);
            animMoveup.setDuration(500);
            textFound.startAnimation(animMoveup);

        }



        imageAdapter = new ImageAdapter(getActivity());
        photoGrid.setAdapter(imageAdapter);
        // The listener keeps firing on later layouts, but the zero-columns guard means the sizing
        // runs only until the first width that fits at least one tile.
        photoGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (imageAdapter.getNumColumns() == 0) {
                    // Integer division: a 1080 px grid with 300 px tiles and 10 px spacing gives
                    // 1080 / 310 = 3 columns.
                    final int numColumns = (int) Math.floor(photoGrid.getWidth() / (mPhotoSize + mPhotoSpacing));
                    if (numColumns > 0) {
                        // Continuing the example, 1080 / 3 - 10 = 350 px per column, which
                        // setItemHeight scales to a 385 px tile height.
                        final int columnWidth = (photoGrid.getWidth() / numColumns) - mPhotoSpacing;
                        imageAdapter.setNumColumns(numColumns);
                        imageAdapter.setItemHeight(columnWidth);

                    }
                }
            }
        });

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // Saves the scroll position so the grid comes back to the same spot after the
                // detail screen is popped.
                index = photoGrid.getFirstVisiblePosition();
                String mtag = getActivity().getClass().getName();
                ProductViewNewFragment productViewFragment = new ProductViewNewFragment();
                Bundle bundle = new Bundle();
                // The detail screen gets the full list plus the tapped position; ArrayList and
                // HashMap are both Serializable, so the Bundle can carry them.
                bundle.putSerializable("productarraylist", (Serializable) ProductsArrList);
                bundle.putInt("prodPosition", position);
                productViewFragment.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replacing the fragment in R.id.container and adding it to the back stack lets
                // the back button bring this grid back.
                fragmentTransaction.replace(R.id.container, productViewFragment);
                fragmentTransaction.addToBackStack(mtag);
                fragmentTransaction.commit();

            }
        });
    }

    /**
     * inProgess must have run first, because showpDialog and hidepDialog dereference pDialog.
     */
    public void downloadAreas() {
        showpDialog();
        // Volley delivers both callbacks on the main thread, so they can touch views and fragment
        // transactions directly.
        JsonArrayRequest areasReq = new JsonArrayRequest(urlJsonArry,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {


                        Log.d(TAG, response.toString());
                        try {

                            jsonResponse = "";
                            // All eight arrays are sized to the response, so index i refers to the
                            // same product in each.
                            CONTENT = new String[response.length()];
                            ICONS = new String[response.length()];
                            PRODUCTID = new String[response.length()];
                            PRODUCTDESC = new String[response.length()];
                            PRODUCTPRICE = new String[response.length()];
                            PRODUCTIMAGE = new String[response.length()];
                            PRODUCTOPTIONS = new String[response.length()];
                            PRODUCTCODE = new String[response.length()];
                            for (int i = 0; i < response.length(); i++) {
                                // A missing key or a non-object element throws a JSONException,
                                // which sends control to the catch block below.
                                JSONObject product = (JSONObject) response.get(i);
                                CONTENT[i] = product.getString("productName");
                                ICONS[i] = product.getString("productthumb");
                                PRODUCTID[i] = product.getString("productId");
                                PRODUCTDESC[i] = product.getString("productDescription");
                                PRODUCTPRICE[i] = product.getString("productPrice");
                                PRODUCTIMAGE[i] = product.getString("productimage");
                                String minQty=product.getString("minqty");
                                // With minqty "5" and price "100" the base option is "5-100".
                                String baseOption=minQty+"-"+PRODUCTPRICE[i];
                                String productoptions = product.getString("productOptions");
                                // With productOptions "10-90,20-80" the stored value becomes
                                // "5-100,10-90,20-80"; a value with no dash keeps only "5-100".
                                if (productoptions.contains("-")) {
                                    PRODUCTOPTIONS[i] = baseOption + "," + productoptions;

                                } else {

                                    PRODUCTOPTIONS[i] = baseOption;

                                }

                                PRODUCTCODE[i] = product.getString("productCode");


                            }
                            // Called only after every element has parsed, so the arrays are
                            // complete when the grid is rebound.
                            createCategoryTabs();
                        } catch (Exception e) {

                            e.printStackTrace();

                            // A parse failure shows the same no-internet screen as a network
                            // error, pushed onto the back stack.
                            String mtag = getActivity().getClass().getName();
                            NointernetFragment nointernetFragment = new NointernetFragment();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.container, nointernetFragment);
                            fragmentTransaction.addToBackStack(mtag);
                            fragmentTransaction.commit();
                            hidepDialog();
                        }

                        // On the failure path this runs after the dismiss in the catch block; the
                        // isShowing guard makes the second call a no-op.
                        hidepDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as a timeout, no connection or an HTTP error status,
                // replaces this screen with NointernetFragment.
                String mtag = getActivity().getClass().getName();
                NointernetFragment nointernetFragment = new NointernetFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, nointernetFragment);
                fragmentTransaction.addToBackStack(mtag);
                fragmentTransaction.commit();
                hidepDialog();
            }
        });

        // The request goes onto the application-wide Volley queue held by AppController.
        AppController.getInstance().addToRequestQueue(areasReq);
    }


    protected void createCategoryTabs() {

        // CONTENT holds whatever the most recent download parsed, so an empty response shows the
        // same sliding message used for an empty local list.
        if (CONTENT.length == 0) {

            textFound.setVisibility(View.VISIBLE);
            textFound.setText("No Products Found For " + argCategoryName);

            Animation animMoveup = AnimationUtils.loadAnimation(getActivity(), R.anim.pushleftin);
            animMoveup.setDuration(500);
            textFound.startAnimation(animMoveup);

        }
        // Rebinds the adapter created in offlinesetProducts and registers the same column sizing
        // and tap handling again.
        photoGrid.setAdapter(imageAdapter);
        photoGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (imageAdapter.getNumColumns() == 0) {
                    final int numColumns = (int) Math.floor(photoGrid.getWidth() / (mPhotoSize + mPhotoSpacing));
                    if (numColumns > 0) {
                        final int columnWidth = (photoGrid.getWidth() / numColumns) - mPhotoSpacing;
                        imageAdapter.setNumColumns(numColumns);
                        imageAdapter.setItemHeight(columnWidth);
                    }
                }
            }
        });

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // As in offlinesetProducts, the tap saves the scroll position and passes the list
                // and position to the detail screen.
                index = photoGrid.getFirstVisiblePosition();
                String mtag = getActivity().getClass().getName();
                ProductViewNewFragment productViewFragment = new ProductViewNewFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("productarraylist", (Serializable) ProductsArrList);
                bundle.putInt("prodPosition", position);
                productViewFragment.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, productViewFragment);
                fragmentTransaction.addToBackStack(mtag);
                fragmentTransaction.commit();

            }
        });

    }


    public void inProgess() {
        // Builds a dialog that the user cannot cancel; showpDialog and hidepDialog show or dismiss
        // it only when its state differs.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
    }

    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    public void analyticsApp(){
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Uses the category name from the arguments as the activity title; setHasOptionsMenu is
        // what makes onCreateOptionsMenu run for this fragment.
        getActivity().setTitle(argCategoryName);
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);


        inflater.inflate(R.menu.menu, menu);
        MenuItem item = menu.findItem(R.id.menu_add);
        // The cart item gets a custom action view, and clicks on its button go to the listener
        // below.
        MenuItemCompat.setActionView(item, R.layout.feed_update_count);
        notifCount = (Button) MenuItemCompat.getActionView(item).findViewById(R.id.notif_count);
        // Shows the cart size at the moment the menu is built.
        notifCount.setText(String.valueOf(Utils.cartlist.size()));
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String tag = getActivity().getClass().getName();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                MyCartFragment myCartFragment = new MyCartFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, myCartFragment);
                fragmentTransaction.addToBackStack(tag);
                fragmentTransaction.commit();


            }
        });
        // The search item's action view is expected to be an appcompat SearchView; its text
        // field's hint is turned white to match the bar.
        final SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        mSearchView.setQueryHint(getString(R.string.search));
        EditText searchEditText = (EditText) mSearchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.white));

        mSearchView.setOnQueryTextListener(OnQuerySearchView);
        menu.findItem(R.id.menu_add).setVisible(true);
        menu.findItem(R.id.menu_search).setVisible(true);
        // The flag is reset each time the menu is rebuilt; onOptionsItemSelected sets it when the
        // search item is selected.
        searchCheck = false;


    }

    /**
     * Returning false leaves the SearchView's own submit handling in place after the new fragment
     * is pushed.
     */
    private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {

            Log.d("Search Value", query);
            String tag = getActivity().getClass().getName();
            // Each submitted query pushes a ProductsFragment, which asks the server for matches;
            // the query serves as both the id and the name.
            ProductsFragment  searchProducts = new ProductsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("argCategoryId", query);
            bundle.putString("argCategoryName", query);
            //Tab Type
            bundle.putString("argCategoryType", "search");
            searchProducts.setArguments(bundle);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, searchProducts);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing alone does nothing; only a submitted query starts a search.
            return false;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // Opens the cart the same way the action-view button does.
            case R.id.menu_add:

                String tag = getActivity().getClass().getName();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                MyCartFragment myCartFragment = new MyCartFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, myCartFragment);
                fragmentTransaction.addToBackStack(tag);
                fragmentTransaction.commit();

                break;
            case R.id.menu_search:
                searchCheck = true;
                break;


        }
        // Returns true for every item id, so this fragment consumes all menu selections, not just
        // the two it handles.
        return true;
    }


    /**
     * Inner class so it can read ProductsArrList directly; the item count and tile contents always
     * reflect that list's current contents.
     */
    public class ImageAdapter extends BaseAdapter {

        private RelativeLayout.LayoutParams mImageViewLayoutParams;
        private Context context;
        private LayoutInflater mInflater;
        /**
         * Both stay 0 until the layout listener first sizes the grid; a zero column count is what
         * lets that listener run.
         */
        private int mItemHeight = 0;
        private int mNumColumns = 0;

        public ImageAdapter(Context context) {
            this.context = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mImageViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        }

        @Override
        public int getCount() {
            return ProductsArrList.size();
        }

        public void setNumColumns(int numColumns) {
            mNumColumns = numColumns;
        }

        public int getNumColumns() {
            return mNumColumns;
        }

        public void setItemHeight(int height) {
            // The incoming column width is compared with the stored, already scaled height: after
            // 350 is stored as 385, a repeat call with 350 still rebuilds the params and notifies.
            if (height == mItemHeight) {
                return;
            }
            // Tiles are made 10 percent taller than the column width, for example 350 px wide
            // gives 385 px high.
            mItemHeight = (int) (height*1.1);
            mImageViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            // Forces visible tiles to be rebound so they pick up the new layout params.
            notifyDataSetChanged();

        }

        @Override
        public Object getItem(int i) {
            // Both return the position itself; callers get an Integer index, not the product map.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder vh;
            // Recycled tiles reuse the ViewHolder kept in the view's tag, so the child lookups run
            // only once per inflated tile.
            if (view == null) {
                vh = new ViewHolder();
                view = mInflater.inflate(R.layout.photo_item, null);
                vh.cover = (ImageView) view.findViewById(R.id.cover);
                vh.title = (TextView) view.findViewById(R.id.title);
                vh.price = (TextView) view.findViewById(R.id.price);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            // Applies the current tile size on every bind, because a recycled tile may carry
            // params from before setItemHeight last ran.
            vh.cover.setLayoutParams(mImageViewLayoutParams);

            //Check the height matches our calculated column width

            if (vh.cover.getLayoutParams().height != mItemHeight) {
                vh.cover.setLayoutParams(mImageViewLayoutParams);
            }


            // Glide loads the product image into the cover with a cross-fade and caches both the
            // source and the resized result on disk.
            Glide.with(getActivity()).load(ProductsArrList.get(position).get("productimage")).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(vh.cover);


            // The tile title shows the product code, not the product name.
            vh.title.setText(ProductsArrList.get(position).get("productCode"));
            // Prints the price prefixed with "Rs.", so a price of "100" shows as "Rs.  100".
            vh.price.setText("Rs.  "+ProductsArrList.get(position).get("productPrice"));

            return view;
        }

        private class ViewHolder {
            private TextView title, price;
            private ImageView cover;
        }
    }


}
