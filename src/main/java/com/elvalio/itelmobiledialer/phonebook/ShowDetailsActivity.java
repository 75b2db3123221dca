/*
 * Shows one contact's details: the name and phone numbers from the launching intent and
 * ContactHelper, a favourite star, and a photo. The photo is scaled to screen width and shown as a
 * vertically centred crop that a drag can open up. A local broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, keeps the star current. The call, sms and ims buttons in
 * an options panel broadcast phoneNumber to the dialer and finish the activity, and back hides
 * that panel first.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ActivityHelper;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ShowDetailsActivity extends Activity implements
		GestureDetector.OnGestureListener, View.OnClickListener {
	private Handler mainHandler;
	private float screenWidth;
	private float screenHeight;
	private ImageButton favButton = null;
	private String name = null;
	private String lookup = null;
	Long _id=null;
	String phoneNumber = "";
	LinearLayout showOptions = null;
	ListView phoneNumberList; 
	private LinearLayout showdetails = null;
	private ImageButton callButton = null;
	private ImageButton smsButton = null;
	private ImageButton imsButton = null;
	private GestureDetector gestureDetector;
	private ImageView contactImage;
	private int scrollOffset;
	private Bitmap bmp = null;
	private Bitmap centredCrop = null;
	private boolean scrolling=false;
	private float imgHeight;

	/**
	 * Created as a field initialiser so the same receiver object is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver favReceiver = new FavouriteStateReceiver(this);

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebook_show_details);
		mainHandler = new Handler(getMainLooper());

		name = getIntent().getStringExtra("name");
		// A missing _id extra gives -1.
		_id = getIntent().getLongExtra("_id", -1);
		lookup = getIntent().getStringExtra("lookup");

		showOptions = (LinearLayout) findViewById(R.id.show_options_layout);
		callButton = (ImageButton) showOptions.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton) showOptions.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);

		imsButton = (ImageButton) showOptions.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);

		showOptions.setVisibility(View.GONE);
		showdetails = (LinearLayout) findViewById(R.id.show_details);

		LocalBroadcastManager.getInstance(this).registerReceiver(favReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		favButton = (ImageButton) findViewById(R.id.fav);
		favButton.setOnClickListener(new FavouriteButtonListener(this));
		refreshFavouriteState();
		// The id is passed as text, so a missing id is looked up as "-1".
		ArrayList numberlist = ContactHelper.getPhoneNumbers(this, ""+_id);
		Display display = this.getWindowManager()
				.getDefaultDisplay();
		Point size = new Point();
		// Display.getSize exists from API 13 (HONEYCOMB_MR2); older devices use the deprecated
		// getWidth and getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = display.getWidth(); // deprecated
			screenHeight = display.getHeight(); // deprecated
		}

		gestureDetector = new GestureDetector(this, this);
		contactImage = (ImageView) findViewById(R.id.contact_image);
		// 160 dp is the image view's minimum height; the same value is used below to work out how
		// much of the scaled photo to crop.
		contactImage.setMinimumHeight((int) dpToPx(160, this));

		Uri photo = ContactHelper.getPhotoUri(this, _id);
		// Falls back to the bundled no-image drawable when there is no photo URI, the stream
		// cannot be opened, or decoding returns null.
		if (photo == null)
		{
			  bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pic_phonebook_no_image);
		}
		else{
		BufferedInputStream photo_stream = null;
		try {
			photo_stream = new BufferedInputStream(getContentResolver()
					.openInputStream(photo));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		
		if (photo_stream != null) {
			bmp = BitmapFactory.decodeStream(photo_stream);
			try {
				photo_stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (bmp == null)
		{
			  bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pic_phonebook_no_image);
		}
		}	
		
		float scaleFactor;
		
		scaleFactor= 1.0f;
		
		// Only a photo narrower than the screen is scaled up, keeping its aspect ratio; a wider
		// one keeps its height and is squeezed to screen width by createScaledBitmap. Example: a
		// 360x480 photo on a 720 px screen gets factor 2, so imgHeight is 960.
		if(bmp.getWidth() < screenWidth)
		{
			
		    scaleFactor = screenWidth/bmp.getWidth();
		
		}
		
		imgHeight = bmp.getHeight()*scaleFactor;
	
		bmp = Bitmap.createScaledBitmap(bmp, (int)screenWidth, (int)imgHeight, false);

		// Half the excess over the 160 dp view is trimmed from both top and bottom. Example:
		// imgHeight 960 at 320 dpi (160 dp = 320 px) gives offset 320 and a crop 960 - 640 = 320
		// px tall. A photo no taller than the view gives offset 0 and the whole image.
		scrollOffset = (int) ((imgHeight-dpToPx(160, this))/2);
		
		if (scrollOffset<=0) scrollOffset=0;
		
		// initial view shows the vertically centred part of the scaled photo
		centredCrop = Bitmap.createBitmap(bmp, 0, scrollOffset, bmp.getWidth(), bmp.getHeight()-(scrollOffset*2));

		contactImage.setImageBitmap(centredCrop);

		TextView displayNameView = (TextView) findViewById(R.id.display_name);

		phoneNumberList = (ListView) findViewById(R.id.phoneno);
		displayNameView.setText(name);
		phoneNumberList.setAdapter(new PhoneNumberAdapter(this, this, numberlist));

	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
        ActivityHelper.activityLeaving();
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ActivityHelper.activityResumed();
	}

    /**
     * A failed favourite lookup is logged and treated as not favourite, so the star shows as off.
     */
    final void refreshFavouriteState() 
    {
        boolean isFavourite = false;

        try 
        {
            isFavourite = ContactHelper.isFavourite(this, "" + _id);
        } 
        catch (Exception e) 
        {
            Log.e("ShowDetailsActivity", "Could not load favourite data. cause (" + e.getMessage() + ")");
        }

        if (isFavourite) 
        {
            favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
        } 
        else 
        {
            favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
        }
    }

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(favReceiver);

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (showOptions.getVisibility() == View.VISIBLE) {
			showOptions.setVisibility(View.GONE);
			phoneNumberList.setClickable(true);
		} else {
			super.onBackPressed();
		}

	}


	@Override
	public void onClick(View v)
    {
		// Strips every non-digit, e.g. "+1 (555) 010" becomes "1555010", before the number is
		// sent.
		phoneNumber = phoneNumber.replaceAll("\\D", "");
		switch (v.getId()) {
		case R.id.call_button:
			sendDialerIntent("startcall", phoneNumber);
			finish();
			Log.d("Call", phoneNumber);
			break;
		case R.id.sms_button:
			sendDialerIntent("startsms", phoneNumber);
			finish();
			Log.d("Call", phoneNumber);
			break;
		case R.id.ims_button:
			sendDialerIntent("startims", phoneNumber);
			finish();
			Log.d("Call", phoneNumber);
			break;

		}

	}

	/**
	 * Sends a local broadcast with action dialerguiintent. Its one extra has the request type
	 * (startcall, startsms or startims) as key and the number as value, and it reaches only
	 * receivers registered with LocalBroadcastManager.
	 */
	private void sendDialerIntent(String type, String number) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(type, number);

		LocalBroadcastManager.getInstance(ShowDetailsActivity.this)
				.sendBroadcast(intent);
	}

	/**
	 * Converts dp to pixels as dp * densityDpi / 160, e.g. 160 dp at 480 dpi is 480 px; any result
	 * below 1 is raised to 1.
	 */
	private static float dpToPx(float dp, Context context) 
    {
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float px ;
	    px = dp*(metrics.densityDpi/160f);
	    if(px<1.0f) px = 1.0f;

	     return px;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// When the finger lifts after a drag, scrollOffset is reset to its starting value and the
		// view snaps back to the centred crop; the event still goes on to the gesture detector.
		if(event.getAction()==MotionEvent.ACTION_UP)
		{
			Log.d("Debug", "on Up");
			if(scrolling){
				scrolling=false;
				scrollOffset = (int) ((imgHeight-dpToPx(160, this))/2);
				contactImage.setImageBitmap(centredCrop);
			}
		}
		
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// Only downward drags (negative distanceY) change the image. Each step lowers scrollOffset
		// by 5 dp, showing a taller crop around the same middle, until less than one step is left.
		// Example: offset 320 with a 10 px step gives a crop from row 310 that is 20 px taller.
		// Upward drags only set scrolling.
		scrolling=true;
		int scrollValue = (int)dpToPx(5, this);
		if(distanceY<0)
		{
			if (scrollOffset>=scrollValue){
				scrollOffset=scrollOffset-scrollValue;
				contactImage.setImageBitmap(Bitmap.createBitmap(bmp, 0, scrollOffset, bmp.getWidth(), bmp.getHeight()-(scrollOffset*2)));
			}
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
}
