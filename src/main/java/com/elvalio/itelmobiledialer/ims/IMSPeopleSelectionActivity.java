/*
 * Activity that lists contacts from PeopleLoader with check boxes and pictures from a cached image
 * loader. As its own click listener, it returns the chosen numbers and the group name field as an
 * OK result, which reaches the history fragment in the create-group flow.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.asyncloading.ContactImageLoader;
import com.elvalio.itelmobiledialer.asyncloading.ImageCacheParams;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Picks people (every contact, or the "members" passed in) and returns them as "selectednumbers" with
 * the typed "groupname".
 */
public class IMSPeopleSelectionActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener {
    /** Numbers whose picture changed; their rows reload it once. */
    public static Set numbersToRefresh = Collections.synchronizedSet(new HashSet());
    ContactImageLoader imageLoader;
    ContactSelectionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_people_selection);
        // The placeholder and cache are set up before initialize(), and all of this happens before
        // the adapter exists and any row can ask for a picture.
        imageLoader = new ContactImageLoader(this);
        imageLoader.setPlaceholder(BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image));
        imageLoader.addImageCache(getSupportFragmentManager(), new ImageCacheParams(this, "propicthumbs"));
        imageLoader.initialize();
        // A "members" extra hides the name field, but the field is still read when the result is
        // returned.
        if (getIntent().hasExtra("members")) {
            findViewById(R.id.people_group_name).setVisibility(View.GONE);
        }
        adapter = new ContactSelectionAdapter(this);
        ((ListView) findViewById(R.id.people_list)).setAdapter(adapter);
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageLoader.closeCache();
    }

    @Override
    public void onClick(View view) {
        // With nothing selected a toast shows and the screen stays open, so the caller never gets
        // RESULT_OK with an empty list.
        if (adapter.getSelectedNumbers().isEmpty()) {
            Toast.makeText(this, R.string.no_contacts_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("selectednumbers", adapter.getSelectedNumbers());
        // The name is read even from a hidden field, so the "groupname" extra is always in the
        // result.
        data.putExtra("groupname", ((EditText) findViewById(R.id.people_group_name)).getText().toString());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new PeopleLoader(this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are raw, so the result needs a cast; swapCursor returns the old cursor
        // unclosed and leaves closing it to the loader.
        adapter.swapCursor((Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Dropping the cursor on reset stops the adapter from reading a cursor the loader is
        // releasing.
        adapter.swapCursor(null);
    }
}
