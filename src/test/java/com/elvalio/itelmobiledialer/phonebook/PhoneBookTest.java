/*
 * Drives the phone book screens under Robolectric, with contacts seeded into FakeContactsProvider
 * at the contacts authority. setUp adds five contacts, turns on IM and free calls, gives 5551001 a
 * presence status and note, and records every dialer-GUI local broadcast in sent, so tests can
 * check the start-call, start-SMS and start-IM extras the screens emit. start() builds
 * PhoneBookContainerActivity and waits until the contacts tab lists the four contacts that have
 * numbers. page() finds a tab's fragment, and row() and names() render adapter rows directly. Each
 * test must call start() or openBob before it uses pbc.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static com.elvalio.itelmobiledialer.testsupport.SwitchHarness.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.content.*;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.data.ContactChecker;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.*;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The phone book over a stand-in contacts provider. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {
	Context app = RuntimeEnvironment.getApplication();
	FakeContactsProvider provider;
	PhoneBookContainerActivity pbc;
	/**
	 * Filled in arrival order by the receiver in setUp, so tests that read sent.get(0), get(1) and
	 * get(2) depend on the order of their clicks.
	 */
	List<Intent> sent = new ArrayList<Intent>();
	/**
	 * Row ids returned by provider.add, used for the edit uri, the favourite checks and Carl's
	 * details bundle.
	 */
	long bob, carl;

	@Before
	public void setUp() throws Exception {
		// Registering at ContactsContract.AUTHORITY routes the app's contact queries and change
		// notifications to this provider.
		provider = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8x8 image encoded as PNG becomes Bob's photo, so a decoded bitmap of width 8 tells
		// his photo apart from the no-image placeholder.
		ImageIO.write(new java.awt.image.BufferedImage(8, 8, 1), "png", png);
		// Contacts are added out of alphabetical order, so the Adam Alice Bob Carl listing shows
		// that the screen sorts them; Dora has no number and never appears in the list.
		carl = provider.add("Carl", 0, null, "5551004");
		bob = provider.add("Bob", 1, png.toByteArray(), "5551001", "+1 555-1002");
		provider.add("Alice", 0, null, "5551003");
		provider.add("Adam", 0, null, "5551000");
		provider.add("Dora", 1, null);
		// With IM on the pager has three pages including the subscribed-numbers tab; the
		// subscribed test later turns it off and expects two.
		SIPProvider.getStunInfo().IM = true;
		SIPProvider.freeCallEnabled = true;
		// Bob's first number gets status 1 and the note "at work"; the subscribed tab shows this
		// note, and only Bob's row gets the free-call icon.
		ContactChecker.getInstance(app).updateStatus("5551001", 1, "at work");
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				sent.add(i);
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
	}

	void idle() {
		// Runs the main-looper tasks due within the next 50 ms, so clicks, fragment transactions
		// and posted work finish before the assertions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	ContactsFragment start() {
		pbc = Robolectric.buildActivity(PhoneBookContainerActivity.class).setup().get();
		ContactsFragment cf = page(ContactsFragment.class);
		// Waits for the loader to deliver; the count is 4 rather than 5 because Dora has no phone
		// number.
		await(() -> cf.getListAdapter().getCount() == 4);
		return cf;
	}

	<T> T page(Class<T> type) {
		// The tab fragments are children of the fragment in R.id.fragment_container, so they are
		// searched in its child fragment manager; null means the tab has not been created.
		Fragment pbf = pbc.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		for (Fragment f : pbf.getChildFragmentManager().getFragments())
			if (type.isInstance(f))
				return type.cast(f);
		return null;
	}

	static View row(ListView list, int i) {
		// Passing a null convertView inflates a fresh row each call, so rows can be checked
		// without the list being laid out; ContactRowHolder sits in the row's tag.
		return list.getAdapter().getView(i, null, list);
	}

	static String names(ListView list) {
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s += ((ContactRowHolder) row(list, i).getTag()).nameView.getText() + " ";
		return s;
	}

	static int width(ImageView v) {
		// Works only when the drawable is a decoded BitmapDrawable; the placeholder is checked by
		// its resource id instead.
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}

	ShowDetailsFragment openBob(ContactsFragment cf) {
		// Position 2 is Bob in the sorted list Adam, Alice, Bob, Carl.
		row(cf.getListView(), 2).performClick();
		idle();
		return (ShowDetailsFragment) pbc.getSupportFragmentManager().findFragmentByTag("showDetailsFragment");
	}

	@Test
	public void browseListsContactsWithPhonesAtoZ() {
		ContactsFragment cf = start();
		assertEquals("Adam Alice Bob Carl ", names(cf.getListView()));
		ContactRowHolder alice = (ContactRowHolder) row(cf.getListView(), 1).getTag();
		ContactRowHolder b = (ContactRowHolder) row(cf.getListView(), 2).getTag();
		// A letter header shows only on the first row of its letter: Alice follows Adam, so hers
		// is GONE, while Bob opens the B section.
		assertEquals(View.GONE, alice.header.getVisibility());
		assertEquals(View.VISIBLE, b.header.getVisibility());
		assertEquals("B", b.header.getText().toString());
		assertEquals(R.drawable.ic_phonebook_inaani, shadowOf(b.callFreeIcon.getDrawable()).getCreatedFromResId());
		assertNotEquals(R.drawable.ic_phonebook_inaani, shadowOf(alice.callFreeIcon.getDrawable()).getCreatedFromResId());
		assertEquals(8, width(b.contactImage));
		assertEquals(R.drawable.pic_phonebook_no_image, shadowOf(alice.contactImage.getDrawable()).getCreatedFromResId());

		ViewPager pager = (ViewPager) pbc.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		TextView fav = (TextView) pbc.findViewById(R.id.favourites_tab);
		fav.performClick();
		idle();
		// The favourites tab selects page 2, and the selected tab's text turns white.
		assertEquals(2, pager.getCurrentItem());
		assertEquals(Color.WHITE, fav.getCurrentTextColor());
	}

	@Test
	public void searchFiltersTheList() {
		ContactsFragment cf = start();
		cf.searchText.setText("Al");
		await(() -> cf.getListAdapter().getCount() == 1);
		assertEquals("Alice ", names(cf.getListView()));
		// The side index is rebuilt from the filtered result, so one name gives one letter.
		assertEquals(1, cf.sideIndex.getChildCount());
		// the text is one path segment of the filter uri
		cf.searchText.setText("a b/c");
		await(() -> cf.getListAdapter().getCount() == 0);
		// Loader id 0 is the contacts query; the cast goes through Object to get from the loader's
		// declared type to CursorLoader.
		CursorLoader loader = (CursorLoader) (Object) cf.getLoaderManager().getLoader(0);
		// The space and slash stay inside one path segment after "contacts" and "filter", so the
		// search text cannot add extra segments to the query uri.
		assertEquals("[contacts, filter, a b/c]", loader.getUri().getPathSegments().toString());
		cf.searchText.setText("");
		// Clearing the text restores the unfiltered four-row list.
		await(() -> cf.getListAdapter().getCount() == 4);
	}

	@Test
	public void letterIndexJumpsAndShowsTheLetter() {
		ContactsFragment cf = start();
		CustomLinearLayout side = cf.sideIndex;
		// Children are the letters of the list in order, A, B, C, so index 2 is C.
		assertEquals("C", ((TextView) side.getChildAt(2)).getText().toString());
		int h = side.getHeight();
		assertTrue(h > 0);
		// With three letters stacked down the index, a touch at half the height falls on the
		// middle one, B, which shows B in scrollText and selects Bob's row 2.
		side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, h * 0.5f, 0));
		idle();
		assertEquals(View.VISIBLE, cf.scrollText.getVisibility());
		assertEquals("B", cf.scrollText.getText().toString());
		assertEquals(2, cf.getListView().getSelectedItemPosition());
		side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, h * 0.5f, 0));
		// Releasing hides the letter as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, cf.scrollText.getVisibility());
	}

	@Test
	public void addContactOpensTheEditor() {
		ContactsFragment cf = start();
		cf.getView().findViewById(R.id.add_contact).performClick();
		Intent i = shadowOf(pbc).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, i.getAction());
		assertEquals(Contacts.CONTENT_URI, i.getData());
	}

	@Test
	public void favouritesFollowTheStar() {
		ContactsFragment cf = start();
		pbc.findViewById(R.id.favourites_tab).performClick();
		idle();
		// Among contacts with numbers only Bob starts starred, so the favourites list starts with
		// one row.
		await(() -> page(FavoritesFragment.class).favoritesList.getCount() == 1);
		// Row 1 opens Alice's details; its fav button stars her, and back returns to the tabs,
		// where the favourites list reloads with two rows.
		row(cf.getListView(), 1).performClick();
		idle();
		pbc.findViewById(R.id.fav).performClick();
		pbc.onBackPressed();
		await(() -> page(FavoritesFragment.class).favoritesList.getCount() == 2);
		assertEquals("Alice Bob ", names(page(FavoritesFragment.class).favoritesList));
	}

	@Test
	public void subscribedNumbersShowPresenceAndOpenTheChat() {
		// Alice's number is known to ContactChecker but has no status, so it must not be listed as
		// subscribed.
		ContactChecker.getInstance(app).addContact("5551003"); // a device number the switch did not accept: no presence
		start();
		SubscribedNumbersFragment sf = page(SubscribedNumbersFragment.class);
		await(() -> sf.getListView().getCount() == 1);
		View r = sf.getListView().getAdapter().getView(0, null, sf.getListView());
		assertEquals("Bob", ((TextView) r.findViewById(R.id.subscribed_name)).getText().toString());
		assertEquals("at work", ((TextView) r.findViewById(R.id.subscribed_note)).getText().toString());
		assertEquals(android.R.drawable.presence_online,
				shadowOf(r.findViewById(R.id.subscribed_presence).getBackground()).getCreatedFromResId());
		// Clicking Bob's row sends a startims broadcast with his number.
		sf.getListView().performItemClick(r, 0, 0);
		idle();
		assertEquals("5551001", sent.get(0).getStringExtra("startims"));
		// A status for a number that is not in the device contacts still adds a row, taking the
		// count to 2.
		ContactChecker.getInstance(app).updateStatus("5551009", 2, "busy");
		await(() -> sf.getListView().getCount() == 2);

		// With IM off a second start() builds a new container with two pages and hides the
		// subscribed tab.
		SIPProvider.getStunInfo().IM = false;
		start();
		assertEquals(2, ((ViewPager) pbc.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals(View.GONE, pbc.findViewById(R.id.subscribed_numbers_tab).getVisibility());
	}

	@Test
	public void detailsShowNumbersAndSendCallSmsIm() {
		ShowDetailsFragment sdf = openBob(start());
		View v = sdf.getView();
		assertEquals("Bob", ((TextView) v.findViewById(R.id.display_name)).getText().toString());
		assertEquals(8, width((ImageView) v.findViewById(R.id.contact_image)));
		ListView numbers = (ListView) v.findViewById(R.id.phoneno);
		assertEquals(2, numbers.getCount());
		// Clicking a number shows the options panel; call, SMS and IM act on the number selected
		// last: call uses row 1, then row 0 is selected for SMS and IM.
		row(numbers, 1).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.show_options_layout).getVisibility());
		v.findViewById(R.id.call_button).performClick();
		row(numbers, 0).performClick();
		v.findViewById(R.id.sms_button).performClick();
		v.findViewById(R.id.ims_button).performClick();
		idle();
		// "+1 555-1002" is sent as "15551002": the plus sign, space and dash are dropped.
		assertEquals("15551002", sent.get(0).getStringExtra("startcall"));
		assertEquals("5551001", sent.get(1).getStringExtra("startsms"));
		assertEquals("5551001", sent.get(2).getStringExtra("startims"));

		// Bob starts starred, so the fav button unstars him.
		v.findViewById(R.id.fav).performClick();
		assertFalse(ContactHelper.isFavourite(app, "" + bob));
		v.findViewById(R.id.edit).performClick();
		Intent edit = shadowOf(pbc).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(ContentUris.withAppendedId(Contacts.CONTENT_URI, bob), edit.getData());

		Bundle carlDetails = new Bundle();
		carlDetails.putString("name", "Carl");
		carlDetails.putLong("_id", carl);
		// showContact reuses the open fragment's views; Carl has no photo, so the placeholder must
		// replace Bob's bitmap.
		sdf.showContact(carlDetails);
		assertEquals(R.drawable.pic_phonebook_no_image, shadowOf(((ImageView) v.findViewById(R.id.contact_image)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void backClosesOptionsThenDetailsThenGoesToRoot() {
		ShowDetailsFragment sdf = openBob(start());
		row((ListView) sdf.getView().findViewById(R.id.phoneno), 0).performClick();
		// A one-element array lets the anonymous RootActivity count calls from inside its method.
		int[] backs = new int[1];
		shadowOf(pbc).setParent(new RootActivity() {
			public void onChildBackPressed() {
				backs[0]++;
			}
		});
		// First back hides the options panel, second pops the details fragment, third goes to the
		// parent's onChildBackPressed; the counter proves only the third reaches it.
		pbc.onBackPressed();
		assertEquals(View.GONE, sdf.getView().findViewById(R.id.show_options_layout).getVisibility());
		assertNotNull(pbc.getSupportFragmentManager().findFragmentByTag("showDetailsFragment"));
		pbc.onBackPressed();
		assertNull(pbc.getSupportFragmentManager().findFragmentByTag("showDetailsFragment"));
		assertEquals(0, backs[0]);
		pbc.onBackPressed();
		assertEquals(1, backs[0]);
	}

	@Test
	public void showDetailsActivityStarsAndSendsSms() {
		// The activity reads the contact from the name, _id and lookup extras.
		Intent start = new Intent(app, ShowDetailsActivity.class).putExtra("name", "Bob").putExtra("_id", bob)
				.putExtra("lookup", "LBob");
		ShowDetailsActivity sda = Robolectric.buildActivity(ShowDetailsActivity.class, start).setup().get();
		assertEquals("Bob", ((TextView) sda.findViewById(R.id.display_name)).getText().toString());
		sda.findViewById(R.id.fav).performClick();
		assertFalse(ContactHelper.isFavourite(app, "" + bob));
		row(sda.phoneNumberList, 0).performClick();
		// Back with the options open only hides them; the activity keeps running.
		sda.onBackPressed();
		assertEquals(View.GONE, sda.showOptions.getVisibility());
		assertFalse(sda.isFinishing());
		row(sda.phoneNumberList, 1).performClick();
		sda.findViewById(R.id.sms_button).performClick();
		idle();
		// Sending an SMS uses the selected second number in its stripped form and finishes the
		// activity.
		assertEquals("15551002", sent.get(0).getStringExtra("startsms"));
		assertTrue(sda.isFinishing());
	}

	@Test
	public void sectionIndexHasFirstRowOfEachLetter() {
		MatrixCursor c = new MatrixCursor(new String[] { "display_name" });
		for (String n : new String[] { "3M", "Adam", "alice", "Bob", "Émile" })
			c.addRow(new Object[] { n });
		// The cursor is left at position 2 so the last assertion can show that buildSectionIndex
		// puts the position back.
		c.moveToPosition(2);
		String s = "";
		for (Object r : CustomLinearLayout.buildSectionIndex(c, "display_name"))
			s += ((Object[]) r)[0] + "" + ((Object[]) r)[1] + " ";
		// Each entry is a section label and its first row: "3M" goes under '#' at row 0, Adam and
		// alice share A from row 1 because case is ignored, Bob is row 3, and Émile keeps É at row
		// 4.
		assertEquals("#0 A1 B3 É4 ", s);
		assertEquals(2, c.getPosition());
	}
}
