/*
 * Shows one contact full screen: the name, id and lookup key come from the launching intent, and
 * the screen shows the photo, the phone number list and a favourite star. The photo is decoded
 * from the contact's photo URI, or a placeholder is used, then scaled to the screen width and
 * centre-cropped to a 160dp band. Vertical drags, passed through a GestureDetector, shrink the
 * crop to reveal more of the photo, and lifting the finger restores the first crop. A local
 * broadcast on the dialpad filter reveals the call, SMS and IMS buttons along with the number to
 * use. Pressing one of those buttons broadcasts a dialer command with only the number's digits and
 * closes the activity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.future_technologies.future.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ShowDetailsActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener
{
	private ImageButton favButton = null;
	private String  displayName = null;
	private String lookupKey = null;
	/**
	 * Set to -1 when the intent has no "_id" extra.
	 */
	Long contactId = null;
	/**
	 * Filled by dialpadReceiver; onClick strips it down to digits before use.
	 */
	String phoneNumber = "";
	LinearLayout optionsLayout = null;
	private LinearLayout detailsLayout = null;
	private ImageButton callButton = null;
	private ImageButton smsButton = null;
	private ImageButton imsButton = null;
	ListView phoneNumberList;
	private Handler mainHandler;
	private ImageView contactImage;
	
	private float screenWidth;
	private float screenHeight;
	
	/**
	 * contactBitmap holds the full scaled photo that onScroll crops from; croppedBitmap holds the
	 * first crop, which onTouchEvent shows again on release.
	 */
	private Bitmap contactBitmap = null;
	private Bitmap croppedBitmap = null;
	
	private GestureDetector gestureDetector;
	
	/**
	 * Pixels trimmed from both the top and the bottom of contactBitmap.
	 */
	private int cropOffset;
	private float scaledImageHeight;
	
	private boolean scrolled = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.phonebook_show_details);
        mainHandler = new Handler(this.getMainLooper());
        
        displayName = getIntent().getStringExtra("name");
        contactId = getIntent().getLongExtra("_id", -1);
        lookupKey = getIntent().getStringExtra("lookup");
        
		optionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
		callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);
		findViewById(R.id.edit).setOnClickListener(this);
		optionsLayout.setVisibility(View.GONE);
		
		detailsLayout = (LinearLayout) findViewById(R.id.show_details);
		
		// Registered here and unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		
		favButton = (ImageButton)findViewById(R.id.fav);

		favButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The favourite key is the id as a string, for example "42". The star is toggled,
				// then redrawn from the stored state.
				String favourite = contactId + "";
				if (ContactUtils.isFavourite(ShowDetailsActivity.this, favourite))
					ContactUtils.removeFavourite(ShowDetailsActivity.this, favourite);
				else
					ContactUtils.addFavourite(ShowDetailsActivity.this, favourite, 1, "");
				updateFavouriteButton();
			}
		});
		updateFavouriteButton();
		
		ArrayList phoneNumbers = ContactUtils.getPhoneNumbers(ShowDetailsActivity.this, contactId + "");
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// Display.getSize exists from HONEYCOMB_MR2 on; older devices fall back to getWidth and
		// getHeight.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 )
		{
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}
		else
		{	
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
		
		gestureDetector = new GestureDetector(this, this);
		
		contactImage = (ImageView) findViewById(R.id.contact_image);

		contactImage.setMinimumHeight((int) dpToPx(160, this));
		
		Uri uri = ContactUtils.getPhotoUri(ShowDetailsActivity.this, contactId);
		if(uri == null)
		{
			contactBitmap = BitmapFactory.decodeResource(ShowDetailsActivity.this.getResources(), R.drawable.pic_phonebook_no_image);
		}
		else
		{
			BufferedInputStream buf = null;
			
			try
			{
				InputStream inputStream = ShowDetailsActivity.this.getContentResolver().openInputStream(uri);
				buf = new BufferedInputStream(inputStream);
			}
			catch (FileNotFoundException e1)
			{
				e1.printStackTrace();
			}
			contactBitmap = BitmapFactory.decodeStream(buf);
			try
			{
				if(buf != null)
					buf.close();
			}
			catch (IOException e)
			{
			}
			// A photo that cannot be opened or decoded falls back to the placeholder, so
			// contactBitmap is never null below.
			if(contactBitmap == null)
			{
				contactBitmap = BitmapFactory.decodeResource(ShowDetailsActivity.this.getResources(), R.drawable.pic_phonebook_no_image);
			}
			
		}// end of else

		
		// Only narrower images are scaled up, keeping their aspect ratio: a 320x320 photo on a
		// 1080-wide screen gets factor 3.375 and becomes 1080x1080. Wider images keep their height
		// but are still forced to the screen width.
		float scaleFactor = 1.0f;
		
		if(contactBitmap.getWidth() < screenWidth)
		{
			scaleFactor = screenWidth/contactBitmap.getWidth();
		}
			
		scaledImageHeight = contactBitmap.getHeight() * scaleFactor;
		contactBitmap = Bitmap.createScaledBitmap(contactBitmap, (int)screenWidth, (int)scaledImageHeight, false);

		// crop it here for the first time, then change it on scroll
		cropOffset = (int) ((scaledImageHeight - dpToPx(160, this)) / 2);
		// Example at 480 dpi: 160dp is 480 px, so a 1080-high image gives offset (1080-480)/2 =
		// 300 and a 480-high band. An image shorter than the band gives a negative offset, which
		// becomes 0, and the whole image is shown.
		if(cropOffset <= 0)
			cropOffset = 0;
		croppedBitmap = Bitmap.createBitmap(contactBitmap, 0, cropOffset, contactBitmap.getWidth(), contactBitmap.getHeight()-(cropOffset * 2));
		
		contactImage.setImageBitmap(croppedBitmap);
		
		TextView display_name = (TextView) findViewById(R.id.display_name);
		phoneNumberList = (ListView) findViewById(R.id.phoneno);
		
		display_name.setText(displayName);
		
		phoneNumberList.setAdapter(new ContactNumberListAdapter(this, this, phoneNumbers));
	}
	
	private static float dpToPx(float dp, Context context)
	{
	    // densityDpi divided by DENSITY_DEFAULT (160) is the scale: 160dp at 480 dpi gives 480 px.
	    // Results below 1 are raised to 1.
	    float density = context.getResources().getDisplayMetrics().densityDpi;
	    float px = dp * (density / DisplayMetrics.DENSITY_DEFAULT);
	    return px < 1 ? 1 : px;
	}
	
	@Override
	public boolean onDown(MotionEvent e)
	{
		return true;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e)
	{
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		// A negative distanceY means the finger moves down. Each such event lowers the offset by
		// 5dp, which is 15 px at 480 dpi, and adds 30 px to the band. The offset only drops while
		// it is at least one step, so it never goes negative: 300 reaches 0 after 20 events.
		int skip = 5;
		scrolled = true;
		// scrolling down reveals more of the image by shrinking the crop
		if(distanceY < 0f && cropOffset >= (int) dpToPx(skip, this))
		{
			cropOffset = cropOffset - (int) dpToPx(skip, this);
			contactImage.setImageBitmap(Bitmap.createBitmap(contactBitmap, 0, cropOffset, contactBitmap.getWidth(),
					contactBitmap.getHeight() - (cropOffset * 2)));
		}
		
		return true;
	}
	
	@Override
	public void onShowPress(MotionEvent e)
	{
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		// On release after a drag, the offset returns to its starting value and the saved first
		// crop is shown. The event then still reaches the detector, and its result is returned.
		case MotionEvent.ACTION_UP:
			Log.d("Debug", "on Up");
			if (scrolled)
			{
				scrolled = false;
				cropOffset = (int) ((scaledImageHeight - dpToPx(160, this)) / 2);
				
				contactImage.setImageBitmap(croppedBitmap);
			}
		}
		return gestureDetector.onTouchEvent(event);
	}
	
	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
		super.onDestroy();
	}
	
	/**
	 * The dialer listens for action "com.elvalio.itelmobiledialer.dialerguiintent". The extra key
	 * selects call, SMS or IMS, and the value is the number.
	 */
	private void sendDialerCommand(String key, String value)
	{
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * The broadcast's "phonenumber" extra becomes the number the option buttons act on, and focus
	 * moves to the call button.
	 */
	private BroadcastReceiver dialpadReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			optionsLayout.setVisibility(View.VISIBLE);
			phoneNumber = intent.getStringExtra("phonenumber");
			callButton.requestFocus();			
		}
	};
	
	@Override
	public void onBackPressed()
	{
		// Back first closes the options panel and leaves the screen only when the panel is already
		// hidden.
		if (optionsLayout.getVisibility() == View.VISIBLE)
		{
			optionsLayout.setVisibility(View.GONE);
			phoneNumberList.setClickable(true);
		}
		else
			super.onBackPressed();
	}
	
	@Override
	public void onClick(View view)
	{
		// Only digits are kept, so "(12) 345-6" becomes "123456".
		phoneNumber = phoneNumber.replaceAll("\\D", "");
		
		switch (view.getId())
		{
			case R.id.call_button:
				sendDialerCommand("startcall", phoneNumber);
				finish();
				Log.d("Call", phoneNumber);
				break;
			case R.id.sms_button:
				sendDialerCommand("startsms", phoneNumber);
				finish();
				Log.d("Call", phoneNumber);
				break;
			case R.id.ims_button:
				sendDialerCommand("startims", phoneNumber);
				finish();
				Log.d("Call", phoneNumber);
				break;
			case R.id.edit:
				// The edit screen receives the id as a Long extra, and this screen closes.
				Intent intent = new Intent(this, EditPhonebookActivity.class);
				intent.putExtra("contactId", contactId);
				startActivity(intent);
				finish();
				break;
			default:
				break;
		}
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reports to ActivityTracker on each resume; onUserLeaveHint reports leaving.
		ActivityTracker.activityResumed();
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		ActivityTracker.activityLeft();
	}
	
	final void updateFavouriteButton() {
		boolean stat = false;
		
		try
		{
			// Any exception while reading the favourite state is logged and shown as not
			// favourite.
			stat = ContactUtils.isFavourite(this, contactId+"");
		}
		catch (Exception e)
		{
			Log.e("ShowDetailsActivity", "Could not load favourite data. cause ("+e.getMessage()+")");
			stat = false;
		}
		
		if (stat)
		{
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		}
		else
		{
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
		}
	}
}
