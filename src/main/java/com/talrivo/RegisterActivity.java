/*
 * Drives a sign-up screen: the register button runs SaveData, which checks connectivity and the
 * form fields, then DownloadSearchFileAsync posts the fields with Volley and stores the reply's
 * StatusID and Error in fields for showResult. A status other than "0" opens confirmOtp, whose
 * dialog posts the entered code. A "success" reply runs save, which writes the member through
 * localDb and restarts the task at HomeActivity. Failures are reported through the custom erdialog
 * layout or a toast, and analytics screen tracking runs alongside in the lifecycle callbacks.
 */
package com.talrivo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.AbstractQueue;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    EditText txtUser, txtPass, txtName, txtContact, txtAddress, txtRePassword;
    CheckBox chkBox1;
    /**
     * The field initializer runs during construction, so this holds the activity itself, and
     * dialogs built from it attach to this screen.
     */
    Context context = this;
    /**
     * Filled from the registration reply in DownloadSearchFileAsync and read by showResult
     * straight after, so showResult relies on both having been set first.
     */
    String strStatusID, strError;
    static String possibleEmail;
    public static final int DIALOG_DOWNLOAD_JSON_PROGRESS = 0;
    ProgressDialog mProgressDialog;
    /**
     * Supplies the server base path that the registration script name is appended to.
     */
    Util u = new Util();
    long id;
    public AlertDialog.Builder ad;
    private EditText editTextConfirmOtp;
    AlertDialog.Builder alertDialogBuilder;
    private AppCompatButton buttonConfirm;
    private AppCompatButton buttonRegister;
    private AbstractQueue<StringRequest> requestQueue;
    /**
     * Copied from the form in confirmOtp and again in save; the code-confirmation request sends
     * customerName and customerContact from these copies rather than reading the live fields.
     */
    public String customerName, customerEmail, customerContact, customerAddress, customerPassword;

    String SIMSerialNumber, softwareVersion, subscriberID, voiceMailNumber, SIMCountryISO, networkCountryISO, IMEINumber;
    String strphoneType, regId;
    boolean isRoaming;

    double lat1, long1;
    LocationManager locationManager;
    LocationListener locationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, otherwise
        // Android throws, so this order is required.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.register);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.r1);

        txtUser = (EditText) findViewById(R.id.txtUsername);
        txtPass = (EditText) findViewById(R.id.txtPassword);
        txtName = (EditText) findViewById(R.id.txtName);
        txtContact = (EditText) findViewById(R.id.txtContact);
        txtAddress = (EditText) findViewById(R.id.txtAddress);
        txtRePassword = (EditText) findViewById(R.id.txtRePassword);
        chkBox1 = (CheckBox) findViewById(R.id.checkBox1);

        TextView textView4 = (TextView) findViewById(R.id.textView4);

        textView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, Web.class);
                intent.putExtra("strUrl", "https://www.appvendor.example/privacy.php");
                startActivity(intent);
            }
        });
        Button btnAddPad = (Button) findViewById(R.id.btnRegister);

        btnAddPad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return value is ignored here because SaveData reports its own outcome
                // through dialogs.
                SaveData();
            }
        });

        // Analytics failures are swallowed so a tracker problem cannot stop the screen from
        // opening.
        try {
            Tracker appTracker = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
            appTracker.setScreenName("Registration");
            appTracker.send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Gets an instance of the GoogleAnalytics object.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * This is called when Register button is hit
     */
    public boolean SaveData() {

        // The validation dialog is built up front and shared by every field check below. Only its
        // message text changes, and it is shown only when a check fails.
        final Dialog ad = new Dialog(context);
        ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad.setContentView(R.layout.erdialog);


        Button button = (Button) ad.findViewById(R.id.btnProceed);
        TextView tv = (TextView) ad.findViewById(R.id.msg);
        TextView title = (TextView) ad.findViewById(R.id.title);
        LinearLayout r1 = (LinearLayout) ad.findViewById(R.id.layout_root);

        title.setText("  Registration");
        ad.getWindow().setGravity(Gravity.CENTER);
        ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.slideintop);
        slideUp.setDuration(500);
        r1.startAnimation(slideUp);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ad.dismiss();
            }
        });

        // Connectivity is checked first and reported through showErrorDialogBase instead. Its
        // button also finishes the activity, so the user leaves this screen after dismissing it.
        boolean connected = checkInternetConnection();
        if (!connected) {
            showErrorDialogBase("Network Error", "Device Does Not Have Working Internet, Please Check the Internet Setting", context, true);
            return false;
        }


        if (txtName.getText().length() == 0) {

            tv.setText("Please Type Name");
            ad.show();
            txtPass.requestFocus();
            return false;
        }

        // Only the length is checked, so any exactly 10 characters pass: "9876543210" passes while
        // "98765" fails.
        if (!(txtContact.getText().length() == 10)) {

            tv.setText("Please Type 10 digit Mobile Number");
            ad.show();
            txtPass.requestFocus();
            return false;
        }


        if (txtPass.getText().length() == 0) {

            tv.setText("Please Type Password");
            ad.show();
            txtPass.requestFocus();
            return false;
        }

        // With the empty case already handled, this rejects lengths 1 to 5; "abcdef", at 6
        // characters, is the shortest password that gets through.
        if (txtPass.getText().length() <= 5) {

            tv.setText("Password must be more than 6 character");
            ad.show();
            txtPass.requestFocus();
            return false;
        }

        // The texts are compared as exact strings, so case and trailing spaces count toward a
        // mismatch.
        if (!txtPass.getText().toString().equals(txtRePassword.getText().toString())) {

            tv.setText("Password and Confirm Password Not Match! ");
            ad.show();
            txtRePassword.requestFocus();
            return false;
        }
        // Returning true only means the request was queued; the server's verdict arrives later
        // through showResult.
        DownloadSearchFileAsync();

        return true;

    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // This is the legacy showDialog hook. Id 0 builds a spinner that back press cannot cancel,
        // and any other id yields no dialog.
        switch (id) {
            case DIALOG_DOWNLOAD_JSON_PROGRESS:
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("Registering...");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                return mProgressDialog;
            default:
                return null;
        }
    }

    public void DownloadSearchFileAsync() {

        // It cannot be cancelled, so the form stays blocked until one of the two listeners below
        // dismisses it.
        final ProgressDialog loading = ProgressDialog.show(this, "Registering", "Please wait...", false, false);

        String url = u.getSrvpath() + "userRegisteration.php";
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("RESPLOGIN", response.toString());
                loading.dismiss();
                Log.d("RSCNFM", response);
                // Both keys are required. getString throws JSONException when either is absent,
                // which lands in the catch and toasts the parser message instead of calling
                // showResult.
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    strStatusID = jsonResponse.getString("StatusID");
                    Log.d("LOG USER", String.valueOf(strStatusID));
                    strError = jsonResponse.getString("Error");
                    Log.d("LOG strError", String.valueOf(strError));


                    showResult();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RegisterActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures end here without touching strStatusID or strError.
                loading.dismiss();
                Toast.makeText(RegisterActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley asks for these params when it builds the form body, so the field values
                // are read at send time rather than when the request object is created.
                Map<String, String> params = new HashMap<String, String>();
                params.put("strUser", txtUser.getText().toString());
                params.put("strPass", txtPass.getText().toString());
                params.put("strName", txtName.getText().toString());
                params.put("strContact", txtContact.getText().toString());
                params.put("strAddress", txtAddress.getText().toString());

                return params;
            }
        };

        // The request goes onto the shared Volley queue obtained from AppController; Volley
        // delivers the listener callbacks on the main thread, so they can touch views directly.
        AppController.getInstance().addToRequestQueue(strReq);
    }

    public void showResult() {

        // "0" is treated as a rejection, and the server's Error text is toasted. Any other status,
        // such as "1", moves on to code confirmation.
        if (strStatusID.equals("0")) {

            Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_LONG).show();
        } else {

            confirmOtp();
        }

    }

    /**
     * Runs only after the server accepts the code. It reads the form again rather than reusing the
     * copies made by confirmOtp.
     */
    public void save() {
        customerEmail = txtUser.getText().toString();
        customerPassword = txtPass.getText().toString();
        customerName = txtName.getText().toString();
        customerContact = txtContact.getText().toString();
        customerAddress = txtAddress.getText().toString();
        localDb mydb = new localDb(RegisterActivity.this);
        // Inserts new member into the database
        id = mydb.InsertMember(customerEmail, customerPassword, customerName, customerContact, customerAddress);
        // InsertMember's result is taken as a row id. Zero or a negative value counts as a failed
        // insert, which shows the error dialog and leaves the user on this screen.
        if (id <= 0) {
            Log.d("LOG", "Failed to store data");
            final Dialog ad = new Dialog(context);
            ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ad.setContentView(R.layout.erdialog);

            Button button = (Button) ad.findViewById(R.id.btnProceed);
            TextView tv = (TextView) ad.findViewById(R.id.msg);
            TextView title1 = (TextView) ad.findViewById(R.id.title);
            title1.setText("  Register");
            ad.getWindow().setGravity(Gravity.CENTER);
            ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ad.dismiss();
                }
            });
            tv.setText("Failed to Save Data");
            ad.show();

        } else {
            Intent intent = new Intent(RegisterActivity.this, HomeActivity.class);
            // CLEAR_TASK together with NEW_TASK clears the current task and makes HomeActivity its
            // root, so back does not return to registration.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }


    /**
     * Each call inflates a fresh dialog and overwrites buttonConfirm and editTextConfirmOtp, so
     * those fields always point at the dialog currently on screen.
     */
    private void confirmOtp() {
        customerEmail = txtUser.getText().toString();
        customerPassword = txtPass.getText().toString();
        customerName = txtName.getText().toString();
        customerContact = txtContact.getText().toString();
        customerAddress = txtAddress.getText().toString();
        LayoutInflater li = LayoutInflater.from(RegisterActivity.this);
        View confirmDialog = li.inflate(R.layout.dialog_confirm, null);
        buttonConfirm = (AppCompatButton) confirmDialog.findViewById(R.id.buttonConfirm);
        editTextConfirmOtp = (EditText) confirmDialog.findViewById(R.id.editTextOtp);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(RegisterActivity.this);
        alertDialogBuilderUserInput.setView(confirmDialog);
        final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
        alertDialog.show();
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code dialog closes before the request starts; after a rejected code, a new
                // dialog comes from calling confirmOtp again.
                alertDialog.dismiss();
                /*
                * Displaying a progress dialog while the entered code is checked
                * */
                final ProgressDialog loading = ProgressDialog.show(RegisterActivity.this, "Authenticating", "Please wait while we check the entered code", false, false);
                // The code is trimmed so stray spaces around a pasted code are not sent.
                final String otp = editTextConfirmOtp.getText().toString().trim();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Util.srvpath + "confirm.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("RSCNFM", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String regStatus = jsonObject.getString("ErrorStatus");
                            String regMessage = jsonObject.getString("ErrorMessage");
                            // The status is compared ignoring case, so "success" and "SUCCESS"
                            // both pass. Any other ErrorStatus toasts ErrorMessage and reopens the
                            // dialog for another try, and the number of retries is not limited.
                            if (regStatus.equalsIgnoreCase("success")) {

                                loading.dismiss();
                                save();

                            } else {
                                loading.dismiss();
                                Toast.makeText(RegisterActivity.this, regMessage, Toast.LENGTH_LONG).show();
                                confirmOtp();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            loading.dismiss();
                            Toast.makeText(RegisterActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        alertDialog.dismiss();
                        loading.dismiss();
                        Toast.makeText(RegisterActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("otp", otp);
                        // Sends the name and contact number captured when this dialog was opened.
                        params.put("username", customerName);
                        params.put("phone", customerContact);
                        params.put("android_id", "");
                        return params;
                    }
                };
                AppController.getInstance().addToRequestQueue(stringRequest);

            }
        });


    }

    /* Font */
    public void changeFonts(ViewGroup root) {
        // The typeface is loaded from assets on every call, including each recursive one. It is
        // applied to text views in this group, and nested groups are descended into, so the whole
        // tree under root gets the font.
        Typeface mFont = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(mFont);
            } else if (v instanceof Button) {
                ((Button) v).setTypeface(mFont);
            } else if (v instanceof EditText) {
                ((EditText) v).setTypeface(mFont);
            } else if (v instanceof ViewGroup) {
                changeFonts((ViewGroup) v);
            }
        }
    }

    /* Check Internet Connection */
    public boolean checkInternetConnection() {
        // Returns true only when an active network exists and reports both available and
        // connected. With no active network, getActiveNetworkInfo returns null and the result is
        // false.
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections

        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    // Custom ErrorDialog
    public void showErrorDialogBase(String strTitle, String strMsg, final Context context, boolean isCancelable) {
        final Dialog ad = new Dialog(context);
        ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad.setContentView(R.layout.erdialog);

        Button button = (Button) ad.findViewById(R.id.btnProceed);
        TextView tv = (TextView) ad.findViewById(R.id.msg);
        TextView title1 = (TextView) ad.findViewById(R.id.title);

        title1.setText(strTitle);
        ad.getWindow().setGravity(Gravity.CENTER);
        // When isCancelable is false, back press and outside taps no longer dismiss the dialog,
        // leaving the button as the only way out.
        if (!isCancelable)
            ad.setCancelable(false);
        ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        button.setVisibility(View.VISIBLE);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing also finishes this activity, whatever context the dialog was built
                // with, so every caller of this helper closes the screen.
                ad.dismiss();
                finish();
            }
        });
        tv.setText(strMsg);
        ad.show();

    }
}
