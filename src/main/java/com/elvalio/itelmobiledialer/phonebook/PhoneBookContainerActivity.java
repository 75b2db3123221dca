/*
 * Hosts the phone book. On first creation it places a PhoneBookFrargment in the fragment
 * container. When a contact is picked, it fills an existing details fragment or swaps in a new
 * ShowDetailsFragment on the back stack. A back press first closes an open options panel, then
 * pops the details fragment, and otherwise goes to the parent RootActivity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

public class PhoneBookContainerActivity extends FragmentActivity implements OnContactSelectedListener {
	
	private PhoneBookFrargment phoneBookFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);	    
	    setContentView(R.layout.activity_phone_book_container);
	    
	    if(findViewById(R.id.fragment_container)!=null)
	    {
	    	// After recreation the fragment manager restores the earlier fragments itself, so
	    	// adding one here would stack a second copy.
	    	if(savedInstanceState != null) {
	
	            return;
	        }
	    	
	    	phoneBookFragment = new PhoneBookFrargment();
	    	
	    	phoneBookFragment.setArguments(getIntent().getExtras());
	    	
	    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    	ft.add(R.id.fragment_container, phoneBookFragment).commit();
	    }
	    else
	    {
	    	findViewById(R.id.title).setVisibility(View.GONE);
	    }
	}

	@Override
	public void showDetails(Bundle bundle) {

		// A details fragment already at showdetails_fragment is reused. Otherwise a new one
		// replaces the list in the container under the tag that the back handlers search for, and
		// addToBackStack lets back return to the list.
		ShowDetailsFragment showDetailsFragment = (ShowDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
		if(showDetailsFragment!=null)
		{
			showDetailsFragment.showContact(bundle);
		}
		else{
			ShowDetailsFragment newShowDetailsFragment = new ShowDetailsFragment();
			newShowDetailsFragment.setArguments(bundle);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		
			transaction.replace(R.id.fragment_container, newShowDetailsFragment, "showDetailsFragment");
			transaction.addToBackStack(null);
			transaction.commit();		
		}
	}

	@Override
	public void onBackPressed()
	{
		boolean hasShowDetailsFragment;
		String fragmentTag = "showDetailsFragment";

		// The details fragment may be the one found by id or the one added by tag in showDetails,
		// so both lookups are tried.
		hasShowDetailsFragment = getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null;
		if (!hasShowDetailsFragment)
		{
			hasShowDetailsFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag) != null;
		}
		
		if (hasShowDetailsFragment)
		{

			View viewOptionsLayout = findViewById(R.id.show_options_layout);
			ListView contactListView = (ListView) findViewById(R.id.phoneno);
			
			// With no options layout, or with no details fragment at all, control falls through to
			// the parent RootActivity's onChildBackPressed.
			if (viewOptionsLayout!= null)
			{

				if (viewOptionsLayout.getVisibility() == View.VISIBLE)
				{
					viewOptionsLayout.setVisibility(View.GONE);
					contactListView.setClickable(true);
					return;
				}
				else
				{
					super.onBackPressed();
					return;
				}
			}
		}
		((RootActivity)getParent()).onChildBackPressed();
	}
	
	
	/**
	 * Runs the same checks as onBackPressed but never forwards to RootActivity; with no details
	 * fragment or no options layout it does nothing.
	 */
	public final void dismissOptionsOrBack() {
		
		boolean hasShowDetailsFragment;
		String fragmentTag = "showDetailsFragment";
		
		hasShowDetailsFragment = getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null;
		if (!hasShowDetailsFragment)
		{
			hasShowDetailsFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag) != null;
		}
		
		if (hasShowDetailsFragment)
		{
		
			View viewOptionsLayout = findViewById(R.id.show_options_layout);
			ListView contactListView = (ListView) findViewById(R.id.phoneno);
			
			if (viewOptionsLayout!= null)
			{
			
				if (viewOptionsLayout.getVisibility() == View.VISIBLE)
				{
					viewOptionsLayout.setVisibility(View.GONE);
					contactListView.setClickable(true);
				}
				else
					super.onBackPressed();
			}
		}
	}

}
