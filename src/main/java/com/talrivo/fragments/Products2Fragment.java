/*
 * Shows a grid of products fetched as a JSON array from a server endpoint picked by the fragment's
 * category type, and lets the user add products to a shared cart. onCreateView reads the
 * arguments, binds an ImageAdapter to ProductsList and calls fetchProducts, which builds the URL
 * and hands it to downloadAreas. The Volley response turns each JSON object into a string map and
 * appends it to ProductsList, then createCategoryTabs refreshes the grid and makes item clicks
 * open a ProductViewFragment. The adapter's cart button goes through addCart's quantity dialog to
 * finaladdCart, which appends to Utils.cartlist, saves it to shared preferences and rebuilds the
 * options menu so the cart badge shows the new count.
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
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.talrivo.AppController;
import com.talrivo.R;
import com.talrivo.Util;
import com.talrivo.utils.CartItem;
import com.talrivo.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Products2Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	Button notifCount;
	private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
	private ProgressDialog pDialog;
	private Activity baseContext;
	private Spinner dropdown;
	private TextView txtFragmentDownload;
	private SwipeRefreshLayout swipeRefreshLayout;
	Util u = new Util();
	String[] Categorytab;
	protected String TAG = "Category";
	/**
	 * First visible grid position. onPause and item clicks save it, and onResume restores it, so
	 * coming back from a product or the cart keeps the scroll position.
	 */
	private int index;
	/**
	 * One map per product, holding every JSON field as a string. The adapter holds this same list
	 * object, so rows must be added to it in place; a new list assigned here would no longer reach
	 * the grid.
	 */
	ArrayList<HashMap<String, String>> ProductsList;
	/**
	 * fetchProducts sets urlJsonArry and downloadAreas reads it, so fetchProducts must run first.
	 */
	String urlJsonArry, jsonResponse;
	String argCategoryId, argCategoryName;
	private String argCategoryType;
	private CharSequence mTitle;
	private boolean searchCheck;
	private GridView photoGrid;
	private ImageAdapter imageAdapter;
	private View rootView;
	TextView textFound;
	public boolean hasInitializedRootView = false;

	/**
	 * Stores the text under TEXT_FRAGMENT; onCreateView treats any non-null text as a category id
	 * of type "cat".
	 */
	public static Products2Fragment newInstance(String text) {
		Products2Fragment f = new Products2Fragment();
		Bundle b = new Bundle();
		b.putString(TEXT_FRAGMENT, text);
		f.setArguments(b);
		return f;
	}

	/**
	 * Requires arguments to be set. Bundles built for searches carry no TEXT_FRAGMENT key, so this
	 * returns null for them and onCreateView falls back to the named keys.
	 */
	public String getText() {
		return getArguments().getString(TEXT_FRAGMENT);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "products");
		rootView = inflater.inflate(R.layout.myapps_fragment, container, false);

		// Initialize the views
		textFound = (TextView) rootView.findViewById(R.id.textFound);
		dropdown = (Spinner) rootView.findViewById(R.id.spinner1);
		this.ProductsList = new ArrayList<HashMap<String, String>>();
		imageAdapter = new ImageAdapter(getActivity(), ProductsList);
		photoGrid = (GridView) rootView.findViewById(R.id.albumGrid);
		photoGrid.setAdapter(imageAdapter);

		// There are two ways to start this fragment. newInstance supplies only an id. Otherwise
		// the bundle must carry all three named keys: a search for "tea" passes "tea" as both id
		// and name with type "search".
		if (getText() != null) {
			argCategoryId = getText();
			argCategoryName = "Stop n Carry";
			argCategoryType = "cat";
		} else {
			Bundle args = getArguments();
			argCategoryId = args.getString("argCategoryId");
			argCategoryName = args.getString("argCategoryName");
			argCategoryType = args.getString("argCategoryType");
		}
		// Runs last because fetchProducts needs dropdown and imageAdapter created above and reads
		// argCategoryType, which must be non-null.
		fetchProducts();
		return this.rootView;
	}

	@Override
	public void onDestroyView() {
		if (rootView.getParent() != null) {

			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		this.photoGrid.setSelection(index);
		super.onResume();
	}

	@Override
	public void onPause() {
		index = this.photoGrid.getFirstVisiblePosition();
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.baseContext = getActivity();
		analyticsApp();
	}

	/**
	 * Sends one screen-view hit whose screen name includes argCategoryName. Any exception, such as
	 * an application that is not an AppController, is swallowed so analytics cannot stop the
	 * fragment from being created.
	 */
	public void analyticsApp() {
		try {
			Tracker t = ((AppController) getActivity().getApplication())
					.getTracker(AppController.TrackerName.APP_TRACKER);
			t.setScreenName("Category- " + argCategoryName);
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {

		}
	}

	public void inProgess() {

	}

	/**
	 * Queues one GET on the AppController request queue. Volley calls both listeners on the main
	 * thread, so they can touch views and ProductsList directly.
	 */
	public void downloadAreas() {
		inProgess();
		showpDialog();
		imageAdapter.notifyDataSetChanged();
		// Creating volley request obj
		JsonArrayRequest jsonArryReq = new JsonArrayRequest(urlJsonArry,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray jsonArray) {
						Log.d(TAG, jsonArray.toString());
						try {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject product = jsonArray
										.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								// Copies every key with getString, so numbers become text and a
								// JSON null becomes the string "null". That is why getView
								// compares lowPrice with "null" rather than with null.
								Iterator<?> keys = product.keys();
								while (keys.hasNext()) {
									String key = (String) keys.next();

									map.put(key, product.getString(key));
								}
								ProductsList.add(map);
							}
							jsonResponse = "";
							// Runs only when the whole array parsed. A bad element skips it, but
							// the rows appended before the error stay in ProductsList.
							createCategoryTabs();
						} catch (Exception e) {
							e.printStackTrace();
							hidepDialog();
						}

						hidepDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// When the fragment is already detached there is no activity, so the
						// method returns before touching it.
						if (getActivity() == null) return;
						String name = getActivity().getClass().getName();

						hidepDialog();
					}
				});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonArryReq);
	}

	/**
	 * Refreshes the grid and, when nothing arrived, shows the not-found message with a slide-in
	 * animation. It then sets the item click listener again, replacing any earlier one.
	 */
	protected void createCategoryTabs() {
		imageAdapter.notifyDataSetChanged();
		if (ProductsList.size() == 0) {
			textFound.setVisibility(View.VISIBLE);
			textFound.setText("No Products Found For " + argCategoryName);
			Animation anim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.pushleftin);
			anim.setDuration(500);
			textFound.startAnimation(anim);

		}

		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Saves the scroll position, then gives the product screen the whole list plus the
				// clicked index so it can page through products. The list can go in the bundle
				// because ArrayList and HashMap are serializable.
				Products2Fragment.this.index = photoGrid
						.getFirstVisiblePosition();
				String name = getActivity().getClass().getName();
				ProductViewFragment fragment = new ProductViewFragment();
				Bundle bundle = new Bundle();
				bundle.putString("argName", argCategoryName);
				bundle.putSerializable("ProductsList", ProductsList);
				bundle.putInt("prodPosition", position);
				fragment.setArguments(bundle);
				FragmentTransaction transaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.container, fragment);
				// The back-stack entry is named after the activity class, and Back returns to this
				// grid.
				transaction.addToBackStack(name);
				transaction.commit();
			}
		});
	}

	/**
	 * Picks one of four endpoints by argCategoryType. "cat" sends the id unencoded as catid; the
	 * others send argCategoryName URL-encoded as search. For example, type "search" with name "red
	 * tea" ends in "&search=red+tea&sort=". sort is always empty.
	 */
	public void fetchProducts() {

		dropdown.setVisibility(View.GONE);
		if (argCategoryType.equals("cat"))
			this.urlJsonArry = u.getSrvpath() + "getProducts.php?userEmail="
					+ encodeParam(u.userEmail) + "&catid=" + argCategoryId + "&sort=";
		else if (argCategoryType.equals("search"))
			this.urlJsonArry = u.getSrvpath() + "getSearchProducts.php?userEmail="
					+ encodeParam(u.userEmail) + "&search=" + encodeParam(argCategoryName) + "&sort=";
		else if (argCategoryType.equals("popular"))
			this.urlJsonArry = u.getSrvpath() + "getPopularProducts.php?userEmail="
					+ encodeParam(u.userEmail) + "&search=" + encodeParam(argCategoryName) + "&sort=";
		else if (argCategoryType.equals("latest"))
			this.urlJsonArry = u.getSrvpath() + "getLatestProducts.php?userEmail="
					+ encodeParam(u.userEmail) + "&search=" + encodeParam(argCategoryName) + "&sort=";
		Log.d("PRD", this.urlJsonArry);
		downloadAreas();
	}

	// URL-encodes a query parameter value; null is passed through unchanged
	private static String encodeParam(String value) {
		if (value == null)
			return null;
		try {
			// UTF-8 support is required on every Java platform, so the fallback that returns the
			// raw value is not expected to run.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * A swipe-to-refresh gesture runs the same fetch path as the first load.
	 */
	@Override
	public void onRefresh() {
		fetchProducts();
	}

	public class ImageAdapter extends BaseAdapter {
		Context context;
		private int mItemHeight = 0;
		private int mNumColumns = 0;
		private LayoutInflater mInflater;
		private RelativeLayout.LayoutParams mImageViewLayoutParams;
		ArrayList<HashMap<String, String>> ProductsList2;

		public ImageAdapter(Context c,
				ArrayList<HashMap<String, String>> ProductsList) {
			this.ProductsList2 = ProductsList;
			this.context = c;
			mInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			mImageViewLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}

		@Override
		public int getCount() {
			return ProductsList2.size();
		}

		/**
		 * Returns the position rather than the product map, so callers index ProductsList
		 * themselves.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflate a new item view only when there is none to recycle
			if (convertView == null) {
				// Recycled rows keep their child views, and every field below is set again so no
				// old product's data stays visible.
				convertView = mInflater.inflate(R.layout.product_item, null);
			}

			ImageView image = (ImageView) convertView.findViewById(R.id.cover);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView save = (TextView) convertView.findViewById(R.id.saveprice);
			TextView price = (TextView) convertView.findViewById(R.id.price);
			TextView oldprice = (TextView) convertView.findViewById(R.id.oldprice);
			oldprice.setText("MRP Rs."
					+ ProductsList2.get(position).get("productPrice2"));
			// ORs in the strike-through flag and keeps the other paint flags; setting it on an
			// already struck view has no further effect.
			oldprice.setPaintFlags(oldprice.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);

			Button addcart = (Button) convertView.findViewById(R.id.cartadd);

			Glide.with(this.context)
					.load(ProductsList2.get(position).get("productthumb"))
					.placeholder(R.drawable.loading).into(image);

			title.setText(ProductsList2.get(position).get("productName"));
			TextView options = (TextView) convertView
					.findViewById(R.id.options);
			options.setText(ProductsList2.get(position).get("options"));
			DecimalFormat decimalFormat = new DecimalFormat("0.00");

			// The price is Util.getCurrencyValue() times lowPrice, or times productPrice when
			// lowPrice is "null". With productPrice "120", lowPrice "null" and a factor of 1, the
			// row shows 120.00 in the "0.00" format. Every product must carry lowPrice,
			// productPrice and savePrice, or this method throws.
			double finalPrice;
			if (ProductsList2.get(position).get("lowPrice").toString()
					.equals("null")) {
				finalPrice = Util.getCurrencyValue()
						* Double.parseDouble(ProductsList2.get(position).get(
								"productPrice"));
			} else {
				finalPrice = Util.getCurrencyValue()
						* Double.parseDouble(ProductsList2.get(position).get(
								"lowPrice"));
			}
			addcart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cart receives the price shown (lowPrice when there is one) before
					// currency conversion, which the cart applies itself.
					addCart(ProductsList2.get(position).get("productId"),
							ProductsList2.get(position).get("productName"),
							ProductsList2.get(position).get(ProductsList2.get(position).get("lowPrice")
									.equals("null") ? "productPrice" : "lowPrice"),
							"",
							ProductsList2.get(position).get("productthumb"),
							"", position);
				}
			});

			price.setText("TalriVo " + Util.getCurrencysymbol() + " "
					+ decimalFormat.format(finalPrice));

			// The comparison is on text, so only the exact string "0" hides the label; "0.00"
			// would still show it.
			if (!ProductsList2.get(position).get("savePrice").toString()
					.equals("0")) {
				save.setText("Save Rs. "
						+ ProductsList2.get(position).get("savePrice"));
				save.setVisibility(View.VISIBLE);
			} else {
				save.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	/**
	 * Reads the quantity range from the product's minqty and maxqty fields, where position indexes
	 * the same list the adapter shows. The price is parsed before the dialog opens, so a
	 * non-numeric price throws and no dialog appears.
	 */
	public void addCart(String productId, String ProductName,
			String ProductPrice, String size, String productthumb,
			String options, int position) {

		int MinQty = Integer.parseInt(this.ProductsList.get(position)
				.get("minqty").toString());
		int MaxQty = Integer.parseInt(this.ProductsList.get(position)
				.get("maxqty").toString());
		double price = Double.parseDouble(ProductPrice);
		final Dialog listDialog = new Dialog(getActivity());
		listDialog.setTitle("Select quantity");
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popuplayout = inflater.inflate(R.layout.listqtydialog, null,
				false);
		final NumberPicker np = (NumberPicker) popuplayout
				.findViewById(R.id.numberPicker1);
		Button yes = (Button) popuplayout.findViewById(R.id.bt_yes);

		np.setMinValue(MinQty);
		np.setMaxValue(MaxQty);
		// With wrapping on, scrolling past maxqty goes back to minqty.
		np.setWrapSelectorWheel(true);

		listDialog.setContentView(popuplayout);
		listDialog.setCancelable(true);
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the dialog first, then adds the product with the quantity shown in the
				// picker.
				listDialog.cancel();
				finaladdCart(productId, ProductName, price, np.getValue(),
						ProductPrice, productthumb, options);
			}
		});
		listDialog.show();
	}

	/**
	 * Each call appends a new CartItem, so adding a product already in the cart creates a second
	 * entry rather than raising its quantity.
	 */
	public void finaladdCart(String productId, String ProductName,
			double price, int quantity, String ProductPrice,
			String productthumb, String options) {

		CartItem cartItem = new CartItem(productId, ProductName, price,
				quantity, options, productthumb);
		Utils.cartlist.add(cartItem);
		// The cart is saved before the menu is rebuilt, and the badge then reads the updated
		// cartlist size.
		addcartlist();
		setNotifCount();

		Toast.makeText(getActivity(), ProductName + " Successfully added to cart", Toast.LENGTH_SHORT).show();
	}

	public void setNotifCount() {
		// Invalidating the menu makes onCreateOptionsMenu run again, which resets the badge text
		// from Utils.cartlist.size().
		this.baseContext.invalidateOptionsMenu();
	}

	/**
	 * Converts the whole cart list to JSON with Gson and stores it under "Key" in the private
	 * "cartpref" preferences, replacing the previous value. commit writes synchronously.
	 */
	public void addcartlist() {
		SharedPreferences pref = getActivity().getSharedPreferences(
				"cartpref", Context.MODE_PRIVATE);
		pref.edit();
		Gson gson = new Gson();
		String json = gson.toJson(Utils.cartlist);
		SharedPreferences.Editor edit = pref.edit();
		edit.remove("Key").commit();
		edit.putString("Key", json);
		edit.commit();
	}

	private void hidepDialog() {
	}

	private void showpDialog() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this call, onCreateOptionsMenu is never called for this fragment and neither the
		// badge nor the search field appears.
		setHasOptionsMenu(true);
	}

	/**
	 * Submitting a query pushes a fresh instance of this fragment with the query as both id and
	 * name and type "search". Returning false lets the SearchView carry out its default submit
	 * handling too.
	 */
	private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String s) {

			Log.d("Search Value", s);
			String name = getActivity().getClass().getName();
			Products2Fragment fragment = new Products2Fragment();
			Bundle bundle = new Bundle();
			bundle.putString("argCategoryId", s);
			bundle.putString("argCategoryName", s);
			bundle.putString("argCategoryType", "search");
			fragment.setArguments(bundle);
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.container, fragment);
			transaction.addToBackStack(name);
			transaction.commit();
			return false;
		}

		@Override
		public boolean onQueryTextChange(String s) {
			return false;
		}
	};

	/**
	 * Runs again each time the menu is invalidated. The badge always shows the current cart size,
	 * and the badge and the menu_add item both open MyCartFragment.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu, menu);
		final MenuItem item = menu.findItem(R.id.menu_add);
		MenuItemCompat.setActionView(item, R.layout.feed_update_count);
		final View menu_hotlist = MenuItemCompat.getActionView(item);
		notifCount = (Button) menu_hotlist.findViewById(R.id.notif_count);
		notifCount.setText(String.valueOf(Utils.cartlist.size()));
		notifCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = getActivity().getClass().getName();
				MyCartFragment fragment = new MyCartFragment();
				FragmentTransaction transaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.container, fragment);
				transaction.addToBackStack(name);
				transaction.commit();

			}
		});
		final MenuItem itsearch = menu.findItem(R.id.menu_search);
		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(itsearch);

		searchView.setQueryHint(getString(R.string.search));
		EditText searchPlate = (EditText) searchView
				.findViewById(R.id.search_src_text);
		// Fetches the search view's internal text field by id so its hint can be shown in white.
		searchPlate.setHintTextColor(getResources().getColor(R.color.white));
		searchView.setOnQueryTextListener(OnQuerySearchView);

		menu.findItem(R.id.menu_add).setVisible(true);
		menu.findItem(R.id.menu_search).setVisible(true);
		searchCheck = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_add:
			String name = getActivity().getClass().getName();
			MyCartFragment fragment = new MyCartFragment();
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.container, fragment);
			transaction.addToBackStack(name);
			transaction.commit();
			break;
		case R.id.menu_search:
			searchCheck = true;
			break;
		default:
			break;
		}
		// Returns true for every item, including unknown ones, so no other handler receives the
		// selection.
		return true;
	}
}
