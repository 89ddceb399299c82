/*
 * Lets a user submit an enquiry with name, contact number, message, email and an enquiry type
 * picked from a spinner. onCreate reads the stored email and builds the progress dialog, then
 * fetches the enquiry types for that email. Those types fill list, which backs the spinner, and
 * the spinner listener stores the choice in selectedItem. The button runs SaveData(), which
 * validates the form and then calls register() to POST all five values. The server's Error text
 * from the reply is shown by showResult().
 */
package com.talrivo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {
	
	Context context=this;
	Util u = new Util();
	 public AlertDialog.Builder ad;
	 AlertDialog.Builder alertDialogBuilder;
	protected static final String TAG = null;
	public static final int DIALOG_DOWNLOAD_JSON_PROGRESS = 0;
	String regId;

	LocationManager locationManager;
 	LocationListener locationListener;
 	String strError,strStatusID;
    private String mememail;
    String strphoneType,IMEINumber,SIMSerialNumber,SIMCountryISO,softwareVersion,voiceMailNumber,networkCountryISO,subscriberID, possibleEmail;
    boolean isRoaming;

    double lat1, long1;
    long id;
	ProgressDialog mProgressDialog;

	 EditText txtUser,txtName,txtContact,txtMessage;
	 
	 /**
	  * Only selectedItem has an initializer in this declaration, so it starts as "" while the
	  * other five strings start as null.
	  */
	 public String customerEmail, customerPassword, customerAddress, customerContact, customerName,selectedItem = "";
	 
	 private ProgressDialog pDialog;
	 /**
	  * downloadAreas() appends to this list in response order, and the spinner's adapter wraps it.
	  * Nothing in this class clears it.
	  */
	 List<String> list = new ArrayList<String>();
	 private Spinner spinner;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must come before setContentView, which is why this call sits first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.feedback);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		RelativeLayout r1 		  = (RelativeLayout) findViewById(R.id.r1);
	     
	     txtUser  	 		 = (EditText) findViewById(R.id.txtEmail);	    
		 txtName             = (EditText) findViewById(R.id.txtName);		
		 txtContact          = (EditText) findViewById(R.id.txtContact);
		 txtMessage          = (EditText) findViewById(R.id.txtMessage);
		
		spinner = (Spinner) findViewById(R.id.spinner1);
		
		// The order matters. getInternalDataUser() sets mememail, which the URL in downloadAreas()
		// needs. inProgess() creates pDialog, which showpDialog() dereferences.
		getInternalDataUser();
		inProgess();
		downloadAreas();
		 
		 Button btnRegistor = (Button) findViewById(R.id.btnRegister);
			btnRegistor.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					SaveData();
				}});
		 
		
		
	}
	
/**
 * Checks name, contact and message for emptiness, then the email format and then an empty email.
 * The first failure shows its message, focuses the field and returns false. If everything passes,
 * it starts register() and returns true without waiting for the server.
 */
