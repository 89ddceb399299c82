/*
 * Shows a home screen with an auto-scrolling slide banner above a grid of top-level categories,
 * keeping categories and products in a local database that is topped up from the server. Loading
 * is a chain of Volley requests started once per retained view: slides, then categories, then
 * products, with each callback starting the next. The grid is finally built from the database
 * rather than from the responses. One shared progress dialog covers the chain, because showpDialog
 * and hidepDialog only act when its state needs to change. Grid taps, the popular and latest
 * buttons, search and the cart menu item all open other fragments by replacing the container and
 * pushing a back-stack entry.
 */
package com.talrivo.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrivo.AppController;
import com.talrivo.R;
import com.talrivo.Util;
import com.talrivo.adapter.ExpandableHeightGridView;
import com.talrivo.adapter.SlidePagerAdapter;
import com.talrivo.localDb;
import com.talrivo.sliding.AutoScrollViewPager;
import com.talrivo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Retains its instance, so the inflated root view and the loaded state survive configuration
 * changes, and onCreateView hands back the same rootView instead of inflating again.
 */
public class CategoryFragment extends Fragment {
    private Object country;
    String[] Categorytab;
    Util u = new Util();
    private ImageAdapter imageAdapter;
    ArrayList<HashMap<String, String>> CategoryArrList, ProductsArrList;
    private View rootView, buttonLatest, buttonPopular;
    private ExpandableHeightGridView photoGrid;
    private int mPhotoSize, mPhotoSpacing;
    TextView textFound;
    /**
     * Category names, icons and ids are held in parallel arrays. Being static, they are shared by
     * every instance and kept for as long as the process lives. The click handler installed by
     * createCategoryTabs looks up ids and names here by grid position.
     */
    static String[] CONTENT = new String[]{};
    static String[] ICONS = new String[]{};
    static String[] CATID = new String[]{};

    /**
     * Index i in each of the five slide arrays belongs to the same slide, and createslides walks
     * all of them using slideCATID's length.
     */
    static String[] slideICONS = new String[]{};
    static String[] slideCATID = new String[]{};
    static String[] slideCONTENT = new String[]{};
    static String[] slideTYPE = new String[]{};
    static String[] slideVALUE = new String[]{};

    protected String TAG = "Category";
    /**
     * Created by inProgess. showpDialog and hidepDialog dereference it, so inProgess must run
     * before any download starts.
     */
    private ProgressDialog pDialog;
    private boolean searchCheck;
    /**
     * Badge button inside the cart menu item's action view; it stays null until
     * onCreateOptionsMenu has run.
     */
    private Button notifCount;
    private int mNotifCount = 0;
    private AutoScrollViewPager viewPager;
    private SlidePagerAdapter vadapter;
    private CharSequence mTitle;

    public boolean hasInitializedRootView = false;
    localDb ldb;
    /**
     * Largest categoryId and date_modified currently stored locally, read on every onCreateView
     * and sent by downloadAreas as the lastid and lastmdate query parameters.
     */
    String lastid = "";
    String lastmdate = "";
    String jsonResponse;
    /**
     * The same pair for products, read inside downloadProducts just before its request is built.
     */
    String lastpid;
    String lastpmdate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle("Category");

