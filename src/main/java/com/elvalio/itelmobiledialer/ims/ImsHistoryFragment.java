/*
 * Shows the message history list with search, group creation and a selection mode for deleting
 * conversations. onCreate starts loader 0, onCreateView builds the header views and selection
 * list, and onActivityCreated attaches ImsHistoryAdapter2 to the list. The adapter restarts the
 * loader when it binds the last row, and onLoadFinished compares cursorCount with the previous
 * load to restore the scroll position or mark the end. Selection mode shares selectedNumbers with
 * the adapter, and onClick deletes the chosen conversations through ContactChecker.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.data.ContactChecker;
import com.elvalio.itelmobiledialer.util.PauseOnScrollListener;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class ImsHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {
    private LinearLayout selectAllHeader;
    EditText searchEdit;
    String filterText;
    CheckBox selectAllCheckBox;
    ListView historyList;
    private ViewGroup rootView = null;
    CursorAdapter adapter;
    private PauseOnScrollListener scrollListener;
    private Handler uiHandler = null;
    Bundle savedState = null;
    /**
     * This and listTopOffset are written by the adapter on each bind and used to restore the
     * scroll position after a cursor swap.
     */
    int firstVisiblePosition = 0;
    /**
     * Starts at 1 and goes up once for each load that returned a different row count.
     */
    int requestCount = 1;
    private final int pageSize = 50;
    int cursorCount = 0;
    private int lastCursorCount = 0;
    int listTopOffset = 0;
    /**
     * Set when a load returns the same row count as the one before; the adapter then stops
     * restarting the loader at the last row.
     */
    boolean reachedEnd = false;
    /**
     * Checked rows are matched against this list by group id (number for one-to-one) in the adapter;
     * on delete its entries are joined with commas.
     */
    ArrayList selectedNumbers = null;
    private boolean loaderStarted = false;

    /**
     * toggleSelectionMode reads its row count, so it must be set before that call.
     */
    Cursor cursor = null;
    HashMap contactNames, contactImages;
    /**
     * Read by the adapter to show row check boxes; in this class changed only through
     * toggleSelectionMode and exitSelectionMode.
     */
    boolean selectionMode = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.ims_history_layout, null);
        searchEdit = (EditText) rootView.findViewById(R.id.searchText);
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        ImageButton createGroup = (ImageButton) rootView.findViewById(R.id.create_group_button);
        createGroup.setOnClickListener(new CreateGroupClickListener(this));
        Button messageAction = (Button) rootView.findViewById(R.id.take_action);
        messageAction.setOnClickListener(this);
        selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
        selectedNumbers = new ArrayList();
        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedState = savedInstanceState;
        // Loader 0 is the same id the adapter restarts for paging.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        uiHandler = new Handler();
        historyList = (ListView) rootView.findViewById(R.id.ims_history);
        adapter = new ImsHistoryAdapter2(ImsHistoryFragment.this);
        scrollListener = new PauseOnScrollListener(adapter);
        historyList.setOnScrollListener(scrollListener);
        historyList.setAdapter(adapter);

        selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Coming back to the fragment always ends selection mode and closes the keyboard.
        exitSelectionMode();
        hideKeyboard();
    }

    @Override
    public final void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        return new ImsHistoryLoader(this, getActivity());
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        adapter.swapCursor((Cursor) data);
        // Workaround for ListView jumps to top after adapter swaps cursor.
        if ((cursorCount != lastCursorCount)) {
            historyList.setSelectionFromTop(firstVisiblePosition, listTopOffset);
            lastCursorCount = cursorCount;
            requestCount++;
            reachedEnd = false;
        } else
            reachedEnd = true;
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        adapter.swapCursor(null);
    }

    private void hideKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search field's window token, so onCreateView must have run.
        inputMgr.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001:
            {
                // Request 1001 returns the chosen numbers and group name; they are passed on to
                // SendMessageActivity with create_group set, and a cancelled pick only shows a
                // toast.
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList groupNumbers =
                            data.getStringArrayListExtra("selectednumbers");
                    String groupName = data.getStringExtra("groupname");
                    Log.d("MobileDialer", "Selected numbers " + groupNumbers);
                    Intent intent = new Intent(getActivity(), SendMessageActivity.class);
                    intent.putExtra("selectednumbers", (String[]) groupNumbers.toArray(
                            new String[groupNumbers.size()]));
                    intent.putExtra("groupname", groupName);
                    intent.putExtra("create_group", true);
                    startActivity(intent);
                } else if (resultCode == Activity.RESULT_CANCELED)
                    Toast.makeText(getActivity(), R.string.selection_cancelled, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.take_action:
            {
                // Selected keys are joined with commas, e.g. 123 and 456 give "123,456"; with none
                // selected an empty string is passed.
                String joinedNumbers = "";
                for (int i = 0; i < selectedNumbers.size(); i++) {
                        if (joinedNumbers.length() == 0)
                            joinedNumbers = joinedNumbers + selectedNumbers.get(i);
                        else
                            joinedNumbers = joinedNumbers + "," +
                                selectedNumbers.get(i);
                }
                // A ticked select-all box deletes every message and ignores the joined list.
                if (selectAllCheckBox.isChecked())
                    ContactChecker.getInstance(getActivity()).deleteAllMessages();
                else
                    ContactChecker.getInstance(getActivity()).deleteMessages(joinedNumbers);
                ((IMSFragmentActivity) getActivity()).onLogsDeleted();
                // Leaving selection mode clears selectedNumbers and rebinds the rows.
                exitSelectionMode();
                break;
            }

            default:
            break;
        }
    }

    /**
     * Enters selection mode only when the cursor has rows; it shows the select-all header, unticks
     * it, switches the activity's delete button to the delete icon and rebinds rows so the boxes
     * appear. Called while already in selection mode, it leaves it instead.
     */
    public final void toggleSelectionMode() {
        if (!selectionMode) {
            if (cursor.getCount() != 0) {
                selectionMode = true;
                selectAllHeader.setVisibility(View.VISIBLE);
                selectAllCheckBox.setChecked(false);
                getActivity().findViewById(R.id.delete_ims_log)
                        .setBackgroundResource(android.R.drawable.ic_delete);
                adapter.notifyDataSetChanged();
            }
        } else
            exitSelectionMode();
    }

    /**
     * Does nothing unless selection mode is on; otherwise clears the selection, hides the header,
     * restores the menu delete icon and rebinds rows so the boxes hide.
     */
    public final void exitSelectionMode() {
        if (selectionMode) {
            selectionMode = false;
            selectedNumbers.clear();
            selectAllHeader.setVisibility(View.GONE);
            getActivity().findViewById(R.id.delete_ims_log)
                .setBackgroundResource(android.R.drawable.ic_menu_delete);
            adapter.notifyDataSetChanged();
        }
    }

}
