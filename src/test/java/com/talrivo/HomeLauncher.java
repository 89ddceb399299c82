package com.talrivo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): starts the shop server's stand-in,
 * launches HomeActivity under Robolectric, waits for the home screen's downloads, prints what
 * it shows and saves a screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeLauncher {

    @Test
    public void launch() throws Exception {
        TestShop.start();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity activity = controller.get();
        final GridView grid = (GridView) activity.findViewById(R.id.albumGrid);
        final ViewPager slides = (ViewPager) activity.findViewById(R.id.pager);
        // The slides are set before the categories download, so the filled grid means both came.
        TestShop.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        System.out.println("Server: " + Util.srvpath);
        System.out.println("Title: " + activity.getTitle());
        for (int i = 0; i < slides.getChildCount(); i++) {
            System.out.println("Slide: " + slides.getChildAt(i).getContentDescription());
        }
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            System.out.println("Category: " + ((TextView) tile.findViewById(R.id.title)).getText());
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
