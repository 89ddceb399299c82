/*
 * Hosts the app's screens in R.id.container and keeps the signed-in member in static fields that
 * other classes read. onCreate restores the saved cart into Utils.cartlist, wires the drawer and,
 * on a fresh start only, shows CategoryFragment. Each onResume reloads the member from localDb and
 * rebuilds the drawer list, so the drawer reflects a sign-in made in LoginActivity, which writes
 * the same static fields before finishing. A drawer tap goes through openEntry, which either swaps
 * the fragment onto the back stack or starts another activity.
 */
package com.talrivo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivo.fragments.CategoryFragment;
import com.talrivo.fragments.MyCartFragment;
import com.talrivo.fragments.NotificationList;
import com.talrivo.fragments.OrdersFragment;
import com.talrivo.fragments.ProfileUpdateFragment;
import com.talrivo.fragments.SettingsFragment;
import com.talrivo.fragments.ShopAppsFragment;
import com.talrivo.fragments.SubCatFragment;
import com.talrivo.fragments.SubCategoryFragment;
import com.talrivo.fragments.WishListProductsFragment;
import com.talrivo.utils.CartItem;
import com.talrivo.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher. Restores the signed-in member (localDb row "3") and the saved cart, shows
 * CategoryFragment in R.id.container, and its drawer opens every other top-level screen.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * These are static and shared with LoginActivity and other screens. restoreMember overwrites
     * them on every onResume.
     */
    public static String mememail = "", memname = "", mem_mobile = "", customer_id = "";
    /**
     * While this is false, onResume appends the login entry to the drawer.
     */
    public static boolean loginactive = false;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Runs before any fragment transaction commits, so screens that read Utils.cartlist find a
        // list that is never null.
        restoreCart();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(GravityCompat.START);
                openEntry(position);
            }
        });

        // After recreation the FragmentManager restores the shown fragment itself, and replacing
        // it again would discard that state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new CategoryFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        restoreMember();
        // A new list is built each time because the entries vary with loginactive. A bare
        // Arrays.asList result is fixed-size, so add would throw on it.
        List<String> entries = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.drawer_entries)));
        if (!loginactive) {
            entries.add(getString(R.string.login));
        }
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
    }

    /** Reads the member of localDb row "3"; with none, nobody is signed in. */
    private void restoreMember() {
        // A null result means signed out. Otherwise indexes 0, 1, 3 and 4 supply id, email, name
        // and mobile, and index 2 is not read.
        String[] member = new localDb(this).SelectData("3");
        loginactive = member != null;
        customer_id = loginactive ? member[0] : "";
        mememail = loginactive ? member[1] : "";
        memname = loginactive ? member[3] : "";
        mem_mobile = loginactive ? member[4] : "";
        Util.userEmail = mememail;
    }

    /** The cart every add saves as JSON under "Key" in the "cartpref" preferences. */
    private void restoreCart() {
        SharedPreferences prefs = getSharedPreferences("cartpref", Context.MODE_PRIVATE);
        String json = prefs.getString("Key", null);
        // A missing saved string gives null, and Gson also returns null for the JSON text null.
        // Both cases fall back to an empty cart.
        ArrayList<CartItem> saved = json == null ? null
                : new Gson().<ArrayList<CartItem>>fromJson(json, new TypeToken<ArrayList<CartItem>>() {}.getType());
        Utils.cartlist = saved == null ? new ArrayList<CartItem>() : saved;
    }

    /** Opens the drawer entry at position; the order is that of R.array.drawer_entries, then "Log in". */
    private void openEntry(int position) {
        Fragment fragment = null;
        // Cases 0 to 9 choose a fragment. Case 10 and any position without a case start an
        // activity and return before the transaction below.
        switch (position) {
            case 0:
                fragment = new CategoryFragment();
                break;
            case 1:
                Bundle args = new Bundle();
                args.putString("argCategoryId", "0");
                args.putString("argCategoryName", getString(R.string.categories));
                args.putString("argCategoryType", "sub");
                fragment = new SubCategoryFragment();
                fragment.setArguments(args);
                break;
            case 2:
                fragment = new SubCatFragment();
                break;
            case 3:
                fragment = new MyCartFragment();
                break;
            case 4:
                fragment = new OrdersFragment();
                break;
            case 5:
                fragment = new WishListProductsFragment();
                break;
            case 6:
                fragment = new NotificationList();
                break;
            case 7:
                fragment = new ProfileUpdateFragment();
                break;
            case 8:
                fragment = new SettingsFragment();
                break;
            case 9:
                fragment = new ShopAppsFragment();
                break;
            case 10:
                startActivity(new Intent(this, FeedbackActivity.class));
                return;
            default:
                startActivity(new Intent(this, LoginActivity.class));
                return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        // Adding the transaction to the back stack lets Back return to the screen that was
        // showing.
        ft.addToBackStack(getClass().getName());
        ft.commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the toggle's icon to the drawer's open or closed state after the layout has
        // restored it.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button tap to open or close the drawer, and other items go
        // to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
