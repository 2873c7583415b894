/*
 * Lets the user set their own presence state, a text note and a profile picture. The state and
 * note are read from the "MobileDialer" preferences in onCreateView. Clicking a state runs
 * selectStatus and then postStatus, which saves both values and sends a local "changestatus"
 * broadcast. Tapping the note opens an edit dialog. For the picture, pickImage makes a target file
 * and starts a camera-or-gallery chooser with request code 100; onActivityResult resolves the
 * chosen file and uploads it with the stored username and password. The upload receiver is
 * registered in onCreateView and unregistered in onDestroy.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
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

import com.elvalio.itelmobiledialer.afilechooser.FilePathResolver;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.ImageFileUtils;
import com.elvalio.itelmobiledialer.util.TextFormatUtils;
import com.elvalio.mobiledialer.future_technologies.future.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StatusChangeFragment extends Fragment implements View.OnClickListener {
    private CheckedTextView availableCheck;
    private CheckedTextView awayCheck;
    private TextView currentStateText;
    private CheckedTextView busyCheck;
    private CheckedTextView offlineCheck;

    private ViewGroup rootView = null;

    /**
     * Holds one of "available", "busy", "away" or "closed", the strings saved to and read from
     * preferences.
     */
    private String presenceStatus = "";
    private String presenceNote = "";

    private SharedPreferences prefs;
    private LinearLayout statusLayout;
    TextView statusText;
    /**
     * The state view that selectStatus last toggled on; it starts null, so the first selection
     * always toggles.
     */
    private CheckedTextView selectedCheck = null;

    private ImageView ownerImage;
    private String username;
    private String password;

    private String imagePath;
    /**
     * The file made before the chooser opens. Camera apps write to it, and it is deleted when the
     * gallery is used or the pick is cancelled.
     */
    Uri imageUri;
    /**
     * Listens for the local "uploadComplete" broadcast.
     */
    private BroadcastReceiver uploadReceiver = new UploadCompleteReceiver(this);

    // Offers the camera apps and the gallery in one chooser; a camera shot is written to imageUri.
    static void pickImage(StatusChangeFragment fragment) {
        try {
            // If the file cannot be created, imageUri keeps its previous value (null the first
            // time), and the camera intents carry that as their output.
            fragment.imageUri = Uri.fromFile(ImageFileUtils.createImageFile());
        } catch (IOException e) {
            Log.e("StatusDebug", "Expetion creating Image File " + e);
            e.printStackTrace();
        }
        List<Intent> cameraIntents = new ArrayList<>();
        Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        // One explicit capture intent is built for each camera activity found, and all of them
        // share the same output address.
        for (ResolveInfo info : fragment.getActivity().getPackageManager().queryIntentActivities(captureIntent, 0)) {
            String packageName = info.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra("output", fragment.imageUri);
            cameraIntents.add(intent);
        }
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction("android.intent.action.GET_CONTENT");
        // The gallery request is the chooser's main intent and the camera intents are added as
        // extra initial choices; request code 100 is matched in onActivityResult.
        Intent chooser = Intent.createChooser(galleryIntent, "Select Source");
        chooser.putExtra("android.intent.extra.INITIAL_INTENTS", cameraIntents.toArray(new Parcelable[0]));
        fragment.startActivityForResult(chooser, 100);
    }

    private static boolean deleteFile(final String path) {
        // Returns whether the file was removed; callers ignore the result.
        return new File(path).delete();
    }

    private void selectStatus(final int id) {
        int icon;
        CheckedTextView newSelected;

        // The four state views in a fixed order, scanned below to uncheck all but the chosen one.
        final CheckedTextView[] views = { this.availableCheck, this.busyCheck, this.awayCheck, this.offlineCheck };

        // An id that is not one of the four views returns with nothing changed; onClick still
        // calls postStatus afterwards.
        switch (id)
        {
            case R.id.ims_status_available_chek:
                newSelected = this.availableCheck;
                this.presenceStatus = "available";
                icon = android.R.drawable.presence_online;
                break;
            case R.id.ims_status_busy_chek:
                newSelected = this.busyCheck;
                this.presenceStatus = "busy";
                icon = android.R.drawable.presence_busy;
                break;
            case R.id.ims_status_away_chek:
                newSelected = this.awayCheck;
                this.presenceStatus = "away";
                icon = android.R.drawable.presence_away;
                break;
            case R.id.ims_status_offline_chek:
                newSelected = this.offlineCheck;
                this.presenceStatus = "closed";
                icon = android.R.drawable.presence_offline;
                break;
            default:
                return;
        }

        // Every other view that is checked gets unchecked, so at most one view stays checked.
        for (int i = 0; i < 4; i++)
        {
            if ((views[i] != newSelected) && (newSelected.getId() != views[i].getId())) {
                if (views[i].isChecked()) {
                    views[i].toggle();
                }
            }
        }

        // The chosen view is toggled only if it is not already the selected one. For example,
        // tapping busy twice leaves it checked instead of turning it off.
        if (this.selectedCheck != newSelected) {
            newSelected.toggle();
            this.selectedCheck = newSelected;
        }

        // The summary line repeats the chosen state's label, with its presence icon on the right.
        this.currentStateText.setText(newSelected.getText().toString());
        this.currentStateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = (ViewGroup) inflater.inflate(R.layout.ims_status_change_new_layout, null);
        // The credentials default to empty strings and are later passed to the picture upload.
        this.prefs = getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        this.username = this.prefs.getString("username", "");
        this.password = this.prefs.getString("password", "");

        this.statusText = (TextView) this.rootView.findViewById(R.id.ims_status_textview);
        this.currentStateText = (TextView) this.rootView.findViewById(R.id.ims_status_current_state);
        // With no saved value this is "available"; a saved value that matches none of the four
        // strings leaves every view unchecked.
        this.presenceStatus = this.prefs.getString("presence_status", "available");
        this.availableCheck = (CheckedTextView) this.rootView.findViewById(R.id.ims_status_available_chek);
        this.availableCheck.setOnClickListener(this);

        this.busyCheck = (CheckedTextView) this.rootView.findViewById(R.id.ims_status_busy_chek);
        this.busyCheck.setOnClickListener(this);

        this.awayCheck = (CheckedTextView) this.rootView.findViewById(R.id.ims_status_away_chek);
        this.awayCheck.setOnClickListener(this);

        this.offlineCheck = (CheckedTextView) this.rootView.findViewById(R.id.ims_status_offline_chek);
        this.offlineCheck.setOnClickListener(this);

        if (this.presenceStatus.equals("available")) {
            selectStatus(R.id.ims_status_available_chek);
        } else if (this.presenceStatus.equals("busy")) {
            selectStatus(R.id.ims_status_busy_chek);
        } else if (this.presenceStatus.equals("away")) {
            selectStatus(R.id.ims_status_away_chek);
        } else if (this.presenceStatus.equals("closed")) {
            selectStatus(R.id.ims_status_offline_chek);
        }

        this.statusLayout = (LinearLayout) this.rootView.findViewById(R.id.ims_status_layout);
        this.statusLayout.setOnClickListener(this);

        this.statusText.setText(TextFormatUtils.format(getActivity(), this.prefs.getString("presence_note", "")));
        this.ownerImage = (ImageView) this.rootView.findViewById(R.id.ownerImage);

        // The image view has not been laid out yet here, so both sizes passed are 0. The picture
        // falls back from the cached file, to the contact photo address, to the placeholder.
        File file = ProfilePictureHelper.getCacheFile(getActivity(), null);
        Bitmap pic = ProfilePictureHelper.loadBitmap(file.getAbsolutePath(), this.ownerImage.getHeight(), this.ownerImage.getWidth());

        if (pic != null) {
            this.ownerImage.setImageBitmap(pic);
        } else {
            Uri uri = ContactUtils.getPhotoUri(getActivity());
            if (uri != null) {
                this.ownerImage.setImageURI(uri);
            }
            else{
                this.ownerImage.setImageResource(R.drawable.pic_phonebook_no_image);
            }

        }

        ImageView uploadButton = (ImageView) this.rootView.findViewById(R.id.upload_image);

        // The upload button is hidden when no picture base URL is set, though its listener is
        // still attached.
        if(SIPProvider.getInstance().profilePictureBaseUrl.isEmpty()){
            uploadButton.setVisibility(View.GONE);
        }

        uploadButton.setOnClickListener(new UploadImageClickListener(this));

        // This registration is undone in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.uploadReceiver, new IntentFilter("uploadComplete"));

        return this.rootView;
    }

    public final void postStatus() {
        // The note is read back from statusText and saved with commit, which writes synchronously
        // before the broadcast goes out.
        this.presenceNote = this.statusText.getText().toString();
        this.prefs.edit().putString("presence_note", this.presenceNote)
                .putString("presence_status", this.presenceStatus)
                .commit();

        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // The broadcast carries the "changestatus" key with an empty array.
        intent.putExtra("changestatus", new String[0]);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

        this.statusText.setTextKeepState(TextFormatUtils.format(getActivity(), this.presenceNote));

        Toast.makeText(getActivity(), R.string.status_posted, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 from pickImage is handled; result codes other than OK and CANCELED
        // are ignored.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("StatusDebug", "On activity result");
                boolean isCamera;
                // A null result is treated as a camera shot written to imageUri. Non-null data
                // with no action is treated as a gallery pick when it carries an image address.
                if (data == null) {
                    isCamera = true;
                } else {
                    String action = data.getAction();
                    if (action == null) {
                        isCamera = data.getData() == null;
                    } else {
                        isCamera = action.equals("android.media.action.IMAGE_CAPTURE");
                    }
                }
                Uri selectedImageUri;
                // A camera result uses the file made in pickImage. A gallery result uses the
                // returned address and deletes the unused camera file.
                if (isCamera) {
                    selectedImageUri = this.imageUri;
                } else {
                    if (data == null) {
                        selectedImageUri = null;
                    } else {
                        selectedImageUri = data.getData();
                    }
                    deleteFile(FilePathResolver.getPath(getActivity(), this.imageUri));
                }
                Log.d("StatusDebug", "Image uri " + selectedImageUri);

                if (selectedImageUri != null) {
                    // The address is resolved to a file path. A null path or a missing file shows
                    // an error toast; otherwise the upload is sent to the base URL with the stored
                    // credentials and ownerImage.
                    this.imagePath = FilePathResolver.getPath(getActivity(), selectedImageUri);
                    File f = this.imagePath == null ? null : new File(this.imagePath);
                    if (this.imagePath == null || !f.exists()) {
                        Toast.makeText(getActivity(), R.string.selected_file_path_could_not_be_resolved, Toast.LENGTH_SHORT).show();
                    } else {
                        new ProfilePictureHelper(getActivity()).upload(SIPProvider.getInstance().profilePictureBaseUrl.toString() , this.ownerImage, this.username, this.password, this.imagePath);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.no_image_was_selected, Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(), R.string.no_image_was_selected, Toast.LENGTH_SHORT).show();
                // On cancel, the file made for the camera is removed.
                deleteFile(FilePathResolver.getPath(getActivity(), this.imageUri));
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Pairs with the registration in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.uploadReceiver);
        super.onDestroy();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            // The note row opens an edit dialog.
            case R.id.ims_status_layout:
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(R.string.set_status);

                final EditText input = new EditText(getActivity());
                input.setText(this.statusText.getText().toString());
                // The note is limited to 500 characters, and the cursor is placed at the end of
                // the current text.
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
                input.setSelection(input.getText().toString().length());
                alert.setView(input);

                // The OK listener gets the edit field so it can read the new text.
                alert.setPositiveButton(R.string.ok_button, new StatusOkListener(this, input));
                alert.setNegativeButton(R.string.cancel, new StatusCancelListener(this));

                alert.create().show();
                return;
            default:
                // Any other clicked view is a state view: the state is selected, saved and
                // broadcast right away.
                selectStatus(v.getId());
                postStatus();
                return;
        }
    }

    @Override
    public final void onPause() {
        // After the base pause, the soft keyboard is hidden using statusText's window token, so it
        // does not stay open once this screen pauses, for example after the note dialog.
        super.onPause();
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.statusText.getWindowToken(), 0);
    }
}
