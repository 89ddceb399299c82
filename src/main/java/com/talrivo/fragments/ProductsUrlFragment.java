/*
 * Downloads a JSON array of products from the URL passed in the fragment's arguments and lists
 * them with an inner adapter. It also lets the user pick a quantity and add a product to the
 * shared cart list, which is saved as JSON in SharedPreferences, and it opens product, cart or
 * search fragments. `downloadAreas` fills `ProductsList`, and its success callback calls
 * `createCategoryTabs`, which attaches `ImageAdapter`. The adapter, the row click handlers and
 * `addCart` all read that same list. The download starts in `onCreate`, but its response handler
 * uses the views found in `onCreateView`.
 */
package com.talrivo.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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

public class ProductsUrlFragment extends Fragment {
	Button notifCount;
	TextView textFound;
	String[] Categorytab;
	private View rootView;
	private boolean searchCheck;
	/**
	 * Static reference to the hosting activity, set in onCreate; setNotifCount uses it to rebuild
	 * the options menu so the cart badge is recounted.
	 */
	public static Activity baseContext;
	private ProgressDialog pDialog;
	private TextView txtFragmentDownload;
	/**
	 * First visible list position, saved in onPause and before opening a product, then restored in
	 * onResume so returning keeps the scroll position.
	 */
	private int index;
	private CharSequence mTitle;
	private ImageAdapter imageAdapter;
	Util u = new Util();
	String urlJsonArry, jsonResponse, argCategoryName;
	protected String TAG = "Category";
	/**
	 * One map per downloaded JSON object, from each key to its string value; replaced on every
	 * downloadAreas call and read directly by the adapter.
	 */
	ArrayList<HashMap<String, String>> ProductsList;
	private Spinner dropdown;
	private ListView photoGrid;
	public boolean hasInitializedRootView = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d(TAG, "products");
		// The inflated view is cached, so when the fragment comes back from the back stack the
		// same view, adapter and list are returned instead of being built again.
		if (rootView == null) {
			container.removeAllViews();
			rootView = inflater.inflate(R.layout.productlist_frag, container,
					false);
			textFound = (TextView) rootView.findViewById(R.id.textFound);
			dropdown = (Spinner) rootView.findViewById(R.id.spinner1);
			imageAdapter = new ImageAdapter();
			photoGrid = (ListView) rootView.findViewById(R.id.albumGrid);

		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Detaches the cached view from its old parent; a view that still has a parent cannot be
		// added to a new one when onCreateView returns it again.
		if (rootView.getParent() != null)
			((ViewGroup) rootView.getParent()).removeView(rootView);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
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
		baseContext = getActivity();
		Bundle bundle = this.getArguments();
		// The fragment must be created with an arguments bundle holding these keys; without a
		// bundle getArguments returns null and this line throws.
		argCategoryName = bundle.getString("argCategoryName");
		urlJsonArry = bundle.getString("argCategoryUrl");

		downloadAreas();
		analyticsApp();
	}

