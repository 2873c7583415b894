/*
 * Runs one chat screen, either with a single number or with a group. It shows the conversation
 * through a loader-fed list adapter and sends texts, files, sound recordings and captured or
 * picked media. Outgoing messages and group changes are never sent from here: each becomes a local
 * broadcast carrying a String[] extra keyed by the action name, while a registered receiver feeds
 * message events back in. Public static fields such as groupId, remoteNumber, isGroupChat and
 * pendingSend hold the current chat for helper classes and later callbacks. onCreate must run
 * first, because it creates the handler, views, adapter, loader and image cache that the other
 * methods use; onDestroy unregisters the receiver and clears remoteNumber.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.afilechooser.FilePathResolver;
import com.elvalio.itelmobiledialer.asyncloading.DensityUtils;
import com.elvalio.itelmobiledialer.asyncloading.ImageCacheParams;
import com.elvalio.itelmobiledialer.asyncloading.ImageLoader;
import com.elvalio.itelmobiledialer.asyncloading.StorageUtils;
import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactPicker;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.FileUtils;
import com.elvalio.itelmobiledialer.util.TextFormatUtils;
import com.elvalio.mobiledialer.future_technologies.future.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Serves as its own loader callback, popup dismiss listener and listener for the emoticon pad, the
 * attachment options and fragment events, so the pad fragments and the popup call back into the
 * methods below.
 */
