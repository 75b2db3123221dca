/*
 * Lists one folder at a time and lets the user walk external storage. show() reloads the shared
 * directory and files fields. A tap on a folder calls show() again, and a tap on a file ends the
 * activity with that file as the result data.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * Browses external storage: a folder opens, a file is returned as the result's data Uri. Back goes
 * up a folder, and from the top cancels.
 */
public class FileChooserActivity extends ListActivity {
    private File root;
    private File directory;
    private File[] files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = Environment.getExternalStorageDirectory();
        show(root);
    }

    private void show(File dir) {
        directory = dir;
        // listFiles returns null when the folder cannot be read, so an empty array keeps the list
        // and the click lookup working.
        files = dir.listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            // files and names share indexes, and onListItemClick relies on that to map a position
            // back to its File; folders get a trailing slash, e.g. DCIM/.
            names[i] = files[i].isDirectory() ? files[i].getName() + "/" : files[i].getName();
        }
        setTitle(dir.getPath());
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        File file = files[position];
        if (file.isDirectory()) {
            show(file);
        } else {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // At the root the default back action finishes the activity without a result having been
        // set, so the caller sees RESULT_CANCELED.
        if (directory.equals(root)) {
            super.onBackPressed();
        } else {
            show(directory.getParentFile());
        }
    }
}
