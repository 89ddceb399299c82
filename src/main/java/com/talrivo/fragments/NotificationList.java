/*
 * Shows the notifications stored in the local database as a list, with each row showing a date and
 * a description. Tapping a row opens a dialog with the title, the description and an optional
 * image loaded with Glide. A horizontal swipe over a row shows a toast naming that row's id. The
 * options menu holds a cart-count button and a search view, and both replace the container with
 * another fragment on the back stack. MyArrList is filled by showNotifications and read by the
 * adapter, the click listener and the swipe handlers, so it must be filled before any of them run.
 */
package com.talrivo.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talrivo.R;
import com.talrivo.localDb;
import com.talrivo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationList extends Fragment {

	ListView listView1;

	TextView txtMsg;
	/**
	 * One map per database row, under the keys notId, notText, notDesc, notType, notDate and
	 * notWeb; a list position is also the index into this list.
	 */
	ArrayList<HashMap<String, String>> MyArrList;

	Button notifCount;
	private boolean searchCheck;

	/**
	 * Thresholds are in pixels, and velocity in pixels per second; a fling from x=300 to x=150
	 * with 40 px of vertical drift and velocityX -800 passes all three and counts as
	 * right-to-left.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;

	GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().setTitle("Notifications");
		// Clears any views still held by the container before the new layout is inflated; the
		// inflated view is not attached here because the fragment manager attaches the returned
		// view.
		container.removeAllViews();

		View rootView = inflater
				.inflate(R.layout.listnotification, container, false);

		listView1 = (ListView) rootView.findViewById(R.id.listView1);

		txtMsg = (TextView) rootView.findViewById(R.id.textView1);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs first so that listView1 has its adapter before the listeners are added; the click
		// listener reads MyArrList when a row is clicked.
		showNotifications();

		// ### List View Row Click Listener Start ..

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {

				// The clicked position indexes MyArrList directly, and notWeb is passed as the
				// image URL of a dialog that can be cancelled.
				showErrorDialogBase(
						MyArrList.get(index).get("notText").toString(),
						MyArrList.get(index).get("notDesc").toString(),
						getActivity(),
						MyArrList.get(index).get("notWeb").toString(), true);

			}
		});
		// ### List View Row Click Listener End

		this.setHasOptionsMenu(true);

	};

	/**
	 * Rebuilds MyArrList from scratch on each call; when the database returns null, only the empty
	 * message is shown and no adapter or touch listener is set.
	 */
	public void showNotifications() {

		localDb db = new localDb(getActivity());
		MyArrList = new ArrayList<HashMap<String, String>>();

		String[][] result = db.SelectAllNotificationData();

		int rows = 0;
		// A non-null but empty array takes the else branch, hiding the message and setting an
		// adapter with zero rows.
		if (result == null) {
			txtMsg.setVisibility(View.VISIBLE);
			txtMsg.setText("No Notification Found");
		} else {
			txtMsg.setVisibility(View.GONE);
			rows = result.length;

			for (int i = 0; i <= rows - 1; i++) {

				HashMap<String, String> map = new HashMap<String, String>();

				map.put("notId", result[i][0]);
				map.put("notText", result[i][1]);
				map.put("notDesc", result[i][2]);
				map.put("notType", result[i][3]);
				// Date comes from column 5 and the web value from column 4, so the columns are not
				// read in key order.
				map.put("notDate", result[i][5]);
				map.put("notWeb", result[i][4]);

				MyArrList.add(map);

			}

			// The adapter reads MyArrList each time it is asked for data, so the list must be
			// complete before this point.
			listView1.setAdapter(new ImageAdapter(getActivity()));

			// ### Move List View Start ..
			gestureDetector = new GestureDetector(new MyGestureDetector());
			// Passes every touch on the list to the gesture detector, which calls
			// MyGestureDetector.onFling.
			gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false for anything but a swipe leaves scrolling, flings and row
					// clicks to the ListView.
					if (gestureDetector.onTouchEvent(event)) {
						return true;
					}
					return false;
				}
			};

			listView1.setOnTouchListener(gestureListener);
			// ### Move List View END

			// ### ListView On Long Click Listener / List View Row Listener /
			// List item Long Click Listener Start
			registerForContextMenu(listView1);
		}
	}

	/**
	 * The position in the context menu info is the long-pressed row and indexes MyArrList;
	 * returning true marks every item as handled.
	 */
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		MyArrList.get(menuInfo.position).get("notId").toString();
		MyArrList.get(menuInfo.position).get("notText").toString();
		MyArrList.get(menuInfo.position).get("notDesc").toString();
		MyArrList.get(menuInfo.position).get("notWeb").toString();

		return true;

	}

	// ### Swip Motions to move list View Start
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * The row is chosen from the point where the fling started, through pointToPosition. The
		 * fling is rejected when the vertical drift exceeds SWIPE_MAX_OFF_PATH. The direction
		 * comes from the sign of the horizontal difference.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// If no row lies under the start point, pointToPosition gives -1 and MyArrList.get
			// throws; the catch absorbs this and any other exception, so the fling falls through
			// to return false.
			try {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					YourSlideRightToLeft(listView1.pointToPosition((int) e1.getX(), (int) e1.getY()));
					return true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					YourSlideLeftToRight(listView1.pointToPosition((int) e1.getX(), (int) e1.getY()));
					return true;
				}
			} catch (Exception e) {
				// nothing
			}
			// Only a swipe is consumed, so the touch listener returns true for that event alone;
			// any other fling is left to the ListView.
			return false;
		}
	}
	// ### Swip Motions to move list View End

	// ###======================================
	// ### Your Slide Right to left Code
	// ###======================================
	public void YourSlideRightToLeft(int index) {

		// Shows the notId of the swiped row; index must be a valid position in MyArrList.
		Toast.makeText(getActivity(), "<-- Your Slide Right to Left ImgID = "+ MyArrList.get(index).get("notId"),
				Toast.LENGTH_SHORT).show();
	}

	// ###======================================
	// ### Your Slide Left to Right Code
	// ### When user flick list left to right
	// ###======================================
	public void YourSlideLeftToRight(int index) {

		Toast.makeText(getActivity(), "---> Your Slide Left to Right ImgID = "+ MyArrList.get(index).get("notId"),
				Toast.LENGTH_SHORT).show();
	}

	// Your Custom Adapter
	// ### Custom Adapter Class Start

	public class ImageAdapter extends BaseAdapter {
		/**
		 * Used only to get the layout inflater in getView.
		 */
		private Context context;

		public ImageAdapter(Context c) {
			context = c;
		}

		@Override
		public int getCount() {
			// Reads the live size of MyArrList, so the row count follows whatever list the
			// fragment currently holds.
			return MyArrList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row's map; callers get row data by indexing
			// MyArrList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView;

			// Reuses a recycled row when the list offers one; both text fields are set on every
			// call, so a reused row never shows the text of its previous item.
			if (convertView == null) {

				rowView = inflater.inflate(R.layout.notific_row, null);

			} else {

				rowView = convertView;

			}

			TextView textView = (TextView) rowView.findViewById(R.id.textView1);

			textView.setText(MyArrList.get(position).get("notDate"));

			TextView textView1 = (TextView) rowView.findViewById(R.id.title);

			textView1.setText(MyArrList.get(position).get("notDesc"));

			return rowView;
		}
	}

	/**
	 * Builds a new centred dialog without a title bar on each call. When imgurl is empty the image
	 * view is hidden; otherwise Glide loads the URL into it. The button always dismisses the
	 * dialog, and canceled only controls dismissal by back press or by touching outside.
	 */
	public void showErrorDialogBase(final String title, String message,
			Context cn, String imgurl, final boolean canceled) {
		try {

			final Dialog dialog = new Dialog(cn);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setContentView(R.layout.notifdialog);

			final Button cancelbyn = (Button) dialog
					.findViewById(R.id.btnProceed);

			TextView desctxt = (TextView) dialog.findViewById(R.id.msg);
			TextView titletxt = (TextView) dialog.findViewById(R.id.title);
			ImageView webcontent = (ImageView) dialog
					.findViewById(R.id.webView1);

			titletxt.setText(title);
			Log.d("webimage", imgurl);

			// Comparing from the literal side means a null imgurl does not throw here and goes to
			// the Glide branch.
			if (!"".equals(imgurl)) {

				Glide.with(cn).load(imgurl).into(webcontent);

			} else {
				webcontent.setVisibility(View.GONE);
			}

			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.setCancelable(canceled);
			// A transparent window background lets the layout's own drawable show in place of the
			// default dialog frame.
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

			cancelbyn.setVisibility(View.VISIBLE);

			cancelbyn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			desctxt.setText(message);

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs onCreateOptionsMenu to have run first, since notifCount is only assigned there.
	 */
	private void setNotifCount() {

		notifCount.setText(String.valueOf(Utils.cartlist.size()));
		getActivity().supportInvalidateOptionsMenu();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu, menu);

		// The badge shows the size of Utils.cartlist at the moment the menu is built; it changes
		// only when the menu is rebuilt.
		MenuItem item = menu.findItem(R.id.menu_add);
		MenuItemCompat.setActionView(item, R.layout.feed_update_count);
		notifCount = (Button) MenuItemCompat.getActionView(item).findViewById(
				R.id.notif_count);
		notifCount.setText(String.valueOf(Utils.cartlist.size()));
		// Does the same as selecting menu_add: the cart fragment replaces the container, and the
		// back-stack entry is named after the activity class.
		notifCount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String tag = getActivity().getClass().getName();
				MyCartFragment fmnotif = new MyCartFragment();
				FragmentTransaction transaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.container, fmnotif);
				transaction.addToBackStack(tag);
				transaction.commit();
			}
		});

		SearchView searchView;
		MenuItem searchItem = menu.findItem(R.id.menu_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setQueryHint(getString(R.string.search));

		EditText searchEditView = (EditText) searchView
				.findViewById(R.id.search_src_text);
		searchEditView.setHintTextColor(getResources().getColor(R.color.white));

		searchView.setOnQueryTextListener(OnQuerySearchView);

		menu.findItem(R.id.menu_add).setVisible(true);
		menu.findItem(R.id.menu_search).setVisible(true);

		// Resets the flag each time the menu is built; only selecting menu_search sets it to true.
		searchCheck = false;
	}

	private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {
		public boolean onQueryTextChange(String newText) {
			return false;
		}

		// Opens ProductsFragment with the query as both category id and name and with type
		// "search"; returning false lets the SearchView run its default submit handling too.
		public boolean onQueryTextSubmit(String query) {

			Log.d("Search Value", query);
			String tag = getActivity().getClass().getName();
			ProductsFragment fmnotif = new ProductsFragment();
			Bundle b = new Bundle();
			b.putString("argCategoryId", query);
			b.putString("argCategoryName", query);
			b.putString("argCategoryType", "search");

			fmnotif.setArguments(b);
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.container, fmnotif);
			transaction.addToBackStack(tag);
			transaction.commit();

			return false;
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item id, including ids this switch does not handle.
		switch (item.getItemId()) {
		case R.id.menu_add:
			String tag = getActivity().getClass().getName();
			MyCartFragment cart = new MyCartFragment();
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.container, cart);
			transaction.addToBackStack(tag);
			transaction.commit();
			break;
		case R.id.menu_search:
			searchCheck = true;
			break;

		}
		return true;

	}

}