public class SendMessageActivity extends
        FragmentActivity implements android.support.v4.app.LoaderManager.LoaderCallbacks,
        PopupWindow.OnDismissListener, OnFragmentInteractionListener, EmoticonListener, OnOptionClickedListener {

    /**
     * Display width in pixels, measured in onCreate; maxListWidth is derived from it.
     */
    private int screenWidth;

    ListView messageList;


    ImageButton sendButton;

    ImageButton soundButton;


    Bitmap placeholderBitmap;
    Bitmap videoPlaceholderBitmap;
    Bitmap fileIconBitmap;
    Bitmap audioIconBitmap;
    /**
     * Width reserved beside the message list. onCreate converts it to pixels and subtracts it from
     * screenWidth to get maxListWidth.
     */
    private static float placeholderSizeDp = 150;
    CallLogManager contactManager;
    private Handler handler;
    EditText messageInput;
    /**
     * Filled from FileUtils.getMaxBubbleWidth near the end of onCreate.
     */
    int maxBubbleWidth;
    /**
     * Created in onCreate with this activity as its dismiss listener, so closing it reaches
     * onDismiss.
     */
    public MessageOptionsPopup popupMenu;
    ConversationHelper conversationHelper;

    int maxListWidth;
    String groupName;
    int thumbnailSize;

    ImageLoader imageLoader;


    public static Long selectedMessageTime;


    /**
     * Set when a text goes out so the next onLoadFinished takes its scroll-after-send branch;
     * onLoadFinished clears it after every non-null cursor.
     */
    public static boolean pendingSend = false;

    /**
     * True between onResume and onPause. It is public and static, so it can be read without a
     * reference to this instance.
     */
    public static boolean isResumed = false;

    /**
     * groupId is null for one-to-one chats and for a group that has no id yet; sendTextMessage
     * uses that null to choose the send action. onDestroy resets remoteNumber to an empty string.
     */
    public static String groupId, remoteNumber = "";

    public static boolean isGroupChat = false;

    /**
     * Passed as the "compose" extra when a picked contact opens a new chat; onCreate copies that
     * extra into the input box.
     */
    public static String composeDraft = "";

    /**
     * Maps each participant number to its contact display name, or to the number itself when no
     * name is found; filled by onCreate and refreshParticipants.
     */
    HashMap participantNames;

    public static String selectedMessageText = "";

    /**
     * Read and cleared in onDismiss: if it is set when the popup closes, the contact picker opens.
     */
    public static boolean startContactPick = false;

    /**
     * Static so it survives the round trip to the camera app. Option 0 sets it to the new photo
     * file, option 1 clears it, and a returned video sets it from the media row.
     */
    private static String capturedMediaPath = null;


    /**
     * Threshold in onLoadFinished: a position below 50 is used as visibleStart unchanged, anything
     * else is capped at 50.
     */
    private final int pageSize = 50;


    /**
     * Row count of the cursor behind the last send or new-message scroll; onLoadFinished compares
     * it with position to tell whether the newest rows are in view.
     */
    private int totalCount = 0;


    int position = 0;


    int visibleStart;


    /**
     * When this differs from loaderVersionOld at load time, onLoadFinished treats the load as
     * bringing new messages; it then copies this value into loaderVersionOld, so each bump is
     * acted on only once.
     */
    int loaderVersionNew = 1;


    private int loaderVersionOld = 1;


    /**
     * Set by onLoadFinished: true when position is under pageSize or the newest rows are in view,
     * false when position reaches pageSize.
     */
    boolean hasMoreRows = false;

    private boolean scrollPending = false;

    private volatile boolean canLoadMore = true;

    HashSet seenMessageIds;


    AttachmentHandler messageAdapter;

    ImageView menuButton;


    Rect anchorRect, popupRect;
    /**
     * Id of the button that last opened the pad; toggleAttachmentPad compares the pressed button
     * against it.
     */
    int lastEmoButtonId;
    /**
     * popupAnchorOffset, popupYOffset and popupMargin are set in onCreate by converting 40, 190
     * and 5 dp to pixels; the first two are stored negative.
     */
    int popupMargin, popupAnchorOffset, popupYOffset, popupXOffset;

    FrameLayout emoPadContainer;

    CountDownTimer countDownTimer = null;

    /**
     * Returns the view's rectangle in screen coordinates, or null when the view is null or not
     * attached to a window. Example: a view at screen location (10, 200) sized 100 by 50 gives
     * left 10, top 200, right 110, bottom 250.
     */
    public static Rect getViewBounds(View v) {
        Rect rect = null;
        int[] location = new int[2];

        if (v != null) {
            try {
                v.getLocationOnScreen(location);
            } catch (NullPointerException npe) {
                // this happens when v isn't attached to a window
                return rect;
            }

            rect = new Rect();
            rect.left = location[0];
            rect.top = location[1];
            rect.right = rect.left + v.getWidth();
            rect.bottom = rect.top + v.getHeight();
        }

        return rect;
    }

    int screenHeight;

    private ImageButton fileTransferButton;

    /**
     * Reads the MediaStore DATA column from the first row the content resolver returns for the
     * uri; the finally block closes the cursor whether or not the read succeeds.
     */
    private static String getMediaPath(Context context, Uri uri) {
        Cursor cursor = null;
        try {

            String[] projection = {MediaStore.Images.Media.DATA};

            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            int column_index_number = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            return cursor.getString(column_index_number);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private ImageView avatarView;
    ImageView stateIcon;
    TextView nameView;
    private TextView numberView;
    private LinearLayout contactInfoBar;

    /**
     * Makes the menu button and the sending area visible again, undoing what onCreate hides when
     * canLeaveGroup is false.
     */
    static void showSendingLayout(SendMessageActivity activity) {
        activity.menuButton.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.message_sending_layout).setVisibility(View.VISIBLE);
    }

    // Shows the pad for the pressed button, or hides it when the same button is pressed again
    static void toggleAttachmentPad(SendMessageActivity activity, View view) {
        if (activity.lastEmoButtonId == view.getId() && activity.emoPadContainer.getVisibility() == View.VISIBLE) {
            activity.emoPadContainer.setVisibility(View.GONE);
        } else {
            // The pressed button's id is stored before the swap, so a second press of the same
            // button while the pad is open hides it, and a press on another button just replaces
            // the fragment.
            activity.lastEmoButtonId = view.getId();
            activity.emoPadContainer.setVisibility(View.VISIBLE);
            if (view.getId() == R.id.button_emoticon) {
                // Each replace puts a fresh fragment into the shared emo_pad_container, so at most
                // one pad fragment is shown at a time.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.emo_pad_container, new EmoticonPadFragment(), "emopadfragment").commit();
            } else if (view.getId() == R.id.button_filetransfer) {
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.emo_pad_container, new MultimediaShareFragment(), "filetransferfragment").commit();
            } else if (view.getId() == R.id.button_sound) {
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.emo_pad_container, new SoundRecorderFragment(), "soundrecorderfragment").commit();
            }
        }
    }

    static void renameGroup(SendMessageActivity activity, String name) {
        // The local name and title change right after the broadcast is sent; nothing here waits
        // for a reply confirming the rename.
        activity.sendGroupAction("changegroupname", groupId, name);
        activity.groupName = name;
        activity.nameView.setText(name);
    }

    static void sendDialerCommand(SendMessageActivity activity, String key, String value) {
        // Uses the same local broadcast action as sendGroupAction and requestGroupCreation, but
        // with a single string extra instead of a String[] pair.
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    // Replaces any open "dialog" fragment with the group member dialog
    static void showGroupMembersDialog(SendMessageActivity activity, String[] members) {
        android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment previous = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (previous != null) {
            transaction.remove(previous);
        }
        // Adding the transaction to the back stack lets Back undo it, which also restores any
        // earlier "dialog" fragment removed above.
        transaction.addToBackStack(null);
        GroupMemberListDialog.newInstance(members, activity.groupName, groupId).show(transaction, "dialog");
    }

    static void requestGroupCreation(SendMessageActivity activity, String[] members, String name) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // Members are joined with ";" into the first element and the name goes second; for members
        // {"111","222"} and name "Team" the extra is {"111;222","Team"}.
        intent.putExtra("creategroup", new String[]{FileUtils.join(";", members), name});
        android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    private void sendGroupAction(String action_type, String group_id, String add_details) {
        Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // The receiver gets a two-element array, target then detail; the same form serves group
        // actions and one-to-one sends, where the target is a formatted number.
        i.putExtra(action_type, new String[]{group_id, add_details});
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    static void sendTextMessage(SendMessageActivity activity) {
        String text = activity.messageInput.getText().toString();
        // When not registered, only a toast is shown and the typed text stays in the box.
        if (SIPProvider.registered) {
            if (!activity.messageInput.getText().toString().equals("")) {
                // pendingSend is set before the broadcast so the cursor reload that follows
                // scrolls to the sent message.
                pendingSend = true;
                if (groupId == null) {
                    activity.sendGroupAction("outgoingmessage", activity.contactManager.formatNumber(remoteNumber), text);
                } else {
                    activity.sendGroupAction("outgoinggroupmessage", groupId, text);
                }
                // The box is cleared only after a send has been broadcast.
                activity.messageInput.setText("");
            }
        } else {
            Toast.makeText(activity, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Needs groupMembers to be non-null, since the loop reads its length. Every member gets a
     * participantNames entry, either the display name or the number as a fallback. With three
     * members the subtitle reads "3 participants"; with none, the input box is hidden.
     */
    final void refreshParticipants() {
        String all_member_names = "";
        for (int p = 0; p < groupMembers.length; p++) {   //get display names
            String display_name = ContactUtils.getDisplayName(this, groupMembers[p]);
            String last_str_suffix = p < groupMembers.length - 1 ? ", " : "";
            if (display_name == null || display_name.equals(""))
            {
                all_member_names += groupMembers[p] + last_str_suffix;
                participantNames.put(groupMembers[p], groupMembers[p]);
            } else {
                all_member_names += display_name + last_str_suffix;
                participantNames.put(groupMembers[p], display_name);
            }
        }
        numberView.setText(groupMembers.length + " participants");
        if (groupMembers.length <= 0)
            messageInput.setVisibility(View.GONE);
        else
            messageInput.setVisibility(View.VISIBLE);
    }

    boolean loaderReady = false;

    /**
     * Registered on the message action in onCreate and unregistered in onDestroy; it receives this
     * activity so it can call back into it.
     */
    private BroadcastReceiver msgReceiver = new MessageBroadcastReceiver(this);

    /**
     * Files always go to the formatted remoteNumber through the "outgoingfile" action, and only
     * while registered.
     */
    private void sendFile(String filepath) {
        if (SIPProvider.registered) {
            String number = contactManager.formatNumber(remoteNumber);
            sendGroupAction("outgoingfile",
                    number, filepath);

        } else {
            Toast.makeText(this,
                    R.string.dialer_not_registered,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from onPrepareOptionsMenu, so each time the options menu is prepared the panel
     * switches between shown and hidden.
     */
    final void toggleOptions() {
        if (optionsPanel.getVisibility() == View.GONE)
            optionsPanel.setVisibility(View.VISIBLE);
        else
            optionsPanel.setVisibility(View.GONE);
    }

    /**
     * A null path is ignored, and any exception from the delete is printed rather than thrown.
     */
    private static void deleteFileQuietly(String path) {
        if (path != null) {
            try {
                new File(path).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Once loaderReady is true, onLoadFinished starts running its scroll branches; this setter
     * always returns true.
     */
    static boolean setLoaderReady(SendMessageActivity activity) {
        activity.loaderReady = true;
        return true;
    }

    private ImageButton emoticonButton;

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        // Drops the adapter's cursor so the list holds no rows from the reset loader.
        messageAdapter.swapCursor(null);
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object dat) {
        // The loader's result is treated as a Cursor; a null result leaves the adapter, the flags
        // and the loader versions unchanged.
        Cursor cur = (Cursor) dat;

        if (cur != null) {
            messageAdapter.swapCursor(cur);
            // Example: position 20 gives visibleStart 20 with hasMoreRows true; position 80 gives
            // visibleStart 50 with hasMoreRows false.
            if (position < pageSize) //all loaded
            {
                visibleStart = position;
                hasMoreRows = true;

            } else {
                visibleStart = pageSize;
                hasMoreRows = false;
            }
            Log.d("Position", visibleStart + "");
            if (loaderReady) {
                // Branch order matters: a pending send wins over the new-message cases. The
                // scrolls are posted to the list, so they run after this callback returns.
                if (pendingSend) {
                    messageList.post(new ListScrollAfterSendTask(this));
                    totalCount = cur.getCount();
                } else if (loaderVersionNew != loaderVersionOld && position != totalCount) {
                    messageList.post(new ListScrollOnNewMessagesTask(this));
                    totalCount = cur.getCount();
                }// new messages arrived
                else if (loaderVersionNew != loaderVersionOld && position == totalCount) {
                    hasMoreRows = true;
                    messageList.post(new ListScrollToLatestTask(this));
                }// new messages arrived and we viewing latest
                else if (loaderVersionNew == loaderVersionOld && position == totalCount) {
                    hasMoreRows = true;
                }
            }

            // Both resets run for every non-null cursor, so a send or a version bump is handled by
            // only one load.
            pendingSend = false;
            loaderVersionOld = loaderVersionNew;

        }
    }

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        // Every loader id gets a new MessageLoader built from this activity; id and args are not
        // read.
        return new MessageLoader(this, this);
    }

    @Override
    public final void onEmoticonSelected(int index) {
        Emoticon e = TextFormatUtils.emoticons.get(index);
        // The emoticon's symbol is always appended at the end of the text, wherever the cursor is;
        // setTextKeepState keeps the view's existing state while the text is replaced.
        messageInput.setTextKeepState(messageInput.getText() + e.symbol);
    }

    @Override
    public final void onRecordingFinished(String path) {
        // A null path means nothing to send, and the pad is left as it is.
        if (path == null) {
            return;
        }
        Log.d("MobileDialer", "Audio file path " + path);
        emoPadContainer.setVisibility(View.GONE);

        sendFile(path);
    }

    /**
     * Request code for the contact picker started in onDismiss and handled in onActivityResult.
     */
    private final int defaultRequestCode = 100;

    /**
     * The icon change is posted to the handler created in onCreate, so it runs on the main thread
     * whichever thread calls this.
     */
    public final void setConnectionIcon(final boolean successful) {
        final int res = successful ? R.drawable.active
                : R.drawable.inactive;

        handler.post(new ConnectionIconUpdateTask(this, res));
    }

    @Override
    public final void onAttachOptionSelected(int selectedOption) {
        // Option 0 is photo capture, 1 video capture, 2 gallery pick and 3 file chooser; any other
        // value does nothing. Each uses its own request code for onActivityResult.
        if (selectedOption == 0) {
            Intent takeImageIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // If no app can handle the capture intent, nothing happens and no message is shown.
            if (takeImageIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyyMMdd_HHmmss");
                    // The timestamp is formatted in GMT. createTempFile puts generated characters
                    // between the "JPEG_<timestamp>_" prefix and ".jpg", so two captures in the
                    // same second still get separate files.
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String timeStamp = sdf.format(new Date());
                    String imageFileName = "JPEG_" + timeStamp + "_";
                    File image_dir = null;
                    // With public directories the shared Pictures directory is used; otherwise a
                    // "Pictures" folder under external storage root; either is created if missing.
                    if (StorageUtils.hasPublicDirectories()) {
                        image_dir = Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        if (!image_dir.exists())
                            image_dir.mkdir();
                    } else {
                        image_dir = new File(
                                Environment.getExternalStorageDirectory(),
                                "Pictures");
                        if (!image_dir.exists())
                            image_dir.mkdir();
                    }
                    photoFile = File.createTempFile(imageFileName, ".jpg",
                            image_dir);
                    // The path is stored before the camera starts because onActivityResult for
                    // request 101 reads it back.
                    capturedMediaPath = photoFile.getAbsolutePath();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e("MobileDialer", String.valueOf(ex));
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The camera writes the full image to this file, so the result intent is not
                    // used for the image data.
                    takeImageIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                    startActivityForResult(takeImageIntent,
                            101);
                }
            }

        } else if (selectedOption == 1) {

            Intent takeVideoIntent = new Intent(
                    MediaStore.ACTION_VIDEO_CAPTURE);
            if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
                // The camera app names the video's file, so an earlier capture's path is dropped.
                capturedMediaPath = null;
                startActivityForResult(takeVideoIntent,
                        103);
            }
        } else if (selectedOption == 3) {

            Intent native_file_picker = new Intent(SendMessageActivity.this, FileChooserActivity.class);
            startActivityForResult(native_file_picker, 102);
        } else if (selectedOption == 2) {

            Intent pickIntent;
                pickIntent=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);



            try {
                // Exceptions from starting the gallery pick are printed and otherwise ignored.
                startActivityForResult(pickIntent, 104);
            }
            catch (Exception ee){
                ee.printStackTrace();
            }
        }
    }








    public final void updateGroupTitle(final String title) {
        // Posted to the handler like setConnectionIcon, so the title changes on the main thread.
        handler.post(new TitleUpdateTask(this, title));
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 1001 returns numbers picked to add. In a group they are joined with ";" and sent
        // as "addgroupmember"; in a one-to-one chat this screen closes and a new one is opened as
        // a group.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {

                ArrayList<String> selected_items = intent.getStringArrayListExtra("selectednumbers");
                String groupName = intent.getStringExtra("groupname");
                if (isGroupChat) {
                    String[] selectedItems_num_only = new String[selected_items.size()];
                    selected_items.toArray(selectedItems_num_only);
                    String comma_seperated_numbers = FileUtils.join(";", selectedItems_num_only);
                    sendGroupAction("addgroupmember", groupId, comma_seperated_numbers);
                } else {
                    // The new screen gets no "number" extra, so its onCreate takes the
                    // selectednumbers path and becomes a group chat, and create_group makes it
                    // post CreateGroupTask. The current remoteNumber is added so the earlier
                    // contact joins the group.
                    finish();
                    selected_items.add(remoteNumber); //add  the previous no. as well
                    Log.d("MobileDialer", "Selected numbers " + selected_items);

                    Intent groupIntent = new Intent(SendMessageActivity.this,
                            SendMessageActivity.class);

                    String[] items = selected_items.toArray(new String[selected_items.size()]);

                    groupIntent.putExtra("selectednumbers", items);
                    groupIntent.putExtra("groupname", groupName);
                    groupIntent.putExtra("create_group", true);
                    startActivity(groupIntent);
                }//cutting a new group
            }
        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {

                // Request 1002 returns numbers to remove; they are joined with ";" and sent as
                // "removegroupmember" for groupId.
                ArrayList<String> selected_items = intent.getStringArrayListExtra("selectednumbers");
                String[] selectedItems_num_only = new String[selected_items.size()];

                selected_items.toArray(selectedItems_num_only);
                String comma_seperated_numbers = FileUtils.join(";", selectedItems_num_only);

                sendGroupAction("removegroupmember", groupId, comma_seperated_numbers);
            }

        } else if (requestCode == defaultRequestCode) {
            // If the request was successful
            if (resultCode == Activity.RESULT_OK) {
                List resultList = new LinkedList<String>();
                // Get the URI and query the content provider for the phone
                // number

                Uri contactUri = intent.getData();
                // The list holds the name first and then numbers: under two entries means no
                // number, exactly two means one number, and more means several numbers to choose
                // from.
                resultList = ContactPicker.getInstance().getContactData(this, contactUri);
                int just_size = resultList.size();


                if (just_size < 2) {
                    Toast.makeText(SendMessageActivity.this,
                            R.string.no_number_found,
                            Toast.LENGTH_LONG).show();
                } else if (just_size == 2) {
                    //must contain two elements -- name and number
                    Intent chatIntent = new Intent(SendMessageActivity.this,
                            SendMessageActivity.class);
                    chatIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    // The number at index 1 is stripped to digits, so "+12 345-67" becomes
                    // "1234567".
                    chatIntent.putExtra("number", ((String) resultList.get(1)).replaceAll("\\D", ""));//1 represents no.
                    chatIntent.putExtra("compose", composeDraft);

                    startActivity(chatIntent);
                } else {
                    Bundle dat = new Bundle();
                    dat.putSerializable("PhoneList",
                            (Serializable) resultList);

                    Intent confirmIntent = new Intent(SendMessageActivity.this,
                            ConfirmDialogue.class);
                    confirmIntent.putExtra("Action",
                            "PickFromMultipleContactsForText");
                    confirmIntent.putExtra("ListOfNumbers", dat);
                    // The confirm screen is started with request code 0, which matches no branch
                    // above; its choice is handled by the "Return Action" block at the end of this
                    // method.
                    startActivityForResult(confirmIntent, 0);
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(SendMessageActivity.this,
                        R.string.no_contacts_selected,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // A null path means the photo file could not be created before the camera started,
                // so there is nothing to send.
                if (capturedMediaPath != null) {
                    String filepath = capturedMediaPath;
                    // The media scanner broadcast adds the new photo to the gallery; a failure
                    // here is logged and does not stop the send.
                    Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    try {
                        File f = new File(filepath);
                        Uri photoURI = Uri.fromFile(f);
                        mediaIntent.setData(photoURI);
                        this.sendBroadcast(mediaIntent);

                    } catch (Exception e) {
                        Log.e("MobileDialer", "Eexption in adding Image or video to gallery");
                        e.printStackTrace();
                    }
                    Log.d("MobileDialer", "On activity result ok for image capture");
                    Log.d("MobileDialer", "Current photo path : " + capturedMediaPath);
                    sendFile("" + capturedMediaPath);
                } else {
                    Toast.makeText(this, R.string.something_went_wrong,
                            Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(),
                        R.string.image_capture_cancelled,
                        Toast.LENGTH_SHORT).show();
                // Removes the file created for the photo before the camera opened, so a cancelled
                // capture does not leave it behind.
                deleteFileQuietly(capturedMediaPath);
                Log.d("MobileDialer", "Image capture canceled");
            }
        } else if (requestCode == 102) {


            if (resultCode == Activity.RESULT_OK) {

                // The chooser's path is sent and shown in a toast as returned, with no null or
                // locality check, unlike request 104.
                final String path = FilePathResolver.getPath(SendMessageActivity.this, intent.getData());

                    sendFile(path);
                    Toast.makeText(SendMessageActivity.this, path, Toast.LENGTH_SHORT)
                            .show();

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, R.string.file_selection_cancelled, Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                Log.d("MobileDialer", "On activity result ok for Video capture");
                Uri videoUri = intent.getData();
                // The camera app chose the video's location, so the file path is read from the
                // returned uri's media row.
                capturedMediaPath = getMediaPath(this, videoUri);
                Log.d("MobileDialer", "Current video path " + capturedMediaPath);

                sendFile(capturedMediaPath);
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(),
                        R.string.video_capture_cancelled,
                        Toast.LENGTH_SHORT).show();
                // Starting a video capture cleared capturedMediaPath, so this does not delete an
                // earlier photo.
                deleteFileQuietly(capturedMediaPath);
                Log.d("MobileDialer", "Video capture canceled");
            }
        } else if (requestCode == 104) {
            if (resultCode == Activity.RESULT_OK) {

                Uri uri = intent.getData();
                Log.d("MobileDialer", "Uri " + uri);
                String path = FilePathResolver.getPath(SendMessageActivity.this, uri);

                Log.d("MobileDialer", "File path " + path);
                // Only a non-empty path that FilePathResolver reports as local is sent; anything
                // else gets the not-locally-stored toast.
                if (path != null && path.length() != 0 && FilePathResolver.isLocal(path)) {
                    sendFile(path);
                } else {
                    Toast.makeText(SendMessageActivity.this, R.string.selected_file_is_not_locally_stored,
                            Toast.LENGTH_LONG)
                            .show();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, R.string.image_selection_cancelled, Toast.LENGTH_SHORT).show();
            }
        }


        // Runs after every request code, including code 0 from the multiple-number confirm screen,
        // and acts only when the result carries a "Return Action" extra.
        if (intent != null && intent.hasExtra("Return Action")) {
            String action = intent.getStringExtra("Return Action");
            if (action.equals("PickFromMultipleContactsForText")) {
                String number_picked = intent.getStringExtra("NumberPicked");
                Intent chatIntent = new Intent(SendMessageActivity.this,
                        SendMessageActivity.class);
                chatIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                // The picked number is stripped to digits before opening the chat, as in the
                // two-entry contact case.
                chatIntent.putExtra("number", number_picked.replaceAll("\\D", ""));
                chatIntent.putExtra("compose", composeDraft);

                startActivity(chatIntent);
            }
        }
    }

    String[] groupMembers;

    @Override
    public void onBackPressed() {
        // Back first closes the emoticon or attachment pad, then the options layout, and only when
        // both are hidden leaves the screen.
        if (findViewById(R.id.emo_pad_container).getVisibility() == View.VISIBLE) {
            findViewById(R.id.emo_pad_container).setVisibility(View.GONE);
            return;
        } else if (showOptionsLayout.getVisibility() == View.VISIBLE)
            showOptionsLayout.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }

    private LinearLayout showOptionsLayout = null;



    View optionsPanel;
    private boolean canAddMembers = true, canLeaveGroup = true;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.ims_message);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        handler = new Handler();
        contactManager = CallLogManager.getInstance(this);

        groupId = getIntent().getStringExtra("groupid");
        groupName = getIntent().getStringExtra("groupname");

        // Missing or empty group names become "Group", so the title is never blank.
        if (groupName == null || groupName.length() == 0)
            groupName = "Group";

        remoteNumber = getIntent().getStringExtra("number");
        remoteNumber = contactManager.formatNumber(remoteNumber);

        boolean isCreateGrouTask = getIntent().getBooleanExtra("create_group", false);

        // Converts dp to pixels for the display density; at density 2.0, 40 dp gives -80 and 190
        // dp gives -380.
        popupAnchorOffset = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        popupYOffset = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190, getResources().getDisplayMetrics());
        popupMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

        popupMenu = new MessageOptionsPopup(this);

        // Popup options menu listener
        popupMenu.setOnDismissListener(this);

        participantNames = new HashMap();
        // The raw extra is read again so the null test below decides between group and one-to-one;
        // the one-to-one branch formats it again.
        remoteNumber = getIntent().getStringExtra("number");
        if (remoteNumber == null) {
            String[] selectedMembers = getIntent().getStringArrayExtra("selectednumbers");
            if (selectedMembers != null) {
                isGroupChat = true;
                groupMembers = new String[selectedMembers.length];
                Log.d("MobileDialer", "Group members ");
                for (int i = 0; i < selectedMembers.length; i++) {
                    // Each member number is formatted the same way as remoteNumber, so these
                    // numbers match the keys later put into participantNames.
                    groupMembers[i] = contactManager.formatNumber(selectedMembers[i]);
                    Log.d("MobileDialer", "" + groupMembers[i]);
                }
            }
        } else {
            isGroupChat = false;
            remoteNumber = contactManager.formatNumber(remoteNumber);
        }
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        // Before HONEYCOMB_MR2 the deprecated getWidth and getHeight are used; later versions read
        // the size through getSize into a Point.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenWidth = display.getWidth(); // Deprecated
        } else {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        }
        final Display display2 = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenHeight = display2.getHeight(); // Deprecated
        } else {
            Point size = new Point();
            display2.getSize(size);
            screenHeight = size.y;
        }
        // Example: a width of 1080 px at density 2.0 leaves 1080 - 300 = 780 px.
        maxListWidth = screenWidth - DensityUtils.dpToPx(placeholderSizeDp, this);

        showOptionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
        showOptionsLayout.setVisibility(View.GONE);
        findViewById(R.id.emo_pad_container).setVisibility(View.GONE);
        messageInput = (EditText) findViewById(R.id.message_out);
        messageInput
                .setOnEditorActionListener(new MessageEditorActionListener(this));
        // The text watcher is added only under the same condition that, at the end of onCreate,
        // hides the send button.
        if (SIPProvider.getInstance().FILE_TRANSFER && !isGroupChat)
            messageInput.addTextChangedListener(new MessageTextWatcher(this));

        messageList = (ListView) findViewById(R.id.message_list);
        messageList.requestFocus();
        // The adapter must be attached before initLoader, since onLoadFinished swaps cursors into
        // it.
        messageAdapter = new AttachmentHandler(this);
        messageList.setAdapter(messageAdapter);
        getSupportLoaderManager().initLoader(0, null, this);
        sendButton = (ImageButton) findViewById(R.id.button_send);
        sendButton.setOnClickListener(new SendButtonClickListener(this));
        emoPadContainer = (FrameLayout) findViewById(R.id.emo_pad_container);
        fileTransferButton = (ImageButton) findViewById(R.id.button_filetransfer);
        fileTransferButton.setOnClickListener(new FileTransferButtonClickListener(this));

        emoticonButton = (ImageButton) findViewById(R.id.button_emoticon);
        emoticonButton.setOnClickListener(new EmoticonButtonClickListener(this));

        soundButton = (ImageButton) findViewById(R.id.button_sound);
        soundButton.setOnClickListener(new SoundButtonClickListener(this));

        stateIcon = (ImageView) findViewById(R.id.state);
        nameView = (TextView) findViewById(R.id.name);
        numberView = (TextView) findViewById(R.id.number);
        if (isGroupChat) {
            stateIcon.setVisibility(View.GONE);
        }

        // An online status of 1 gives the online icon and any other value the offline one; the
        // presence check below can override this.
        String status = contactManager.getOnlineStatus(remoteNumber) == 1 ? "" : "offline";
        if (status.equalsIgnoreCase("offline"))
            stateIcon.setImageResource(android.R.drawable.presence_offline);
        else
            stateIcon.setImageResource(android.R.drawable.presence_online);

        if (!isGroupChat) {
            String contct_display_name = ContactUtils.getDisplayName(this, remoteNumber);

            if (contct_display_name == null || contct_display_name.equals("")) {
                nameView.setText(remoteNumber);
                numberView.setText(R.string.unknown);
                participantNames.put(remoteNumber, remoteNumber);
            }
            else
            {
                nameView.setText(contct_display_name);
                numberView.setText(remoteNumber);
                participantNames.put(remoteNumber, contct_display_name);
            }
        } else {
            refreshParticipants();
            // A group without an id cannot take messages yet, so input is disabled and a waiting
            // hint is shown.
            if (groupId == null) {

                nameView.setText(groupName);
                messageInput.setEnabled(false);
                messageInput.setHint("Please wait...");
            } else {
                groupName = CallLogManager.getInstance(this)
                        .getGroupName(groupId);
                nameView.setText(groupName);
            }
        }

        int status_1 = contactManager.getPresenceStatus(remoteNumber);
        // Presence 1, 4, 2 and 3 map to online, offline, busy and away icons; other values keep
        // the icon chosen from the online status above.
        if (status_1 == 1)//AVAILABLE
            stateIcon.setImageResource(android.R.drawable.presence_online);
        else if (status_1 == 4)
            stateIcon.setImageResource(android.R.drawable.presence_offline);
        else if (status_1 == 2)
            stateIcon.setImageResource(android.R.drawable.presence_busy);
        else if (status_1 == 3)
            stateIcon.setImageResource(android.R.drawable.presence_away);

        contactInfoBar = (LinearLayout) findViewById(R.id.contact_info_bar);
        contactInfoBar.setOnClickListener(new ContactInfoBarClickListener(this));
        menuButton = (ImageView) findViewById(R.id.imageViewMenu);
        menuButton.setOnClickListener(new MenuButtonClickListener(this));

        optionsPanel = findViewById(R.id.include_options_layout);

        TextView text_addPeople = (TextView) findViewById(R.id.textViewAddPeople);
        TextView text_leaveChat = (TextView) findViewById(R.id.textViewLeaveChat);
        TextView text_removePeople = (TextView) findViewById(R.id.textViewRemovePeople);
        TextView text_changeGroupName = (TextView) findViewById(R.id.textViewChangeGroupName);


        if (!isGroupChat) {
            text_leaveChat.setVisibility(View.GONE);
            text_removePeople.setVisibility(View.GONE);
            text_changeGroupName.setVisibility(View.GONE);
        }

        // Both permissions default to true and are read from CallLogManager only for a group with
        // an id; a stored value of 1 grants each one.
        if (groupId != null)
        {
            canAddMembers = (CallLogManager.getInstance(this)
                    .getGroupAddPermission(groupId) == 1);
            canLeaveGroup = (CallLogManager.getInstance(this)
                    .getGroupMembershipStatus(groupId) == 1);
        }

        // Without membership the menu and the sending area are hidden; showSendingLayout shows
        // them again.
        if (!canLeaveGroup) {
            menuButton.setVisibility(View.GONE);
            findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
        }

        if (!canAddMembers) {
            text_removePeople.setVisibility(View.GONE);
        }
        // Options
        optionsPanel = findViewById(R.id.include_options_layout);
        text_addPeople.setOnClickListener(new AddPeopleClickListener(this));

        text_removePeople
                .setOnClickListener(new RemovePeopleClickListener(this));

        text_leaveChat.setOnClickListener(new LeaveChatClickListener(this));

        text_changeGroupName.setOnClickListener(new ChangeGroupNameClickListener(this));

        // The placeholder and icon bitmaps are decoded once here for reuse by the list rows.
        placeholderBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.placeholder_medium);
        videoPlaceholderBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.video_placeholder);
        fileIconBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_file_icon_big);
        audioIconBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_audio_file_icon);

        final Display display3 = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        int totalWidth;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            totalWidth = display3.getWidth(); // Deprecated
        } else {
            Point size = new Point();
            display3.getSize(size);
            totalWidth = size.x;
        }

        // Thumbnails are a quarter of the display width, so 1080 px gives 270 px.
        thumbnailSize = totalWidth / 4;

        messageList.setOnScrollListener(new MessageListScrollListener(this));

        // Creates a thumbnail image manager
        ImageCacheParams cacheParams = new ImageCacheParams(
                SendMessageActivity.this, "thumbs");

        // Sets the memory cache run memory
        float perc = 0.1f;
        // 10% of the maximum heap, in kilobytes: a 268435456-byte heap gives 0.1 × 268435456 /
        // 1024 = 26214.4, rounded to 26214.
        cacheParams.memCacheSize = Math.round(perc * Runtime.getRuntime().maxMemory()
                / 1024);

        // The loader is given its placeholder image and cache before any row can request a
        // thumbnail.
        imageLoader = new ImageLoader(this, thumbnailSize);
        imageLoader.setLoadingImage(placeholderBitmap);
        imageLoader.addImageCache(getSupportFragmentManager(), cacheParams);
        imageLoader.initCache();

        if (getIntent().hasExtra("compose")) {
            composeMessage = getIntent().getStringExtra("compose");
            messageInput.setText(composeMessage);
        }
        // The receiver is registered before the "changestatus" broadcast below, so it is one of
        // the receivers that get it.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(msgReceiver, new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
        Intent badge = (new Intent("com.elvalio.itelmobiledialer.messageintent"));
        badge.putExtra("changestatus", true);
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(badge);
        updateGroupTitle(ITelMobileDialerGUI.lastNumber);

        setConnectionIcon(SIPProvider.registered);
        maxBubbleWidth = FileUtils.getMaxBubbleWidth(this);

        // The 100 ms delay lets onCreate finish before CreateGroupTask runs on the handler.
        if (isCreateGrouTask) {
            handler.postDelayed(new CreateGroupTask(this), 100);
        }

        seenMessageIds = new HashSet();

        // When file transfer is on and the chat is one-to-one, the send button is hidden;
        // otherwise the file and sound buttons are hidden and the send button stays.
        if (SIPProvider.getInstance().FILE_TRANSFER && !isGroupChat) {
            sendButton.setVisibility(View.GONE);
        } else {
            fileTransferButton.setVisibility(View.GONE);
            soundButton.setVisibility(View.GONE);
        }
    }

    private String composeMessage = "";
    /**
     * Map for messages that are still pending; nothing in the code shown here fills it.
     */
    Map pendingMessages = new HashMap();

    @Override
    protected void onDestroy() {
        // The receiver is unregistered first so no broadcast reaches this activity while it is
        // being torn down.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(msgReceiver);
        remoteNumber = "";
        super.onDestroy();
        // The image cache is closed after super.onDestroy, as the last step.
        imageLoader.closeCache();
    }

    @Override
    public void onDismiss() {
        // The flag is cleared before the picker starts, so each request opens the picker once; the
        // result comes back with defaultRequestCode.
        if (startContactPick) {
            startContactPick = false;
            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, defaultRequestCode);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        // Pausing the loader's work and flushing its cache happen on every pause; onResume lets
        // the work continue.
        imageLoader.setExitTasksEarly(false);
        imageLoader.setPauseWork(true);
        imageLoader.flushCache();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        toggleOptions();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {


        // isResumed is set before super.onResume and cleared in onPause, which brackets the time
        // this screen is in front.
        isResumed = true;
        super.onResume();
        // The options layout always starts hidden when the screen comes back.
        showOptionsLayout.setVisibility(View.GONE);
        ActivityTracker.activityResumed();
        imageLoader.setPauseWork(false);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Reported when the user leaves this screen on purpose, paired with activityResumed in
        // onResume.
        ActivityTracker.activityLeft();
    }


}
