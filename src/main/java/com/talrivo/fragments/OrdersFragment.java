/*
 * Loads the signed-in user's orders from the server as a JSON array through Volley and shows them
 * in a list. onCreateView calls loadwishitems, which builds the progress dialog and then calls
 * downloadAreas; the response callback turns each order into a string map in MyArrList and calls
 * createCategoryTabs, which binds CountryAdapter to that list. Tapping a row opens an order detail
 * fragment, and a row's payment link opens a web page; a network error or a parse failure swaps in
 * a no-internet fragment. The options menu adds a cart count button and a search box. Each
 * navigation replaces R.id.container and pushes a back stack entry named after the activity class.
 */
package com.talrivo.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.talrivo.AppController;
import com.talrivo.R;
import com.talrivo.Util;
import com.talrivo.Web;
import com.talrivo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersFragment extends Fragment {
	/**
	 * Created by inProgess; showpDialog and hidepDialog dereference it, so inProgess must run
	 * before downloadAreas.
	 */
	private ProgressDialog pDialog;
	private ListView photoGrid;
	private String err;
	private TextView notifCount;
	private TextView serverText;
	
	/**
	 * Set true when the search menu item is selected and reset to false each time the menu is
	 * built; only onQueryTextChange reads it.
	 */
	private boolean searchCheck;
	/**
	 * One map per order, keyed by the JSON field names and kept in response order; the adapter and
	 * the click listeners index it by list position.
	 */
	ArrayList<HashMap<String, String>> MyArrList;
	String TAG = "ORDER FRAG";
	public OrdersFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		getActivity().setTitle("My Orders");
		container.removeAllViews();

		// attachToRoot is false because the returned view is attached by the fragment manager.
		View rootView = inflater.inflate(R.layout.listnotification, container,
				false);
		
		photoGrid = (ListView) rootView.findViewById(R.id.listView1);
		 serverText = (TextView) rootView.findViewById(R.id.textView1);

		// Because the load starts here, the orders are fetched again whenever the view is
		// recreated, for example on returning from the back stack.
		loadwishitems();
		return rootView;
	}

	public void loadwishitems() {
		// Order matters: the dialog must exist before downloadAreas calls showpDialog.
		inProgess();
		downloadAreas();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreateView runs after this and replaces the title with "My Orders".
		getActivity().setTitle("Orders");
	}
	
	public void downloadAreas(){
		
		String url = Util.srvpath + "getOrderslists.php?userEmail="+Uri.encode(Util.userEmail) ;
		showpDialog();

		JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void onResponse(JSONArray  response) {
				// The reply can arrive after the fragment has left its activity; the steps below
				// need getActivity(), so they are skipped.
				if (getActivity() == null) return;
				Log.d(TAG, response.toString());
				
				try {
						// A fresh list replaces the previous one on each successful response.
						MyArrList = new ArrayList<HashMap<String, String>>();
					
					// looping through all orders
					for (int i = 0; i < response.length(); i++) {
						// getString throws if any of these keys is missing, which lands in the
						// catch below, so one malformed order discards the whole load.
						JSONObject c = (JSONObject) response.get(i);
						HashMap map = new HashMap();

						String orderId = c.getString("orderId");
						String orderStatus = c.getString("orderStatus");
						String orderTotal = c.getString("orderTotal");
						String orderNeAmount = c.getString("orderNeAmount");
						String orderDiscount = c.getString("orderDiscount");
						String orderDiscountRate = c.getString("orderDiscountRate");
						String orderTotalItems = c.getString("orderTotalItems");
						String orderQty = c.getString("orderQty");
						
						String shipName = c.getString("shipName");
						String shipMobile = c.getString("shipMobile");
						String shipAddress = c.getString("shipAddress");
						String CreateDate = c.getString("CreateDate");
						
						
						map.put("orderId", orderId);
						map.put("orderStatus", orderStatus);
						map.put("orderTotal", orderTotal);
						map.put("orderNeAmount", orderNeAmount);
						map.put("orderDiscount", orderDiscount);
						map.put("orderDiscountRate", orderDiscountRate);
						map.put("orderTotalItems", orderTotalItems);
						map.put("orderQty", orderQty);
						
						map.put("shipName", shipName);
						map.put("shipMobile", shipMobile);
						map.put("shipAddress", shipAddress);
						map.put("CreateDate", CreateDate);
						
						// adding HashList to ArrayList
						MyArrList.add(map);
					}
					// Runs only after every order has been parsed; an empty array reaches here
					// with a zero-size list.
					createCategoryTabs();
				 
				} catch (final Exception e1) {
					e1.printStackTrace();
					
					// The failure path shows the same no-internet screen as a network error.
					String tag_string_req = getActivity().getClass().getName();
					Fragment fragment = new NointernetFragment();
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.replace(R.id.container, fragment);
					fragmentTransaction.addToBackStack(tag_string_req);
					fragmentTransaction.commit();

					
				} // end catch
				// Reached after both the success path and the catch, so the dialog is hidden
				// either way.
				hidepDialog();

				
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (getActivity() == null) return;
				// The back stack entry name is the activity's class name, as in the other
				// navigations in this file.
				String tag_string_req = getActivity().getClass().getName();
				Fragment fragment = new NointernetFragment();
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.replace(R.id.container, fragment);
				fragmentTransaction.addToBackStack(tag_string_req);
				fragmentTransaction.commit();

				
				// Hides the dialog that downloadAreas showed before sending the request.
				hidepDialog();
			}
		}
)		;

	// Adding request to request queue
	AppController.getInstance().addToRequestQueue(req);
}

	protected void createCategoryTabs() {

		// With no orders, a "No Orders" message is shown instead of the list.
		if (MyArrList.size() > 0) {
			
				serverText.setVisibility(View.GONE);
			
				// The adapter holds no copy; it reads MyArrList through the enclosing fragment.
				photoGrid.setAdapter(new CountryAdapter(getActivity()));

			photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
					// The toast shows the zero-based row position, e.g. "0" for the first order.
					Toast.makeText(getActivity(),
							String.valueOf(position), Toast.LENGTH_SHORT).show();

		
					String tag_string_req = getActivity().getClass().getName();
					Fragment fragment = new ViewOrdersFragment();
					Bundle args = new Bundle();
					// The tapped order's fields are copied into upper-case keys (CreateDate goes
					// out as DATE, orderNeAmount as SUBTOTAL); the shipping fields keep their JSON
					// names.
					args.putString("ID", MyArrList.get(position).get("orderId"));
					args.putString("DATE", MyArrList.get(position).get("CreateDate"));
					args.putString("TOTAL", MyArrList.get(position).get("orderTotal"));
					args.putString("SUBTOTAL", MyArrList.get(position).get("orderNeAmount"));
					args.putString("DICOUNT", MyArrList.get(position).get("orderDiscount"));
					args.putString("DICOUNTRATE", MyArrList.get(position).get("orderDiscountRate"));
					args.putString("QUANTITY", MyArrList.get(position).get("orderQty"));
					args.putString("ITEMS", MyArrList.get(position).get("orderTotalItems"));
					args.putString("STATUS", MyArrList.get(position).get("orderStatus"));
					
					args.putString("shipName", MyArrList.get(position).get("shipName"));
					args.putString("shipMobile", MyArrList.get(position).get("shipMobile"));
					args.putString("shipAddress", MyArrList.get(position).get("shipAddress"));
					
					fragment.setArguments(args);
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.replace(R.id.container, fragment);
					fragmentTransaction.addToBackStack(tag_string_req);
					fragmentTransaction.commit();

				}
			});
		

		} else {
			photoGrid.setVisibility(View.GONE);
			serverText.setVisibility(View.VISIBLE);
			serverText.setText("No Orders");
		}
	}
	/**
	 * Typed holder for the same twelve order fields; the full constructor takes them in JSON order
	 * with orderId as ID.
	 */
	public class CountryList {
		public String ID; 
		public String orderStatus;
		public String orderTotal;
		public String orderNeAmount;
		public String orderDiscount;
		public String orderDiscountRate;
		public String orderTotalItems;
		public String orderQty;
		
		public String shipName;
		public String shipMobile;
		public String shipAddress;
		public String CreateDate;
		

		public CountryList(String ID, String orderStatus, String orderTotal,
				String orderNeAmount, String orderDiscount,
				String orderDiscountRate, String orderTotalItems,
				String orderQty,String shipName, String shipMobile,
				String shipAddress,
				String CreateDate
				 ) {
			super();
			this.ID = ID;
			this.orderStatus = orderStatus;
			this.orderTotal = orderTotal;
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

		public CountryList() {
			super();
		}

	}

	/**
	 * Row count and row contents come straight from the fragment's MyArrList.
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
		 * Returns the position itself rather than the order map, so callers must look the order up
		 * in MyArrList.
		 */
		public Object getItem(int i) {
			return i;
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			CountryHolder holder;
			// The view-holder pattern: views are looked up once per inflated row and cached in the
			// tag, so recycled rows skip findViewById.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.orderitem, null);
				holder = new CountryHolder();
				holder.txttotal = (TextView) convertView
						.findViewById(R.id.txttotal);
				holder.valtotal = (TextView) convertView
						.findViewById(R.id.valtotal);

				holder.txtdisc = (TextView) convertView
						.findViewById(R.id.txtdisc);
				holder.valdisc = (TextView) convertView
						.findViewById(R.id.valdisc);

				holder.txtfinal = (TextView) convertView
						.findViewById(R.id.txtfinal);
				holder.valfinal = (TextView) convertView
						.findViewById(R.id.valfinal);

				holder.textqty = (TextView) convertView
						.findViewById(R.id.textqty1);
				holder.valqty = (TextView) convertView
						.findViewById(R.id.valqty);

				holder.textStatus = (TextView) convertView
						.findViewById(R.id.textStatus);
				
				holder.paymentlink = (TextView) convertView
						.findViewById(R.id.paymentlink);

				convertView.setTag(holder);
			} else {
				holder = (CountryHolder) convertView.getTag();
			}
	
			// Set again on every bind, so a recycled row's link uses the order at the current
			// position, which is captured as final.
			holder.paymentlink.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), Web.class);
					// Only the email is encoded; the order id is appended as received.
					intent.putExtra("strUrl", " https://www.shop.example/mpay.php?order_id="+MyArrList.get(position).get("orderId")+"&userid="+Uri.encode(Util.userEmail));
					
					startActivity(intent);
				}
			});
			// The view names do not match what they show: txttotal holds the order number,
			// valtotal the date, txtdisc the total and valdisc the net amount.
			holder.txttotal.setText("Order No: "+MyArrList.get(position).get("orderId"));
			holder.valtotal.setText("  "+MyArrList.get(position).get("CreateDate"));
			holder.txtdisc.setText("Rs. "+MyArrList.get(position).get("orderTotal"));	
			holder.valdisc.setText(" "+MyArrList.get(position).get("orderNeAmount"));
			holder.txtfinal.setText("DISCOUNT "+MyArrList.get(position).get("orderDiscount"));
			
			holder.valfinal.setText("DISCOUNT% "+MyArrList.get(position).get("orderDiscountRate"));
			// Quantity and item count go to valqty and textqty respectively, each with a suffix.
			holder.valqty.setText(MyArrList.get(position).get("orderQty")+" Qty");
			holder.textqty.setText(MyArrList.get(position).get("orderTotalItems")+" Items");
			holder.textStatus.setText(" "+MyArrList.get(position).get("orderStatus"));
			return convertView;
		}
	}

	/**
	 * Caches one row's views; paymentlink is public and the rest private, but the adapter reaches
	 * them all as an inner class.
	 */
	public class CountryHolder {
		private TextView txttotal;
		private TextView valtotal;
		
		private TextView txtdisc;
		private TextView valdisc;
		
		private TextView txtfinal;
		private TextView valfinal;
		
		public TextView paymentlink;
		
		private TextView textqty;
		private TextView valqty;
		
		private TextView textStatus;
		
	}

	
	/**
	 * Not cancelable, so the back key cannot dismiss it while a request is pending; a new dialog
	 * is built on each load.
	 */
	public void inProgess() {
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
	
	 /**
	  * Without setHasOptionsMenu(true) onCreateOptionsMenu would never be called for this
	  * fragment.
	  */
	 @Override public void onActivityCreated(Bundle savedInstanceState) 
	 { super.onActivityCreated(savedInstanceState); setHasOptionsMenu(true); 
	 
	 }// end on ActivityCreated
	
	/**
	 * Depends on notifCount having been assigned in onCreateOptionsMenu; invalidating the menu
	 * rebuilds it, which re-reads the cart size.
	 */
	private void setNotifCount(){

		notifCount.setText(Utils.cartlist.size());
		getActivity().supportInvalidateOptionsMenu();
	}
	 @Override
	 public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	 super.onCreateOptionsMenu(menu, inflater);
	 inflater.inflate(R.menu.menu, menu); 
	 
	 final MenuItem item = menu.findItem(R.id.menu_add);
	 // The item gets a custom layout whose count button has its own click listener below.
	 MenuItemCompat.setActionView(item, R.layout.feed_update_count);
	 notifCount = (Button) MenuItemCompat.getActionView(item)
	 .findViewById(R.id.notif_count);
	 // String.valueOf turns the cart size into text, e.g. 3 items shows "3".
	 notifCount.setText(String.valueOf(Utils.cartlist.size()));
	 notifCount.setOnClickListener(new View.OnClickListener() {
	 
	 @Override
	 public void onClick(View v) {
	 String tag_string_req = getActivity().getClass().getName();
	 Fragment fragment = new MyCartFragment();
	 FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
	 FragmentTransaction fragmentTransaction = fragmentManager
	 .beginTransaction();
	 fragmentTransaction.replace(R.id.container, fragment);
	 fragmentTransaction.addToBackStack(tag_string_req);
	 fragmentTransaction.commit();
	 
	 }
	 });
	 
	 SearchView searchView = (SearchView) MenuItemCompat
	 .getActionView(menu.findItem(R.id.menu_search));
	 searchView.setQueryHint(getString(R.string.search));
	 // changing text color
	 EditText searchEditText = ((EditText) searchView
	 .findViewById(android.support.v7.appcompat.R.id.search_src_text));
	 searchEditText.setHintTextColor(getResources().getColor(R.color.white));
	 searchView.setOnQueryTextListener(OnQuerySearchView);
	 
	 menu.findItem(R.id.menu_add).setVisible(true);
	 menu.findItem(R.id.menu_search).setVisible(true);
	 // Each menu rebuild clears the flag set by selecting the search item.
	 searchCheck = false;
	 
	 } // end onCreateOptionMenu
	
	 // search action on text change and submit
	 private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {
	 
	 @Override
	 public boolean onQueryTextSubmit(String arg0) {
	 Log.d("Search Value",arg0);
	 
	 // A submitted query opens the products screen in search mode.
	 String tag_string_req = getActivity().getClass().getName();
	 Fragment fragment = new ProductsFragment();
	 Bundle args = new Bundle();
	 // ProductsFragment shows the search results for the query
	 args.putString("argCategoryId", arg0);
	 args.putString("argCategoryName", arg0);
	 args.putString("argCategoryType", "search");
	 fragment.setArguments(args);
	
	 FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
	 FragmentTransaction fragmentTransaction = fragmentManager
	 .beginTransaction();
	 fragmentTransaction.replace(R.id.container, fragment);
	 fragmentTransaction.addToBackStack(tag_string_req);
	 fragmentTransaction.commit();
	 
	 
	 // Returning false lets the SearchView also run its default submit handling.
	 return false;
	 }
	
	
	 @Override
	 public boolean onQueryTextChange(String arg0) {
	 // The flag is checked but nothing happens either way, so typing has no effect until submit.
	 if (searchCheck){
	 }
	
	 return false;
	 }
	 }; // end searchView
	 
	
	 @Override public boolean onOptionsItemSelected(MenuItem item) {
	// Take appropriate action for each action item click
	 switch (item.getItemId()) {
	 // Opens the cart, the same as tapping the count button in the item's action view.
	 case R.id.menu_add: 
		 String tag_string_req = getActivity().getClass().getName();
		 Fragment fragment = new MyCartFragment();
		 FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		 FragmentTransaction fragmentTransaction = fragmentManager
		 .beginTransaction();
		 fragmentTransaction.replace(R.id.container, fragment);
		 fragmentTransaction.addToBackStack(tag_string_req);
		 fragmentTransaction.commit();
		 break;
	 
	 case R.id.menu_search:
	 // Only records that search was opened; the query itself is handled by OnQuerySearchView.
	 searchCheck = true;
	 break;
	 default:
	 break;
	 }
	
	 // Returns true for every item, including unmatched ones, so all selections are treated as
	 // consumed here.
	 return true; }
	 
}
