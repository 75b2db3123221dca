/*
 * Shows a title-less dialog listing the members of one group, fed by a loader whose cursor goes
 * into GroupMembersAdapter. newInstance packs the numbers, group name and group id into arguments,
 * and onCreate unpacks them before starting loader 0. onCreateView then builds the list, the
 * adapter and the contact image loader, whose cache onResume, onPause and onDestroy drive.
 * onLoadFinished and onLoaderReset use the adapter created in onCreateView, and the static helpers
 * send local broadcasts to the dialer screen or open the platform contact editor for a number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.asyncloading.ContactImageLoader;
import com.elvalio.itelmobiledialer.asyncloading.ImageCacheParams;
import com.elvalio.itelmobiledialer.data.ContactChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public final class GroupMembersFragment extends DialogFragment
  implements LoaderManager.LoaderCallbacks
{
  // Numbers whose contact image is reloaded on the next bind.
  static HashSet highlightedNumbers = new HashSet();
  private GroupMembersAdapter adapter;
  ContactChecker contactDb;
  private String groupName;
  String groupId;
  boolean isGroupEnabled;
  ContactImageLoader imageLoader;
  ArrayList numbers;
  private Bitmap placeholderBitmap;

  /**
   * LocalBroadcastManager keeps the broadcast within the app process, and it carries a single
   * string extra under key.
   */
  static void sendDialerBroadcast(GroupMembersFragment fragment, String key, String value)
  {
    Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
    intent.putExtra(key, value);
    LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
  }

  /**
   * Uses the same action as sendDialerBroadcast, but the extra is a two-element array holding
   * first and then second.
   */
  static void sendDialerBroadcastArray(GroupMembersFragment fragment, String key, String first, String second)
  {
    Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
    intent.putExtra(key, new String[] { first, second });
    LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
  }

  @Override
  public final void onLoadFinished(Loader loader, Object data)
  {
    // swapCursor, unlike changeCursor, does not close the old cursor, which leaves that cursor to
    // the loader that owns it.
    this.adapter.swapCursor((Cursor)data);
  }

  public static GroupMembersFragment newInstance(String[] numbers, String groupName, String groupId)
  {
    GroupMembersFragment fragment = new GroupMembersFragment();
    Bundle arguments = new Bundle();
    arguments.putStringArray("numbersArray", numbers);
    arguments.putString("groupname", groupName);
    arguments.putString("groupid", groupId);
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, 0);
    this.contactDb = ContactChecker.getInstance(getActivity());
    // The arguments must hold a non-null numbers array, since Arrays.asList throws on null;
    // copying into an ArrayList makes the list resizable, unlike the fixed-size asList view.
    this.numbers = new ArrayList(Arrays.asList(getArguments().getStringArray("numbersArray")));
    this.groupName = getArguments().getString("groupname");
    this.groupId = getArguments().getString("groupid");
    // Members can be removed only when both the membership state and the admin state for this
    // group are exactly 1.
    this.isGroupEnabled = (ContactChecker.getInstance(getActivity()).getMembershipState(this.groupId) == 1) && (ContactChecker.getInstance(getActivity()).getAdminState(this.groupId) == 1);
    this.placeholderBitmap = BitmapFactory.decodeResource(getResources(), com.elvalio.mobiledialer.mamun_telecom.vip_call.R.drawable.pic_phonebook_no_image);
    // onCreateLoader answers this id 0 with a GroupMembersLoader.
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(com.elvalio.mobiledialer.mamun_telecom.vip_call.R.layout.ims_group_members_dialog_fragment, container, false);
    TextView groupNameView = (TextView)view.findViewById(com.elvalio.mobiledialer.mamun_telecom.vip_call.R.id.textViewGroupname);
    groupNameView.setText(this.groupName);
    // With a single number the group name header is hidden.
    if (this.numbers.size() == 1)
      groupNameView.setVisibility(View.GONE);
    ListView listView = (ListView)view.findViewById(com.elvalio.mobiledialer.mamun_telecom.vip_call.R.id.listViewContacts);
    // The adapter keeps this fragment so that it can reach imageLoader and isGroupEnabled when it
    // binds rows.
    this.adapter = new GroupMembersAdapter(this);
    listView.setAdapter(this.adapter);
    listView.setOnScrollListener(new GroupMembersScrollListener(this));
    // The image loader gets its placeholder and its "propicthumbs" cache before initialize() is
    // called.
    ImageCacheParams cacheParams = new ImageCacheParams(getActivity(), "propicthumbs");
    this.imageLoader = new ContactImageLoader(getActivity());
    this.imageLoader.setPlaceholder(this.placeholderBitmap);
    this.imageLoader.addImageCache(getFragmentManager(), cacheParams);
    this.imageLoader.initialize();
    return view;
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    // Rebinding the visible rows lets any numbers added through addHighlight while the dialog was
    // hidden take effect.
    this.adapter.notifyDataSetChanged();
    // This undoes the setExitTasksEarly(true) set in onPause(), so image loading resumes.
    this.imageLoader.setExitTasksEarly(false);
  }

  @Override
  public final void onPause()
  {
    super.onPause();
    this.imageLoader.setPauseWork(false);
    this.imageLoader.setExitTasksEarly(true);
    this.imageLoader.flushCache();
  }

  @Override
  public final void onDestroy()
  {
    super.onDestroy();
    // Releases the image cache added in onCreateView.
    this.imageLoader.closeCache();
  }

  @Override
  public final Loader onCreateLoader(int id, Bundle args)
  {
    return new GroupMembersLoader(this, getActivity());
  }

  @Override
  public final void onLoaderReset(Loader loader)
  {
    // Dropping the cursor stops the adapter from reading data the loader is about to release.
    this.adapter.swapCursor(null);
  }

  public static void addHighlight(String number)
  {
    // The set is static, so a number can be marked before any GroupMembersFragment exists, and
    // whichever instance binds that number next sees it.
    highlightedNumbers.add(number);
  }

  static void openAddContact(GroupMembersFragment fragment, String number)
  {
    // Older platforms use the legacy Contacts API.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
    {
      // INSERT_OR_EDIT lets the user pick an existing contact or create a new one, with the number
      // prefilled from the "phone" extra.
      Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
      intent.setType("vnd.android.cursor.item/contact");
      intent.putExtra("phone", number);
      fragment.startActivity(intent);
    }
    else
    {
      // The legacy path always creates a new person, prefilled from the "number" extra.
      Intent intent = new Intent("android.intent.action.INSERT");
      intent.setData(Contacts.People.CONTENT_URI);
      intent.putExtra("number", number);
      fragment.startActivity(intent);
    }
  }
}
