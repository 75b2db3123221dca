/*
 * Phone book screen with a ViewPager of contacts, an optional subscribed-numbers page and
 * favourites, switched by three text tabs. The subscribed page is added only when SIPProvider's
 * STUN info has IM set, and its tab is hidden otherwise, so the pager holds two or three pages.
 * Tab taps move the pager, and a TabPageChangeListener built on this fragment is attached for page
 * changes. onPageSelected clears the selection in one list while a details fragment is showing.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.util.ArrayList;

public class PhoneBookFrargment extends Fragment implements View.OnClickListener, OnContactClickedListener{
	private ViewPager viewPager;
    private PhoneBookPagerAdapter pagerAdapter;
	private FavoritesFragment favouritesFragment;
	private SubscribedNumbersFragment subscribedFragment;
    private ContactsFragment contactsFragment;
	View rootView;
	TextView allTab;
	TextView subscribedNumbersTab;
	TextView favouritesTab;
	
    @Override
    public void onCreate(Bundle savedInstance)
    {
    	super.onCreate(savedInstance);
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 	rootView = inflater.inflate(R.layout.phonebook_main, container, false);
		 	viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		 	
			
        // Pages are added in order: contacts, subscribed numbers if enabled, then favourites.
        // Favourites is therefore the last page, at index 2 or 1.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        contactsFragment = new ContactsFragment();
        favouritesFragment = new FavoritesFragment();
	    allTab = (TextView) rootView.findViewById(R.id.all_tab);
        subscribedNumbersTab = (TextView)rootView.findViewById(R.id.subscribed_numbers_tab);
        favouritesTab = (TextView) rootView.findViewById(R.id.favourites_tab);
        
        fragments.add(contactsFragment);
        if(SIPProvider.getStunInfo().IM)
        {
        	subscribedFragment = new SubscribedNumbersFragment();
        	fragments.add(subscribedFragment);	
        }
        else
        {
        	subscribedNumbersTab.setVisibility(View.GONE);
        }
        
        fragments.add(favouritesFragment);
        
        pagerAdapter = new PhoneBookPagerAdapter(this, fragments);
        
        //binds viewPager with PagerAdapter and sets up 1st fragment as primary
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        
        allTab.setOnClickListener(this);
    	subscribedNumbersTab.setOnClickListener(this);
    	favouritesTab.setOnClickListener(this);
        
        // Removing earlier listeners keeps a recreated view from adding a second
        // TabPageChangeListener. The all tab is marked selected by hand because page 0 is shown
        // first.
        viewPager.clearOnPageChangeListeners();
        allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
        allTab.setTextColor(getResources().getColor(R.color.white));
        viewPager.addOnPageChangeListener(new TabPageChangeListener(this));
				 
		 return rootView;
	 
	}
	@Override
	public void onClick(View v) {
		Log.v("Tab id", "" + v.getId());
		// Each tab id maps to a fixed page index; any other id is ignored.
		switch(v.getId()) {
            case R.id.all_tab:
	        	viewPager.setCurrentItem(0);
	        	break;
            case R.id.subscribed_numbers_tab:
	        	viewPager.setCurrentItem(1);
	        	break;
            case R.id.favourites_tab:
	        	viewPager.setCurrentItem(2);
	        	break;
            default:
	        	break;
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		// Acts only while a details fragment sits at showdetails_fragment. Favourites is reached
		// through getCount() - 1, e.g. index 2 with three pages or 1 with two, and contacts
		// through index 0.
		if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null)
  	  {
	         if (position == 1)//from contact view
	    	  {
	            Log.d("Mkhan", "From Contact View");
	    		  ((FavoritesFragment)pagerAdapter.instantiateItem(viewPager, pagerAdapter.getCount() - 1)).clearSelection();}        		  		            		  
	    	  else if (position == 2)//from favourites view
	    	  {
	            Log.d("Mkhan", "From Show Fav");
	    		  ((ContactsFragment)pagerAdapter.instantiateItem(viewPager, 0)).clearSelection();}      	  
  	  }
		
	}
  
}
