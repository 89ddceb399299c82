/*
 * Collects an email and password and posts them as form fields to userLogin.php, on the server
 * from Util.getSrvpath, through AppController's queue, then reads a JSON reply. On StatusID "1" it
 * stores the member with localDb.InsertMember, fills HomeActivity's static member fields and
 * Util.userEmail, and finishes, so the screen below resumes signed in. Any other outcome shows a
 * message in showMessage's dialog and leaves the form open. The register link opens
 * RegisterActivity.
 */
package com.talrivo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Signs a member in through userLogin.php, stores the member in localDb and returns signed in. */
public class LoginActivity extends AppCompatActivity {

    EditText txtUser, txtPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.login);
        txtUser = (EditText) findViewById(R.id.txtUsername);
        txtPass = (EditText) findViewById(R.id.txtPassword);
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is checked after trimming but the password is checked as typed, so a
                // password made only of spaces passes.
                if (txtUser.getText().toString().trim().length() == 0) {
                    showMessage("Please Type Email");
                } else if (txtPass.getText().length() == 0) {
                    showMessage("Please Type Password");
                } else {
                    login();
                }
            }
        });
        findViewById(R.id.textRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
    }

    private void login() {
        final String email = txtUser.getText().toString().trim();
        final String password = txtPass.getText().toString();
        // The dialog can't be cancelled or dismissed by touching outside it. Both listeners below
        // dismiss it, so the form stays blocked until the request ends.
        final ProgressDialog loading = ProgressDialog.show(this, "Log in", "Please wait...", false, false);
        StringRequest strReq = new StringRequest(Request.Method.POST, Util.getSrvpath() + "userLogin.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        try {
                            JSONObject json = new JSONObject(response);
                            // StatusID is compared as text. On any value but "1" the reply's Error
                            // text is shown and nothing is stored.
                            if (!json.getString("StatusID").equals("1")) {
                                showMessage(json.getString("Error"));
                                return;
                            }
                            // Each getString throws JSONException when its key is missing, and the
                            // arguments are read before InsertMember runs. A reply lacking
                            // userName, userMobile or userAddress therefore stores nothing and
                            // shows the generic failure.
                            new localDb(LoginActivity.this).InsertMember(email, password, json.getString("userName"),
                                    json.getString("userMobile"), json.getString("userAddress"));
                            HomeActivity.mememail = email;
                            HomeActivity.memname = json.getString("userName");
                            HomeActivity.mem_mobile = json.getString("userMobile");
                            HomeActivity.customer_id = "3";
                            HomeActivity.loginactive = true;
                            Util.userEmail = email;
                            // Finishing returns to the activity below. When that is HomeActivity,
                            // its onResume reloads the member and drops the login entry from the
                            // drawer.
                            finish();
                        } catch (JSONException e) {
                            showMessage("Login failed, please try again");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error lands here, including server error statuses and timeouts, so
                // all of them show the connection message.
                loading.dismiss();
                showMessage("Device Does Not Have Working Internet, Please Check the Internet Setting");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these as a form-encoded POST body under strUser and strPass.
                Map<String, String> params = new HashMap<String, String>();
                params.put("strUser", email);
                params.put("strPass", password);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /** The app's error dialog (R.layout.erdialog) with msg. */
    private void showMessage(String msg) {
        // Each call builds a new dialog, and its button only dismisses it, so the screen
        // underneath stays as it was.
        final Dialog ad = new Dialog(this);
        ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad.setContentView(R.layout.erdialog);
        ((TextView) ad.findViewById(R.id.title)).setText("  Log in");
        ((TextView) ad.findViewById(R.id.msg)).setText(msg);
        ad.getWindow().setGravity(Gravity.CENTER);
        ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ((Button) ad.findViewById(R.id.btnProceed)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ad.dismiss();
            }
        });
        ad.show();
    }
}