public boolean SaveData() {
		
		Dialog ad = new Dialog(context); 	
	
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setContentView(R.layout.erdialog);

		Button goBtn= (Button) ad
				.findViewById(R.id.btnProceed);
		
		
		TextView msg = (TextView) ad.findViewById(R.id.msg);
		TextView title = (TextView) ad.findViewById(R.id.title);
		
		title.setText("  Feedback");
		
		ad.getWindow().setGravity(Gravity.CENTER);
	
		ad.getWindow().setBackgroundDrawableResource(
											    android.R.color.transparent);
												
		goBtn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				ad.dismiss();	
			
			}});
		
		
		if(txtName.getText().length() == 0){
			
			msg.setText("Please Type Name");
			ad.show();
			this.txtName.requestFocus();
			return false;		
		}
		
		if(txtContact.getText().length() == 0){
			
			msg.setText("Please Type Contact Number");
			ad.show();
			this.txtContact.requestFocus();
			return false;		
		}
		
		if(txtMessage.getText().length() == 0){
			
			msg.setText("Please Type Message");
			ad.show();
			this.txtMessage.requestFocus();
			return false;		
		}
		
		String email1  	= txtUser.getText().toString();
		Pattern emailPattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
		Matcher matcher = emailPattern.matcher(email1);
		
		if (matcher.matches() == false) {

			msg.setText("Please Enter Valid Email Id ");
			ad.show();
			txtUser.requestFocus();
			return false;		
	
		}

		if(txtUser.getText().length() == 0){
			
			msg.setText("Please input [Email] ");
			ad.show();
			this.txtUser.requestFocus();
			return false;		
		}
		
		register();
		return true;
		
	}



	/**
	 * Only builds the dialog and does not show it. The dialog cannot be cancelled, so only
	 * hidepDialog() removes it.
	 */
	public void inProgess(){
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Please wait...");
		pDialog.setCancelable(false);
	}

	/**
	 * The isShowing() guard means repeated calls show the dialog only once.
	 */
	private void showpDialog() {
		if (!pDialog.isShowing())
			pDialog.show();
	}


	/**
	 * The guard stops a second dismiss when the dialog is already hidden.
	 */
	private void hidepDialog() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}



	/**
	 * Wraps list in a simple adapter, so the spinner shows exactly the strings that
	 * downloadAreas() collected.
	 */
	public void setNotficationSpinner(){
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
	}


	/**
	 * Stores the string form of the chosen item. onNothingSelected keeps the previous value.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			selectedItem = parent.getItemAtPosition(pos).toString();
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}




   /**
    * GETs a JSON array from getEnquiryTypes.php with mememail URL-encoded as userEmail. Each
    * element's enquiryType is appended to list and then the spinner is set up. For example,
    * [{"enquiryType":"Billing"},{"enquiryType":"Support"}] gives the options Billing and Support.
    */
   public void downloadAreas(){
		showpDialog();
		
	String url = Util.getSrvpath()+ "getEnquiryTypes.php?userEmail="+ Uri.encode(mememail);

		JsonArrayRequest req = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				Log.d(TAG, response.toString());

				// If an element is not an object or lacks enquiryType, the catch shows a toast and
				// the spinner is not set up. Items added before the failure stay in list.
				// hidepDialog() runs after the try either way.
				try {
					// Parsing json array response
					// loop through each json object
					for (int i = 0; i < response.length(); i++) {
						JSONObject person = (JSONObject) response.get(i);

						list.add(person.getString("enquiryType"));
					}
					setNotficationSpinner();

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"Error: " + e.getMessage(),
							Toast.LENGTH_LONG).show();
				}
				hidepDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(),
						error.getMessage(), Toast.LENGTH_SHORT).show();

				// hide the progress dialog
				hidepDialog();
			}
		});

		AppController.getInstance().addToRequestQueue(req);

	}		
		
	
	/**
	 * A missing record leaves mememail as "". Otherwise element 1 of the record is used. Either
	 * value is also copied into the static Util.userEmail.
	 */
	public void getInternalDataUser() 
	  {
          
        localDb ldb = new localDb(context);
        String[] user = ldb.SelectData("3");
          if (user == null) 
          {
                 mememail= "";
          }
          else 
          {
                 mememail= user[1].toString();
          }
          
          
          Util.userEmail = mememail;
          
	  }
	  
	

	/**
	 * POSTs the form to submitCustEnquiry.php through the shared Volley queue, behind a progress
	 * dialog that cannot be cancelled. Both listeners dismiss that dialog before doing anything
	 * else.
	 */
	private void register() {
	
		
		final ProgressDialog loading = ProgressDialog.show(this, "Registering", "Please wait...", false, false);

		String url = Util.getSrvpath() + "submitCustEnquiry.php";
	
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
		    @Override
		    public void onResponse(String response) { 
		    	
		    	Log.d("RESPLOGIN",response);
		        
		        //Disimissing the progress dialog
		        loading.dismiss();    
		        
		        Log.d("RSCNFM",response);
		        
		        
		        // Expects "StatusID" and "Error". On a parse failure its message is shown as a
		        // toast, as a failed request's is, and showResult() does not run.
		        try {
					JSONObject json =  new JSONObject(response);
					
					strStatusID = json.getString("StatusID");
					Log.d("LOG USER",strStatusID);
					
					
					strError = json.getString("Error");
					Log.d("LOG strError",strError);
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(FeedbackActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
		        
		        
		        showResult();
		    }
		},
		        new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError volleyError) {
		        //Dismissing the progress dialog
		        loading.dismiss();
		        
		        //Showing toast
		        Toast.makeText(FeedbackActivity.this, volleyError.getMessage(), Toast.LENGTH_LONG).show();
		    }
		}) {
		    @Override
		    protected Map<String, String> getParams() throws AuthFailureError {
		        //Creating parameters
		        Map<String,String> params = new HashMap<String, String>();
		        
		        
		        
		        // Volley calls getParams() when it builds the form-encoded body, so the field
		        // texts are read at send time.
		        params.put("strUser", txtUser.getText().toString());
				params.put("strName", txtName.getText().toString());
				params.put("strContact", txtContact.getText().toString());
				params.put("strMessage", txtMessage.getText().toString());
				// Holds whatever the spinner listener last stored. It stays empty if the list never
				// loaded.
				params.put("enquiryType", selectedItem);
				
		        
		        //returning parameters
		        return params;
		    }
		};

		//Adding request to the queue
		AppController.getInstance().addToRequestQueue(stringRequest);
		    
	} 

	 /**
	  * Shows the server's Error text whatever StatusID holds. Its button closes only the dialog.
	  */
	 public void showResult()
	 {
		 Dialog ad = new Dialog(context); 	

			ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ad.setContentView(R.layout.erdialog);

			Button goBtn= (Button) ad
					.findViewById(R.id.btnProceed);

			TextView msg = (TextView) ad.findViewById(R.id.msg);
			TextView title = (TextView) ad.findViewById(R.id.title);

			title.setText("  Feedback");

			ad.getWindow().setGravity(Gravity.CENTER);

		
			ad.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

	

			goBtn.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					ad.dismiss();

				}});

			msg.setText(strError);
			ad.show();
	 }
		
		/**
		 * Its button dismisses the dialog and finishes the activity. The isCancelable argument
		 * decides whether back or an outside tap can close it without finish() running.
		 */
		public void showErrorDialogBase(String Title,String Message,Context context,boolean isCancelable)
		{

			final Dialog ad = new Dialog(context); 	
			ad.setContentView(R.layout.erdialog);
			ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
			final Button goBtn= (Button) ad
					.findViewById(R.id.btnProceed);
			
			
		   	TextView msg = (TextView) ad.findViewById(R.id.msg);
			TextView title = (TextView) ad.findViewById(R.id.title);
			
			title.setText(Title);
			
			ad.getWindow().setGravity(Gravity.CENTER);
			
		
			ad.setCancelable(isCancelable);
													ad.getWindow().setBackgroundDrawableResource(
														    android.R.color.transparent);

			goBtn.setVisibility(View.VISIBLE);
			
			goBtn.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					ad.dismiss();	
					finish();
				
    			    }});
			
			msg.setText(Message);
			ad.show();
		}
}
