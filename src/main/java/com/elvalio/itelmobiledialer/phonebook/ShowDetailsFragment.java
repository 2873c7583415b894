/*
 * Shows a contact's details as a pane inside another activity: the name, the number list, a
 * favourite star, an edit button and call, SMS and IMS options. The photo goes to a
 * ParallaxScrollView instead of being cropped by drags. The contact comes from the fragment
 * arguments, then from the saved state, or later from updateContact, which rebinds the existing
 * views in place. With no contact, noArguments is set and the contact-specific content is left
 * empty. The dialpad broadcast reveals the options; choosing one sends a dialer command and hides
 * the options again, while the pane stays open.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.ParallaxScrollView;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.future_technologies.future.R;

import java.util.ArrayList;

public class ShowDetailsFragment extends Fragment implements View.OnClickListener {

	/**
	 * Static, so it is shared by every instance; it is recomputed on each onCreateView.
	 */
	public static boolean noArguments = false;

	private Handler mainHandler;

	private ImageButton favButton = null;

	private ImageButton editButton = null;

	private TextView nameView;

	private ListView phoneNumberList;

	private String displayName = null;

	/**
	 * Stays null until a contact is bound, and is -1 when the bundle has no "_id".
	 */
	Long contactId = null;

	String phoneNumber = "";

	private LinearLayout optionsLayout = null;

	private ImageButton callButton = null;

	private ImageButton smsButton = null;

	private ImageButton imsButton = null;

	private ImageView contactImage;

	private Bitmap contactBitmap = null;

	/**
	 * The bound contact's bundle; onSaveInstanceState stores it under "dataKey".
	 */
	private Bundle arguments;

	/**
	 * Static; updateContact sets it to true and nothing in this class sets it back.
	 */
	public static boolean dataUpdated = false;

	private View rootView;

	ParallaxScrollView scrollView;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.phonebook_show_details, container,
				false);

		Bundle contact = null;
		
		// A bundle from getArguments() wins. Otherwise the one that onSaveInstanceState stores under
		// "dataKey" is used.
		if (getArguments() != null) {
			contact = getArguments();
		} else if (savedInstanceState != null) {
			contact = savedInstanceState.getBundle("dataKey");
		}
		noArguments = false;
		if (contact == null) {
			noArguments = true;
			
		}

		mainHandler = new Handler(getActivity().getMainLooper());

		if (!noArguments) {

			arguments = contact;

			displayName = arguments.getString("name");
			contactId = arguments.getLong("_id", -1);

		}
		optionsLayout = (LinearLayout) rootView
				.findViewById(R.id.show_options_layout);
		callButton = (ImageButton) optionsLayout
				.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);
		optionsLayout.setVisibility(View.GONE);

		// Unregistered in onDestroyView before its super call.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dialpadReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		// here to init ui

		nameView = (TextView) rootView.findViewById(R.id.display_name);
		phoneNumberList = (ListView) rootView.findViewById(R.id.phoneno);
		favButton = (ImageButton) rootView.findViewById(R.id.fav);
		editButton = (ImageButton) rootView.findViewById(R.id.edit);

		favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// add the favourite if not favourite
				// if it is favourite then remove from fav
				if (contactId == null) {
					return;
				}

				String favourite = contactId + "";
				/* retrieve current favourite status */

				Boolean isFav = false;

				// The state is read, flipped and read again, so the star shows the stored state
				// even if add or remove threw.
				try {
					isFav = ContactUtils.isFavourite(getActivity(), favourite);
				} catch (Exception e) {
					isFav = false;
				}

				if (isFav == null) {
					return;
				}

				if (isFav == true) {
					try {
						ContactUtils.removeFavourite(getActivity(), favourite);
					} catch (Exception e) {
					}
				} else {
					try {
						ContactUtils.addFavourite(getActivity(), favourite, 1, "");
					} catch (Exception e) {
					}
				}

				try {
					isFav = ContactUtils.isFavourite(getActivity(), favourite);
				} catch (Exception e) {
					isFav = false;
				}

				if (isFav) {
					Log.v("ShowDetailsActivity", "changed status to true");
					favButton
							.setBackgroundResource(android.R.drawable.btn_star_big_on);
				} else {
					Log.v("ShowDetailsActivity", "changed status to false");
					favButton
							.setBackgroundResource(android.R.drawable.btn_star_big_off);
				}
			}
		});
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// open the edit activity
				if (contactId == null || contactId == -1) {
					return;
				}

				Intent intent = new Intent(getActivity(), EditPhonebookActivity.class);
				intent.putExtra("contactId", contactId);
				startActivity(intent);
			}
		});

		contactImage = (ImageView) rootView
				.findViewById(R.id.contact_image);

		if (!noArguments) {
			
			// The parallax view is looked up only when a contact is present; loadContactImage
			// finds it otherwise.
			scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);

			loadContactImage();
		}
		

		if (!noArguments) {
			updateFavouriteButton();

			ArrayList phoneNumbers = ContactUtils.getPhoneNumbers(
					getActivity(), contactId + "");

			nameView.setText(displayName);

			phoneNumberList
					.setAdapter(new FragmentNumberListAdapter(this, getActivity(), phoneNumbers));
		}

		return rootView;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only once a contact has been bound.
		if (arguments != null) {
			outState.putBundle("dataKey", arguments);
		}
	}

	@Override
	public final void onStart() {
		super.onStart();

	}

	@Override
	public final void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(dialpadReceiver);

		super.onDestroyView();
	}

	private void sendDialerCommand(String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	private BroadcastReceiver dialpadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			optionsLayout.setVisibility(View.VISIBLE);
			phoneNumber = intent.getStringExtra("phonenumber");
			callButton.requestFocus();
		}
	};

	public void onCall(View view) {

	}

	public void onSMS(View view) {

	}

	public void onChat(View view) {

	}

	@Override
	public void onClick(View view) {
		// Only digits are sent. The options close after any click, including ids the switch
		// ignores.
		phoneNumber = phoneNumber.replaceAll("\\D", "");

		switch (view.getId()) {
		case R.id.call_button:
			sendDialerCommand("startcall", phoneNumber);

			Log.d("Call", phoneNumber);
			break;
		case R.id.sms_button:
			sendDialerCommand("startsms", phoneNumber);

			Log.d("Call", phoneNumber);
			break;
		case R.id.ims_button:
			sendDialerCommand("startims", phoneNumber);

			Log.d("Call", phoneNumber);
			break;
		default:
			break;
		}

		optionsLayout.setVisibility(View.GONE);
	}

	@Override
	public final void onResume() {
		super.onResume();
		ActivityTracker.activityResumed();
	}

	final void updateFavouriteButton() {
		boolean stat = false;

		try {
			// Any exception while reading the favourite state is logged and shown as not
			// favourite.
			stat = ContactUtils.isFavourite(getActivity(),
					contactId + "");
		} catch (Exception e) {
			Log.e("ShowDetailsActivity",
					"Could not load favourite data. cause (" + e.getMessage()
							+ ")");
			stat = false;
		}

		if (stat) {
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		} else {
			favButton
					.setBackgroundResource(android.R.drawable.btn_star_big_off);
		}
	}

	
	private void loadContactImage() {

		// Above ICE_CREAM_SANDWICH getPhotoBitmap is used; older versions use
		// getPhotoBitmapCompat.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			contactBitmap = ContactUtils.getPhotoBitmap(getActivity(), contactId);
		} else {
			contactBitmap = ContactUtils.getPhotoBitmapCompat(getActivity(), contactId);
		}

		// With no photo, the image view is cleared, so no previous contact's photo stays.
		if (contactBitmap != null) {
			contactImage.setImageBitmap(contactBitmap);

		} else {
			contactImage.setImageDrawable(null);
		}
		
		// init scrollView here
		if(scrollView == null)
		{
			scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);
		}
		
		scrollView.setParallaxImage(contactImage);
	}

	/**
	 * Switches the pane to another contact without recreating the view. The view from onCreateView
	 * must already exist, and contact must not be null.
	 */
	public final void updateContact(Bundle contact) {
		
		// Sets the static dataUpdated flag, then rebinds the name, star, numbers and photo for the
		// new contact.
		dataUpdated = true;
		
		arguments = contact;

		displayName = arguments.getString("name");
		contactId = arguments.getLong("_id", -1);

		updateFavouriteButton();

		ArrayList phoneNumbers = ContactUtils.getPhoneNumbers(
				getActivity(), contactId + "");

		nameView.setText(displayName);

		phoneNumberList.setAdapter(new FragmentNumberListAdapter(this, getActivity(), phoneNumbers));

		loadContactImage();

	}

}
