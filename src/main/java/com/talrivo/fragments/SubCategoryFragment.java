/*
 * Shows a grid of categories read from the local database and, on a tap, opens either a deeper
 * SubCategoryFragment or a product list for that category. Arguments are read on every
 * onCreateView call, but the root view is inflated only once and reused after that. A chain of
 * Volley requests refreshes the local data: downloadSlides leads to createslides and
 * downloadAreas, which stores categories and calls createCategoryTabs; that calls
 * downloadProducts, which stores products and rebuilds the grid through setCategoryView. A single
 * progress dialog is shown and hidden along this chain, and the options menu adds a cart badge
 * button and a search box.
 */
package com.talrivo.fragments;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.talrivo.localDb;
import com.talrivo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubCategoryFragment extends Fragment {

    static String[] CONTENT = new String[] {};
    static String[] ICONS = new String[] {};
    static String[] CATID = new String[]{};
    private int mPhotoSize, mPhotoSpacing;
    private ImageAdapter imageAdapter;
    private CharSequence mTitle;
    private GridView photoGrid;
    private TextView textViewAll;
    private ProgressDialog pDialog;
    /**
     * lastmdate and lastid start empty and are added to the category request URL as they are, and
     * every response handler resets jsonResponse to empty.
     */
    String jsonResponse,lastmdate="",lastid="",lastpid,lastpmdate;
    protected String TAG = "Category";
    localDb ldb;
    private boolean searchCheck;
    private View buttonPopular,buttonLatest;
    /**
     * Each entry is one row of the local category table, mapped from column name to value.
     * ImageAdapter and the grid click listener index into this list by grid position, so it must
     * be the same list the current adapter was built from.
     */
    ArrayList<HashMap<String, String>> CategoryArrList;
    ArrayList<HashMap<String, String>> ProductsArrList;
    private Button notifCount;
    private int mNotifCount = 0;
    private View rootView;
    public boolean hasInitializedRootView = false;
    private String argCategoryId,argCategoryName,argCategoryType;
    String[] Categorytab;
    TextView textFound,txtFragmentDownload;
    private Object country;

    /**
     * Supplies the server base path through getSrvpath, which every request URL in this class
     * begins with.
     */
    Util u=new Util();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The fragment needs its arguments: getArguments must not return null, and argCategoryType
        // must be set, because setCategoryView and the "view all" handler call equals on it.
        Bundle args = getArguments();
        argCategoryId=args.getString("argCategoryId");
        argCategoryName=args.getString("argCategoryName");
        argCategoryType=args.getString("argCategoryType");
        getActivity().setTitle(argCategoryName);
        ldb = new localDb(getActivity());

	        // rootView is built on the first call only; setRetainInstance(true) keeps this
	        // instance, and so its fields and view, across configuration changes.
	        if(rootView==null) {
			setRetainInstance(true);
			// On the first call container must be non-null, because its existing child views are
			// removed before the layout is inflated.
			container.removeAllViews();
            rootView = inflater.inflate(R.layout.subcategory, container, false);
            textFound = (TextView) rootView.findViewById(R.id.textFound);
            textViewAll = (TextView) rootView.findViewById(R.id.textViewAll);
            textViewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String fragmentTag = getActivity().getClass().getName();
                    Bundle bundle = new Bundle();
                    // In "sub" mode the argCategoryId field itself is overwritten with the string
                    // shown here, so this value stays in place for any later click or later use of
                    // this instance.
                    if(argCategoryType.equals("sub")){
                        argCategoryId="0 OR category_id!=500";
                    }
                    bundle.putString("argCategoryId", argCategoryId);
                    bundle.putString("argCategoryName", argCategoryName);
                    // The product list always receives the type "cat", whatever type this fragment
                    // was opened with.
                    bundle.putString("argCategoryType", "cat");
                    Fragment fragment = new ProductsNewFragment();
                    fragment.setArguments(bundle);
                    // Every navigation in this class follows this pattern: replace the container's
                    // content and add the transaction to the back stack under the activity's class
                    // name, so that Back returns here and onCreateView reuses rootView.
                    FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
                    fm.replace(R.id.container, fragment);
                    fm.addToBackStack(fragmentTag);
                    fm.commit();
                }
            });
            photoGrid = (GridView) rootView.findViewById(R.id.albumGrid);

            setCategoryView();
        }else{
            // A view can have only one parent, and adding an attached view again throws
            // IllegalStateException, so the retained view is detached from its old parent before
            // it is returned.
            if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }


    /**
     * Only forwards to downloadAreas; it is the step the slideshow response uses to start the
     * category and product refresh.
     */
    public void createslides() {
       downloadAreas();
    }


    /**
     * The user email is URI-encoded, but lastpmdate and lastpid are concatenated as they are. Each
     * element of the response array becomes one call to ldb.InsertProducts.
     */
    public void downloadProducts(){
        Log.d("HOME","DownloadProducts");
        String caturl = u.getSrvpath()+ "getProducts716.php?userEmail="+ Uri.encode(Util.userEmail)+"&lastmdate=" + lastpmdate + "&lastid=" + lastpid;
        Log.d("HOME","DownloadProducts"+caturl);
        showpDialog();
        JsonArrayRequest catReq = new JsonArrayRequest(caturl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The response can arrive after the fragment has been detached, and
                        // getActivity is then null; returning here skips both the toast and the
                        // grid rebuild.
                        if (getActivity() == null) return;
                        Log.d(TAG, response.toString());
                        try {
                            // Parsing the json response
                            JSONObject jsonObj;
                            jsonResponse = "";
                            for (int i = 0; i < response.length(); i++) {
                                jsonObj = (JSONObject) response.get(i);
                                String srno = jsonObj.getString("productId");
                                String catid=jsonObj.getString("category_id");
                                String p_code = jsonObj.getString("productCode");
                                String p_name = jsonObj.getString("productName");
                                String p_description = jsonObj.getString("productDescription");
                                String thumb = jsonObj.getString("productthumb");
                                String price = jsonObj.getString("productPrice");
                                String image = jsonObj.getString("productimage");
                                // The option string begins with "minqty-productPrice". For
                                // example, minqty "5", price "100" and productOptions "10-90" give
                                // "5-100,10-90"; productOptions without a '-' is dropped, which
                                // leaves "5-100".
                                String p_option = jsonObj.getString("minqty")+"-"+jsonObj.getString("productPrice");
                                String poption = jsonObj.getString("productOptions");
                                if(poption.contains("-")){
                                    p_option +=","+poption;
                                }
                                Log.d("poption",p_option);
                                String status = jsonObj.getString("status");
                                String added = jsonObj.getString("date_added");
                                String modified = jsonObj.getString("date_modified");
                                ldb.InsertProducts(srno,catid,p_code,p_name,p_description,thumb,price,image,p_option,status,added,modified);
                            }
                        } catch (Exception e) {
                            // An exception ends the loop at the failing element, and the rows
                            // inserted before it stay in the database. setCategoryView then runs
                            // here and again after the catch, so the grid is built twice on that
                            // path.
                            e.printStackTrace();
                            Toast.makeText(getActivity(),
                                    "Error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                            setCategoryView();
                        }
                        setCategoryView();
                        // The dialog is dismissed only after the grid has been rebuilt from the
                        // database.
                        hidepDialog();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // On a network error the grid is still rebuilt, using whatever products and
                // categories are already stored locally.
                setCategoryView();
                hidepDialog();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(catReq);
    }
    /**
     * Same structure as downloadProducts, but for categories. This method never hides the dialog
     * itself; on success, on a parse exception and on a network error alike, it continues to
     * createCategoryTabs and from there to the product download.
     */
    public void downloadAreas(){

        String caturl = u.getSrvpath()+ "getCategory716.php?userEmail="+ Uri.encode(Util.userEmail)+"&lastmdate=" + lastmdate + "&lastid=" + lastid;
        Log.d("HOME","caturl:"+caturl);
        showpDialog();

        JsonArrayRequest catReq = new JsonArrayRequest(caturl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (getActivity() == null) return;
                        Log.d(TAG, response.toString());
                        try {
                            // Parsing the json response
                            JSONObject jsonObj;
                            jsonResponse = "";
                            for (int i = 0; i < response.length(); i++) {
                                jsonObj = (JSONObject) response.get(i);

                                String srno = jsonObj.getString("categoryId");
                                String imgname = jsonObj.getString("categoryName");
                                String thumb=jsonObj.getString("cathumb");
                                String parent_id = jsonObj.getString("parent_id");
                                String sort_order = jsonObj.getString("sort_order");
                                String status = jsonObj.getString("status");
                                String added = jsonObj.getString("date_added");
                                String modified = jsonObj.getString("date_modified");

                                // Each array element is one category row, and its eight fields are
                                // passed in the order InsertCategory takes them.
                                ldb.InsertCategory(srno,imgname,thumb,parent_id,sort_order,status,added,modified);
                            }
                            createCategoryTabs();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(),
                                    "Error: " + e.getMessage(),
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
        AppController.getInstance().addToRequestQueue(catReq);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The slideshow response body is only logged. Any successful response starts the category
     * refresh, and a network error, or an exception thrown while starting that refresh, replaces
     * this screen with NointernetFragment.
     */
    public void downloadSlides(){
        String caturl = u.getSrvpath()+ "getSlideshow.php?userEmail="+ Uri.encode(Util.userEmail);
        showpDialog();
        JsonArrayRequest catReq = new JsonArrayRequest(caturl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (getActivity() == null) return;
                        Log.d(TAG, response.toString());
                        try {
                            jsonResponse = "";
                            createslides();
                        } catch (Exception e) {
                            e.printStackTrace();
                            String fragmentTag = getActivity().getClass().getName();
                            Fragment newFragment = new NointernetFragment();
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.container, newFragment);
                            transaction.addToBackStack(fragmentTag);
                            transaction.commit();
                        }

                        hidepDialog();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                String fragmentTag = getActivity().getClass().getName();
                Fragment newFragment = new NointernetFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, newFragment);
                transaction.addToBackStack(fragmentTag);
                transaction.commit();
                hidepDialog();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(catReq);
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Hides the dialog and then starts downloadProducts, which shows it again for the product
     * request.
     */
    protected void createCategoryTabs() {
        hidepDialog();
        downloadProducts();
    }

    /**
     * In "sub" mode the query selects categories whose parent_id is "0". Otherwise it selects the
     * children of argCategoryId. The list is replaced on each call, so a new adapter is created
     * below.
     */
    public void setCategoryView(){
        CategoryArrList = new ArrayList<HashMap<String, String>>();
        if(argCategoryType.equals("sub")){
           CategoryArrList = ldb.SelectAllDataWhere("category", "parent_id","0","categoryName");
        }else{
            CategoryArrList = ldb.SelectAllDataWhere("category", "parent_id",argCategoryId,"categoryName");
        }
        if(CategoryArrList.size() == 0 || CategoryArrList == null){
            // An empty result shows the message with a 500 ms slide-in animation. The adapter is
            // still attached, so the grid just shows no cells.
            textFound.setVisibility(View.VISIBLE);
            textFound.setText("No Category Found");
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pushleftin);
            animation.setDuration(500);
            textFound.startAnimation(animation);
        }
        // The adapter reads CategoryArrList when each cell is bound, so it must be created after
        // the list has been assigned above.
        imageAdapter = new ImageAdapter(getActivity());
        photoGrid.setAdapter(imageAdapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result of checkExist for the tapped categoryId decides where to go: true
                // opens another SubCategoryFragment one level deeper, and false opens
                // ProductsNewFragment. Both receive the same id, name and type "cat".
                boolean pgid = ldb.checkExist("category", CategoryArrList.get(position).get("categoryId"), "1");
                String fragmentTag = getActivity().getClass().getName();
                Bundle bundle = new Bundle();
                bundle.putString("argCategoryId", CategoryArrList.get(position).get("categoryId"));
                bundle.putString("argCategoryName", CategoryArrList.get(position).get("categoryName"));
                bundle.putString("argCategoryType", "cat");
                Log.d("pgid:", String.valueOf(pgid));
                if (pgid) {
                    Fragment fragment = new SubCategoryFragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();

                    fm.replace(R.id.container, fragment);
                    fm.addToBackStack(fragmentTag);
                    fm.commit();
                }else{
                    Fragment fragment = new ProductsNewFragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();

                    fm.replace(R.id.container, fragment);
                    fm.addToBackStack(fragmentTag);
                    fm.commit();
                }
            }
        });
    }

    /**
     * Creates the dialog, which the user cannot cancel. showpDialog and hidepDialog dereference
     * pDialog, so this method must have run before either of them is called.
     */
    public void inProgess() {
        // Progress dialog
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
    }

    private void showpDialog() {
        // The isShowing checks make repeated show or hide calls along the request chain harmless
        // no-ops.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Binds each CategoryArrList row to one grid cell that shows a thumbnail and a name. Row data
     * is read straight from the outer list, not through getItem.
     */
    public class ImageAdapter extends BaseAdapter {

        private int mItemHeight = 0;
        private int mNumColumns = 0;
        private Context context;
        private LayoutInflater mInflater;
        private RelativeLayout.LayoutParams mImageViewLayoutParams;

        public ImageAdapter(Context context) {
            super();
            this.context = context;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mImageViewLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public int getCount() {
            return CategoryArrList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row map; callers look up CategoryArrList by
            // position themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused, and only new cells are inflated. Both child views are
            // looked up again on every bind.
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.category_item, null);
            }
            ImageView capitalImage = (ImageView) convertView.findViewById(R.id.cover);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            // Glide loads the cathumb URL into the cover image, shows the loading drawable until
            // the image arrives, and with DiskCacheStrategy.ALL caches both the source image and
            // the resized image on disk.
            Glide.with(getActivity()).load(CategoryArrList.get(position).get("cathumb"))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.loading)
                    .into(capitalImage);
            title.setText(CategoryArrList.get(position).get("categoryName"));
            // The animation runs on every bind, so recycled cells animate again as the grid
            // scrolls.
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pushupin);
            animation.setDuration(500);
            convertView.startAnimation(animation);
            return convertView;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Add this line in order for this fragment to handle menu events.
        setHasOptionsMenu(true);
    }
    /**
     * notifCount is assigned only in onCreateOptionsMenu, so this must not be called before the
     * menu has been created. Invalidating the menu makes it rebuild, and the rebuild reads the
     * cart size again.
     */
    public void setNotifCount() {
        notifCount.setText(String.valueOf(Utils.cartlist.size()));
        getActivity().supportInvalidateOptionsMenu();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // inflate the menu
        inflater.inflate(R.menu.menu, menu);
        // find the item in the menu and use it as an action view

        MenuItem menuItem = menu.findItem(R.id.menu_add);
        // A custom action view replaces the cart item's normal view, so taps on the badge go to
        // the button listener below, and onOptionsItemSelected handles menu_add only when it is
        // selected by other means.
        MenuItemCompat.setActionView(menuItem, R.layout.feed_update_count);
        // Obtain button object (View type).
        notifCount = (Button) MenuItemCompat.getActionView(menuItem).findViewById(R.id.notif_count);
        notifCount.setText(String.valueOf(Utils.cartlist.size())); // Set button text after converting back into string
        // Define button action.
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fragmentTag = getActivity().getClass().getName();
                Fragment newFragment = new MyCartFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, newFragment);
                transaction.addToBackStack(fragmentTag);
                transaction.commit();
            }
        });


        SearchView sv = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        sv.setQueryHint(getString(R.string.search));

        // Looks up the SearchView's inner text field by its id so that the hint color can be set
        // to white.
        EditText searchEditText = (EditText) sv.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.white));
        sv.setOnQueryTextListener(OnQuerySearchView);


        MenuItem item = menu.findItem(R.id.menu_add);
        item.setVisible(true);
        MenuItem item1 = menu.findItem(R.id.menu_search);
        item1.setVisible(true);

        // Each time the menu is built searchCheck goes back to false; onOptionsItemSelected sets
        // it to true when the search item is selected.
        searchCheck = false;

    }


    /**
     * On submit, the query text becomes both the id and the name for ProductsFragment, with type
     * "search". Returning false lets the SearchView also carry out its default submit behaviour.
     */
    private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            Log.d("Search Value", query);
            String fragmentTag = getActivity().getClass().getName();
            Fragment fragment = new ProductsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("argCategoryId", query);
            bundle.putString("argCategoryName", query);
            bundle.putString("argCategoryType", "search");
            fragment.setArguments(bundle);
            FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
            fm.replace(R.id.container, fragment);
            fm.addToBackStack(fragmentTag);
            fm.commit();

            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to the SearchView's default handling; nothing is
            // filtered while the user types.
            return false;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the event counts as handled even when no case matches.
        switch (item.getItemId()) {
            case R.id.menu_add: {
                String fragmentTag = getActivity().getClass().getName();
                Fragment newFragment = new MyCartFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, newFragment);
                transaction.addToBackStack(fragmentTag);
                transaction.commit();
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
