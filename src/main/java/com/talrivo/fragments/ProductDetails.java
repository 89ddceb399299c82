/*
 * Shows one product from a product list passed in the fragment's arguments: an auto-scrolling
 * image slider, prices, an options spinner, and buttons for cart, buy-now, wishlist and sharing.
 * Adding to the cart opens a quantity dialog bounded by the product's minqty and maxqty.
 * Confirming it appends a CartItem to the shared static Utils.cartlist, saves the list as JSON in
 * preferences, and rebuilds the options menu so the cart badge shows the new count. Buy-now takes
 * the same path and then opens the cart screen. The wishlist and product-info calls go through the
 * Volley queue and replace the container with NointernetFragment on failure. The static context
 * and baseContext are set in onCreate, so later callbacks and setNotifCount depend on that having
 * run.
 */
package com.talrivo.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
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
import com.talrivo.HomeActivity;
import com.talrivo.R;
import com.talrivo.TouchImageView;
import com.talrivo.Util;
import com.talrivo.adapter.ImageSlideAdapter;
import com.talrivo.sliding.AutoScrollViewPager;
import com.talrivo.utils.CartItem;
import com.talrivo.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetails extends Fragment {

	/**
	 * Util instance read only by downloadAreas for the server path and user email.
	 */
	Util u = new Util();
	String TAG = "ViewProductPagerAdapter";
	/**
	 * Product maps taken from the "ProductsList" argument, keyed by names such as "productName",
	 * "productPrice", "options" and "productimage". The "prodPosition" argument selects the entry
	 * shown.
	 */
	ArrayList<HashMap<String, String>> ProductsList;
	private ImageButton btncall;
	ImageButton buttonshare;
	TextView btnwish;
	ProductViewFragment ps = new ProductViewFragment();

	private ProgressDialog pDialog;
	protected String jsonResponse;
	/**
	 * Static, so it is shared by every instance and holds the activity of the most recently
	 * created one. setNotifCount needs it because it has no instance.
	 */
	private static Activity baseContext;
	private AutoScrollViewPager viewPager;

	LinearLayout l1, l2;
	ProgressBar p1;
	ImageView imgflag;

	TextView txtTitle;
	TextView code, txtDesc, txtPrice, txtoptn;
	private TextView textPricing;

	Button btncart, notifCount, buynow;

	private boolean searchCheck;

	/**
	 * Read when the quantity dialog is confirmed: true sends the user on to the cart screen after
	 * adding.
	 */
	boolean buynows;
	static Context context;
	LayoutInflater inflater;

	/**
	 * Raw option entries from the "options" field split on commas, such as "1kg-230", shown as
	 * spinner items.
	 */
	String[] sizeArray;

	Dialog listDialog;
	private Dialog listDialog2;
	/**
	 * Text of the spinner entry last selected, or empty when none has been selected. The cart
	 * click reads it to pick the price and option.
	 */
	String choice = "";

	/**
	 * On submit, opens ProductsFragment with the query as both category id and name and type
	 * "search", on the back stack. Returning false leaves SearchView's own submit handling in
	 * place.
	 */
	private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String query) {
			Log.d("Search Value", query);
			String curScrName = getActivity().getClass().getName();
			Fragment catfrag = new ProductsFragment();
			Bundle args = new Bundle();
			args.putString("argCategoryId", query);
			args.putString("argCategoryName", query);
			args.putString("argCategoryType", "search");
			catfrag.setArguments(args);
			FragmentManager manager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			ft.replace(R.id.container, catfrag);
			ft.addToBackStack(curScrName);
			ft.commit();
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			if (searchCheck) {
			}
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both statics point at the hosting activity. Listeners and dialogs built later use
		// context instead of calling getActivity().
		context = getActivity();
		baseContext = this.getActivity();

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

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Clears any views already in the container before this layout is inflated into it
		// unattached.
		container.removeAllViews();
		Bundle args = getArguments();
		// Requires "ProductsList" and "prodPosition" in the arguments. A missing list or an
		// out-of-range position throws here or at the next line.
		ProductsList = (ArrayList<HashMap<String, String>>) getArguments()
				.getSerializable("ProductsList");
		String name = args.getString("argName");
		final int position = args.getInt("prodPosition");
		getActivity().setTitle(ProductsList.get(position).get("productName"));
		View rootView = inflater.inflate(R.layout.imagepageview, container,
				false);
		scrollView1 = (RelativeLayout) rootView.findViewById(R.id.scrollView1);

		final Spinner optionspin = (Spinner) rootView
				.findViewById(R.id.spinner1);

		TextView oldprice = (TextView) rootView.findViewById(R.id.oldprice);

		// The old price shows only when productPrice2 is longer than two characters. For example,
		// "499" shows "MRP Rs. 499" and "99" leaves the view empty. The strike-through flag is set
		// either way.
		if (ProductsList.get(position).get("productPrice2").length() > 2) {
			oldprice.setText("MRP Rs. "
					+ ProductsList.get(position).get("productPrice2"));
		}
		
		oldprice.setPaintFlags(oldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		imgflag = (ImageView) rootView.findViewById(R.id.imageView1);
		txtTitle = (TextView) rootView.findViewById(R.id.textView1);

		textPricing = (TextView) rootView.findViewById(R.id.textPricing);

		txtDesc = (TextView) rootView.findViewById(R.id.textView2);
		txtoptn = (TextView) rootView.findViewById(R.id.textView4);
		code = (TextView) rootView.findViewById(R.id.textView5);

		btncart = (Button) rootView.findViewById(R.id.button1);
		btnwish = (TextView) rootView.findViewById(R.id.button2);
		buynow = (Button) rootView.findViewById(R.id.button22);
		buttonshare = (ImageButton) rootView.findViewById(R.id.buttonshare);

		// The full-size image view stays hidden, so its click handler below only
		// fires if something makes it visible.
		imgflag.setVisibility(View.GONE);

		viewPager = (AutoScrollViewPager) rootView.findViewById(R.id.pager);

		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Slides advance every 6000 ms, 6 seconds, until auto-scroll is stopped.
		viewPager.setInterval(6000);
		viewPager.startAutoScroll();

		String productImage = ProductsList.get(position).get("productimage");
		// productimage holds comma-separated image URLs, and each becomes one slide. For example,
		// "a.jpg,b.jpg" gives two pages.
		String[] imagearray = productImage.split(",");
		ImageSlideAdapter adapter = new ImageSlideAdapter(context, imagearray);
		viewPager.setAdapter(adapter);

		code.setText("CODE: " + ProductsList.get(position).get("productCode"));

		txtDesc.setText(Html.fromHtml(ProductsList.get(position).get(
				"productDescription")));

		// Two fixed decimals: 230 formats as "230.00" and 12.5 as "12.50".
		DecimalFormat df = new DecimalFormat("0.00");

		// Throws NumberFormatException if productPrice is not numeric, before the view is
		// returned.
		Double price = Double.parseDouble(ProductsList.get(position).get(
				"productPrice"));

		textPricing.setText("TalriVo price " + Util.getCurrencysymbol()
				+ " " + df.format(price));

		txtTitle.setText(ProductsList.get(position).get("productName"));

		// When options contains a hyphen, it is read as comma-separated "SKU-price" pairs, and
		// every pair must contain a hyphen or keyValue[1] throws. Each listed price is scaled by
		// Util.getCurrencyValue(). For example, "1kg-230,2kg-450" with a value of 1 gives "Buy 1kg
		// @ <symbol> 230.00" and "Buy 2kg @ <symbol> 450.00" on two lines.
		if (ProductsList.get(position).get("options").contains("-")) {
			String[] pairs = ProductsList.get(position).get("options")
					.split(",");
			String temp = "";
			for (String pair : pairs) {
				String[] keyValue = pair.split("-");
				String SKU = keyValue[0];
				String pprice = keyValue[1];

				double cur = Util.getCurrencyValue() * Double.parseDouble(pprice);
				temp += "Buy " + SKU + " @ " + Util.getCurrencysymbol() + " "
						+ df.format(cur) + "\n";
			}
			txtoptn.setText(temp);

			sizeArray = ProductsList.get(position).get("options").split(",");

			if (sizeArray.length > 0) {
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						context, android.R.layout.simple_spinner_item,
						sizeArray);
				arrayAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				optionspin.setAdapter(arrayAdapter);
				optionspin.setVisibility(View.VISIBLE);
				optionspin
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int arg2, long arg3) {

								// Also runs for the entry the spinner selects by default, so
								// choice gets set without a tap. The price text shows the raw
								// price part, not scaled or formatted. For example, "2kg-450"
								// shows "<symbol> 450" and a title ending in " - 2kg".
								choice = optionspin.getSelectedItem()
										.toString();
								if (choice.contains("-")) {
									String keyValue[] = choice.split("-");
									textPricing.setText("TalriVo "
											+ Util.getCurrencysymbol() + " "
											+ keyValue[1]);
									
									txtTitle.setText(ProductsList.get(position).get("productName")	+ " - " + keyValue[0]);
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {

							}
						});
			} else {
				optionspin.setVisibility(View.GONE);
			}
		} else {
			optionspin.setVisibility(View.GONE);
		}

		imgflag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showImage(ProductsList.get(position).get("productimage"));
			}
		});

		btncart.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				buynows = false;
				String optin = "";
				String prce = "0";
				// A choice with a hyphen counts as a picked option. For example, "1kg-230" gives
				// option "1kg" and price "230", and "S-90" option "S" and price "90". The empty
				// default when the product has no options falls back to productPrice with an
				// empty option.
				if (choice.contains("-")) {
					String[] keyValue = choice.split("-");
					optin = keyValue[0];
					prce = keyValue[1];
				} else {
					prce = ProductsList.get(position).get("productPrice");
				}
				// The price is still a string here and is parsed to a double inside addCart.
				addCart(ProductsList.get(position).get("productId"),
						ProductsList.get(position).get("productName"),
						prce,
						ProductsList.get(position).get("options"),
						ProductsList.get(position).get("productthumb"),
						optin, position);
			}
		});

		buynow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reuses the cart button's click handler so both buttons go through the same price
				// and option logic. That handler clears buynows, so it is set afterwards.
				btncart.performClick();
				buynows = true;
			}
		});

		btnwish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addWish(ProductsList.get(position).get("productId"));
			}
		});

		buttonshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The picture is downloaded on a worker thread, as Android refuses network
				// access on the main thread; the share sheet is opened back on the main thread.
				new Thread(new Runnable() {
					public void run() {
						try {
							// Only the first URL of the comma-separated image list is shared.
							URL url = new URL(ProductsList.get(position).get(
									"productimage").split(",")[0]);
							HttpURLConnection connection = (HttpURLConnection) url
									.openConnection();
							connection.setDoInput(true);
							connection.connect();
							InputStream input = connection.getInputStream();
							// The decoded bitmap is copied as ARGB_8888 with mutable set to true,
							// because a Canvas can only draw into a mutable bitmap.
							Bitmap bmp = BitmapFactory.decodeStream(input).copy(
									Bitmap.Config.ARGB_8888, true);
							connection.disconnect();

							View view = new View(context);
							Canvas c = new Canvas(bmp);
							view.draw(c);

							// Saves the bitmap into the device's image store. The returned content
							// URI string is what the share intent attaches as its stream.
							String path = MediaStore.Images.Media.insertImage(context
									.getContentResolver(), bmp, "Nur", null);
							Uri uri = Uri.parse(path);
							String s = "";
							final Intent share = new Intent(Intent.ACTION_SEND);
							share.putExtra(Intent.EXTRA_STREAM, uri);
							s = ProductsList.get(position).get("productName")
									+ "\nhttps://www.shop.example/app.php";

							share.putExtra(Intent.EXTRA_TEXT, s);
							share.setType("image/png");
							v.post(new Runnable() {
								public void run() {
									context.startActivity(Intent.createChooser(share,
											"Send " + ProductsList.get(position).get("productName")
													+ " Via..."));
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});

		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this, onCreateOptionsMenu would not be called for this fragment, and neither the
		// cart badge nor the search box would be set up.
		setHasOptionsMenu(true);

	}

	/**
	 * Writes the view's bitmap to a timestamped PNG in the public Downloads folder and returns a
	 * file Uri for it. Returns null if the drawable is not a BitmapDrawable or if writing fails.
	 * PNG is lossless, so the 90 quality hint has no effect.
	 */
	public Uri getLocalBitmapUri(ImageView imageView) {
		Uri bmpUri = null;
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
			try {
				File file = new File(
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
						"share_image_" + System.currentTimeMillis() + ".png");
				file.getParentFile().mkdirs();
				@SuppressWarnings("resource")
				FileOutputStream out = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
				bmpUri = Uri.fromFile(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bmpUri;
	}

	/**
	 * Opens a full-screen dialog, anchored at the top, holding a zoomable TouchImageView. Glide
	 * loads the URL into it, showing a loading placeholder and falling back to the launcher icon
	 * on error.
	 */
	public void showImage(final String url) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getWidth();
		windowManager.getDefaultDisplay().getHeight();
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		View layout = LayoutInflater.from(context).inflate(
				R.layout.photo_dialog_touch, null);
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.setContentView(layout);
		dialog.getWindow().setGravity(Gravity.TOP);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialog1) {
				dialog.dismiss();
			}
		});
		final TouchImageView imageView = (TouchImageView) layout
				.findViewById(R.id.imageView1);

		Glide.with(context).load(url).placeholder(R.drawable.loading)
		.error(R.drawable.ic_launcher).into(imageView);

		dialog.show();
		Toast.makeText(context, "Touch on Image to Zoom", Toast.LENGTH_SHORT)
				.show();
	}

	private void removeCart(String name) {
		for (int i = 0; i < (Utils.cartlist.size()); i++) {
			if (Utils.cartlist.get(i).getCode().toString().equals(name)) {
				Utils.cartlist.remove(i);
				Log.d("cartRemove:", name);
			}
		}
	}

	/**
	 * inProgess must run before showpDialog, because it creates pDialog. pid is appended
	 * unencoded; only the email is passed through Uri.encode.
	 */
	public void addWish(String pid) {
		inProgess();
		String url = Util.srvpath + "/addtowishlist.php?userEmail="
				+ Uri.encode(Util.userEmail) + "&pid=" + pid;
		showpDialog();
		JsonArrayRequest movieReq = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						Log.d(TAG, response.toString());

						// The StatusID and Error of each returned object are only logged. A
						// missing key or a non-object element throws and lands in the catch, which
						// shows the no-internet screen. The progress dialog is hidden on both
						// paths.
						try {
							jsonResponse = "";
							for (int i = 0; i < response.length(); i++) {

								JSONObject jsonObject = (JSONObject) response
										.get(i);

								String StatusID = jsonObject.getString("StatusID");
								String error = jsonObject.getString("Error");
								Log.d("StatusID", jsonObject.getString("Error"));

							}
						} catch (Exception e) {
							e.printStackTrace();
							String curScrName = context.getClass().getName();
							Fragment catfrag = new NointernetFragment();
							FragmentManager manager = ((FragmentActivity) context)
									.getSupportFragmentManager();
							FragmentTransaction ft = manager
									.beginTransaction();
							ft.replace(R.id.container, catfrag);
							ft.addToBackStack(curScrName);
							ft.commit();

						}

						hidepDialog();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						String curScrName = context.getClass().getName();
						Fragment catfrag = new NointernetFragment();
						FragmentManager manager = ((FragmentActivity) context)
								.getSupportFragmentManager();
						FragmentTransaction ft = manager
								.beginTransaction();
						ft.replace(R.id.container, catfrag);
						ft.addToBackStack(curScrName);
						ft.commit();
						hidepDialog();
					}
				});

		AppController.getInstance().addToRequestQueue(movieReq);
	}

	/**
	 * Switches the cart button to "Remove From Cart" with a red background when any cart entry's
	 * code equals id. It never switches the button back.
	 */
	public void setcartbtn(String id) {
		Log.d("sccart", id);
		for (int i = 0; i < (Utils.cartlist.size()); i++) {
			CartItem sc = Utils.cartlist.get(i);
			Log.d("cartitem", sc.getCode());
			if (sc.getCode().toString().equals(id)) {
				btncart.setText("Remove From Cart");
				btncart.setBackgroundResource(R.drawable.redbutton);
				Log.d("ifsccart", id);
			}
		}
	}

	/**
	 * Linear scan of the shared cart list that returns true at the first entry whose code equals
	 * id, and false for an empty list.
	 */
	public boolean checkCart(String id) {
		for (int i = 0; i < (Utils.cartlist.size()); i++) {
			CartItem sc = Utils.cartlist.get(i);
			Log.d("cartitem", sc.getCode());
			if (sc.getCode().toString().equals(id)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * minqty and maxqty must parse as ints and become the picker's bounds. For example, 1 and 10
	 * allow 1 to 10, wrapping from 10 back to 1. The price string is parsed once, up front, so a
	 * non-numeric price throws before the dialog appears.
	 */
	@SuppressWarnings("static-access")
	public void addCart(final String id, final String name, final String price,
			String options, final String productthumb, final String seloption,
			int pos) {

		int minvalue = Integer
				.parseInt(ProductsList.get(pos).get("minqty").toString());
		int maxvalue = Integer
				.parseInt(ProductsList.get(pos).get("maxqty").toString());

		final double cprice = Double.parseDouble(price);
		listDialog = new Dialog(context);
		listDialog.setTitle("Select quantity");
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.listqtydialog, null, false);
		final NumberPicker num = (NumberPicker) v
				.findViewById(R.id.numberPicker1);
		Button bt_yes = (Button) v.findViewById(R.id.bt_yes);
		num.setMinValue(minvalue);
		num.setMaxValue(maxvalue);
		num.setWrapSelectorWheel(true);
		listDialog.setContentView(v);
		listDialog.setCancelable(true);
		bt_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// buynows is read only when the button is pressed. The buy-now handler has already
				// set it to true by then, even though the cart click it triggers cleared it first.
				listDialog.cancel();
				int count = num.getValue();

				finaladdCart(id, name, cprice, count, price, productthumb,
						seloption);

				if (buynows) {
					String cartScrName = context.getClass().getName();
					Fragment cartfrag = new MyCartFragment();
					FragmentManager manager = ((FragmentActivity) context)
							.getSupportFragmentManager();
					FragmentTransaction ft = manager.beginTransaction();
					ft.replace(R.id.container, cartfrag);
					ft.addToBackStack(cartScrName);
					ft.commit();
				}

			}
		});
		listDialog.show();
	}

	/**
	 * Serializes the whole shared cart list with Gson and stores it under "Key" in the private
	 * "cartpref" preferences. commit() writes synchronously, so the saved list matches memory
	 * before the toast shows.
	 */
	public void addcartlist() {

		SharedPreferences screenPrefs = context.getSharedPreferences(
				"cartpref", Context.MODE_PRIVATE);
		SharedPreferences.Editor screenPrefsEditor = screenPrefs.edit();

		Gson gson = new Gson();
		String json = gson.toJson(Utils.cartlist);

		SharedPreferences.Editor prefsEditor = screenPrefs.edit();
		prefsEditor.remove("Key").commit();
		prefsEditor.putString("Key", json);
		prefsEditor.commit();
	}

	/**
	 * Invalidating the menu makes onCreateOptionsMenu run again, which is where the badge reads
	 * the current cart size.
	 */
	@SuppressWarnings("static-access")
	public static void setNotifCount() {
		baseContext.invalidateOptionsMenu();
	}


	/**
	 * Always appends a new entry, so adding the same product twice gives two separate cart items
	 * rather than a larger count. The order is: add, persist, refresh the menu badge, then toast.
	 */
	@SuppressWarnings("static-access")
	public void finaladdCart(String id, String name, double cprice, int count,
			String price, String productthumb, String option) {

		CartItem si = new CartItem(id, name, cprice, count, option,
				productthumb);
		Utils.cartlist.add(si);
		addcartlist();
		setNotifCount();
		Toast.makeText(context, name + " Successfully added to cart",
				Toast.LENGTH_SHORT).show();

	}

	/**
	 * Requests one product's info. If the array holds several objects, the last one's fields win,
	 * and an empty array leaves every field blank. l1 is shown while loading and l2 once the
	 * request completes or fails. Errors cast context to HomeActivity to show the no-internet
	 * screen.
	 */
	public void downloadAreas(String id) {
		String url = u.getSrvpath() + "getProductInfo.php?userEmail="
				+ Uri.encode(u.userEmail) + "&prid=" + id;
		l1.setVisibility(View.VISIBLE);
		l2.setVisibility(View.GONE);
		JsonArrayRequest movieReq = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						Log.d(TAG, response.toString());
						try {

							String name = "", desc = "", price = "", image = "";
							for (int i = 0; i < response.length(); i++) {

								JSONObject jsonObject = (JSONObject) response
										.get(i);

								image = jsonObject.getString("productimage");
								name = jsonObject.getString("productName");
								desc = jsonObject.getString("productDescription");
								price = jsonObject.getString("productPrice");

							}
							txtTitle.setText(name);
							txtDesc.setText(desc);
							txtPrice.setText(price);
							Glide.with(context).load(image).into(imgflag);

						} catch (Exception e) {
							e.printStackTrace();
							String curScrName = context.getClass().getName();
							Fragment catfrag = new NointernetFragment();
							FragmentManager manager = ((HomeActivity) context)
									.getSupportFragmentManager();
							FragmentTransaction ft = manager
									.beginTransaction();
							ft.replace(R.id.container, catfrag);
							ft.addToBackStack(curScrName);
							ft.commit();

						}
						l1.setVisibility(View.GONE);
						l2.setVisibility(View.VISIBLE);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String curScrName = context.getClass().getName();
						Fragment catfrag = new NointernetFragment();
						FragmentManager manager = ((HomeActivity) context)
								.getSupportFragmentManager();
						FragmentTransaction ft = manager.beginTransaction();
						ft.replace(R.id.container, catfrag);
						ft.addToBackStack(curScrName);
						ft.commit();
						l1.setVisibility(View.GONE);
						l2.setVisibility(View.VISIBLE);
					}
				});

		AppController.getInstance().addToRequestQueue(movieReq);
	}

	/**
	 * Creates a new non-cancelable dialog on each call. showpDialog and hidepDialog both need it
	 * to exist first.
	 */
	public void inProgess() {
		pDialog = new ProgressDialog(context);
		pDialog.setMessage("Please wait...");
		pDialog.setCancelable(false);
	}

	/**
	 * The isShowing checks make repeated show or hide calls harmless.
	 */
	private void showpDialog() {
		if (!pDialog.isShowing())
			pDialog.show();
	}

	private void hidepDialog() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}

	private RelativeLayout scrollView1;

	@SuppressWarnings("static-access")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu, menu);
		MenuItem item = menu.findItem(R.id.menu_add);

		MenuItemCompat.setActionView(item, R.layout.feed_update_count);
		View mView = MenuItemCompat.getActionView(item);

		notifCount = (Button) mView.findViewById(R.id.notif_count);
		// The badge shows the number of cart entries, not the sum of quantities, because each add
		// appends its own CartItem.
		notifCount.setText(String.valueOf(Utils.cartlist.size()));
		notifCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cartScrName = getActivity().getClass().getName();
				Fragment cartfrag = new MyCartFragment();
				FragmentManager manager = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction ft = manager.beginTransaction();
				ft.replace(R.id.container, cartfrag);
				ft.addToBackStack(cartScrName);
				ft.commit();
			}
		});

		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(menu.findItem(R.id.menu_search));

		EditText searchPlate = (EditText) searchView
				.findViewById(R.id.search_src_text);

		searchView.setQueryHint(getString(R.string.search));

		// Only the hint text colour of the search field is changed, to white.
		searchPlate.setHintTextColor(getResources()
				.getColor(R.color.white));
		searchView.setOnQueryTextListener(OnQuerySearchView);

		menu.findItem(R.id.menu_add).setVisible(true);
		menu.findItem(R.id.menu_search).setVisible(true);

		// Cleared on every menu rebuild, so it only becomes true after the search item is selected
		// again.
		searchCheck = false;

	}

	/**
	 * Returns true for every item, including ids the switch does not handle, so the event is
	 * always treated as consumed here. The cart item does the same navigation as the badge click.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_add:
			String cartScrName = getActivity().getClass().getName();
			Fragment cartfrag = new MyCartFragment();
			FragmentManager manager = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			ft.replace(R.id.container, cartfrag);
			ft.addToBackStack(cartScrName);
			ft.commit();
			break;
		case R.id.menu_search:
			searchCheck = true;
			break;
		}
		return true;
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	public void analyticsApp() {

	}

}
