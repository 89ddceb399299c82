/*
 * Shows a horizontal pager of product pages, one page per map in the list given to the
 * constructor, and drives the cart, wishlist and share actions from each page. instantiateItem
 * inflates a page, fills it from the map's string keys and wires its buttons. Adding to the cart
 * is a chain of two choice dialogs: addCart lets the user pick a quantity-price pair, then
 * finaladdCart lets them pick a colour option, stores a CartItem in the shared Utils.cartlist and
 * persists that list through addcartlist. addWish and downloadAreas send Volley requests through
 * the AppController queue, and on failure replace the activity's container with a
 * NointernetFragment. The widget fields are reassigned on every instantiateItem, so they refer to
 * the most recently built page, not necessarily the visible one.
 */
package com.talrivo.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.talrivo.AppController;
import com.talrivo.HomeActivity;
import com.talrivo.R;
import com.talrivo.Util;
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

/**
 * Each page view is the inflated imagepageview root; instantiateItem returns that view itself as
 * the page key, which is why isViewFromObject and destroyItem cast the key back to RelativeLayout.
 */
public class ViewProductNewPagerAdapter extends PagerAdapter  {
    Context context;
    LayoutInflater inflater;
    Dialog listDialog;
    private Dialog listDialog2;
	private ProgressDialog pDialog;
    ImageView imgflag;
    TextView txtTitle;
    TextView txtDesc;
    TextView txtPrice;
    
    TextView txtoptn;
    
    TextView code;
    
    LinearLayout l1, l2;
    Button btncart, buynow, btnwish;
    ImageButton buttonshare;
    /**
     * Each map describes one product, read by the keys productName, productCode, productOptions,
     * productDescription, productimage, productPrice, productthumb and productId. The list is kept
     * by reference, so getCount sees later changes to it.
     */
    ArrayList<HashMap<String, String>> productlist;
	protected String jsonResponse;
	/**
	 * Page widgets below and above are overwritten each time a page is inflated; methods such as
	 * setcartbtn act on whichever page was built last.
	 */
	Util u = new Util();
	String TAG = "ViewProductPagerAdapter";
	ProgressBar p1;
ProductViewFragment ps=new ProductViewFragment();

    /**
     * Context is used for inflation, Glide, dialogs, preferences and starting activities; the
     * Volley error paths later cast it to FragmentActivity or HomeActivity.
     */
    public ViewProductNewPagerAdapter(Context context, ArrayList<HashMap<String, String>> productlist ) {
        this.context = context;
        this.productlist=productlist;
    }
 
