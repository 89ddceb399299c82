/*
 * Lets a signed-in user change their password. The button runs passvalid(), which checks the three
 * password fields in order and shows the first problem in a dialog. If all checks pass and a
 * network is up, verify() reads the stored user record and takes its user name.
 * DownloadSearchFileAsync() then posts the current, new and confirm passwords to the server
 * through the shared Volley queue. The response callback fills strStatusID and strError, and
 * showResult() displays strError. The fields uname, strStatusID and strError carry state from
 * verify() and the callbacks to getParams() and showResult().
 */
package com.talrivo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePass extends AppCompatActivity {

	public String uname2;
	public String pass2;
	public String strUsername;
	public String strPassword;
	EditText txtPass,txtNewPass,txtConNewPass;
	public static final int DIALOG_DOWNLOAD_JSON_PROGRESS = 0;
	Context context=this;  
    public AlertDialog.Builder ad;
	AlertDialog.Builder alertDialogBuilder;
	long id;
	private Dialog loading;
	ProgressDialog mProgressDialog;
	/**
	 * uname is set by verify() and read by getParams(). strStatusID and strError are written by
	 * the response listener, and strError is what showResult() displays.
	 */
	String uname,strStatusID,strError;
	
	@SuppressLint("NewApi") @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
	        setContentView(R.layout.changepass);
	        
	        // Lets disk and network work run on the main thread without StrictMode flagging it, on
	        // API levels above Gingerbread.
	        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
	            StrictMode.ThreadPolicy policy = 
	            new StrictMode.ThreadPolicy.Builder().permitAll().build();
	            StrictMode.setThreadPolicy(policy);
	                }
	          
	      
	    	RelativeLayout r1=(RelativeLayout) findViewById(R.id.r1);
  
	    	 txtPass = (EditText) findViewById(R.id.crntps);
			txtNewPass = (EditText) findViewById(R.id.newps);
			txtConNewPass = (EditText) findViewById(R.id.cnfnewps);
			
			Button btnRegistor=(Button)findViewById(R.id.button1);
			// The boolean that passvalid() returns is ignored here.
			btnRegistor.setOnClickListener(new View.OnClickListener(){
					    
						public void onClick(View v) {
							passvalid();						
						
						}}); 
		            
          
    }
	
	/**
	 * Builds one dialog up front and shows it with the message of the first failing check, then
	 * returns false. It returns true once verify() has started. The request is asynchronous, so
	 * true does not mean the password was changed.
	 */
	public boolean passvalid() {			
		Dialog ad = new Dialog(context); 	
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setContentView(R.layout.erdialog);

		Button goBtn= (Button) ad
				.findViewById(R.id.btnProceed);


		TextView msg = (TextView) ad.findViewById(R.id.msg);
		TextView title = (TextView) ad.findViewById(R.id.title);
		LinearLayout layout_root     = (LinearLayout)ad.findViewById(R.id.layout_root);
		title.setText("  Change Password");

		ad.getWindow().setGravity(Gravity.CENTER);

		ad.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		Animation anim = AnimationUtils.loadAnimation(context, R.anim.pushupin);
		anim.setDuration(500);

		layout_root.startAnimation(anim);	


		goBtn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				ad.dismiss();

			}});

		// Lengths of 0 to 5 are rejected here, so an empty new password gets this message rather
		// than the one below. For example, "abc12" (length 5) stops here and "abc123" (length 6)
		// passes.
		if (txtNewPass.getText().length() <=5) {

			msg.setText("Password must be more than 6 character");
			ad.show();
			return false;		
		}

		// The new password is already at least 6 characters when this runs, so only an empty
		// current or confirm field can trigger it.
		if (txtPass.getText().length() == 0 || txtNewPass.getText().length() == 0 || txtConNewPass.getText().length() == 0) {

			msg.setText("Please type all Passwords");
			ad.show();
			return false;		
		}


		// The comparison is exact and case-sensitive, so "Secret1" and "secret1" do not match.
		if(!txtNewPass.getText().toString().equals(txtConNewPass.getText().toString())){

			msg.setText("Password and Confirm Password Not Match! ");
			ad.show();
			txtConNewPass.requestFocus();
			return false;		
		}



		// The network is checked only after the form is valid. That dialog's button also finishes
		// the activity.
		if(checkInternetConnection()==false)
		{
			showErrorDialogBase("Network Error",
					"Device Does Not Have Working Internet, Please Check the Internet Setting",
					context, true);
			return false;
		}

		 verify();
		
		

		return true;
	}
	
	public void verify()
	{
		// A null record gives a toast and sends no request. Otherwise element 1 of the returned
		// array is used as the user name.
		localDb ldb = new localDb(this);
		String[] user = ldb.SelectData("3");
		if (user == null) 
		{
			Toast.makeText(this, "Error,Please Try Again-281", Toast.LENGTH_LONG).show();
		}
		else 
		{
			uname= user[1].toString();
			
			 DownloadSearchFileAsync();
		
			
		}
	}

	/**
	 * For DIALOG_DOWNLOAD_JSON_PROGRESS it builds a spinner that cannot be cancelled and shows it
	 * itself. Any other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) 
		{
		case DIALOG_DOWNLOAD_JSON_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Updating\nplease wait...");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	} 
	
	/**
	 * Shows a blocking progress dialog and POSTs the form to passchange.php under Util.srvpath.
	 * Both listeners dismiss that dialog. On success the reply is parsed and shown by
	 * showResult(); on a failed request the Volley error message is shown as a toast.
	 */
	public void DownloadSearchFileAsync() {
		
		
		// The last argument makes the dialog non-cancelable, so the user can only wait until one
		// of the listeners dismisses it.
		final ProgressDialog loading = ProgressDialog.show(this, "Registering", "Please wait...", false, false);

		String url = Util.srvpath + "passchange.php";
	
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
		    @Override
		    public void onResponse(String response) { 
		    	
		    	Log.d("RESPLOGIN",response);
		        
		        //Disimissing the progress dialog
		        loading.dismiss();    
		        
		        Log.d("RSCNFM",response);
		        
		        
		        // Expects an object with "StatusID" and "Error". If parsing fails, its message is
		        // shown as a toast, as a failed request's is, and showResult() does not run.
		        try {
					JSONObject json =  new JSONObject(response);
					
					strStatusID = json.getString("StatusID");
					Log.d("LOG USER",strStatusID);
					
					
					strError = json.getString("Error");
					Log.d("LOG strError",strError);
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ChangePass.this, e.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
		        
		        
		        // The server's Error text is shown whatever StatusID holds.
		        showResult();
		    }
		},
		        new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError volleyError) {
		        //Dismissing the progress dialog
		        loading.dismiss();
		        
		        //Showing toast
		        Toast.makeText(ChangePass.this, volleyError.getMessage(), Toast.LENGTH_LONG).show();
		    }
		}) {
		    @Override
		    protected Map<String, String> getParams() throws AuthFailureError {
		        //Creating parameters
		        Map<String,String> params = new HashMap<String, String>();
		        
		        
		        
		        // Volley calls getParams() when it builds the form-encoded body, so the EditText
		        // contents are read at send time. The value of uname is the one verify() just set.
		        params.put("strUser", uname);
				params.put("strPass", txtPass.getText().toString());
				params.put("strNewPass", txtNewPass.getText().toString());
				params.put("strConNewPass", txtConNewPass.getText().toString());

		      
		        //returning parameters
		        return params;
		    }
		};

		//Adding request to the queue
		AppController.getInstance().addToRequestQueue(stringRequest);
		    
	} 
	
	 public void UpdatePass()
     {
		 
	     }
	 
	 /**
	  * Builds the same dialog layout as passvalid() but without the animation. Its button closes
	  * only the dialog, so the activity stays open.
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

			title.setText("  Change Password");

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
	  * Returns true only when there is an active network that reports itself both available and
	  * connected. With no active network it returns false.
	  */
	 public boolean checkInternetConnection() 
		{

			ConnectivityManager check = (ConnectivityManager) this
					.getSystemService(CONNECTIVITY_SERVICE);

			if (check.getActiveNetworkInfo() != null
					&& check.getActiveNetworkInfo().isAvailable()
					&& check.getActiveNetworkInfo().isConnected()) 
			{

				return true;
			} 
			else 
			{

				return false;
			}
		 
		}
		
		/**
		 * Unlike the other dialogs, its button dismisses the dialog and then finishes the
		 * activity. The context parameter, not the activity field, is used for the dialog and the
		 * animation.
		 */
		public void showErrorDialogBase(String Title,String Message,Context context,boolean isCancelable)
		{

			final Dialog ad = new Dialog(context); 	
			ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ad.setContentView(R.layout.erdialog);
			final Button goBtn= (Button) ad
					.findViewById(R.id.btnProceed);
			
			
		   	TextView msg = (TextView) ad.findViewById(R.id.msg);
			TextView title = (TextView) ad.findViewById(R.id.title);
			LinearLayout layout_root        = (LinearLayout)ad.findViewById(R.id.layout_root);
			title.setText(Title);
			
			ad.getWindow().setGravity(Gravity.CENTER);
			
		
			// When this is true, the back key can close the dialog without finish() running.
			ad.setCancelable(isCancelable);
													ad.getWindow().setBackgroundDrawableResource(
														    android.R.color.transparent);

			    Animation anim = AnimationUtils.loadAnimation(context, R.anim.pushupin);
													anim.setDuration(500);

			   layout_root.startAnimation(anim);			
													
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
