/*
 * Lets the user set a presence state, edit a status note, and pick and upload a profile picture.
 * The state and note are stored in the MobileDialer shared preferences and announced with a local
 * broadcast that carries a changestatus extra. Picking a picture opens a chooser of camera apps
 * and the gallery with request code 100. onActivityResult then resolves the chosen file and passes
 * it to ProfilePictureLoader.upload with the stored username and password. An uploadComplete local
 * receiver is registered in onCreateView and unregistered in onDestroyView.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FileUtils;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.ImageFileHelper;
import com.elvalio.itelmobiledialer.util.TextFormatter;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StatusChangeFragment extends Fragment implements View.OnClickListener
{

    private SharedPreferences prefs;
    /**
     * Stored form of the chosen state: available, busy, away or closed. selectStatus sets it and
     * postStatus saves it.
     */
    private String presenceStatus;
    private String imagePath;
    TextView statusText;
    /**
     * File the camera writes to; openImageChooser sets it and onActivityResult reads it or deletes
     * the file.
     */
    Uri imageUri;
    private LinearLayout statusLayout;
    private ViewGroup rootView;
    private String presenceNote;
    private CheckedTextView availableCheck;
    private CheckedTextView busyCheck;
    private CheckedTextView awayCheck;
    private CheckedTextView offlineCheck;
    /**
     * The check currently ticked; it is null until the first selectStatus call, so that first call
     * always toggles its target.
     */
    private CheckedTextView selectedCheck;
    private TextView currentStateText;
    private String username;
    private String password;
    /**
     * Created along with this fragment; it is registered and unregistered with the view lifecycle.
     */
    private BroadcastReceiver uploadReceiver = new UploadCompleteReceiver(this);
    ImageView ownerImage;

    public StatusChangeFragment()
    {
        rootView = null;
        presenceStatus = "";
        presenceNote = "";
        selectedCheck = null;
    }

    // Offers the available camera apps alongside the gallery picker
    static void openImageChooser(StatusChangeFragment fragment)
    {
        // Creates the camera's output file. On IOException, imageUri keeps its earlier value,
        // which may be null, and the chooser still opens.
        try
        {
            fragment.imageUri = Uri.fromFile(ImageFileHelper.createImageFile());
        } catch (IOException exception)
        {
            Log.e("StatusChange", "Expetion creating Image File " + exception);
            exception.printStackTrace();
        }
        List<Intent> cameraIntents = new ArrayList<>();
        Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        // Makes one explicit intent for each installed camera activity, each told through the
        // output extra to write to imageUri.
        for (ResolveInfo info : fragment.getActivity().getPackageManager().queryIntentActivities(captureIntent, 0))
        {
            String packageName = info.activityInfo.packageName;
            Intent cameraIntent = new Intent(captureIntent);
            cameraIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            cameraIntent.setPackage(packageName);
            cameraIntent.putExtra("output", fragment.imageUri);
            cameraIntents.add(cameraIntent);
        }
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction("android.intent.action.GET_CONTENT");
        // The gallery GET_CONTENT intent is the chooser's main target; the camera intents are
        // added as extra initial choices.
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", cameraIntents.toArray(new Parcelable[0]));
        // Request code 100 is the value onActivityResult checks.
        fragment.startActivityForResult(chooserIntent, 100);
    }

    @Override
    public final View onCreateView(final android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstance)
    {
        rootView = (ViewGroup) inflater.inflate(R.layout.ims_status_change_new_layout, null);
        // Uses the same preferences file and keys that postStatus writes; a missing
        // presence_status counts as available.
        prefs = getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        statusText = (TextView) rootView.findViewById(R.id.ims_status_textview);
        currentStateText = (TextView) rootView.findViewById(R.id.ims_status_current_state);
        presenceStatus = prefs.getString("presence_status", "available");
        availableCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_available_chek);
        availableCheck.setOnClickListener(this);
        busyCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_busy_chek);
        busyCheck.setOnClickListener(this);
        awayCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_away_chek);
        awayCheck.setOnClickListener(this);
        offlineCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_offline_chek);
        offlineCheck.setOnClickListener(this);

        // A stored value other than the four known strings leaves no state ticked.
        if (presenceStatus.equals("available"))
        {
            selectStatus(R.id.ims_status_available_chek);
        } else
        {
            if (presenceStatus.equals("busy"))
            {
                selectStatus(R.id.ims_status_busy_chek);
            } else
            {
                if (presenceStatus.equals("away"))
                {
                    selectStatus(R.id.ims_status_away_chek);
                } else
                {
                    if (presenceStatus.equals("closed"))
                    {
                        selectStatus(R.id.ims_status_offline_chek);
                    }
                }
            }
        }

        statusLayout = (LinearLayout) rootView.findViewById(R.id.ims_status_layout);
        statusLayout.setOnClickListener(this);
        statusText.setText(TextFormatter.format(getActivity(), prefs.getString("presence_note", "")));
        ownerImage = (ImageView) rootView.findViewById(R.id.ownerImage);

        // The photo falls back from the local profile picture file, to the device profile photo
        // URI, to a placeholder.
        Bitmap bitmap = ProfilePictureLoader.loadBitmap(ProfilePictureLoader.getImageFile(getActivity(), null).getAbsolutePath(), ownerImage.getHeight(), ownerImage.getWidth());
        if (bitmap != null)
        {
            ownerImage.setImageBitmap(bitmap);
        } else
        {
            final Uri uri = ContactHelper.getProfilePhotoUri(getActivity());
            if (uri != null)
            {
                ownerImage.setImageURI(uri);
            } else
            {
                ownerImage.setImageResource(R.drawable.pic_phonebook_no_image);
            }
        }

        ImageView uploadView = (ImageView) rootView.findViewById(R.id.upload_image);

        // Upload is offered only when the server supplied a profile picture base URL; the click
        // listener is still attached to the hidden view.
        if (SIPProvider.getStunInfo().profilePictureBaseUrl.isEmpty())
            uploadView.setVisibility(View.GONE);

        uploadView.setOnClickListener(new UploadImageClickListener(this));
        // This must stay paired with the unregister in onDestroyView, or the receiver would stay
        // registered after the view is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver, new IntentFilter("uploadComplete"));
        return rootView;
    }

    @Override
    public final void onDestroyView()
    {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
        super.onDestroyView();
    }

    public final void postStatus()
    {
        // Takes the note from the on-screen text and saves it with presenceStatus in a single
        // commit. This happens before the broadcast, so the stored values are already written when
        // it is sent.
        presenceNote = statusText.getText().toString();
        prefs.edit().putString("presence_note", presenceNote).putString("presence_status", presenceStatus).commit();

        Intent statusintent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // The intent carries only the changestatus key, with an empty String array as its value.
        statusintent.putExtra("changestatus", new String[0]);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(statusintent);

        statusText.setTextKeepState(TextFormatter.format(getActivity(), presenceNote));
        Toast.makeText(getActivity(), R.string.status_posted, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onClick(View v)
    {
        switch (v.getId())
        {
            // Tapping the status area opens a dialog whose editor is filled from the current note,
            // limited to 500 characters, with the cursor at the end. The local EditText hides the
            // statusText field, so the field is reached as this.statusText.
            case R.id.ims_status_layout:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.set_status);

                final EditText statusText = new EditText(getActivity());
                statusText.setText(this.statusText.getText().toString());
                statusText.setFilters(new InputFilter[]
                        {
                                new InputFilter.LengthFilter(500)
                        });
                statusText.setSelection(statusText.getText().toString().length());
                builder.setView(statusText);

                // The OK listener gets the dialog's EditText so it can read the new note.
                DialogInterface.OnClickListener positiveListener = new StatusOkClickListener(this, statusText);
                builder.setPositiveButton(R.string.ok_button, positiveListener);

                DialogInterface.OnClickListener negetiveClickListener = new StatusCancelClickListener(this);
                builder.setNegativeButton(R.string.cancel, negetiveClickListener);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;

            // Any other registered view is one of the four state checks: it is ticked and posted
            // at once.
            default:
                selectStatus(v.getId());
                postStatus();
                break;
        }
    }

    /**
     * Ticks the state for statusId, unticks the others, and updates presenceStatus and the
     * current-state label with its presence icon; an unknown id changes nothing. For example, with
     * available ticked, the busy id toggles available off and busy on and sets presenceStatus to
     * busy.
     */
    private void selectStatus(final int statusId)
    {
        CheckedTextView checkedView = null;
        final CheckedTextView checkboxes[] = new CheckedTextView[]
                {
                        availableCheck, busyCheck, awayCheck, offlineCheck
                };
        int drawableId = 0;

        switch (statusId)
        {
            case R.id.ims_status_available_chek:
                checkedView = availableCheck;
                presenceStatus = "available";
                drawableId = android.R.drawable.presence_online;
                break;

            case R.id.ims_status_busy_chek:
                checkedView = busyCheck;
                presenceStatus = "busy";
                drawableId = android.R.drawable.presence_busy;
                break;

            case R.id.ims_status_away_chek:
                checkedView = awayCheck;
                presenceStatus = "away";
                drawableId = android.R.drawable.presence_away;
                break;

            case R.id.ims_status_offline_chek:
                checkedView = offlineCheck;
                presenceStatus = "closed";
                drawableId = android.R.drawable.presence_offline;
                break;

            default:
                return;
        }

        for (int counter = 0; counter < checkboxes.length; counter++)
        {
            // Unticks each other check that is checked by toggling it.
            if (checkboxes[counter] != checkedView && checkedView.getId() != checkboxes[counter].getId())
            {
                if (checkboxes[counter].isChecked())
                {
                    checkboxes[counter].toggle();
                }
            }
        }

        // Toggles the chosen view only when it is not already the selected one, so tapping the
        // ticked state again leaves it ticked.
        if (selectedCheck != checkedView)
        {
            checkedView.toggle();
            selectedCheck = checkedView;
        }

        currentStateText.setText(checkedView.getText().toString());
        currentStateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
    }

    @Override
    public final void onPause()
    {
        // Hides the soft keyboard on pause, using the window of the status text view.
        super.onPause();
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(statusText.getWindowToken(), 0);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 100 matches the chooser request.
        if (requestCode == 100)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Log.d("StatusChange", "On activity result");
                boolean isCamera = false;

                // A missing result intent, or one whose action is IMAGE_CAPTURE, counts as a
                // camera capture whose image is in imageUri; otherwise the picked URI comes from
                // data.
                if (data == null)
                {
                    isCamera = true;
                } else
                {
                    String action = data.getAction();
                    if (action == null)
                    {
                        isCamera = false;
                    } else
                    {
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }

                final Uri selectedImageUri = isCamera ? imageUri : (data == null ? null : data.getData());
                // When the image came from the gallery, the file pre-created for the camera is not
                // needed and is removed. None is there when its creation failed.
                if (!isCamera && imageUri != null)
                {
                    deleteFile(FileUtils.getPath(getActivity(), imageUri));
                }

                Log.d("StatusChange", "Image uri " + selectedImageUri);
                if (selectedImageUri != null)
                {
                    // The content URI is turned into a file path, and the upload starts only when
                    // that path names an existing file.
                    imagePath = FileUtils.getPath(getActivity(), selectedImageUri);

                    File selectedImage = imagePath != null ? new File(imagePath) : null;

                    if (imagePath != null && selectedImage.exists())
                    {
                        ProfilePictureLoader pictureLoader = new ProfilePictureLoader(getActivity());
                        // Uploads to the server's base URL with the saved credentials and passes
                        // ownerImage to the loader.
                        pictureLoader.upload(SIPProvider.getStunInfo().profilePictureBaseUrl.toString(), ownerImage, username, password, imagePath);
                    } else
                    {
                        Toast.makeText(getActivity(), R.string.selected_file_path_could_not_be_resolved, Toast.LENGTH_SHORT).show();
                    }
                } else
                {
                    Toast.makeText(getActivity(), R.string.no_image_was_selected, Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == Activity.RESULT_CANCELED)
            {
                // On cancel, the pre-created camera file is deleted as well when one exists.
                Toast.makeText(getActivity(), R.string.no_image_was_selected, Toast.LENGTH_SHORT).show();
                if (imageUri != null)
                    deleteFile(FileUtils.getPath(getActivity(), imageUri));
            }
        }
    }

    /**
     * Returns whether File.delete removed the file at the given path.
     */
    private static boolean deleteFile(String path)
    {
        File file = new File(path);
        return file.delete();
    }


}
