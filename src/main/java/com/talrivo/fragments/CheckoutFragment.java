/*
 * Shows the checkout screen: it reads order totals and cart data from the fragment arguments,
 * shows them converted at the current currency rate, prefills contact fields from HomeActivity and
 * the local member record, and loads area lists into spinners. onCreate must run before
 * onCreateView, because onCreateView parses the argument strings. onCreateView then starts
 * downloadAreas; its result fills the hidden country spinner, whose selection listener triggers
 * downloadStates to refill the area spinner. The checkout button runs processCheckout, which
 * validates the form, stores address details in shared preferences and posts the order with
 * DownloadSearchFileAsync. showResult then either shows the server's error text or empties the
 * shared cart and opens the payment page in the Web activity. A network or parse failure while
 * loading lists replaces the screen with NointernetFragment, and the options menu offers search
 * and a cart counter.
 */
package com.talrivo.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.talrivo.AppController;
import com.talrivo.HomeActivity;
import com.talrivo.R;
import com.talrivo.Util;
import com.talrivo.Web;
import com.talrivo.localDb;
import com.talrivo.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutFragment extends Fragment {
    public static final int DIALOG_DOWNLOAD_JSON_PROGRESS = 0;
    /**
     * Built once when the fragment is constructed, so it uses whatever Util.srvpath holds at that
     * moment; downloadAreas requests it.
     */
    String urlCountry = Util.srvpath+"getCountry.php";
    /**
     * Rows for the area spinner, each a map with at least zone_id and name; onCreateView seeds
     * three default rows and downloadStates replaces them with the server's rows.
     */
    private ArrayList<HashMap<String, String>> StateList;
    /**
     * Rows parsed from the country endpoint; downloadStates reads country_id and name from the row
     * at the country spinner's selected position.
     */
    private ArrayList<HashMap<String, String>> CountryList;
    private Spinner spinnerState;
    private Spinner spinnerCountry;
    /**
     * Values copied from the fragment arguments in onCreate; argtotal, argdisc, shipAmnt and
     * argsubtotal must be numeric strings because onCreateView parses them, and most of these are
     * also posted unchanged with the order.
     */
    private String argtotal,argsubtotal,argqty,argdisc,argdiscrate,shipingName,shipAmnt,orderProducts,customer_id,mememail,memname,memaddress,memphone, couponCode;
    private TextView txtdisc,valdisc,valfinal,valqty,valtotal,txtfinal,txttotal,textqty,txtFragmentRoute;
    private EditText txtName,txtContact,txtAddress,txtUsername,txtNote,editPincode;
    private Button btncheckout,notifCount;
    protected SharedPreferences sh_Pref;
    protected SharedPreferences.Editor toEdit;
    /**
     * zoneid picks the preselected area in spinnerState; state_name, currencyName and
     * currencyValue are captured in processCheckout and read later by getParams.
     */
    private String zoneid,shipName,country_id,country_name,state_id,state_name,currencyName,currencyValue;
    String argTotalItems;
    protected String order_id;
    ProgressDialog mProgressDialog;
    /**
     * Set when the search menu item is tapped and reset whenever the options menu is rebuilt.
     */
    private boolean searchCheck;
    private ProgressDialog pDialog;
    /**
     * Filled from the order response in DownloadSearchFileAsync and read by showResult;
     * strStatusID holds the String returned by getString, so the equals("0") test compares
     * strings.
     */
    private Object  strStatusID;
    private CharSequence strError;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Clears whatever the host container already holds before this layout is inflated into it.
        container.removeAllViews();
        View RootView = inflater.inflate(R.layout.checkout, container, false);
        getActivity().setTitle("Checkout");
        // Default area rows, so the area spinner has entries before any server data arrives; all
        // three share zone_id "1".
        StateList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("zone_id", "1");
        map.put("name","Kandivali");
        StateList.add(map);
        HashMap<String, String> map1 = new HashMap<String, String>();
        map1.put("zone_id", "1");
        map1.put("name","Borivali");
        StateList.add(map1);
        HashMap<String, String> map2 = new HashMap<String, String>();
        map2.put("zone_id", "1");
        map2.put("name","Malad");
        StateList.add(map2);

        CountryList = new ArrayList<HashMap<String, String>>();

        txttotal=(TextView) RootView.findViewById(R.id.txttotal);
        valtotal=(TextView) RootView.findViewById(R.id.valtotal);
        txtdisc=(TextView) RootView.findViewById(R.id.txtdisc);
        valdisc=(TextView) RootView.findViewById(R.id.valdisc);
        txtfinal=(TextView) RootView.findViewById(R.id.txtfinal);
        valfinal=(TextView) RootView.findViewById(R.id.valfinal);
        textqty=(TextView) RootView.findViewById(R.id.textqty1);
        valqty=(TextView) RootView.findViewById(R.id.valqty);
        txtName=(EditText) RootView.findViewById(R.id.txtName);
        txtContact=(EditText) RootView.findViewById(R.id.txtContact);
        txtAddress=(EditText) RootView.findViewById(R.id.txtAddress);
        txtUsername=(EditText) RootView.findViewById(R.id.txtUsername);
        txtNote=(EditText) RootView.findViewById(R.id.editText1);
        editPincode=(EditText) RootView.findViewById(R.id.editPincode);
        spinnerCountry=( Spinner )RootView.findViewById(R.id.spinnerCountry);
        spinnerState=( Spinner )RootView.findViewById(R.id.spinnerState);
        // Contact comes from HomeActivity and the field is disabled, so the user cannot edit it
        // and the empty-contact check in processCheckout fails only when that value is empty.
        txtContact.setText(HomeActivity.mem_mobile);
        txtContact.setEnabled(false);

         // The country spinner stays hidden but still receives an adapter, because its selection
         // listener is what starts downloadStates.
         spinnerCountry.setVisibility(View.GONE);

        txtName.setText(HomeActivity.memname);

        // Asynchronous; the list arrives later on the main thread through the Volley listener.
        downloadAreas();

        // Setting a non-empty adapter makes the Spinner report its initial selection, so this
        // fires once the country list is bound and again on each later change, each time
        // refetching the area list.
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3)
            {
                downloadStates();
            };

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
                // do nothing
            };
        });

        btncheckout=(Button) RootView.findViewById(R.id.btncheckout);

        // Amounts are held in base currency and multiplied by the current rate for display; for
        // example, a rate of 2.0 and argdisc "50" shows the symbol followed by " 100.0". A null or
        // non-numeric argument makes parseDouble throw here.
        double disc =Util.getCurrencyValue()*Double.parseDouble(argdisc);
        double ship =Util.getCurrencyValue()*Double.parseDouble(shipAmnt);
        // valdisc holds two lines, the discount amount and then the shipping amount, matching the
        // two labels set on txtdisc below.
        valdisc.setText(Util.getCurrencysymbol()+" " +String.valueOf(disc)+"\n"+Util.getCurrencysymbol()+" " +String.valueOf(ship));
        double total=Util.getCurrencyValue()*Double.parseDouble(argtotal);
        valtotal.setText(Util.getCurrencysymbol()+" "+String.valueOf(total));
        txtdisc.setText("Discount "+argdiscrate+"%."+"\n"+shipingName);
        // The final figure shown is argsubtotal converted at the same rate.
        double final_ship =Util.getCurrencyValue()*Double.parseDouble(argsubtotal);
        valfinal.setText(Util.getCurrencysymbol()+" "+String.valueOf(final_ship));
        valqty.setText(argqty);

        btncheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processCheckout();

            }
        });

        // Retrieve the stored member record
        localDb dbHelper = new localDb(getActivity());
        // SelectData returns the stored row as a String array, or null when there is none, in
        // which case the member fields stay null.
        String[] Emp = dbHelper.SelectData("3");
        if (Emp != null) {

            // A short array or a null entry throws inside this block and is only logged; fields
            // assigned before the failure keep their values.
            try {
                mememail = Emp[1].toString(); // Email
                memname = Emp[3].toString(); // Name
                memaddress = Emp[5].toString(); // Address
                memphone = Emp[4].toString(); // Contact


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Shared through Util so showResult can put it, URL-encoded, into the payment page
        // address.
        Util.userEmail=mememail;
        // txtUsername is prefilled with the stored contact number and is later posted as
        // shipEmail.
        txtUsername.setText(memphone);
        customer_id = HomeActivity.customer_id;
        // Binds the default rows now; downloadStates rebinds after the server list arrives.
        spinnerState();
        RootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return RootView;
    }

    /**
     * Clears CountryList, then queues a GET for the JSON array of countries; each element becomes
     * a map of its keys to their string values, and the finished list is bound through
     * spinnerCountry.
     */
    public void downloadAreas() {
        CountryList.clear();
        final JsonArrayRequest memberReq = new JsonArrayRequest(urlCountry,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The response can arrive after the fragment has been detached, when
                        // getActivity is null and none of the steps below could run.
                        if (getActivity() == null) return;
                        Log.d("Country",response.toString());
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject obj = response.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();

                                Iterator<String> iter = obj.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    String value = obj.getString(key);
                                    map.put(key, value);
                                    Log.d("LOGev", key + "-" + value);
                                }
                                CountryList.add(map);
                            }

                            spinnerCountry();
                        } catch (Exception e) {
                            // A malformed element aborts the whole load and shows
                            // NointernetFragment; the back stack entry is named after the activity
                            // class so Back returns here.
                            e.printStackTrace();
                            Fragment nointernetFragment = new NointernetFragment();
                            String strName = getActivity().getClass().getName();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.container, nointernetFragment);
                            fragmentTransaction.addToBackStack(strName);
                            fragmentTransaction.commit();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, not only a lost connection, leads to the same
                // NointernetFragment screen.
                if (getActivity() == null) return;
                Fragment nointernetFragment = new NointernetFragment();
                String strName = getActivity().getClass().getName();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, nointernetFragment);
                fragmentTransaction.addToBackStack(strName);
                fragmentTransaction.commit();

            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(memberReq);

    }

    /**
     * Reads the country row at the spinner's selected position, so CountryList must already hold
     * that index; the id becomes the country query parameter, e.g. id "99" requests
     * getStates.php?country=99.
     */
    public void downloadStates()
    {

        country_id = CountryList.get(spinnerCountry.getSelectedItemPosition()).get("country_id");
        country_name = CountryList.get(spinnerCountry.getSelectedItemPosition()).get("name");

        String StateUrl=Util.srvpath+"getStates.php?country="+country_id;
        // Emptied before the request is queued so the new rows replace the defaults instead of
        // being appended to them.
        StateList.clear();
        final JsonArrayRequest memberReq = new JsonArrayRequest(StateUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Country",response.toString());
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject obj = response.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();

                                Iterator<String> iter = obj.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    String value = obj.getString(key);
                                    map.put(key, value);
                                    Log.d("LOGev", key + "-" + value);
                                }
                                StateList.add(map);
                            }

                            // Rebinding creates a new adapter over the refilled list and reapplies
                            // the zoneid selection.
                            spinnerState();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Fragment nointernetFragment = new NointernetFragment();
                            String strName = getActivity().getClass().getName();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.container, nointernetFragment);
                            fragmentTransaction.addToBackStack(strName);
                            fragmentTransaction.commit();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Fragment nointernetFragment = new NointernetFragment();
                String strName = getActivity().getClass().getName();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, nointernetFragment);
                fragmentTransaction.addToBackStack(strName);
                fragmentTransaction.commit();

            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(memberReq);


    }
    //Spinner custom adapter
    public void spinnerCountry()
    {
        // Shows each row's name value in textView1 of the spinneritem layout.
        SimpleAdapter adapter = new SimpleAdapter(
                getActivity(), CountryList,
                R.layout.spinneritem, new String[] {
                "name" }, new int[] {
                R.id.textView1});


        spinnerCountry.setAdapter(adapter);
    }
    private void spinnerState() {

        SimpleAdapter adapter = new SimpleAdapter(
                getActivity(), StateList,
                R.layout.spinneritem, new String[] {
                "name" }, new int[] {
                R.id.textView1});

        spinnerState.setAdapter(adapter);

        // Every matching row calls setSelection, so the last match wins: with the three default
        // rows and zoneid "1", index 2 ends selected. equalsIgnoreCase returns false for a null
        // zoneid, leaving the spinner at position 0, and a row without zone_id would throw here.
        for(int i=0;i<StateList.size();i++) {
            // Select the entry whose zone matches the stored zone
            if (StateList.get(i).get("zone_id").equalsIgnoreCase(zoneid)) {
                spinnerState.setSelection(i);
            }
        }
    }

    /**
     * Builds a titled message dialog from the erdialog layout; Back and outside taps cannot close
     * it, only the proceed button.
     */
    public void diplayMessageDialog(String title,String msg) {

        final Dialog dialog=new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.erdialog);

        Button proceedButton = (Button)dialog. findViewById(R.id.btnProceed);
        LinearLayout ll =(LinearLayout)dialog.findViewById(R.id.layout_root);
        TextView txtMsg=(TextView)dialog.findViewById(R.id.msg);
        TextView txtTitle=(TextView)dialog.findViewById(R.id.title);
        txtTitle.setText(title);

        // The root layout slides in over 500 ms, overriding the duration in the animation
        // resource.
        Animation anima = AnimationUtils.loadAnimation(getActivity(), R.anim.slideintop);
        anima.setDuration(500);
        ll.startAnimation(anima);

        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        txtMsg.setText(msg);
        dialog.show();

    }
    /**
     * Checks the fields in a fixed order and stops at the first empty one, showing its message and
     * returning false; e.g. with name and contact filled but address empty the user sees "Please
     * Enter Address" and nothing is saved or sent. True means the order request was queued, not
     * that the server accepted it.
     */
    public boolean processCheckout() {

       {
            if (txtName.getText().length() == 0) {
                diplayMessageDialog("Checkout", "Please Enter Name");
                return false;
            }else if (txtContact.getText().length() == 0) {
                diplayMessageDialog("Checkout", "Please Enter Contact No");
                return false;
            }
            if (txtAddress.getText().length() == 0) {
                diplayMessageDialog("Checkout", "Please Enter Address");
                return false;
            }
            else
            if (editPincode.getText().toString().length() == 0) {
                diplayMessageDialog("Checkout", "Please Enter Pincode");
                return false;
            }
            String email = txtUsername.getText().toString();
            String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
            Pattern pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(email);
            matcher.matches();

            state_id = "10";
            // Reads the row at the area spinner's selected position, so StateList must hold an
            // entry there when checkout is pressed.
            state_name = StateList.get(spinnerState.getSelectedItemPosition()).get("name");
            // The symbol and rate are captured now and sent with the order as strings.
            currencyName=Util.getCurrencysymbol();
            currencyValue=String.valueOf(Util.getCurrencyValue());

            // The address goes to a private preferences file named Shipping Credentials, separate
            // from the default preferences that savePreferences writes below.
            sh_Pref = getActivity().getSharedPreferences("Shipping Credentials", getActivity().MODE_PRIVATE);
            toEdit = sh_Pref.edit();
            // Store the shipping address
            toEdit.putString("txtAddress", txtAddress.getText().toString());
            toEdit.commit();

            savePreferences("txtName", txtName.getText().toString());
            savePreferences("txtContact", txtContact.getText().toString());
            savePreferences("txtAddress", txtAddress.getText().toString());

            // Called last, only after every check has passed and the fields are saved.
            DownloadSearchFileAsync();

        }
        return true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments Bundle; getArguments returns null
        // otherwise and the first getString throws. onCreate runs before onCreateView, which
        // parses these values.
        Bundle bundle = this.getArguments();
        orderProducts = bundle.getString("orderProducts");
        argtotal = bundle.getString("argtotal");
        argdisc = bundle.getString("argdisc");
        argdiscrate = bundle.getString("argdiscrate");
        shipingName = bundle.getString("shipingName");
        shipAmnt = bundle.getString("shipAmnt");
        argsubtotal = bundle.getString("argsubtotal");
        argqty = bundle.getString("argqty");
        argTotalItems = bundle.getString("argTotalItems");
        couponCode=bundle.getString("couponCode");
        analyticsApp();
    }

    /**
     * Sends one screen view hit named Main; any exception, such as the Application not being an
     * AppController, is ignored so the screen still opens.
     */
    public void analyticsApp() {

        try {
            AppController application = (AppController) getActivity().getApplication();
            Tracker mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);

            mTracker.setScreenName("Main");

            mTracker.send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception e) {
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with reportActivityStop in onStop so the analytics session follows the fragment's
        // visible lifetime.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }
    /**
     * Update UI elements from shared preferences
     */
    private void loadSavedPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // These values are read before the savePreferences calls below overwrite them; a missing
        // key yields the key name itself as the default.
        String strName = sharedPreferences.getString("txtName", "txtName");
        String strContact = sharedPreferences.getString("txtContact", "txtContact");
        String strAddress = sharedPreferences.getString("txtAddress", "txtAddress");

        savePreferences("txtName", txtName.getText().toString());
        savePreferences("txtContact", txtContact.getText().toString());
        savePreferences("txtAddress", txtAddress.getText().toString());

        if(sharedPreferences.contains("txtName"))
        {
            txtName.setText(strName);
            txtContact.setText(strContact);
            txtAddress.setText(strAddress);
        }else{
            txtName.setText(memname);
            txtAddress.setText(memaddress);
            txtContact.setText(memphone);

        }
    }
    /**
     * Save a UI value in the default shared preferences
     */
    private void savePreferences(String key, String value) {
        // commit writes synchronously on the calling thread; each call opens its own editor, so
        // three calls mean three separate writes.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * Creates the non-cancelable dialog; showpDialog and hidepDialog dereference pDialog, so this
     * must run before either of them.
     */
    public void inProgess(){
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
     * Posts the order as form fields behind a modal progress dialog that Back and outside taps
     * cannot close; both listeners dismiss it, so it closes on success, on a parse failure and on
     * a network error.
     */
    private void DownloadSearchFileAsync() {

        final ProgressDialog loading = ProgressDialog.show(getActivity(), "Ordering", "Please wait...", false, false);
        String url =Util.srvpath+"chektransaction.php";

        StringRequest stringRequest =new StringRequest(Request.Method.POST, url,
          new Response.Listener<String>() {
             @Override
                 public void onResponse(String response) {
                  loading.dismiss();

                    System.out.println(response);
                  try {
                    // The response must be a JSON object with StatusID, OrderID and Error; a
                    // missing key or a non-JSON body throws, shows the exception text in a toast
                    // and skips showResult.
                    JSONObject obj = new JSONObject(response);
                      strStatusID=obj.getString("StatusID");
                      order_id=obj.getString("OrderID");
                    Log.d("LOG USER", String.valueOf(strStatusID));
                    strError = obj.getString("Error");
                     }catch (JSONException e){
                     e.printStackTrace();
                     Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                     return;
                          }
                    showResult();
                    }
              },
              new Response.ErrorListener() {
                     @Override
                  public void onErrorResponse(VolleyError volleyError) {
                  loading.dismiss();
                  // Network or server errors only show a toast; the form stays filled, so the user
                  // can press checkout again.
                  Toast.makeText(getActivity(),volleyError.getMessage(), Toast.LENGTH_LONG).show();
                }
              }) {
                @Override
                 protected Map<String, String> getParams() throws AuthFailureError {
                   Map<String, String> params = new HashMap<String, String>();

                params.put("shipMobile", txtContact.getText().toString());
                params.put("shipName", txtName.getText().toString());
                params.put("shipEmail", txtUsername.getText().toString());
                params.put("strUser",mememail);
                // The address text is sent under the key shipContact, while shipEmail carries the
                // txtUsername field.
                params.put("shipContact",txtAddress.getText().toString());
                params.put("argTotalItems",argTotalItems);
                params.put("couponCode",couponCode);
                params.put("strOrder",orderProducts);
                params.put("shipAmnt",shipAmnt);
                params.put("shipingName",shipingName);
                params.put("strtotal",argtotal);
                params.put("strdisc",argdisc);
                params.put("strdiscrate",argdiscrate);
                params.put("strsubtotal",argsubtotal);
                params.put("strqty",argqty);
                params.put("editPincode", editPincode.getText().toString());
                // Country is sent as a fixed value rather than from the hidden country spinner,
                // and strimei is sent empty.
                params.put("country_name", "India");
                params.put("customer_id", customer_id);
                params.put("state_name",state_name);
                params.put("currencyValue",currencyValue);
                params.put("currencyName",currencyName);
                params.put("strNote",txtNote.getText().toString());
                params.put("strimei","");
              Calendar c = Calendar.getInstance();
            System.out.println("Current time => "+ c.getTime());

             // The order time is formatted in the device's default time zone and locale as
             // year-month-day and hours:minutes:seconds on a 24-hour clock.
             SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = df.format(c.getTime());
                params.put("strDate",formattedDate);
            return params;
               }
             };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
    /**
     * A StatusID of "0" shows the server's Error text in a dialog and keeps the cart; any other
     * value empties the cart and opens the Web activity on the payment page for the returned
     * order_id.
     */
    public void showResult() {
                if (strStatusID.equals("0")){
                    final Dialog dialog=new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.erdialog);

                    Button proceedButton = (Button)dialog. findViewById(R.id.btnProceed);
                    TextView txtMsg=(TextView)dialog.findViewById(R.id.msg);
                    TextView txtTitle=(TextView)dialog.findViewById(R.id.title);
                    txtTitle.setText("  Error!");

                    dialog.getWindow().setGravity(Gravity.CENTER);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    txtMsg.setText(strError);
                    proceedButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });
                    dialog.show();
                }
                else{
                    for (int i = 0; i < Utils.cartlist.size(); i++) {
                        Utils.cartlist.remove(i);
                    }
                    // clear() leaves cartlist empty before the payment page opens, so the cart
                    // counter reads zero when the menu is next built.
                    Utils.cartlist.clear();
                    Intent thanksIntent = new Intent(getActivity(),Web.class);
                    // The member email is URL-encoded so characters such as @ or + stay inside one
                    // query value.
                    thanksIntent.putExtra("strUrl", " https://shop.example/mpay.php?order_id=" + order_id + "&userid=" + Uri.encode(Util.userEmail));
                    startActivity(thanksIntent);
                }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Listener for the toolbar search box: a submitted query opens ProductsFragment with the query
     * as both category id and name and the type "search".
     */
    private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            Log.d("Search Value", query);

            String strName =  getActivity().getClass().getName();
            // Create new fragment and transaction
            Fragment proFragment = new ProductsFragment();

            Bundle args = new Bundle();
            args.putString("argCategoryId",query );
            args.putString("argCategoryName", query);
            args.putString("argCategoryType","search");
            proFragment.setArguments(args);

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Replace whatever is in the fragment_container view with this
            // fragment,
            // and add the transaction to the back stack if needed
            fragmentTransaction.replace(R.id.container, proFragment);
            fragmentTransaction.addToBackStack(strName);
            fragmentTransaction.commit();

            // Returning false leaves the submit marked as not handled, so the SearchView may also
            // run its own default action.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            if(searchCheck){
            }
            return false;
        }
    };
    /**
     * Needs notifCount, which exists only after onCreateOptionsMenu has inflated the menu;
     * invalidating the menu then rebuilds it with the new count.
     */
    private void setNotifCount() {
        notifCount.setText(String.valueOf(Utils.cartlist.size()));
        getActivity().supportInvalidateOptionsMenu();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        //use custom layout for menu item
        inflater.inflate(R.menu.menu, menu);

        MenuItem item = menu.findItem(R.id.menu_add);
        // A menu item with a custom action view does not send taps to onOptionsItemSelected, so
        // the counter button gets its own listener below, which opens the cart.
        MenuItemCompat.setActionView(item,R.layout.feed_update_count);
        View count = MenuItemCompat.getActionView(item);
        notifCount = (Button)count.findViewById(R.id.notif_count);
        // Shows the cart size at the moment the menu is built.
        notifCount.setText(String.valueOf(Utils.cartlist.size()));
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strName =  getActivity().getClass().getName();
                Fragment myCartFragment = new MyCartFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, myCartFragment);
                fragmentTransaction.addToBackStack(strName);
                fragmentTransaction.commit();

            }
        });

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));

        searchView.setQueryHint(getString(R.string.search));
        // search_src_text is the SearchView's internal text field; finding it lets the hint be
        // drawn in white.
        EditText searchText = (EditText)searchView.findViewById(R.id.search_src_text);
        searchText.setHintTextColor(getResources().getColor(R.color.white));
        searchView.setOnQueryTextListener(OnQuerySearchView);

        MenuItem myCartItem = menu.findItem(R.id.menu_add);
        myCartItem.setVisible(true);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchItem.setVisible(true);
        searchCheck = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Returns true for every item, including ones not matched here, so each is reported as
        // consumed.
        switch (id) {
            case R.id.menu_add:
                String strName = getActivity().getClass().getName();
                Fragment myCartFragment = new MyCartFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, myCartFragment);
                fragmentTransaction.addToBackStack(strName);
                fragmentTransaction.commit();
                break;
            case R.id.menu_search:
                // Only records the tap; the search itself starts from OnQuerySearchView when a
                // query is submitted.
                searchCheck = true;
                break;
            default:
                break;
        }
        return true;
    }
}
