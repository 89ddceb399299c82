/*
 * Shows the signed-in member's profile in editable fields, loads it from the server and posts
 * edits back. When the activity is ready, getInternalDataUser reads the email from local database
 * row "3". GetDeviceInfoAsync then posts that email to getCustInfo.php, and its reply fills the
 * fields through getServerDataUser. The update button runs SaveData, which checks the network and
 * the fields before UpdateUserProfileAsync posts them to updateCustProfile.php. That reply goes to
 * showResult, which on status "1" writes the fields to the local database, shows the server's
 * message and reloads from the server. Fields such as mememail, strStatusID and strError carry
 * state between these methods and the request callbacks.
 */
package com.talrivo.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talrivo.AppController;
import com.talrivo.R;
import com.talrivo.Util;
import com.talrivo.localDb;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUpdateFragment extends Fragment{


    EditText txtUser, txtVAT, txtAddress, txtContact, txtName;
    public AlertDialog.Builder ad;
    AlertDialog.Builder alertDialogBuilder;
    long id;
    private ProgressDialog pDialog;

    public static final int DIALOG_DOWNLOAD_JSON_PROGRESS = 0;
    ProgressDialog mProgressDialog;
    /**
     * Status and message from the last update reply, set in UpdateUserProfileAsync's listener and
     * read by showResult.
     */
    String strStatusID, strError;

    /**
     * Values from the last getCustInfo.php reply, set in GetDeviceInfoAsync's listener and read by
     * getServerDataUser.
     */
    public String strStatusIDInfoAsync, strErrorInfoAsync, customerVAT, customerEmail=null, customerName=null,
            customerContact=null, customerAddress=null;
    Button notifCount;
    /**
     * mememail is set by getInternalDataUser and sent as the user key in both server requests, so
     * it must be read before either request is sent.
     */
    private String memname, mememail, memContact, memtTone, memAddress, memtype;
    private Spinner spinNotif;

    private TextView txtUsername;

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Profile");
        // Clears any views left in the container so that only this layout shows there.
        container.removeAllViews();
        View rootView  = inflater.inflate(R.layout.profileupdate, container, false);
        txtUsername = (TextView) rootView.findViewById(R.id.txtUsername);
        txtName = (EditText) rootView.findViewById(R.id.txtName);
        txtContact = (EditText) rootView.findViewById(R.id.txtContact);
        txtAddress = (EditText) rootView.findViewById(R.id.txtAddress);
        Button btnUpdate = (Button) rootView.findViewById(R.id.btnRegister);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveData();
            }
        });
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Checks run in a fixed order: network, then name, contact and address. The first failure
     * shows its message, focuses the empty field and returns false. A true result only means the
     * update request was queued, not that the server accepted it.
     */
    public boolean SaveData() {
        // Built before the checks but shown only for an empty field; a network failure goes
        // through showErrorDialogBase instead.
        final Dialog ad = new Dialog(getActivity());

        ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad.setContentView(R.layout.erdialog);

        Button btn = (Button) ad.findViewById(R.id.btnProceed);
        TextView txt = (TextView) ad.findViewById(R.id.msg);
        TextView title = (TextView) ad.findViewById(R.id.title);

        title.setText("  Update Profile");

        ad.getWindow().setGravity(Gravity.CENTER);
        ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ad.dismiss();
            }
        });

        if (checkInternetConnection() == false) {
            showErrorDialogBase("Network Error","Device Does Not Have Working Internet, Please Check the Internet Setting" , true);
            return false;
        }

        // Only length is checked, so a value of a single space passes.
        if (txtName.getText().length() == 0) {
            txt.setText("Please Type Name");
            ad.show();
            txtName.requestFocus();
            return false;
        }

        if (txtContact.getText().length() == 0) {
            txt.setText("Please Type Contact Number");
            ad.show();
            txtContact.requestFocus();
            return false;
        }

        if (txtAddress.getText().length() == 0) {
            txt.setText("Please Type Contact Address");
            ad.show();
            txtAddress.requestFocus();
            return false;
        }

        UpdateUserProfileAsync();

        return true;
    }
    /**
     * Queues a POST with the three field values and mememail. Volley calls getParams when it
     * builds the body, so the text sent is whatever the fields hold at that moment.
     */
    public void UpdateUserProfileAsync(){
        String stringUrl = Util.srvpath + "updateCustProfile.php";
        StringRequest sr = new StringRequest(Request.Method.POST, stringUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment has left its activity; dialogs and
                // getString need the activity, so the listener stops here.
                if (getActivity() == null) return;
                Log.d("RESPLOGIN",response);
                Log.d("RSCNFM", response);
                JSONObject json = null;
                // A reply that cannot be read shows its parse error, and showResult is not called.
                try {
                    json = new JSONObject(response);
                    // Both keys are required; a reply that lacks either one throws JSONException
                    // and goes to the catch.
                    strStatusID = json.getString("StatusID");
                    strError = json.getString("Error");
                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorDialogBase("Profile Update", e.getMessage(), true);
                    return;
                }
                showResult();
            }
        }, new Response.ErrorListener() {
            // A failed request shows "No connection", and showResult is not called.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                showErrorDialogBase("Profile Update", getString(R.string.no_connection), true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String,String>();
                // The device id is always the fixed "00".
                params.put("devid", "00");
                params.put("txtName", txtName.getText().toString());
                params.put("txtContact", txtContact.getText().toString());
                params.put("txtAddress", txtAddress.getText().toString());
                params.put("userEmail",mememail);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(sr);
    }

    /**
     * Reads local row "3" and takes index 1 as the email, 3 as the name and 6 as the tone. If no
     * row comes back, mememail keeps its earlier value, and the label below is still set from it.
     */
    public void getInternalDataUser(){
        localDb mlocalDB = new localDb(getActivity());
        String[] retuser = mlocalDB.SelectData("3");
        if (retuser != null) {
            mememail = retuser[1].toString();
            memname = retuser[3].toString();
            memtTone = retuser[6].toString();
            Log.d("mememail",mememail);
            Log.d("memname",memname);

        }
        txtUsername.setText("Your Login Id is \n"+ mememail);
        // Copies the email into Util.userEmail so that other code can read it.
        Util.userEmail=mememail;
    }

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
     * Posts mememail as strUser. All six keys must be present in the reply, or the JSON catch
     * shows the parse message and the fields stay unchanged.
     */
    public void GetDeviceInfoAsync(){
        String stringUrl = Util.srvpath+"getCustInfo.php";
        StringRequest sr = new StringRequest(Request.Method.POST, stringUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        Log.d("RESPLOGIN",response);
                        Log.d("RSCNFM", response);
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response);
                            strStatusIDInfoAsync = json.getString("StatusID");
                            strErrorInfoAsync = json.getString("Error");
                            customerEmail = json.getString("userLogin");
                            customerName = json.getString("userName");
                            customerContact = json.getString("userMobile");
                            customerAddress = json.getString("userAddress");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorDialogBase("Profile", e.getMessage(), true);
                            return;
                        }
                        // Only a reply that parses fully reaches getServerDataUser.
                        getServerDataUser();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                showErrorDialogBase("Profile", getString(R.string.no_connection), true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String,String>();
                params.put("strUser", mememail);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(sr);
    }

    /**
     * Only status "1" updates the local row and refreshes the login label, but the server's
     * message is shown for every status. The reload afterwards puts the server's stored values
     * back into the fields, so after a refused update the user's edits are replaced.
     */
    public void showResult(){
        if (strStatusID.equals("1")) {
            localDb db = new localDb(getActivity());
            db.UpdateMemberData(txtName.getText().toString(),txtContact.getText().toString(),txtAddress.getText().toString());
            getInternalDataUser();
        }
        showErrorDialogBase("Profile Update", strError , true);
        // Opens a second dialog if the reload fails, on top of the one just shown, because each
        // showErrorDialogBase call creates a new dialog.
        GetDeviceInfoAsync();

    }

    /**
     * On status "1" the fields take the server's values. On any other status they keep their
     * current text and the server's error is shown.
     */
    public void getServerDataUser(){
        if (strStatusIDInfoAsync.equals("1")) {
            txtName.setText(customerName);
            txtContact.setText(customerContact);
            txtAddress.setText(customerAddress);
        }
        else
            showErrorDialogBase("Profile", strErrorInfoAsync, true);
    }


    /**
     * Builds a fresh centred dialog from the erdialog layout with the given title and message. Its
     * only button closes it.
     */
    public void showErrorDialogBase(String title, String msg, boolean OKAY) {

        final Dialog d = new Dialog(getActivity());

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.erdialog);

        Button btn = (Button) d.findViewById(R.id.btnProceed);
        TextView txt = (TextView) d.findViewById(R.id.msg);
        TextView actionbar = (TextView) d.findViewById(R.id.title);

        d.getWindow().setGravity(Gravity.CENTER);
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        actionbar.setText(title);

        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                d.dismiss();

            }
        });

        txt.setText(msg);

        d.show();
    }

    /**
     * getInternalDataUser runs first so that mememail is set before GetDeviceInfoAsync's request
     * builds its parameters.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setHasOptionsMenu(true);
        getInternalDataUser();
        GetDeviceInfoAsync();
    }


    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected. For example, with no active network getActiveNetworkInfo gives null and the
     * result is false.
     */
    public boolean checkInternetConnection() {
        ConnectivityManager con_manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (con_manager.getActiveNetworkInfo() != null
                && con_manager.getActiveNetworkInfo().isAvailable()
                && con_manager.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the cart item and hides search on this screen; the hidden search view still gets its
     * hint and white hint colour.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu, menu);

        menu.findItem(R.id.menu_add).setVisible(true);
        menu.findItem(R.id.menu_search).setVisible(false);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setQueryHint(getString(R.string.search));
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.white));
    }

}
