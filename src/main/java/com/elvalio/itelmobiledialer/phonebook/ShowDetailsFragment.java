/*
 * Shows one contact's name, photo, phone numbers and favorite star, with option buttons that send
 * call, SMS and IMS requests as local broadcasts. The contact comes from the fragment arguments,
 * otherwise from the "dataKey" bundle saved by onSaveInstanceState, and it can be replaced later
 * through showContact. With none of these, the static noData flag is set and only the empty layout
 * is built. A LocalBroadcastManager receiver is registered in onCreateView and unregistered in
 * onDestroy. Favorite state is read from ContactHelper each time a contact is shown.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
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
import com.elvalio.itelmobiledialer.util.ActivityHelper;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.util.ArrayList;

public class ShowDetailsFragment extends Fragment implements View.OnClickListener {

	private ImageButton favButton = null;
	private ImageButton editButton = null;
	private String contactName = null;
	Long contactId = null;
	/**
	 * onClick reduces this to its digits before sending it.
	 */
	String phoneNumber = "";
	private LinearLayout optionsLayout = null;
	private ImageButton callButton = null;
	private ImageButton smsButton = null;
	private ImageButton imsButton = null;
	private ImageView contactImage = null;
	private Bitmap contactPhoto = null;
	private TextView displayNameView;
	ParallaxScrollView scrollView;
	private ListView phoneNumberList;
	private View rootView;
	private Handler mainHandler;
	/**
	 * Created with the field initializer, so the same receiver instance is registered in
	 * onCreateView and unregistered in onDestroy.
	 */
	private BroadcastReceiver dialpadReceiver = new DialpadReceiver(this);
	private Bundle detailsBundle;

	/**
	 * Static, so the value is shared by every instance and reflects the last onCreateView.
	 */
	public static boolean noData;
	public static boolean loaded = false;

	@Override
	@SuppressLint("NewApi")
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.phonebook_show_details, container,
				false);

		// Get arguments
		Bundle b = null;

		// Arguments take priority over the saved bundle. A saved bundle is used only when the
		// fragment has no arguments.
		if (getArguments() != null) {
			b = getArguments();
		} else if (savedInstanceState != null) {
			// Restore arguments from bundle
			b = savedInstanceState.getBundle("dataKey");
		}

		noData = b == null;

		if (!noData) {
			detailsBundle = b;
			contactName = detailsBundle.getString("name");
			// An id missing from the bundle becomes -1.
			contactId = detailsBundle.getLong("_id", -1);
		}

		mainHandler = new Handler(getActivity().getMainLooper());

		optionsLayout = (LinearLayout) rootView
				.findViewById(R.id.show_options_layout);

		callButton = (ImageButton) optionsLayout
				.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);

		smsButton = (ImageButton) optionsLayout
				.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);

		imsButton = (ImageButton) optionsLayout
				.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);

		// The option buttons start hidden, and onClick hides them again after any press.
		optionsLayout.setVisibility(View.GONE);

		// Register broadcast receiver to receive dialpad intent
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dialpadReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		displayNameView = (TextView) rootView
				.findViewById(R.id.display_name);
		phoneNumberList = (ListView) rootView
				.findViewById(R.id.phoneno);
		favButton = (ImageButton) rootView.findViewById(R.id.fav);
		editButton = (ImageButton) rootView.findViewById(R.id.edit);

		favButton.setOnClickListener(new FavoriteClickListener(this));
		editButton.setOnClickListener(new EditClickListener(this));

		contactImage = (ImageView) rootView
				.findViewById(R.id.contact_image);

		
		// scrollView is only looked up here when there is data; loadContactPhoto also finds it if
		// it is still null, as when showContact runs on a fragment that started empty.
		if (!noData) {
			scrollView = (ParallaxScrollView) rootView
					.findViewById(R.id.scrollView);
			loadContactPhoto();
		}

		if (!noData) {
			updateFavButton();
			// The id is turned into a string because ContactHelper takes it in that form.
			ArrayList phoneNumberArray = ContactHelper.getPhoneNumbers(getActivity(), contactId
					+ "");
			displayNameView.setText(contactName);

			ContactDetailsAdapter contactDetailsAdapter = new ContactDetailsAdapter(
					this, getActivity(), phoneNumberArray);

			phoneNumberList.setAdapter(contactDetailsAdapter);
		}

		return rootView;
	}

	/**
	 * Any failure while reading the favorite state is logged and leaves the star in the off state.
	 */
	final void updateFavButton() {
		boolean isFavourite = false;
		try {
			isFavourite = ContactHelper.isFavourite(
					getActivity(), contactId + "");
		} catch (Exception e) {
			Log.e("ShowDetailsActivity",
					"Could not load favourite data. cause (" + e.getMessage()
							+ ")");
		}

		if (isFavourite) {
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		} else {
			favButton
					.setBackgroundResource(android.R.drawable.btn_star_big_off);
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	@Override
	public final void onDestroy() {
		// Unregisters from the same LocalBroadcastManager instance used for registration, so no
		// broadcasts reach a destroyed fragment.
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(dialpadReceiver);
		super.onDestroy();
	}

	@Override
	public final void onResume() {
		super.onResume();
		ActivityHelper.onActivityResumed();
	}

	public void onCall(View v) {
	}

	public void onSMS(View v) {
	}

	public void onChat(View v) {
	}

	@Override
	public void onClick(View v) {
		// Every non-digit is stripped, so "+1 (555) 010-2000" is sent as "15550102000". The
		// broadcast extra is keyed by the action name.
		phoneNumber = phoneNumber.replaceAll("\\D", "");

		switch (v.getId()) {
		case R.id.call_button:
			broadcastDialerAction("startcall", phoneNumber);
			Log.d("Call", phoneNumber);
			break;
		case R.id.sms_button:
			broadcastDialerAction("startsms", phoneNumber);
			Log.d("Call", phoneNumber);
			break;
		case R.id.ims_button:
			broadcastDialerAction("startims", phoneNumber);
			Log.d("Call", phoneNumber);
			break;
		}

		optionsLayout.setVisibility(View.GONE);
	}

	private void broadcastDialerAction(String action, String number) {
		// The receiving side reads the number from the extra named after the action, such as
		// "startcall".
		Intent dialerIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		dialerIntent.putExtra(action, number);
		LocalBroadcastManager.getInstance(getActivity())
				.sendBroadcast(dialerIntent);
	}

	private void loadContactPhoto() {
		// Releases after Ice Cream Sandwich use getContactPhoto; older ones use the legacy lookup.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			contactPhoto = ContactHelper
					.getContactPhoto(getActivity(), contactId);
		} else {
			contactPhoto = ContactHelper
					.getContactPhotoLegacy(getActivity(), contactId);
		}
		// A contact without a photo shows the placeholder, not the photo of the one shown before.
		if (contactPhoto != null) {
			contactImage.setImageBitmap(contactPhoto);
		} else {
			contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
		}
		if (scrollView == null) {
			scrollView = (ParallaxScrollView) rootView
					.findViewById(R.id.scrollView);
		}
		// The image is registered with the scroll view so that view can drive a parallax effect on
		// it.
		scrollView.setParallaxImageView(contactImage);
	}

	/**
	 * Replaces the shown contact in place. It sets the shared loaded flag and keeps the bundle so
	 * onSaveInstanceState can save it under "dataKey".
	 */
	public final void showContact(Bundle details) {

		// This path does not touch noData.
		loaded = true;
		detailsBundle = details;
		contactName = details.getString("name");
		contactId = details.getLong("_id", -1);

		updateFavButton();
		ArrayList phoneNumberArray = ContactHelper
				.getPhoneNumbers(getActivity(), contactId + "");
		displayNameView.setText(contactName);

		ContactDetailsAdapter contactDetailsAdapter = new ContactDetailsAdapter(
				this, getActivity(), phoneNumberArray);
		phoneNumberList.setAdapter(contactDetailsAdapter);

		loadContactPhoto();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save arguments in outstate bundle
		if (detailsBundle != null) {
			// Nothing is saved when no contact has been shown, so a recreated empty fragment stays
			// empty.
			outState.putBundle("dataKey", detailsBundle);
		}
	} 
}
