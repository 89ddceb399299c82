package com.talrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.widget.Button;

import com.talrivo.fragments.CategoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The launcher shows the home screen with the cart badge and the search box. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ShopTestBase {

    @Test
    public void launchShowsHomeWithCartBadgeAndSearch() {
        // Passing false skips storing the sample member, so the app starts with no login.
        launch(false);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CategoryFragment);
        Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
        assertNotNull(menu);
        // The cart count is a Button inside the cart item's action view, not the item's title.
        Button badge = (Button) menu.findItem(R.id.menu_add).getActionView().findViewById(R.id.notif_count);
        assertEquals("0", badge.getText().toString());
        assertTrue(menu.findItem(R.id.menu_search).getActionView() instanceof SearchView);
    }
}