	// AnalyticsApp
	public void analyticsApp() {
		// Any failure while reporting the screen view is swallowed so the product list still
		// loads.
		try {
			Tracker t = ((AppController) getActivity().getApplication())
					.getTracker(AppController.TrackerName.APP_TRACKER);
			t.setScreenName("Category- " + argCategoryName);
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		/** Start session. */
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(
				getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		/** Stop the session. */
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
				getActivity());

	}

	/**
	 * Each call makes a new progress dialog, empties the list and queues a Volley request; success
	 * parses and shows the rows, while an error only dismisses the dialog.
	 */
	public void downloadAreas() {
		inProgess();
		showpDialog();
		// The adapter reads this field on every call, so it sees the new list once the response
		// has been parsed into it.
		ProductsList = new ArrayList<HashMap<String, String>>();
		JsonArrayRequest myreq = new JsonArrayRequest(urlJsonArry,

				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray json) {
						Log.d(TAG, "" + urlJsonArry.toString());
						try {
							// Parsing json array response
							// loop through each json object
							for (int i = 0; i < json.length(); i++) {

								JSONObject listproducts = json
										.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								Iterator<?> keys = listproducts.keys();
								while (keys.hasNext()) {
									String key = (String) keys.next();
									// getString turns non-string values into text, and a JSON null
									// becomes the four-letter string "null", which is why the
									// adapter compares lowPrice with "null".
									String value = listproducts.getString(key);
									map.put(key, value);
									Log.d("LOGev", key + "-" + value);
								}

								ProductsList.add(map);

							}

							jsonResponse = "";

							createCategoryTabs();

						} catch (Exception e) {
							e.printStackTrace();
						}
						hidepDialog();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hidepDialog();
					}
				});
		// Adding request to volley request queue
		AppController.getInstance().addToRequestQueue(myreq);
	}

	protected void createCategoryTabs() {

		// An empty array slides in a "No Products Found" message; the adapter is still attached,
		// so the list shows nothing.
		if (ProductsList.size() == 0) {
			textFound.setVisibility(View.VISIBLE);
			textFound.setText("No Products Found For " + argCategoryName);
			Animation animation = AnimationUtils.loadAnimation(
					getActivity(), R.anim.pushleftin);
			animation.setDuration(500);
			textFound.startAnimation(animation);
		}
		photoGrid.setAdapter(imageAdapter);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int i,
					long arg3) {
				// Saves the scroll position before this fragment is replaced, so onResume can
				// restore it after Back.
				index = photoGrid.getFirstVisiblePosition();
				String tag = getActivity().getClass().getName();
				android.support.v4.app.Fragment fragment = null;
				fragment = new ProductViewFragment();
				Bundle args = new Bundle();
				args.putString("argName", argCategoryName);
				// The whole list and the tapped index go to ProductViewFragment; ArrayList and
				// HashMap are both Serializable, so they fit in the Bundle.
				args.putSerializable("ProductsList", ProductsList);
				args.putInt("prodPosition", i);
				fragment.setArguments(args);

				FragmentManager frameManager = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction ft = frameManager.beginTransaction();
				ft.replace(R.id.container, fragment);
				// Adding to the back stack lets Back return here, where the cached rootView is
				// reused.
				ft.addToBackStack(null);
				ft.commit();

			}
		});
	}

	/**
	 * Builds a sort spinner and then hides it. Any selection reruns downloadAreas with the
	 * unchanged URL, since the chosen position is not used.
	 */
	public void fetchProducts() {

		String[] items = new String[] { "Latest", "Price Low to High",
				"Price High to Low", "Model A to Z", "Model Z to A", "Viewed" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropdown.setAdapter(adapter);
		dropdown.setVisibility(View.GONE);
		dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View view,
					int pos, long id) {
				Log.d("PRD", urlJsonArry);
				downloadAreas();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	public void inProgess() {
		// A dialog that cannot be cancelled stays on screen until the response or error listener
		// dismisses it. This must run before showpDialog or hidepDialog, which both use pDialog.
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("Please wait...");
		pDialog.setCancelable(false);
	}

	private void showpDialog() {
		// The guard stops a second show on a dialog that is already visible.
		if (!pDialog.isShowing())
			pDialog.show();
	}

	private void hidepDialog() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		getActivity().setTitle("Products");
		// The second call replaces the first, so the title ends up as the category name.
		getActivity().setTitle(argCategoryName);
		super.onActivityCreated(savedInstanceState);

		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// invoked.
		setHasOptionsMenu(true);

	}

	public void addCart(final String productId, final String productName,
			final String productPrice, String option, final String thumb,
			final String choice, int pos) {
		// The row at pos must hold numeric minqty and maxqty strings; a missing key or non-numeric
		// text throws here. For example, "1" and "5" give a picker from 1 to 5.
		final int minQty = Integer.parseInt(ProductsList.get(pos).get("minqty")
				.toString());
		final int maxQty = Integer.parseInt(ProductsList.get(pos).get("maxqty")
				.toString());
		// The cart gets the price shown in the row (lowPrice when there is one) before the currency
		// factor, which the cart applies itself.
		final double price = Double.parseDouble(productPrice);
		final Dialog listDialog = new Dialog(getActivity());
		listDialog.setTitle("Select quantity");
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.listqtydialog, null, false);
		final NumberPicker np = (NumberPicker) v
				.findViewById(R.id.numberPicker1);

		Button yes = (Button) v.findViewById(R.id.bt_yes);
		np.setMinValue(minQty);
		np.setMaxValue(maxQty);

		np.setWrapSelectorWheel(true);
		listDialog.setContentView(v);
		listDialog.setCancelable(true);
		// On confirm the dialog closes and the picked quantity goes to finaladdCart, with choice,
		// not option, passed on as the cart item's option.
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listDialog.cancel();
				finaladdCart(productId, productName, price, np.getValue(),
						productPrice, thumb, choice);

			}
		});
		listDialog.show();
	}

	public void finaladdCart(String productId, String productName, double price,
			int quantity, String productPrice, String thumb, String option) {
		// Every call appends a new CartItem, even for a product already in the cart, so adding the
		// same product twice gives two entries.
		CartItem mCartItem = new CartItem(productId, productName, price,
				quantity, option, thumb);
		Utils.cartlist.add(mCartItem);
		// The item is added before saving, so the stored JSON includes it; the badge is refreshed
		// afterwards.
		addcartlist();
		setNotifCount();

		Toast.makeText(getActivity(), productName + " Successfully added to cart", Toast.LENGTH_SHORT).show();

	}

	/*** UDATE NOTIFICATION COUNT */
	public void setNotifCount() {
		// Invalidating the menu reruns onCreateOptionsMenu, which writes the new cart size into
		// the badge.
		baseContext.invalidateOptionsMenu();
	}

	/*** addcartlist */
	public void addcartlist() {
		SharedPreferences prefFiltes = getActivity().getSharedPreferences(
				"cartpref", Context.MODE_PRIVATE);
		prefFiltes.edit();
		Gson gson = new Gson();
		// The whole cart list is serialized with Gson and stored under "Key" in the "cartpref"
		// file, replacing the earlier value.
		String json = gson.toJson(Utils.cartlist);
		SharedPreferences.Editor eparameters = prefFiltes.edit();
		eparameters.remove("Key").commit();
		eparameters.putString("Key", json);
		eparameters.commit();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu, menu);
		final MenuItem item = menu.findItem(R.id.menu_add);
		MenuItemCompat.setActionView(item, R.layout.feed_update_count);
		View view = MenuItemCompat.getActionView(item);
		notifCount = (Button) view.findViewById(R.id.notif_count);
		// The badge counts cart entries, not total quantity: one product added twice with quantity
		// 3 each shows 2.
		notifCount.setText(String.valueOf(Utils.cartlist.size()));
		// Tapping the badge opens MyCartFragment, the same as selecting the cart menu item.
		notifCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = getActivity().getClass().getName();
				Fragment fragment = null;
				fragment = new MyCartFragment();

				FragmentManager frameManager = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction ft = frameManager.beginTransaction();
				ft.replace(R.id.container, fragment);
				ft.addToBackStack(tag);
				ft.commit();

			}
		});

		// Viewing Search Icon
		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(menu.findItem(R.id.menu_search));
		searchView.setQueryHint(getString(R.string.search));

		EditText searchTextView = (EditText) searchView.findViewById(R.id.search_src_text);
		// Sets the hint colour on the SearchView's inner text field.
		searchTextView.setHintTextColor(getResources().getColor(R.color.white));

		searchView.setOnQueryTextListener(OnQuerySearchView);
		menu.findItem(R.id.menu_add).setVisible(true);
		menu.findItem(R.id.menu_search).setVisible(true);
		// Reset each time the menu is built; selecting the search item sets it to true.
		searchCheck = false;
	}

	/**
	 * Submitting a query opens ProductsFragment with the query as both id and name and the type
	 * "search". Returning false leaves SearchView free to run its default submit action.
	 */
	private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String query) {
			Log.d("Search Value", query);

			String tag = getActivity().getClass().getName();
			Fragment fragment = null;
			fragment = new ProductsFragment();
			Bundle args = new Bundle();
			args.putString("argCategoryId", query);
			args.putString("argCategoryName", query);
			args.putString("argCategoryType", "search");
			fragment.setArguments(args);

			FragmentManager frameManager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction ft = frameManager.beginTransaction();
			ft.replace(R.id.container, fragment);
			ft.addToBackStack(tag);
			ft.commit();

			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			if (searchCheck == true) {

			}

			return false;
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {

		case R.id.menu_add:

			String tag = getActivity().getClass().getName();
			Fragment fragment = null;
			fragment = new MyCartFragment();

			FragmentManager frameManager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction ft = frameManager.beginTransaction();
			ft.replace(R.id.container, fragment);
			ft.addToBackStack(tag);
			ft.commit();

			break;
		case R.id.menu_search:

			searchCheck = true;

			break;
		}

		// Returns true for every item, so every menu selection is treated as handled here,
		// including ids this switch does not match.
		return true;
	}

	/**
	 * Builds one row per product, reading the fragment's ProductsList on each call so the count
	 * always follows the current list.
	 */
	public class ImageAdapter extends BaseAdapter {
		private int mNumColumns = 0;
		private int mItemHeight = 0;
		private RelativeLayout.LayoutParams mImageViewLayoutParams;
		private LayoutInflater mInflater;

		// Constructor
		public ImageAdapter() {
			mInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			mImageViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
		}

		@Override
		public int getCount() {
			return ProductsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the product map; callers look rows up in
			// ProductsList by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field below is set each time, and savePrice is shown or
			// hidden in both branches, so a reused row keeps no old values.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.product_item, null);
			}

			ImageView cover = (ImageView) convertView.findViewById(R.id.cover);

			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView price = (TextView) convertView.findViewById(R.id.price);
			TextView oldprice = (TextView) convertView
					.findViewById(R.id.oldprice);
			TextView savePrice = (TextView) convertView
					.findViewById(R.id.saveprice);

			oldprice.setText("MRP Rs. "
					+ (ProductsList.get(position).get("productPrice2")));
			// ORing with the existing paint flags adds strike-through without clearing other
			// flags.
			oldprice.setPaintFlags(oldprice.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);

			final Button cartadd = (Button) convertView
					.findViewById(R.id.cartadd);

			Glide.with(getActivity())
					.load(ProductsList.get(position).get("productthumb"))
					.placeholder(R.drawable.loading).into(cover);

			title.setText(ProductsList.get(position).get("productName"));
			DecimalFormat precision = new DecimalFormat("0.00");
			double finalPrice = 0;
			// Every row must have lowPrice and savePrice keys, or toString throws. When lowPrice
			// is the string "null", productPrice is shown instead.
			if (ProductsList.get(position).get("lowPrice").toString()
					.equals("null")) {
				finalPrice = Double
						.parseDouble(ProductsList.get(position).get(
								"productPrice"));
			} else {
				finalPrice = Double
						.parseDouble(ProductsList.get(position).get("lowPrice"));
			}
			// Example: productPrice "250", lowPrice "199" and a currency value of 1.5 give 199 ×
			// 1.5 = 298.5, displayed as "298.50".
			finalPrice = finalPrice * Util.getCurrencyValue();
			cartadd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same lowPrice-or-productPrice choice is made here, but the raw string
					// goes to addCart; in the example above that is "199", not 298.50.
					addCart(ProductsList.get(position).get("productId"),
							ProductsList.get(position).get("productName"),
							ProductsList.get(position).get(ProductsList.get(position).get("lowPrice")
									.equals("null") ? "productPrice" : "lowPrice"), "",
							ProductsList.get(position).get("productthumb"), "",
							position);
				}
			});

			// The "0.00" pattern always shows two decimals, so 298.5 becomes 298.50.
			price.setText("TalriVo " + Util.getCurrencysymbol() + " "
					+ precision.format(finalPrice));

			// Only the exact string "0" hides the saving; a value such as "0.00" would still show
			// "Save Rs. 0.00".
			if (!ProductsList.get(position).get("savePrice").toString()
					.equals("0")) {
				savePrice.setText("Save Rs. "
						+ ProductsList.get(position).get("savePrice"));
				savePrice.setVisibility(View.VISIBLE);
			} else {
				savePrice.setVisibility(View.GONE);

			}

			return convertView;
		}

	}

}
