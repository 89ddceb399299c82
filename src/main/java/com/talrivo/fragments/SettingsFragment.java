/*
 * Settings screen with buttons for logout and password change and a spinner for the notification
 * tone, which is kept in the local database. onActivityCreated fills the spinner, selects the tone
 * index stored at position 6 of local row "3", and then attaches a listener that saves later
 * choices through UpdateTone. Logout removes the local database, clears the app data and restarts
 * the app's launch activity.
 */
package com.talrivo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.talrivo.AppController;
import com.talrivo.ChangePass;
import com.talrivo.R;
import com.talrivo.localDb;
import com.talrivo.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment {

    Spinner spinner;
    Button notifCount;
    /**
     * Starts at 0 and becomes 1 after the listener's first callback, so only the callbacks after
     * that one write to the database.
     */
    int selectionCount = 0;
    private Button btnLogout, btnChangePass;


    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Settings");
        container.removeAllViews();
        View rootView  = inflater.inflate(R.layout.settingslayout, container, false);
        spinner = (Spinner) rootView.findViewById(R.id.spinner1);
        btnLogout = (Button) rootView.findViewById(R.id.btnLogout);
        btnChangePass = (Button) rootView.findViewById(R.id.btnChangePass);
        btnLogout.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        btnChangePass.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resetpass = new Intent(getActivity(), ChangePass.class);
                startActivity(resetpass);
            }
        });
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * Removes the database twice, first by its file path and then through deleteDatabase("Ddb").
     * It then finishes the activity, clears application data through AppController and starts the
     * package's launch intent with CLEAR_TOP. getActivity() is still usable after finish() because
     * finish only schedules the activity to close.
     */
    protected void logout() {
        String dbPath = "/data/data/com.talrivo/databases/Ddb";
        File file = new File(dbPath);// full location
        file.delete();
        getActivity().deleteDatabase("Ddb");
        getActivity().finish();
        AppController.getInstance().clearApplicationData();
        Intent mStartActivity = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setHasOptionsMenu(true);
        createSpinnerDropDown();
    }

    /**
     * The four entries take positions 0 to 3, and the stored tone is that position as text. For
     * example, a stored "2" selects "Ringtone with vibrate". A stored value that is not a number
     * makes Integer.parseInt throw.
     */
    private void createSpinnerDropDown(){
        localDb mlocalDB = new localDb(getActivity());
        String[] retuser = mlocalDB.SelectData("3");
        String memtTone="n/a";
        if (retuser != null) {
            memtTone = retuser[6].toString();
        }
        List<String> list = new ArrayList<String>();
        list.add("Default Ringtone");
        list.add("Vibrate");
        list.add("Ringtone with vibrate");
        list.add("Silent");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        // Without a local row the spinner stays on position 0, "Default Ringtone".
        if (retuser != null) {
            spinner.setSelection(Integer.parseInt(memtTone));
        }
        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
    }

    /*
         Saves the chosen tone, skipping the initial selection made when the spinner is set up
          */
    public class MyOnItemSelectedListener implements
            AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent,
                                   View view, int pos, long id) {
            String tone = parent.getItemAtPosition(pos).toString();
            Log.d("Selected", String .valueOf(pos));
            localDb db = new localDb(getActivity());
            // Worked example: with a stored tone of 1, the first callback reports pos 1 and
            // nothing is written. Choosing "Silent" later writes "3".
            if (selectionCount > 0) {
                // The position is saved as a string, which is the same form createSpinnerDropDown
                // parses back.
                long up = db.UpdateTone(String.valueOf(pos));
                Log.d("LOG", String.valueOf(up));
            }
            selectionCount = 1;
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

    }

    private void setNotifCount() {
        notifCount.setText(String.valueOf(Utils.cartlist.size()));
        getActivity().supportInvalidateOptionsMenu();
    }


}