    @Override
    public int getCount() {
        return productlist.size();
    }
 
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the very view it added to the
        // container.
        return view == ((RelativeLayout) object);
    }
    
    @Override
    public void notifyDataSetChanged() {
    	 super.notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title shown by a tab strip is the product name of that position.
        return productlist.get(position).get("productName");
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 
        View itemView = inflater.inflate(R.layout.imagepageview, container, false);
 
        imgflag = (ImageView) itemView.findViewById(R.id.imageView1);
        txtTitle = (TextView) itemView.findViewById(R.id.textView1);
        txtDesc = (TextView) itemView.findViewById(R.id.textView2);
        txtoptn =  (TextView) itemView.findViewById(R.id.textView4);
        code=(TextView) itemView.findViewById(R.id.textView5);
        btncart = (Button) itemView.findViewById(R.id.button1);
        buynow = (Button) itemView.findViewById(R.id.button22);
        btnwish = (Button) itemView.findViewById(R.id.button2);
        buttonshare=(ImageButton) itemView.findViewById(R.id.buttonshare);
        
        code.setText("CODE: "+productlist.get(position).get("productCode"));
        
        // productOptions holds "quantity-price" pairs separated by commas
        String prdOption=productlist.get(position).get("productOptions");
        
        // Each comma-separated entry must contain a hyphen with a numeric price after it; an entry
        // without one throws when qtyprice[1] is read, and a missing productOptions value fails at
        // split. An empty list leaves the options text empty.
        String[] mStringArray = prdOption.split(",");
        String prdOptionList="";
        for (String option : mStringArray) {
		     
        	  String[] qtyprice = option.split("-");
        	   String qtyq = qtyprice[0];
        	   String priceq = qtyprice[1];
        	   
        	   // Worked example: entry "10-125" gives qtyq 10, priceq 125, usd 125 / 60 = 2.0833,
        	   // formatted by "##.##" as 2.08, producing a line offering 10 or more at Rs.125 with
        	   // USD$ 2.08. Whole results drop decimals, so 120 gives 2.
        	   Double usd=Double.parseDouble(qtyprice[1])/60;
        	 
        	   DecimalFormat df = new DecimalFormat("##.##");
               String dx=df.format ( usd );
        	   
        	   String optlist="Buy "+qtyq+" or more Rs."+priceq+" (USD$ "+dx+" Appox)\n";
        	   prdOptionList=prdOptionList+optlist;
		}
        
          txtoptn.setText(prdOptionList);
        
        txtTitle.setText(productlist.get(position).get("productName"));
        // The description is treated as HTML, so tags in it are rendered as styled text rather
        // than shown literally.
        Spanned sp = Html.fromHtml(productlist.get(position).get("productDescription"));
        txtDesc.setText(sp);
        
		// Glide caches both the source and resized image on disk and shows the loading drawable
		// until the download completes.
		Glide.with(context).load(productlist.get(position).get("productimage"))
	    .crossFade()
	    .diskCacheStrategy(DiskCacheStrategy.ALL)
	    .placeholder(R.drawable.loading)
	    .into(imgflag);
		        
		 imgflag.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v){
	             // Opens the same image URL full screen in a dialog; Glide's disk cache usually
	             // avoids a second download.
	             showImage(productlist.get(position).get("productimage"));
	       
	            }
		 });         
		          
		 btncart.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v){
	            	// Starts the two-step cart dialog with this page's product values; only
	            	// productOptions drives the quantity choice, productPrice is only logged.
	            	addCart(productlist.get(position).get("productCode"),productlist.get(position).get("productName"),productlist.get(position).get("productPrice"),productlist.get(position).get("productOptions"), productlist.get(position).get("productthumb"));
	            }
		 });         
		 
		 
		 // The checkout button is hidden as soon as it is found, so its listener below only runs
		 // if something makes it visible again.
		 buynow.setVisibility(View.GONE);         
		 buynow.setOnClickListener(new View.OnClickListener() {
	        	@Override
	            public void onClick(View v) {
	        		   Intent intent =new Intent (context, CheckoutFragment.class);
	        		    context.startActivity(intent);
	        	 }
		});
		 btnwish.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v){
	            	// Wishlist requests identify the product by productId, while the cart uses
	            	// productCode.
	            	addWish(productlist.get(position).get("productId"));
	            }
		 });  
		 
		 buttonshare.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(final View v){
	                // The image is downloaded on a worker thread, as Android refuses network
	                // access on the main thread. It is copied into a mutable ARGB_8888 bitmap,
	                // inserted into the MediaStore, and shared as a content Uri with the product
	                // name as text; the share sheet is opened back on the main thread.
	                new Thread(new Runnable() {
	                public void run() {
	                try
	                {
	                Bitmap b = null;
	                URL aURL = new URL(productlist.get(position).get("productimage"));
	                HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
	                conn.setDoInput(true);
	                conn.connect();

	                // decodeStream returns null for data it cannot decode; the copy below then
	                // throws, and the catch ends the share silently.
	                b = BitmapFactory.decodeStream(conn.getInputStream());
	                conn.disconnect();
	                // The decoded bitmap may be immutable, and a Canvas needs a mutable bitmap,
	                // hence the copy with mutable set to true.
	                Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
	                View view=new View(context);
	                final Canvas canvas = new Canvas(bitmap);
	                view.draw(canvas);
	                ContentResolver cr = context.getContentResolver();
	                // insertImage returns null if the store rejects the image; Uri.parse then
	                // throws and the catch below ends the share without opening any chooser.
	                String url = MediaStore.Images.Media.insertImage(cr, bitmap, "Nur", null);
	                Uri imageUri = Uri.parse(url);

	                final Intent sendIntent = new Intent();
	                sendIntent.setAction(Intent.ACTION_SEND);
	                sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
	                sendIntent.putExtra(Intent.EXTRA_TEXT, productlist.get(position).get("productName"));
	                sendIntent.setType("image/png");

	                // Posting through the clicked view returns to the main thread, where starting
	                // the chooser activity is allowed.
	                v.post(new Runnable() {
	                    public void run() {
	                        context.startActivity(Intent.createChooser(sendIntent, "Send "+productlist.get(position).get("productName")+" Via..."));
	                    }
	                });

	                }catch(Exception e) {
	                // Every failure in download, decoding or saving ends here: it is only logged
	                // and the user sees nothing.
	                e.printStackTrace();
	                }
	                }
	                }).start();
	            	
	            }
		 }); 
 
        ((ViewPager) container).addView(itemView);
 
        // The returned view is the key ViewPager later passes to isViewFromObject and destroyItem.
        return itemView;
    }
    
    
    /**
     * Persists the whole shared cart list as Gson JSON under the key Key in the cartpref
     * preferences, replacing any previous copy; call it after every change to Utils.cartlist so
     * the saved cart matches memory.
     */
    public void addcartlist() {
    			SharedPreferences settings = context.getSharedPreferences("cartpref", Context.MODE_PRIVATE);
    			SharedPreferences.Editor editor = settings.edit();

    			      Gson gson = new Gson();
    			      String json = gson.toJson(Utils.cartlist);
    			 
    			  	  editor.remove("Key").commit();
    			  	editor.putString("Key", json);
    			    editor.commit(); 
	  }
	  /**
	   * Opens a dialog whose window is set to match parent in both directions and pinned to the
	   * top, with the image loaded by Glide into its ImageView.
	   */
	  public void showImage(String url)
      {
          WindowManager wnd = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
          int screenWidth = wnd.getDefaultDisplay().getWidth();
          int screentHeight = wnd.getDefaultDisplay().getHeight();
          final Dialog dialog = new Dialog(context, R.style.MyDialog);
         View view = LayoutInflater.from(context)
                  .inflate(R.layout.layout_dialog, null);
         WindowManager.LayoutParams  wmlp =  dialog.getWindow().getAttributes();
         wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
         wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;

          
          dialog.setContentView(view);
         
          dialog.getWindow().setGravity(Gravity.TOP);
          dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
          {

              @Override
              public void onDismiss(DialogInterface dialogInterface)
              {
                  dialog.dismiss();
              }
          });
          final ImageView imgView = (ImageView) view
                  .findViewById(R.id.imageView1);
          Glide.with(context).load(url)
		    .crossFade()
		    .diskCacheStrategy(DiskCacheStrategy.ALL)
		    .into(imgView);
         
          dialog.show();
      }
	  
	  
       /**
        * Writes the bitmap shown by an ImageView to a timestamped file in the public Downloads
        * folder and returns a file Uri. It returns null when the drawable is not a BitmapDrawable
        * (including no drawable) or when writing fails.
        */
       public Uri getLocalBitmapUri(ImageView imageView) {
     // Extract Bitmap from ImageView drawable
     Drawable drawable = imageView.getDrawable();
     Bitmap bmp = null;
     if (drawable instanceof BitmapDrawable){
        bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
     } else {
        return null;
     }
     // Store image in the public Downloads directory
     Uri bmpUri = null;
     try {
        File file =  new File(Environment.getExternalStoragePublicDirectory(
             Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
        out.close();
        bmpUri = Uri.fromFile(file);
     } catch (IOException e) {
        e.printStackTrace();
     }
     return bmpUri;
	}    
	  
	  
	  /**
	   * Removes every cart entry whose code equals cpid. After a removal i is decremented so the
	   * element shifted into that index is checked too: with codes A, A, B and cpid A, both A
	   * entries go and B stays.
	   */
	  private void removeCart(String cpid){
			for (int i = 0; i < Utils.cartlist.size(); i++) {
				if(Utils.cartlist.get(i).getCode().toString().equals(cpid)){
					Utils.cartlist.remove(i);
					i--;
					Log.d("cartRemove:", cpid);
				}
			}
		}        
    
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
    
    
    /**
     * Sends a wishlist add for the current user and product id. inProgess must run before
     * showpDialog because it creates pDialog, and both response paths hide the dialog again.
     */
    public void addWish(String pid) {
		 inProgess();
		 // The email is URL-encoded, while pid is appended as given.
		 String UrlPosts  = Util.srvpath+"/addtowishlist.php?userEmail="+Uri.encode(Util.userEmail)+"&pid="+pid;
		
		 showpDialog();
         JsonArrayRequest req = new JsonArrayRequest(UrlPosts, 
                 new Response.Listener<JSONArray>() {
             @Override
             public void onResponse(JSONArray response) {
                 Log.d(TAG, response.toString());
                 	try {
                       jsonResponse = "";		
                       
						// Each response element must carry StatusID and Error strings; a missing
						// key throws, which sends the user to the no-internet screen. The values
						// are only logged.
						for (int i = 0; i < response.length(); i++) {
						        
								JSONObject person = (JSONObject) response.get(i);
						         
						        String StatusID = person.getString("StatusID");
						        String Error= person.getString("Error");
						        Log.d("StatusID", person.getString("Error"));
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						String backStackName = context.getClass().getName();
						NointernetFragment fragment = new NointernetFragment();

						// The replace goes onto the back stack named after the context's class, so
						// Back returns to the product pages.
						FragmentTransaction fragmentTransaction = ((FragmentActivity) context)
								.getSupportFragmentManager().beginTransaction();
						fragmentTransaction.replace(R.id.container, fragment);
						fragmentTransaction.addToBackStack(backStackName);
						fragmentTransaction.commit();
					}
              
                 hidepDialog();
             }
             
         }, 
         new Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError error) {
                 // Network errors, timeouts and unparsable replies all land here and show the same
                 // no-internet fragment.
                 String backStackName = context.getClass().getName();
					NointernetFragment fragment = new NointernetFragment();

					FragmentTransaction fragmentTransaction = ((FragmentActivity) context)
							.getSupportFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.container, fragment);
					fragmentTransaction.addToBackStack(backStackName);
					fragmentTransaction.commit();
                // hide the progress dialog
             	hidepDialog();
             }
         }) ;
     
         // Adding request to request queue
         AppController.getInstance().addToRequestQueue(req);
	}
    
    /**
     * Marks the cart button of the most recently built page as a remove button when any cart entry
     * has code cpid; with no match the button is left unchanged.
     */
    public void setcartbtn(String cpid){
    	Log.d("sccart", cpid);
		for (int i = 0; i < Utils.cartlist.size(); i++) {
			CartItem item = Utils.cartlist.get(i);
			Log.d("cartitem", item.getCode());
			if(item.getCode().toString().equals(cpid)){
				btncart.setText("Remove From Cart");
				btncart.setBackgroundResource(R.drawable.redbutton);
				Log.d("ifsccart", cpid);
			}
		}
    	
    }
    
    
    /**
     * Linear scan of the shared cart; returns true at the first entry whose code equals cpid,
     * false for an empty cart.
     */
    public  boolean checkCart(String cpid){
		for (int i = 0; i < Utils.cartlist.size(); i++) {
			CartItem item = Utils.cartlist.get(i);
			Log.d("cartitem", item.getCode());
			if(item.getCode().toString().equals(cpid)){
				return true;
			}
		}
   	
    	 return false;
    }
    
    /**
     * First cart step: shows one list row per comma-separated quantity-price pair from valop, and
     * passes the chosen pair on to finaladdCart. The value argument is only logged.
     */
    public void addCart(final String cpid, final String pname, String value, String valop, final String img){
    	final String[] rank ;
    	
    	Log.d("cart:", cpid);
    	Log.d("val",value);

		String[] tokens =valop.split(",");
		System.out.println("String converted to String arraynull");
    	
		  // rank is a plain copy of tokens, so list positions map one-to-one to option strings.
		  rank=new String[tokens.length];
		  for(int i=0;i<tokens.length;i++){
		    System.out.println(tokens[i]);
		    rank[i]=tokens[i];
		  }
	    
        listDialog = new Dialog(context);
		listDialog.setTitle("Select quantity-price");

		final String[] val1a = rank;
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View parentView = li.inflate(R.layout.listoptiondialog, null, false);
		listDialog.setContentView(parentView);
		listDialog.setCancelable(true);
		ListView lv = (ListView) listDialog.findViewById(R.id.listview);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			  	    String str1=String.valueOf(val1a[position]);
				  	
				      // A row without a hyphen throws an IllegalArgumentException from the click
				      // handler instead of adding anything.
				      if (!str1.contains("-")) {
				          throw new IllegalArgumentException("String " + str1 + " does not contain -");
				      }

				      String[] split = str1.split("-");
				    
				      // split.length should be 2
				   	
				      int qty=Integer.parseInt(split[0]);
				      double price=Double.parseDouble(split[1]);
					listDialog.cancel();

					finaladdCart(cpid, pname, price,qty,String.valueOf(rank[position]),img);
			}
		});
		lv.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, val1a));

		listDialog.show();
	    }
	    
    
    /**
     * Second cart step: offers two colour choices built from qty, and on selection stores a
     * CartItem with the chosen text as its option, saves the cart, updates the badge count and
     * confirms with a toast.
     */
    public void finaladdCart(final String cpid, final String pname, final double value, final int qty, String ptype, final String img) {
    	String dval="";
    	
    	// With qty 10 this yields "10 pcs of Same Colours,10 pcs of Multiple Different Colours";
    	// splitting on runs of commas gives exactly those two rows.
    	dval=qty+" pcs of Same Colours,"+qty+" pcs of Multiple Different Colours";
    	String[] tokens =dval.split("[,]+");
    	
    	final String[] rank ;
		  rank=new String[tokens.length];
		  for(int i=0;i<tokens.length;i++){
		    System.out.println(tokens[i]);
		    rank[i]=tokens[i];
		  }
    	
    	listDialog2 = new Dialog(context);
  		listDialog2.setTitle("Select Colors Options of "+pname);

  		final String[] val1a = rank;
  		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  		View parentView = li.inflate(R.layout.listoptiondialog, null, false);
  		listDialog2.setContentView(parentView);
  		listDialog2.setCancelable(true);
  		ListView lv = (ListView) listDialog2.findViewById(R.id.listview);

  		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  			@Override
  			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  					  CartItem ci=new CartItem(cpid, pname, value,qty,String.valueOf(val1a[position]), img);
  					// Duplicates are allowed: choosing the same product again appends a second
  					// entry rather than merging quantities.
  					Utils.cartlist.add(ci);
  					// Saving right after the add keeps the stored cart in step with memory; the
  					// static badge update then reflects the new size.
  					addcartlist();
  					ProductViewNewFragment.setNotifCount();
  					Toast.makeText(context, pname+" Successfully added to cart", Toast.LENGTH_SHORT).show();
  					listDialog2.cancel();
  			}
  		});
  		lv.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, val1a));

  		listDialog2.show();
	}    
    
    
	/**
	 * Fetches one product by id and writes its image, name, description and price into the current
	 * page widgets, with l1 shown while loading and l2 shown once the request finishes either way.
	 */
	public void downloadAreas(String  pid) {
		 String UrlPosts  = Util.getSrvpath()+"getProductInfo.php?userEmail="+Uri.encode(Util.userEmail)+"&prid="+pid;
		 
		 l1.setVisibility(View.VISIBLE);
			l2.setVisibility(View.GONE);
         JsonArrayRequest req = new JsonArrayRequest(UrlPosts, 
                 new Response.Listener<JSONArray>() {
             @Override
             public void onResponse(JSONArray response) {
                 Log.d(TAG, response.toString());
                       String imgurl="";
                       String descs="";
                       String prices="";
                       String titles="";
                 	try {
                       
						// If the reply holds several objects, the values of the last one win; an
						// empty array leaves all four strings empty.
						for (int i = 0; i < response.length(); i++) {
						        
								JSONObject person = (JSONObject) response.get(i);
						         
								imgurl= person.getString("productimage");
								titles= person.getString("productName");
								descs= person.getString("productDescription");
								prices = person.getString("productPrice");
						}
						
						 txtTitle.setText(titles);
					      txtDesc.setText(descs);	
						 txtPrice.setText(prices);	
						 Glide.with(context).load(imgurl).into(imgflag);
						
					} catch (Exception e) {
						e.printStackTrace();
					    
						String backStackName = context.getClass().getName();
						NointernetFragment fragment = new NointernetFragment();

						// Unlike addWish, this path requires the context to be a HomeActivity for
						// the cast to succeed.
						FragmentTransaction fragmentTransaction = ((HomeActivity) context)
								.getSupportFragmentManager().beginTransaction();
						fragmentTransaction.replace(R.id.container, fragment);
						fragmentTransaction.addToBackStack(backStackName);
						fragmentTransaction.commit();
					}
                          
                 l1.setVisibility(View.GONE);
	 				l2.setVisibility(View.VISIBLE);
             }
             
         }, 
         new Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError error) {
                 String backStackName = context.getClass().getName();
					NointernetFragment fragment = new NointernetFragment();

					FragmentTransaction fragmentTransaction = ((HomeActivity) context)
							.getSupportFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.container, fragment);
					fragmentTransaction.addToBackStack(backStackName);
					fragmentTransaction.commit();
				 l1.setVisibility(View.GONE);
	 				l2.setVisibility(View.VISIBLE);
             }
         }) ;
     
         // Adding request to request queue
         AppController.getInstance().addToRequestQueue(req);
	}
	
	 /**
	  * Creates a new non-cancelable progress dialog each call; callers rely on it existing before
	  * showpDialog or hidepDialog run.
	  */
	 public void inProgess(){
		 pDialog = new ProgressDialog(context);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
		}
	 
	 /**
	  * Guards against showing the same dialog twice when requests overlap.
	  */
	 private void showpDialog() {
			if (!pDialog.isShowing())
				pDialog.show();
		}

		private void hidepDialog() {
			if (pDialog.isShowing())
				pDialog.dismiss();
		}
		
		  @Override
		    public int getItemPosition(Object object) {
		        return POSITION_NONE;
		    }
}
