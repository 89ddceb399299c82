/*
 * Builds one swipeable page for each product map in ProductsList. Each page has an auto-scrolling
 * image slider, the product's code, description and price, an optional spinner of "size-price"
 * options, and cart, buy-now, wishlist and share buttons. Adding to the cart goes from addCart,
 * which opens a quantity dialog bounded by the product's minqty and maxqty, to finaladdCart, which
 * appends a CartItem to the static Utils.cartlist; addcartlist then saves the whole list to
 * preferences. The wishlist and product-info requests go through the Volley queue of
 * AppController, and on failure they replace the container with NointernetFragment.
 */
package com.talrivo.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.talrivo.AppController;
import com.talrivo.HomeActivity;
import com.talrivo.R;
import com.talrivo.TouchImageView;
import com.talrivo.Util;
import com.talrivo.adapter.ImageSlideAdapter;
import com.talrivo.sliding.AutoScrollViewPager;
import com.talrivo.utils.CartItem;
import com.talrivo.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewProductPagerAdapter extends PagerAdapter {
    private ImageButton btncall;
    private ProgressDialog pDialog;
    private RelativeLayout scrollView1;
    private TextView textPricing;
    /**
     * Used to inflate views, build dialogs and open preferences. It is cast to FragmentActivity,
     * or to HomeActivity in downloadAreas, for fragment switches, so another kind of Context
     * throws ClassCastException there.
     */
    Context context;

    Dialog listDialog;
    private Dialog listDialog2;

    LinearLayout l1, l2;

    LayoutInflater inflater;
    protected String jsonResponse;
    TextView code, txtDesc, txtPrice, txtoptn, btnwish;
    ProgressBar p1;
    String choice = "";

    Button btncart, buynow;
    ImageButton buttonshare;
    /**
     * Shared by every page. Buy now sets it to true and a plain cart click clears it. It is read
     * when the quantity dialog is confirmed, to decide whether to open MyCartFragment.
     */
    boolean buynows;
    /**
     * Overwritten by every call to instantiateItem that has options, so it holds the options of
     * the page built last, not of the page on screen.
     */
    String sizeArray[];

    private AutoScrollViewPager viewPager;

    /**
     * Each map is read by key: productName, productPrice, productPrice2, productimage, options,
     * minqty, maxqty, productId, productCode, productDescription and productthumb. The list is
     * kept by reference, so the caller's later edits show after notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> ProductsList;
    Util u = new Util();
    String TAG = ViewProductPagerAdapter.class.getSimpleName();
    ImageView imgflag;
    TextView txtTitle;
    ProductViewFragment ps = new ProductViewFragment();

    public ViewProductPagerAdapter(Context context, ArrayList<HashMap<String, String>> pl) {
        this.context = context;
        this.ProductsList = pl;
    }

    // Number of product pages
    @Override
    public int getCount() {
        // One page per product map; an empty list gives a pager with no pages.
        return ProductsList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page key is the root view returned by instantiateItem, so an identity check is
        // enough. The cast means the root of imagepageview must be a RelativeLayout.
        return view == ((RelativeLayout) o);
    }

    public void notifyDataSetChanged() {
        // Works together with getItemPosition, which returns POSITION_NONE, so this call makes
        // ViewPager rebuild every page.
        super.notifyDataSetChanged();
    }

    public CharSequence getPageTitle(int position) {
        // The title comes straight from productName and is null if the map has no such key.
        return ProductsList.get(position).get("productName");
    }

    /**
     * Rewrites the whole cart as JSON under "Key" in the "cartpref" preferences. After each add,
     * the stored copy mirrors Utils.cartlist.
     */
    public void addcartlist() {
        SharedPreferences shrpre = context.getSharedPreferences("cartpref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shrpre.edit();
        Gson gson = new Gson();
        // Gson serializes every CartItem in the static list, so an empty cart is stored as "[]"
        // and not as a missing key.
        String json = gson.toJson(Utils.cartlist);
        editor = shrpre.edit();
        // The remove is committed on its own before the put; both commits write synchronously on
        // the calling thread.
        editor.remove("Key").commit();
        editor.putString("Key", json);
        editor.commit();

    }

    /**
     * Builds one product page and returns its root RelativeLayout as the page key. ViewPager also
     * builds neighbouring pages ahead of time, so the views that the page's listeners use are
     * locals of that page, not the adapter's fields.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.imagepageview, container, false);

        // Locate the views in imagepageview.xml
        scrollView1 = (RelativeLayout) itemView.findViewById(R.id.scrollView1);
        final Spinner optionspin = (Spinner) itemView.findViewById(R.id.spinner1);
        TextView view1 = (TextView) itemView.findViewById(R.id.oldprice);
        // The old price shows as "MRP Rs. ..." only when productPrice2 is longer than two
        // characters. For example, "499" shows "MRP Rs. 499", while "0" keeps the layout's own
        // text. The strike-through flag is set in both cases.
        if (ProductsList.get(position).get("productPrice2").length() > 2) {
            view1.setText("MRP Rs. " + ProductsList.get(position).get("productPrice2"));
        }
        view1.setPaintFlags(view1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        imgflag = (ImageView) itemView.findViewById(R.id.imageView1);
        final TextView txtTitle = (TextView) itemView.findViewById(R.id.textView1);
        final TextView textPricing = (TextView) itemView.findViewById(R.id.textPricing);
        txtDesc = (TextView) itemView.findViewById(R.id.textView2);
        txtoptn = (TextView) itemView.findViewById(R.id.textView4);
        code = (TextView) itemView.findViewById(R.id.textView5);
        final Button btncart = (Button) itemView.findViewById(R.id.button1);
        btnwish = (TextView) itemView.findViewById(R.id.button2);
        buynow = (Button) itemView.findViewById(R.id.button22);
        buttonshare = (ImageButton) itemView.findViewById(R.id.buttonshare);
        // The single image view stays hidden; pictures are shown by the slider set up below.
        imgflag.setVisibility(View.GONE);
        viewPager = (AutoScrollViewPager) itemView.findViewById(R.id.pager);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setInterval(6000);
        viewPager.startAutoScroll();
        // productimage holds comma-separated URLs and each one becomes a slide, so "a.jpg,b.jpg"
        // gives two slides. Sharing uses only the first entry.
        String img[] = ProductsList.get(position).get("productimage").split(",");
        ImageSlideAdapter adapter = new ImageSlideAdapter(context, img);
        viewPager.setAdapter(adapter);

        code.setText("CODE: " + ProductsList.get(position).get("productCode"));
        txtDesc.setText(Html.fromHtml(ProductsList.get(position).get("productDescription")));
        DecimalFormat df = new DecimalFormat("0.00");
        // productPrice must parse as a double, or NumberFormatException stops the page from being
        // built. It is shown with two decimals and is not multiplied by the currency value, so
        // "230" becomes "230.00".
        Double dval = Double.parseDouble(ProductsList.get(position).get("productPrice"));
        textPricing.setText("ShopMart " + Util.getCurrencysymbol() + " " + df.format(dval));

        txtTitle.setText(ProductsList.get(position).get("productName"));
        // Options are "size-price" pairs separated by commas
        if (ProductsList.get(position).get("options").contains("-")) {
            String ops = ProductsList.get(position).get("options");
            String var[] = ops.split(",");
            String strval = "";
            for (String s : var) {
                // Every option must contain "-", because vars[1] is read without a check. The left
                // part is the size label and the right part is the price, which must parse as a
                // double.
                String vars[] = s.split("-");
                String m = vars[0];
                String n = vars[1];
                Double option = Double.parseDouble(n);
                // Each option price is multiplied by Util.getCurrencyValue(). For example,
                // "1kg-230" with a value of 1.0 adds the line "Buy 1kg @ <symbol> 230.00".
                double roundOff2 = Util.getCurrencyValue() * option;

                strval = strval + "Buy " + m + " @ " + Util.getCurrencysymbol() + " " + df.format(roundOff2) + "\n";
            }
            txtoptn.setText(strval);
            // The spinner lists the raw "size-price" strings, so its items match the text that the
            // cart click splits again.
            sizeArray = ProductsList.get(position).get("options").split(",");
            if (sizeArray.length > 0) {

                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, sizeArray);
                adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                optionspin.setAdapter(adapter1);
                optionspin.setVisibility(View.VISIBLE);
                optionspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                        // Spinner also calls this for its initial selection after the adapter is
                        // set, so the page shows the first option before the user touches it.
                        String choice = optionspin.getSelectedItem().toString();
                        Toast.makeText(context, choice, Toast.LENGTH_SHORT).show();
                        if (choice.contains("-")) {
                            String choice1[] = choice.split("-");
                            // Here the price shown is the option's raw string after "-", with no
                            // currency conversion or two-decimal format, unlike the option list
                            // built above.
                            textPricing.setText("ShopMart " + Util.getCurrencysymbol() + " " + choice1[1]);
                            // The title gets the size appended, so "Rice" with "1kg-230" reads
                            // "Rice - 1kg".
                            txtTitle.setText(ProductsList.get(position).get("productName") + " - " + choice1[0]);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            } else {
                optionspin.setVisibility(View.GONE);
            }
        } else {
            optionspin.setVisibility(View.GONE);
        }

        imgflag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showImage(ProductsList.get(position).get("productimage"));
            }
        });
        btncart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared first so that a plain add-to-cart does not go on to the cart screen when
                // the quantity is confirmed.
                buynows = false;
                String whichoptn = "";
                // This page's spinner holds its option; a page with no options has none.
                Object picked = optionspin.getSelectedItem();
                String choice = picked == null ? "" : picked.toString();
                Toast.makeText(context, choice, Toast.LENGTH_SHORT).show();
                String newprice = "";
                // With no option the choice is empty, so the base productPrice is used.
                // A picked option such as "1kg-230" splits into option "1kg" and
                // price "230". The price string must parse as a double in addCart.
                if (choice.contains("-")) {
                    String var[] = choice.split("-");
                    whichoptn = var[0];
                    newprice = var[1];
                } else {
                    newprice = ProductsList.get(position).get("productPrice");
                }
                // whichoptn becomes the CartItem's option label, and it is empty when the product
                // has no option. position lets addCart read this product's minqty and maxqty.
                addCart(ProductsList.get(position).get("productId"), ProductsList.get(position).get("productName"),
                        newprice, ProductsList.get(position).get("options"), ProductsList.get(position).get("productthumb"), whichoptn, position);
            }
        });

        buynow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Buy now reuses the whole add-to-cart path. The click handler clears the flag, so
                // it is set after performClick; the dialog then goes on to MyCartFragment.
                btncart.performClick();
                buynows = true;
            }
        });
        btnwish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the productId is sent; the result is logged and never changes this page.
                addWish(ProductsList.get(position).get("productId"));
            }
        });

        buttonshare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The picture is downloaded on a worker thread, as Android refuses network
                // access on the main thread; the share sheet is opened back on the main thread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Only the first URL of the comma-separated list is downloaded.
                            URL icon_mail = new URL(ProductsList.get(position).get("productimage").split(",")[0]);
                            HttpURLConnection conn = null;
                            conn = (HttpURLConnection) icon_mail.openConnection();
                            conn.setDoInput(true);
                            conn.connect();
                            Bitmap bmp2 = BitmapFactory.decodeStream(conn.getInputStream());
                            conn.disconnect();
                            // Canvas needs a mutable bitmap, and a decoded stream may be
                            // immutable, so a mutable ARGB_8888 copy is drawn on.
                            Bitmap bmp = bmp2.copy(Bitmap.Config.ARGB_8888, true);
                            View vw = new View(context);
                            Canvas c = new Canvas(bmp);
                            vw.draw(c);
                            // Saves the bitmap to the device's media store with the title "Sample"
                            // and returns a content URI string for the share intent. Any failure
                            // on the way, such as a download error or a null bitmap, ends in the
                            // catch below, and no chooser appears.
                            String bmpFile = MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, "Sample", null);
                            Uri uri = Uri.parse(bmpFile);
                            final Intent emailIntent1 = new Intent(Intent.ACTION_SEND);
                            emailIntent1.putExtra(Intent.EXTRA_STREAM, uri);
                            emailIntent1.putExtra(Intent.EXTRA_TEXT, ProductsList.get(position).get("productName") + "\nhttps://www.shopmart.example/app.php");
                            emailIntent1.setType("image/png");
                            // view.post runs the chooser on the main thread, because an activity
                            // cannot be started safely from this worker thread.
                            view.post(new Runnable() {
                                public void run() {
                                    context.startActivity(Intent.createChooser(emailIntent1, "Send " + ProductsList.get(position).get("productName") + " Via..."));
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        // Add imagepageview.xml to ViewPager
        ((ViewPager) container).addView(itemView);

        // This returned view is the key that isViewFromObject compares and destroyItem removes.
        return itemView;
    }

    /**
     * Returns null when the drawable is not a BitmapDrawable, which includes no drawable at all,
     * since instanceof is false for null. Otherwise it writes a PNG to the public Downloads folder
     * under a name made unique by the current milliseconds, and returns a file URI. It returns
     * null if the write throws IOException.
     */
    public Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image in the public Downloads directory
        Uri bmpUri = null;
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 90 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Opens a full-screen dialog holding a zoomable TouchImageView. Glide loads the given URL into
     * it, showing the loading drawable meanwhile and the launcher icon if the load fails.
     */
    public void showImage(String picurl) {
        WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
        wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        LayoutInflater inf = LayoutInflater.from(context);
        View v = inf.inflate(R.layout.photo_dialog_touch, null);
        LayoutParams lParam = dialog.getWindow().getAttributes();
        lParam.width = LayoutParams.FILL_PARENT;
        lParam.height = LayoutParams.FILL_PARENT;
        dialog.setContentView(v);
        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                dialog.dismiss();
            }
        });
        TouchImageView img = (TouchImageView) v.findViewById(R.id.imageView1);
        Glide.with(context).load(picurl).placeholder(R.drawable.loading).error(R.drawable.ic_launcher)
                .into(img);
        dialog.show();
        Toast.makeText(context, "Touch on Image to Zoom", Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes every entry whose code equals prodId, not just the first. Only the list in memory
     * changes; the preferences copy is rewritten on the next addcartlist.
     */
    private void removeCart(String prodId) {
        for (int i = 0; i < Utils.cartlist.size(); i++) {
            if (Utils.cartlist.get(i).getCode().toString().equals(prodId)) {
                Utils.cartlist.remove(i);
                Log.d("cartRemove:", prodId);
                // Stay on the same index, the next item has shifted into it
                i--;
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove imagepageview.xml from ViewPager
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    /**
     * inProgess must run before showpDialog, because it creates the dialog that show and hide use.
     * Both the success path and the error path hide it again.
     */
    public void addWish(String pid) {
        inProgess();
        // The email is URL-encoded and pid is appended as given.
        String url = u.srvpath + "/addtowishlist.php?userEmail=" + Uri.encode(u.userEmail) + "&pid=" + pid;
        showpDialog();
        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d(TAG, response.toString());
                try {
                    // Parse json array into array list
                    jsonResponse = "";
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = (JSONObject) response.get(i);
                        // Each object must have both StatusID and Error keys. A missing key throws
                        // JSONException, which lands in the catch and shows NointernetFragment.
                        String status = jsonObject.getString("StatusID");
                        String tag = jsonObject.getString("Error");
                        Log.d("StatusID", jsonObject.getString("Error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String backStateName = context.getClass().getName();
                    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                    NointernetFragment fragment = new NointernetFragment();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.container, fragment);
                    fragmentTransaction.addToBackStack(backStateName);
                    fragmentTransaction.commit();
                }
                hidepDialog();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String backStateName = context.getClass().getName();
                FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                NointernetFragment fragment = new NointernetFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.addToBackStack(backStateName);
                fragmentTransaction.commit();
                hidepDialog();
            }
        });
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Relabels the adapter's btncart field, not the per-page cart button set up in
     * instantiateItem, when any cart entry's code equals sccart.
     */
    public void setcartbtn(String sccart) {
        Log.d("sccart", sccart);
        for (int i = 0; i < Utils.cartlist.size(); i++) {
            CartItem ci = Utils.cartlist.get(i);
            Log.d("cartitem", ci.getCode());
            if (ci.getCode().toString().equals(sccart)) {
                btncart.setText("Remove From Cart");
                btncart.setBackgroundResource(R.drawable.redbutton);
                Log.d("ifsccart", sccart);
            }
        }

    }

    /**
     * A linear scan that returns true at the first matching code; an empty cart returns false.
     */
    public boolean checkCart(String code) {
        for (int i = 0; i < Utils.cartlist.size(); i++) {
            CartItem ci = Utils.cartlist.get(i);
            Log.d("cartitem", ci.getCode());
            if (ci.getCode().toString().equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * minqty and maxqty must parse as ints and price as a double, or the dialog never opens. For
     * example, minqty 1 and maxqty 10 give a wrapping picker from 1 to 10. The parameter s is the
     * option label that ends up in the CartItem.
     */
    public void addCart(String productID, String name, String price, String options, String icon, String s, final int i) {

        int minval = Integer.parseInt(ProductsList.get(i).get("minqty").toString());
        int maxval = Integer.parseInt(ProductsList.get(i).get("maxqty").toString());
        final Double newPrice = Double.parseDouble(price);

        // Each call replaces the listDialog field with a new dialog, and the confirm button
        // cancels that same dialog.
        listDialog = new Dialog(context);
        listDialog.setTitle("Select quantity");
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View myView = factory.inflate(R.layout.listqtydialog, null, false);

        final NumberPicker np = (NumberPicker) myView.findViewById(R.id.numberPicker1);
        Button b = (Button) myView.findViewById(R.id.bt_yes);

        np.setMinValue(minval);
        np.setMaxValue(maxval);
        np.setWrapSelectorWheel(true);
        listDialog.setContentView(myView);
        listDialog.setCancelable(true);
        b.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listDialog.cancel();
                // The dialog is closed first, then the item is added with the picked quantity.
                // Only after the add does buy now open the cart screen, so the new item is already
                // in the list.
                finaladdCart(productID, name, newPrice, np.getValue(), options, icon, s);
                if (buynows) {
                    String backStateName = context.getClass().getName();
                    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                    Fragment fragment;
                    fragment = new MyCartFragment();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.container, fragment);
                    // Added to the back stack, so Back returns to the product pages.
                    fragmentTransaction.addToBackStack(backStateName);
                    fragmentTransaction.commit();
                }
            }
        });

        listDialog.show();
    }

    public void finaladdCart(String pid, String name, double price, int qty, String ops, String icon, String s) {
        // A new CartItem is always appended, even when the same product is already in the cart, so
        // repeated adds give separate rows.
        CartItem cartitem = new CartItem(pid, name, price, qty, s, icon);
        Utils.cartlist.add(cartitem);
        // Saves the list, then refreshes the cart count shown by ProductViewFragment, so both the
        // stored copy and the count include the new item.
        addcartlist();
        ProductViewFragment.setNotifCount();
        Toast.makeText(context, name + " Successfully added to cart", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows l1 while the request runs and l2 once it ends, on success and on error alike. Because
     * the loop overwrites the values, the last object in the response decides what is shown.
     */
    public void downloadAreas(String pid) {
        String url = u.getSrvpath() + "getProductInfo.php?userEmail=" + Uri.encode(u.userEmail) + "&prid=" + pid;
        l1.setVisibility(View.VISIBLE);
        l2.setVisibility(View.GONE);
        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d(TAG, response.toString());
                String PName = "", PDesc = "", productPrice = "", productimage = "";
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = (JSONObject) response.get(i);
                        productimage = jsonObject.getString("productimage");
                        PName = jsonObject.getString("productName");
                        PDesc = jsonObject.getString("productDescription");
                        productPrice = jsonObject.getString("productPrice");
                    }

                    txtTitle.setText(PName);
                    txtDesc.setText(PDesc);
                    txtPrice.setText(productPrice);
                    Glide.with(context).load(productimage).into(imgflag);
                } catch (Exception e) {
                    e.printStackTrace();
                    String backStateName = context.getClass().getName();
                    // This path casts to HomeActivity, not FragmentActivity as addWish does, so
                    // the context must be a HomeActivity here.
                    FragmentManager fragmentManager = ((HomeActivity) context).getSupportFragmentManager();
                    NointernetFragment fragment = new NointernetFragment();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.container, fragment);
                    fragmentTransaction.addToBackStack(backStateName);
                    fragmentTransaction.commit();
                }
                l1.setVisibility(View.GONE);
                l2.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String backStateName = context.getClass().getName();
                FragmentManager fragmentManager = ((HomeActivity) context).getSupportFragmentManager();
                NointernetFragment fragment = new NointernetFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.addToBackStack(backStateName);
                fragmentTransaction.commit();
                l1.setVisibility(View.GONE);
                l2.setVisibility(View.VISIBLE);
            }
        });
        AppController.getInstance().addToRequestQueue(req);
    }

    public void inProgess() {
        // Builds a new non-cancelable dialog on each call, replacing any earlier one held in
        // pDialog.
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
    }

    private void showpDialog() {
        // The check keeps the dialog from being shown twice if a second request starts before the
        // first one ends.
        if (!pDialog.isShowing()) pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing()) pDialog.dismiss();
    }

    /**
     * Every callback is empty, so page changes in the image slider have no effect on the rest of
     * the page.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager treat each page as gone on notifyDataSetChanged, so every
        // page is destroyed and rebuilt from the current list.
        return POSITION_NONE;
    }
}
