/*
 * Shows one level of a category tree as a grid of image tiles loaded from the server for a parent
 * category id taken from the fragment arguments, or "0" when there are none. onCreateView builds
 * the view and progress dialog once, then downloadAreas sends a Volley JSON array request whose
 * reply fills the parallel arrays CONTENT, ICONS, CATID and SUBCAT plus the CategoryList maps,
 * after which createCategoryTabs binds ImageAdapter to the grid. Tapping a tile opens another
 * SubCatFragment when its "sub" value is not "0", otherwise a ProductsFragment, while "View All"
 * hands CategoryList to ViewPagerFragment. The options menu shows the cart size from
 * Utils.cartlist and sends search text to ProductsFragment; a failed request or an exception while
 * reading the reply replaces the screen with NointernetFragment.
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
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.talrivo.AppController;
import com.talrivo.R;
import com.talrivo.Util;
import com.talrivo.adapter.SlidePagerAdapter;
import com.talrivo.sliding.AutoScrollViewPager;
import com.talrivo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every navigation step here commits a replace on R.id.container and adds it to the back stack
 * under the hosting activity's class name, so Back returns to this level.
 */
public class SubCatFragment extends Fragment {


	/**
	 * Each instance keeps its own level's arrays, which its response fills. They start empty so
	 * the adapter counts zero before any data arrives.
	 */
	String[] CONTENT = new String[] {};
	
	/**
	 * Thumbnail URL for each tile, at the same index as its name in CONTENT.
	 */
	String[] ICONS = new String[] {};
	/**
	 * Category id for each tile, sent on as pcatid to a deeper level or as argCategoryId to the
	 * product list.
	 */
	String[] CATID = new String[] {};
	/**
	 * The "sub" field for each tile; the value "0" marks a category with no children, whose tap
	 * opens products instead of another level.
	 */
	String[] SUBCAT = new String[] {};
	/**
	 * Created in inProgess, which has to run before downloadAreas because showpDialog reads this
	 * field.
	 */
	private ProgressDialog pDialog;
	String[] Categorytab;
	String jsonResponse;
	String argCategoryName;
	TextView textFound;
	private View rootView;
	
	/**
	 * These arrays are static, so they belong to the class and every instance sees the same
	 * values.
	 */
	static String[] slideICONS = new String[] {};
	static String[] slideCATID = new String[] {};
	static String[] slideCONTENT = new String[] {};
	static String[] slideTYPE = new String[] {};
	static String[] slideVALUE = new String[] {};
	
	private Object country;
	private View buttonLatest;
	private View buttonPopular;
	private GridView photoGrid;
	private ImageAdapter imageAdapter;
	private AutoScrollViewPager viewPager;
	private SlidePagerAdapter vadapter;
	/**
	 * One map per JSON object holding all of its keys as strings; replaced with a new empty list
	 * each time downloadAreas starts.
	 */
	private ArrayList<HashMap<String, String>> CategoryList;
	Util u = new Util();
	protected String TAG = "Category";
	private TextView txtFragmentDownload;
	private int mPhotoSize, mPhotoSpacing;
	private Button notifCount;
	private int mNotifCount=0;
    public boolean hasInitializedRootView = false;
	/**
	 * Reset to false whenever the menu is built and set to true when the search item is selected.
	 */
	private boolean searchCheck;
	private CharSequence mTitle;
	/**
	 * Parent category sent as the cid query parameter; "0" requests the top level.
	 */
	String pcatid = "0";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // A fragment created without arguments has a null bundle, so getString throws and the
		 // catch falls back to pcatid "0" and a fixed title.
		 try {
			 Bundle bundle=this.getArguments();
			 pcatid=bundle.getString("pcatid");
			 argCategoryName=bundle.getString("argCategoryName");
			 getActivity().setTitle(argCategoryName);
	    } catch(NullPointerException e){
	    	 pcatid = "0";
	    	 getActivity().setTitle("Stop n Carry");
	    }
		
		// rootView outlives onCreateView calls, for example when the fragment comes back from the
		// back stack, so the layout is inflated and the request sent only the first time, while
		// the arguments and title above are read again on every call.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.subcategory, container, false);
			textFound = (TextView)rootView.findViewById(R.id.textFound);
			photoGrid = (GridView) rootView.findViewById(R.id.albumGrid);
			
			
			// The dialog has to exist before downloadAreas calls showpDialog.
			inProgess();
			downloadAreas();
			