        // These maxima are read on every call, but only the first call (rootView null) starts
        // downloads, so later calls only refresh the fields.
        ldb = new localDb(getActivity());
        lastid = this.ldb.getMAXVALUE("category", "categoryId");
        lastmdate = this.ldb.getMAXVALUE("category", "date_modified");
        // rootView is kept across onCreateView calls, so inflating, wiring listeners and
        // downloading happen once. onDestroyView detaches the view so that it can be returned
        // again.
        if (rootView == null) {
            setRetainInstance(true);
            // Clears whatever the container already holds before the retained view is placed in
            // it.
            container.removeAllViews();
            rootView = inflater.inflate(R.layout.slidencategory, container,
                    false);
            textFound = (TextView) rootView.findViewById(R.id.textFound);
            // The dialog must exist before downloadSlides calls showpDialog.
            inProgess();
            // The request is only queued here. Volley delivers its result later on the main
            // thread, after the pager and grid below have been assigned, and createslides relies
            // on viewPager being set.
            downloadSlides();
            mPhotoSize = getResources().getDimensionPixelSize(
                    R.dimen.photo_size);
            mPhotoSpacing = getResources().getDimensionPixelSize(
                    R.dimen.photo_spacing);
            photoGrid = (ExpandableHeightGridView) rootView.findViewById(R.id.albumGrid);
            photoGrid.setExpanded(true);

            viewPager = (AutoScrollViewPager) rootView.findViewById(R.id.pager);
            viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
            // The pager advances every 4000 ms; onPause and onResume stop and restart it.
            viewPager.setInterval(4000);
            viewPager.startAutoScroll();

            buttonLatest = (Button) rootView.findViewById(R.id.buttonLatest);
            buttonPopular = (Button) rootView.findViewById(R.id.buttonPopular);
            // Popular and latest both open ProductsFragment, passing the same keyword as id, name
            // and type. The back-stack entry is named after the host activity's class.
            buttonPopular.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String currentFragTag = getActivity().getClass().getName();
                    FragmentManager fragmentManager1 = getActivity().getSupportFragmentManager();
                    ProductsFragment mainFrag = new ProductsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("argCategoryId", "popular");
                    bundle.putString("argCategoryName", "popular");
                    bundle.putString("argCategoryType", "popular");
                    mainFrag.setArguments(bundle);
                    FragmentTransaction ft1 = fragmentManager1.beginTransaction();
                    ft1.replace(R.id.container, mainFrag);
                    ft1.addToBackStack(currentFragTag);
                    ft1.commit();
                }
            });
            buttonLatest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String currentFragTag = getActivity().getClass().getName();
                    FragmentManager fragmentManager1 = getActivity().getSupportFragmentManager();
                    ProductsFragment mainFrag = new ProductsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("argCategoryId", "latest");
                    bundle.putString("argCategoryName", "latest");
                    bundle.putString("argCategoryType", "latest");
                    mainFrag.setArguments(bundle);
                    FragmentTransaction ft1 = fragmentManager1.beginTransaction();
                    ft1.replace(R.id.container, mainFrag);
                    ft1.addToBackStack(currentFragTag);
                    ft1.commit();
                }
            });
        }
        return rootView;
    }

    /**
     * Turns the parallel slide arrays into one map per slide for SlidePagerAdapter. For example, a
     * response of two slides gives a two-element list whose maps carry slideName, slideUrl,
     * slideId, slideType and slideValue.
     */
    public void createslides() {
        ArrayList<HashMap<String, String>> subcatlist = new ArrayList<>();
        for (int i = 0; i < slideCATID.length; i++) {
            HashMap<String, String> slide = new HashMap<>();
            slide.put("slideName", slideCONTENT[i]);
            slide.put("slideUrl", slideICONS[i]);
            slide.put("slideId", slideCATID[i]);
            slide.put("slideType", slideTYPE[i]);
            slide.put("slideValue", slideVALUE[i]);
            subcatlist.add(slide);
        }

        // The category download is chained from this point.
        vadapter = new SlidePagerAdapter(getActivity(), subcatlist);

        viewPager.setAdapter(vadapter);

        downloadAreas();
    }

    /**
     * Registered on the pager in onCreateView. All three callbacks are empty, so page changes
     * trigger nothing here.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int pos) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }

    /**
     * Requests products beyond the newest stored productId and date_modified and stores each
     * returned row locally. It then builds the category grid through setCategoryView whether the
     * request succeeds, throws while parsing, or fails.
     */
    public void downloadProducts() {
        Log.d("HOME", "DownloadProducts");
        lastpid = this.ldb.getMAXVALUE("products", "productId");
        lastpmdate = this.ldb.getMAXVALUE("products", "date_modified");
        // Only the email is URI-encoded; lastpid and lastpmdate go into the URL exactly as
        // getMAXVALUE returned them.
        String url = u.getSrvpath() + "getProducts716.php?lastid=" + lastpid
                + "&lastmdate=" + lastpmdate + "&userEmail=" + Uri.encode(u.userEmail) + "&userid=5";
        Log.d("HOME", "DownloadProducts" + url);
        showpDialog();
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Drops the callback when the fragment is no longer attached, since the
                        // code below uses the activity for toasts and views.
                        if (getActivity() == null) return;
                        Log.d(TAG, response.toString());
                        try {
                            jsonResponse = "";
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject arealist = (JSONObject) response
                                        .get(i);

                                // Options are packed as quantity-price pairs. For example, minqty
                                // "1", price "20" and productOptions "5-18" give "1-20,5-18".
                                // Options without a dash are dropped, leaving just "1-20".
                                String poption = arealist.getString("minqty") + "-" + arealist.getString("productPrice");
                                String options = arealist.getString("productOptions");
                                if (options.contains("-"))
                                    poption += "," + options;
                                Log.d("poption", poption);
                                // getString on a missing key throws JSONException, which ends the
                                // loop. Rows stored before that point stay in the database.
                                ldb.InsertProducts(arealist.getString("productId"), arealist.getString("category_id"), arealist.getString("productCode")
                                        , arealist.getString("productName"), arealist.getString("productDescription"), arealist.getString("productthumb")
                                        , arealist.getString("productPrice"), arealist.getString("productimage"), poption, arealist.getString("status")
                                        , arealist.getString("date_added"), arealist.getString("date_modified"));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "ProductsError: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                            setCategoryView();
                        }
                        setCategoryView();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // A failed request shows the categories already stored.
                setCategoryView();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Fetches categories newer than the stored maxima, inserts each row locally, and then calls
     * createCategoryTabs. That call is made on success, on a parsing exception and on a network
     * error alike, so the chain always moves on to the products step.
     */
    public void downloadAreas() {
        String url = u.getSrvpath() + "getCategory716.php?userEmail=" + Uri.encode(u.userEmail)
                + "&lastmdate=" + lastmdate + "&lastid=" + lastid + "&userid=5";
        Log.d("HOME", "caturl:" + url);
        showpDialog();
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (getActivity() == null) return;
                        Log.d(TAG, response.toString());
                        try {
                            jsonResponse = "";
                            for (int i = 0; i < response.length(); i++) {

                                JSONObject arealist = (JSONObject) response
                                        .get(i);
                                // Each object needs all eight keys. The first missing one throws
                                // and jumps to the catch, which still continues the chain.
                                ldb.InsertCategory(arealist.getString("categoryId"), arealist.getString("categoryName")
                                        , arealist.getString("cathumb"), arealist.getString("parent_id"), arealist.getString("sort_order")
                                        , arealist.getString("status"), arealist.getString("date_added"),
                                        arealist.getString("date_modified"));

                            }
                            createCategoryTabs();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                            createCategoryTabs();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                createCategoryTabs();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }
    @Override
    public void onDestroyView() {
        // Detaches the retained rootView from its old parent so the next onCreateView can return
        // it into a new container. A view can have only one parent, so adding it while it is still
        // attached would fail.
        if (rootView.getParent() != null) ((ViewGroup)rootView.getParent()).removeView(rootView);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paging stops while the fragment is paused; onResume starts it again.
        viewPager.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        viewPager.startAutoScroll();
    }

    /**
     * Loads the banner slides. On success it fills the static slide arrays and hands off to
     * createslides. On an exception or a network error it calls showSubcategory, whose body is
     * empty, and hides the dialog.
     */
    public void downloadSlides() {
        String url = u.getSrvpath() + "getSlideshow.php?userEmail=" + Uri.encode(u.userEmail);
        showpDialog();
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (getActivity() == null) return;
                        Log.d(TAG, response.toString());
                        try {
                            jsonResponse = "";
                            // All five arrays are resized to the response length together. An
                            // empty response gives zero-length arrays and an empty pager.
                            slideCONTENT = new String[response.length()];
                            slideICONS = new String[response.length()];
                            slideCATID = new String[response.length()];
                            slideTYPE = new String[response.length()];
                            slideVALUE = new String[response.length()];
                            for (int i = 0; i < response.length(); i++) {

                                JSONObject arealist = (JSONObject) response.get(i);
                                slideCONTENT[i] = arealist.getString("slideName");
                                slideICONS[i] = arealist.getString("slideUrl");
                                slideCATID[i] = arealist.getString("slideId");
                                slideTYPE[i] = arealist.getString("slideType");
                                slideVALUE[i] = arealist.getString("slideValue");
                            }
                            Log.d("Slide", String.valueOf(slideCATID.length));
                            createslides();
                        } catch (Exception e) {
                            e.printStackTrace();
                            hidepDialog();
                            showSubcategory();

                        }

                        hidepDialog();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                showSubcategory();
                hidepDialog();

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Runs once the category step finishes. It installs a grid adapter and click handler, then
     * starts the product download, after which setCategoryView replaces both. On the first pass
     * imageAdapter is still null, so the grid has no adapter until setCategoryView creates one.
     */
    protected void createCategoryTabs() {
        hidepDialog();

        // Only rows with parent_id "0" count. The empty message appears whenever the local table
        // has none, whether or not the request failed.
        if (ldb.SelectAllDataWhere("category", "parent_id", "0", "categoryName").size() == 0) {
            textFound.setVisibility(View.VISIBLE);
            textFound.setText("No Category Found");

        }
        photoGrid.setAdapter(imageAdapter);
        photoGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The adapter is only created once the products have been loaded
                        if (imageAdapter != null && imageAdapter.getNumColumns() == 0) {
                            // The column count is how many photo-plus-spacing cells fit across the
                            // grid, and integer division already truncates. For example, width
                            // 1080, size 300 and spacing 10 give 3 columns, each 1080 / 3 - 10 =
                            // 350 px wide.
                            final int numColumns = (int) Math.floor(photoGrid
                                    .getWidth()
                                    / (mPhotoSize + mPhotoSpacing));
                            // Before the first layout the width is zero, which gives zero columns.
                            // Nothing is set then, and the check repeats on the next layout pass.
                            if (numColumns > 0) {
                                final int columnWidth = (photoGrid.getWidth() / numColumns)
                                        - mPhotoSpacing;
                                imageAdapter.setNumColumns(numColumns);
                                imageAdapter.setItemHeight(columnWidth);
                            }
                        }
                    }
                });

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes the static CATID and CONTENT arrays.
                final String currentFragTag = getActivity().getClass().getName();
                FragmentManager fragmentManager1 = getActivity().getSupportFragmentManager();
                ProductsFragment mainFrag = new ProductsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("argCategoryId", CATID[position]);
                bundle.putString("argCategoryName", CONTENT[position]);
                bundle.putString("argCategoryType", "cat");
                mainFrag.setArguments(bundle);
                FragmentTransaction ft1 = fragmentManager1.beginTransaction();
                ft1.replace(R.id.container, mainFrag);
                ft1.addToBackStack(currentFragTag);
                ft1.commit();
            }
        });
        // Products are fetched after the category step, which makes setCategoryView the last step
        // of the chain.
        downloadProducts();
    }

    /**
     * Builds the grid from the local database rather than from any response, so it shows
     * previously stored categories plus any just downloaded. CategoryArrList backs both the
     * adapter's count and the click lookup, so grid positions match list rows.
     */
    public void setCategoryView() {
        hidepDialog();
        CategoryArrList = new ArrayList<HashMap<String, String>>();
        CategoryArrList = ldb.SelectAllDataWhere("category", "parent_id", "0", "categoryName");
        if (CategoryArrList.size() == 0) {
            textFound.setVisibility(View.VISIBLE);
            textFound.setText("No Category Found");
            // The empty message slides in with the pushleftin animation over 500 ms.
            Animation pushLeftIn = android.view.animation.AnimationUtils
                    .loadAnimation(getActivity(), R.anim.pushleftin);
            pushLeftIn.setDuration(500);
            textFound.startAnimation(pushLeftIn);
        }

        // A new adapter starts with zero columns, so the layout listener below computes its column
        // count and item height once the grid has a width.
        imageAdapter = new ImageAdapter(getActivity());
        photoGrid.setAdapter(imageAdapter);
        photoGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The zero-column check makes the calculation run once per adapter, even
                        // though the global layout callback fires on every layout pass. For
                        // example, 3 columns of 350 px lead to an item height of 525.
                        if (imageAdapter.getNumColumns() == 0) {
                            final int numColumns = (int) Math.floor(photoGrid
                                    .getWidth()
                                    / (mPhotoSize + mPhotoSpacing));
                            if (numColumns > 0) {
                                final int columnWidth = (photoGrid.getWidth() / numColumns)
                                        - mPhotoSpacing;
                                imageAdapter.setNumColumns(numColumns);
                                imageAdapter.setItemHeight(columnWidth);
                            }
                        }
                    }
                });


        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // checkExist's result picks the next screen: true opens SubCategoryFragment and
                // false opens ProductsNewFragment. Both receive the same id, name and "cat" type.
                boolean pgid = ldb.checkExist("category", CategoryArrList.get(position).get("categoryId"), "1");
                String currentFragTag = getActivity().getClass().getName();
                Bundle bundle = new Bundle();
                bundle.putString("argCategoryId", CategoryArrList.get(position).get("categoryId"));
                bundle.putString("argCategoryName", CategoryArrList.get(position).get("categoryName"));
                bundle.putString("argCategoryType", "cat");
                Fragment fragment = pgid ? new SubCategoryFragment() : new ProductsNewFragment();
                fragment.setArguments(bundle);
                FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
                fm.replace(R.id.container, fragment);
                fm.addToBackStack(currentFragTag);
                fm.commit();
            }
        });
    }

    /**
     * Binds CategoryArrList to the grid, so the count always follows that list. The column count
     * and item height are supplied by the layout listener registered next to it.
     */
    public class ImageAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater mInflater;
        private int mItemHeight = 0;
        private int mNumColumns = 0;
        private RelativeLayout.LayoutParams mImageViewLayoutParams;

        public ImageAdapter(Context context) {
            this.context = context;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mImageViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        @Override
        public int getCount() {
            return CategoryArrList.size();
        }

        public void setNumColumns(int numColumns) {
            mNumColumns = numColumns;
        }

        public int getNumColumns() {
            return mNumColumns;
        }

        /**
         * Stores 1.5 times the given height, so 350 becomes 525. New layout params with that
         * height replace the old ones, and the grid is told to redraw. The early return compares
         * the argument with the stored, already scaled value.
         */
        public void setItemHeight(int height) {
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = (int) (height * 1.5);
            mImageViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, mItemHeight);
            notifyDataSetChanged();
        }

        /**
         * Both the item and its id are simply the position.
         */
        @Override
        public Object getItem(int key) {
            return key;
        }

        @Override
        public long getItemId(int key) {
            return key;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused, and a new one is inflated only when the grid has none to
            // offer.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.category_item, null);
            }

            ImageView cover = (ImageView) convertView.findViewById(R.id.cover);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            // Loads the cathumb URL with a cross-fade. DiskCacheStrategy.ALL caches both the
            // source image and the resized result on disk.
            Glide
                    .with(getActivity())
                    .load(CategoryArrList.get(position).get("cathumb"))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(cover);


            title.setText(CategoryArrList.get(position).get("categoryName"));


            // The fade-in restarts every time a cell is bound, recycled cells included, so
            // scrolling replays it.
            Animation pushLeftIn = android.view.animation.AnimationUtils.loadAnimation(
                    getActivity(), R.anim.abc_fade_in);

            pushLeftIn.setDuration(500);
            convertView.startAnimation(pushLeftIn);

            return convertView;
        }
    }

    /**
     * Empty body; it is what the slide download calls when it fails or throws.
     */
    public void showSubcategory() {
    }

    /**
     * Submitting a query opens ProductsFragment with the query as id and name and "search" as
     * type. Returning false leaves the SearchView to carry out its default handling as well.
     */
    private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            Log.d("Search Value", query);

            final String currentFragTag = getActivity().getClass().getName();
            FragmentManager fragmentManager1 = getActivity().getSupportFragmentManager();
            ProductsFragment mainFrag = new ProductsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("argCategoryId", query);
            bundle.putString("argCategoryName", query);
            bundle.putString("argCategoryType", "search");
            mainFrag.setArguments(bundle);
            FragmentTransaction ft1 = fragmentManager1.beginTransaction();
            ft1.replace(R.id.container, mainFrag);
            ft1.addToBackStack(currentFragTag);
            ft1.commit();
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    /**
     * Only builds the dialog; nothing shows until a download calls showpDialog. It cannot be
     * cancelled, so back does not dismiss it in the middle of the chain.
     */
    public void inProgess() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

    }

    /**
     * The isShowing checks make repeated show and hide calls harmless, so the chained requests
     * share one dialog.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering for the options menu makes the host call onCreateOptionsMenu, which is where
        // notifCount gets assigned.
        setHasOptionsMenu(true);

    }

    /**
     * Refreshes the cart badge from Utils.cartlist and asks the activity to rebuild its menu. It
     * must not be called before onCreateOptionsMenu has set notifCount.
     */
    public void setNotifCount() {
        notifCount.setText(String.valueOf(com.talrivo.utils.Utils.cartlist.size()));
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Inflates the menu, replaces the cart item's view with a badge showing the cart size, and
     * wires up search. The badge opens MyCartFragment through its own click listener, because a
     * custom action view receives taps itself instead of passing them to onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        MenuItem item = menu.findItem(R.id.menu_add);
        MenuItemCompat.setActionView(item, R.layout.feed_update_count);
        notifCount = (Button) MenuItemCompat.getActionView(item).findViewById(
                R.id.notif_count);
        notifCount.setText(String.valueOf(com.talrivo.utils.Utils.cartlist.size()));
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String currentFragTag = getActivity().getClass().getName();
                Fragment mainFrag = new MyCartFragment();
                FragmentManager fragmentManager1 = getActivity().getSupportFragmentManager();
                FragmentTransaction ft1 = fragmentManager1.beginTransaction();
                ft1.replace(R.id.container, mainFrag);
                ft1.addToBackStack(currentFragTag);
                ft1.commit();
            }
        });

        final SearchView searchViewMenuItem;
        searchViewMenuItem = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchViewMenuItem.setQueryHint(getString(R.string.search));

        // The search box is found by the support library's search_src_text id so its hint can be
        // turned white.
        EditText searchPlate = (EditText) searchViewMenuItem.findViewById(R.id.search_src_text);
        searchPlate.setHintTextColor(getResources().getColor(R.color.white));

        searchViewMenuItem.setOnQueryTextListener(OnQuerySearchView);

        MenuItem register = menu.findItem(R.id.menu_add);
        register.setVisible(true);
        MenuItem search = menu.findItem(R.id.menu_search);
        search.setVisible(true);
        // Search is marked inactive each time the menu is rebuilt, and onOptionsItemSelected sets
        // the flag when the search item is chosen.
        searchCheck = false;
    }

    /**
     * Returns true for every item, including ones not handled here, so all of them are reported as
     * consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add:
                final String currentFragTag = getActivity().getClass().getName();
                Fragment mainFrag = new MyCartFragment();
                FragmentManager fragmentManager1 = getActivity().getSupportFragmentManager();
                FragmentTransaction ft1 = fragmentManager1.beginTransaction();
                ft1.replace(R.id.container, mainFrag);
                ft1.addToBackStack(currentFragTag);
                ft1.commit();
                break;
            case R.id.menu_search:
                searchCheck = true;
                break;
            default:
                break;
        }
        return true;
    }

}