			mPhotoSize = getResources().getDimensionPixelSize(
					R.dimen.photo_size);
			mPhotoSpacing = getResources().getDimensionPixelSize(
					R.dimen.photo_spacing);
			// Volley delivers the reply later on the main thread, so this adapter is already
			// assigned when createCategoryTabs attaches it.
			imageAdapter = new ImageAdapter();

			TextView textViewAll=(TextView)rootView.findViewById(R.id.textViewAll);
			 textViewAll.setText("View All");
			 textViewAll.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 int firstViewItemPosiiton = photoGrid.getFirstVisiblePosition();
					 // The activity's class name serves as the back-stack entry name.
					 String frgmntname = getActivity().getClass().getName();
					 Fragment mFragment = new ViewPagerFragment();
					 Bundle args = new Bundle();
					 args.putString("argCategoryName", argCategoryName);
					 // Passes whatever CategoryList holds at tap time, which is an empty list if
					 // the reply has not arrived yet.
					 args.putSerializable("CategoryList", CategoryList);
					 args.putInt("prodPosition", 0);
					 mFragment.setArguments(args);
					 FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					 FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					 fragmentTransaction.replace(R.id.container, mFragment);
					 fragmentTransaction.addToBackStack(frgmntname);
					 fragmentTransaction.commit();
				 }
			 });
		}

		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		// The kept rootView would still sit in the old container; detaching it lets the next
		// onCreateView return it without the "child already has a parent" error.
		if (rootView.getParent() != null)
			((ViewGroup)rootView.getParent()).removeView(rootView);   
		super.onDestroyView();
	}
	
	/**
	 * Builds the URL from Util.getSrvpath() with the user email escaped by Uri.encode and pcatid
	 * as cid, so pcatid "12" gives a URL ending in "&cid=12".
	 */
	public void downloadAreas() {
		String srvPath = Util.getSrvpath();
		String imgurl = srvPath + "getCategory.php?userEmail="
				+ Uri.encode(Util.userEmail) + "&cid=" + pcatid;
		this.CategoryList = new ArrayList<HashMap<String, String>>();

		// making fresh volley request and getting json
		showpDialog();
		JsonArrayRequest mstrReq = new JsonArrayRequest(imgurl,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// The fragment may be detached by the time the reply arrives, and the
						// transactions below need the activity.
						if (getActivity() == null) return;
						Log.d(TAG, response.toString());
						try {
							jsonResponse = "";

							// The arrays are sized to the reply, and getCount reads
							// CONTENT.length, so a reply of 5 objects gives 5 tiles and an empty
							// array gives none.
							CONTENT = new String[response.length() ];
							ICONS = new String[response.length() ];
							CATID = new String[response.length()];
							SUBCAT = new String[response.length() ];
							JSONObject jObj = new JSONObject();

							int i;
							// Each object must carry categoryName, cathumb, sub and categoryId; if
							// one is missing, getString throws a JSONException and the catch below
							// shows NointernetFragment.
							for (i = 0; i < response.length(); i++) {
								 jObj = (JSONObject) response.get(i);
								 CONTENT[i]=jObj.getString("categoryName");
								 ICONS[i]=jObj.getString("cathumb");
								 SUBCAT[i]=jObj.getString("sub");
								 CATID[i]=jObj.getString("categoryId");
								 
								HashMap<String, String> map = new HashMap<String, String>();
								// Copies every key of the object as a string, including the four
								// already stored in the arrays.
								Iterator<?> keys = jObj.keys();
								while (keys.hasNext()) {
									String key = (String) keys.next();
									String value = jObj.getString(key);
									map.put(key, value);
									Log.d("LOGev", key + "-" + value);
								}
								CategoryList.add(map);
							}

							// The condition checks the first loop's counter, which is already at the end
							for (int j = 0; i < response.length(); j++) {
								 
								JSONObject jsonobject = response.getJSONObject(j);
									HashMap<String, String> map = new HashMap<String, String>();
									Iterator<?> keys = jsonobject.keys();
									while (keys.hasNext()) {
										String key = (String) keys.next();
										String value = jsonobject.getString(key);
										map.put(key, value);
										Log.d("LOGev", key + "-" + value);
									}
									CategoryList.add(map);
								}

							// Runs only after all four arrays are filled, so the adapter never
							// sees a partly loaded level.
							createCategoryTabs();

						} catch (Exception e) {
							// Any exception while reading the reply is treated like a network
							// failure and swaps in NointernetFragment.
							e.printStackTrace();

							String frgmntname = getActivity().getClass()
									.getName();
							Fragment mFragment = new NointernetFragment();

							FragmentManager fragmentManager = getActivity()
									.getSupportFragmentManager();
							FragmentTransaction fragmentTransaction = fragmentManager
									.beginTransaction();
							fragmentTransaction.replace(R.id.container,
									mFragment);
							fragmentTransaction.addToBackStack(frgmntname);
							fragmentTransaction.commit();

						}
						// Reached after both success and the catch, so the dialog is closed either
						// way.
						hidepDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP errors take the same NointernetFragment route as a reply
						// that cannot be read.
						if (getActivity() == null) return;
						String frgmntname = getActivity().getClass().getName();
						Fragment mFragment = new NointernetFragment();

						FragmentManager fragmentManager = getActivity()
								.getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager
								.beginTransaction();
						fragmentTransaction
								.replace(R.id.container, mFragment);
						fragmentTransaction.addToBackStack(frgmntname);
						fragmentTransaction.commit();

						// hide the progress dialog
						hidepDialog();
					}
				});
		// Add request to the RequestQueue.
		AppController.getInstance().addToRequestQueue(mstrReq);

	}
	
	/**
	 * Reads the outer fragment's arrays each time it is called, so after the reply replaces them
	 * the grid reflects the new lengths and values.
	 */
	public class ImageAdapter extends BaseAdapter {

		private int mItemHeight = 0;
		private int mNumColumns = 0;
		private LayoutInflater mInflater;
		private RelativeLayout.LayoutParams mImageViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		/**
		 * Takes its inflater from getActivity(), so it has to be built while the fragment is
		 * attached.
		 */
		public ImageAdapter() {
			super();
			mInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The tile count is the length of CONTENT; ICONS, CATID and SUBCAT are assumed to have
			// the same length.
			return CONTENT.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;

			// Reuses the recycled tile view when the grid passes one and inflates a new one only
			// otherwise.
			if (view == null) {
				view = mInflater.inflate(R.layout.category_item2, null);
			}

			ImageView cover = (ImageView) view.findViewById(R.id.cover);
			TextView title = (TextView) view.findViewById(R.id.title);

			// Glide loads the tile's thumbnail URL and shows the app logo if loading fails;
			// position is always below ICONS.length here, so the modulo returns position
			// unchanged, and with an empty array getCount is 0 and getView is not called.
			Glide
					.with(getActivity())
					.load(ICONS[(position % ICONS.length)])
					.fitCenter()
					.error(R.drawable.applogo)
					.into(cover);

			title.setText(CONTENT[(position % CONTENT.length)]);

			

			// Unlike the grid's item listener, this tile listener also passes argCategoryName, so
			// a deeper level titles itself with the tapped name.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For example, a tile with sub "3" opens a SubCatFragment with its categoryId
					// as pcatid, while sub "0" opens a ProductsFragment with argCategoryType
					// "cat".
					if(!SUBCAT[position].equals("0")){
						String frgmntname = getActivity().getClass().getName();
						Fragment mFragment = new SubCatFragment();
						Bundle args = new Bundle();
						args.putString("pcatid", CATID[position]);
						args.putString("argCategoryName", CONTENT[position]);
						
						mFragment.setArguments(args);
						FragmentManager fragmentManager = getActivity()
								.getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.container, mFragment);
						fragmentTransaction.addToBackStack(frgmntname);
						fragmentTransaction.commit();
						
					}else{
						String frgmntname = getActivity().getClass().getName();
						Fragment mFragment = new ProductsFragment();
						Bundle args = new Bundle();
						args.putString("argCategoryId", CATID[position]);
						args.putString("argCategoryName", CONTENT[position]);
						args.putString("argCategoryType", "cat");
						
						mFragment.setArguments(args);
						FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.container, mFragment);
						fragmentTransaction.addToBackStack(frgmntname);
						fragmentTransaction.commit();
					}
				}
			});

			return view;
		}
	}
	 
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	
	
	protected void createCategoryTabs() {


		// Attaching the adapter here, after the arrays are filled, is what first makes the tiles
		// appear.
		photoGrid.setAdapter(imageAdapter);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
				// Same "0" rule as the tile listener; the child SubCatFragment gets only pcatid.
				if(!SUBCAT[i].equals("0")){
					String frgmntname = getActivity().getClass().getName();
					Fragment mFragment = new SubCatFragment();
					Bundle args = new Bundle();
					args.putString("pcatid", CATID[i]);
					
					mFragment.setArguments(args);
					FragmentManager fragmentManager = getActivity()
							.getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.container, mFragment);
					fragmentTransaction.addToBackStack(frgmntname);
					fragmentTransaction.commit();
					
				}else{
				String frgmntname = getActivity().getClass().getName();
				Fragment mFragment = new ProductsFragment();
				Bundle args = new Bundle();
				args.putString("argCategoryId", CATID[i]);
				args.putString("argCategoryName", CONTENT[i]);
				args.putString("argCategoryType", "cat");
				
				mFragment.setArguments(args);
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.container, mFragment);
				fragmentTransaction.addToBackStack(frgmntname);
				fragmentTransaction.commit();
				}
			}
		});

		 

	}
	
	
	
	/**
	 * The framework recreates fragments through a public no-argument constructor, so all input
	 * comes through the arguments bundle.
	 */
	public SubCatFragment() {

	}

	
	/**
	 * Not cancelable, so the user cannot dismiss the dialog while the request runs; hidepDialog
	 * closes it.
	 */
	public void inProgess() {
		pDialog = new ProgressDialog(getActivity());
		// Progress dialog shown while the http request runs
		pDialog.setMessage("Please wait...");
		pDialog.setCancelable(false);
	}

	/**
	 * The isShowing check makes repeated show calls harmless, and hidepDialog below does the same
	 * for dismiss.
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
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// invoked.
		setHasOptionsMenu(true);
	}
	
	/**
	 * Depends on notifCount, which onCreateOptionsMenu assigns, so it must not be called before
	 * the menu has been built.
	 */
	public void setNotifCount(){
		
		int addedProdcount = Utils.cartlist.size();
		notifCount.setText(String.valueOf(addedProdcount));
		getActivity().supportInvalidateOptionsMenu();
	}
	
	@Override
	 public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	  super.onCreateOptionsMenu(menu, inflater);
	  inflater.inflate(R.menu.menu, menu);

	  // The cart item's icon is replaced by a layout holding a count button, whose text is the
	  // number of entries in Utils.cartlist.
	  final MenuItem menuItem = menu.findItem(R.id.menu_add);
	  MenuItemCompat.setActionView(menuItem, R.layout.feed_update_count);
	  notifCount = (Button)  MenuItemCompat.getActionView(menuItem).findViewById(R.id.notif_count);
		
		int addedProdcount = Utils.cartlist.size();
		notifCount.setText(String.valueOf(addedProdcount));
		
		// Taps on a custom action view do not reach onOptionsItemSelected, so the button opens the
		// cart itself, just as the menu_add case does.
		notifCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 String frgmntname = getActivity().getClass().getName();
				 Fragment mFragment = new MyCartFragment();
				 FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				 FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				 fragmentTransaction.replace(R.id.container, mFragment);
				 fragmentTransaction.addToBackStack(frgmntname);
				 fragmentTransaction.commit();
				
			}
		});
	             

	  /** Getting the actionview of menu item */
	  SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
	  searchView.setQueryHint(getString(R.string.search));
	  // Makes the search field's hint text white.
	  EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
	  searchEditText.setHintTextColor(getResources().getColor(R.color.white));
	  searchView.setOnQueryTextListener(OnQuerySearchView);

	  menu.findItem(R.id.menu_add).setVisible(true);
	  menu.findItem(R.id.menu_search).setVisible(true);
	  searchCheck = false;
	 }

	 /**
	  * onQueryTextChange returns false so typing keeps the SearchView's default handling.
	  */
	 private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {

	  @Override
	  public boolean onQueryTextChange(String queryString) {
	   return false;
	  }
	 
	 
	  @Override
	  public boolean onQueryTextSubmit(final String querystringsearch) {
			 // On submit, the query is passed as both category id and name with type "search" so
			 // that ProductsFragment shows search results; returning false keeps the SearchView's
			 // default submit behaviour.
			 Log.d("Search Value",querystringsearch);
			String frgmntname = getActivity().getClass().getName();
			Fragment mFragment = new ProductsFragment();
			Bundle args = new Bundle();
			args.putString("argCategoryId", querystringsearch);
			args.putString("argCategoryName", querystringsearch);
			args.putString("argCategoryType", "search");
			
			mFragment.setArguments(args);
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.container, mFragment);
			fragmentTransaction.addToBackStack(frgmntname);
			fragmentTransaction.commit();
		   
	  
	
	  return false;
	  }

	 };
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	  // Returns true for every item, the default branch included, so the selection is treated as
	  // handled here.
	  switch (item.getItemId()) {

	  case R.id.menu_add:
		  String frgmntname = getActivity().getClass().getName();
		  Fragment mFragment = new MyCartFragment();
		  FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		  FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		  fragmentTransaction.replace(R.id.container, mFragment);
		  fragmentTransaction.addToBackStack(frgmntname);
		  fragmentTransaction.commit();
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
