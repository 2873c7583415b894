/*
 * Runs the in-call screen and talks to the dialer service only through local broadcasts. Status,
 * timer and end-of-call updates arrive on dialerReceiver, which updates the labels, the link
 * quality bar, and finishes the activity. User actions are turned into one-extra command
 * broadcasts by sendDialerCommand: toggle buttons, dialpad keys, hardware call keys and
 * accept/reject. Turning on the Bluetooth route may first ask the system to enable the adapter,
 * then opens an asynchronous headset profile proxy whose listener decides whether to send the
 * start command. onCreate takes the wake lock, Wi-Fi lock, proximity listener and receiver, and
 * onDestroy releases them and switches off any route left on.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.List;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.media.MediaCallState;
import com.elvalio.itelmobiledialer.media.MediaSessionState;
import com.elvalio.itelmobiledialer.media.PacketStatistics;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.DtmfPlayer;
import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * Implements SensorEventListener so proximity readings reach onSensorChanged; the listener is
 * registered in onCreate and unregistered in onDestroy.
 */
public class CallFrameGUIActivity extends Activity implements SensorEventListener {
	/*Widgets from callframe.xml */
	int callRoute;
	int ringMode;

	/**
	 * Package-visible; dialerReceiver writes the call status and the elapsed-time text here, and
	 * onCreate writes the initial status.
	 */
	TextView statusText;
	TextView timerText;
	private TextView numberText;
	private TextView nameText;
	private TextView enterNumberText;
	private ImageView contactImage;

	/**
	 * The sound control button opens and closes this panel through onClick; the two seek bars
	 * inside only move the highlighted level label.
	 */
	private ImageView soundControlButton;
	private ViewGroup soundControlPanel;
	private SeekBar inControlBar;
	private SeekBar outControlBar;

	/**
	 * Each toggle's listener turns its checked state into a command, and onDestroy reads the same
	 * checked state to switch off routes still on.
	 */
	private ToggleButton muteButton;
	ToggleButton bluetoothButton;
	private ToggleButton speakerButton;
	private ToggleButton soundButton;

	/**
	 * These containers are shown or hidden together with their buttons, chosen by SDK level in
	 * onCreate.
	 */
	private LinearLayout speakerButtonBack;
	private LinearLayout bluetoothButtonBack;
	private LinearLayout muteButtonBack;
	private LinearLayout soundButtonBack;

	private LinearLayout endCallButtonSpace;
	private LinearLayout acceptDeclineButtonSpace;
	/**
	 * Becomes visible once a "connected" status arrives, and is hidden again by hideQualityBar on
	 * reject.
	 */
	LinearLayout qualityBar;
	TextView linkQualityText;
	ImageView linkQualityImage;
	
	private MultiDirectionSlidingDrawer dialpadDrawer;
	ImageView handleImage;

	// Helper Objects
	PowerManager.WakeLock wakeLock;
	/**
	 * Created in onCreate and used by the dialpad cases in onClick to play a local tone for each
	 * key sent.
	 */
	DtmfPlayer dtmfPlayer;
	BluetoothHeadset bluetoothHeadset;
	BluetoothAdapter bluetoothAdapter;
	private BluetoothProfile.ServiceListener serviceListener;
	/**
	 * Set when the headset proxy disconnects; onResume reads it to re-check the headset, then
	 * always clears it.
	 */
	boolean bluetoothRestorePending = false;
	int pendingRoute = 0;
	/**
	 * Saved in onCreate before the ring or voice-call stream takes over the volume keys, and
	 * restored in onDestroy.
	 */
	private int previousVolumeStream;

	// States

	private static final int INCOMING = 1;

	private int dialogState = INCOMING;

	private Handler handler;
	private final boolean ready = false;
	/**
	 * Holds the first headset device found in the connected state by either profile listener.
	 */
	private BluetoothDevice bluetoothDevice = null;
	private WifiManager.WifiLock wifiLock;
	/**
	 * Flipped on every click of the sound control or close button, so it tracks whether the panel
	 * is shown.
	 */
	private boolean soundPanelOpen = false;
	/**
	 * Resource id names of the currently green labels; both start at level 1, and
	 * highlightLevelLabel replaces them with each move.
	 */
	String inControlId = "in_control_1";
	String outControlId = "out_control_1";
	
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	
	/**
	 * Static so it can be read without an activity instance; onCreate resets it to false, and
	 * setSpeaker keeps it in step with the speaker command.
	 */
	public static volatile boolean speakerOn = false;
	
	/**
	 * Hides the bar at once, then posts HideQualityBarTask 200 ms later on the main-thread
	 * handler.
	 */
	final void hideQualityBar()
	{
		qualityBar.setVisibility(View.INVISIBLE);
		handler.postDelayed(new HideQualityBarTask(), 200);
	}
	
	/**
	 * Counts "connected" broadcasts so that only every maxSamples-th one refreshes the link
	 * quality; onCreate resets it to zero.
	 */
	int sampleCount = 0;
	private final int maxSamples = 5;
	
	private class HideQualityBarTask implements Runnable
	{
		@Override
		public void run() {
		}
	}

	/**
	 * Registered in onCreate on the local broadcast manager and unregistered in onDestroy, so it
	 * runs on the main thread only while the activity exists.
	 */
	private BroadcastReceiver dialerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The service sends one extra a broadcast: the status, the duration or the call's end;
			// values that match no branch are ignored.
			String status = intent.hasExtra("display_status") ? intent.getStringExtra("display_status") : "";
			// Null when the extra is absent; it is read only inside the "failed" branch.
			final String stoppedByServer = intent.getStringExtra("stopped_by_server");
			// Duration and call_finish are checked apart from the status, so a broadcast with only
			// a duration leaves status empty, matches no branch, and only updates the timer.
			if (intent.hasExtra("display_duration")) {
				timerText.setText(intent.getStringExtra("display_duration"));
			} else if (intent.hasExtra("call_finish")) {
				finish();
			}
			// compareTo equal to zero is an exact, case-sensitive string match.
			if (status.compareTo("connecting") == 0) {
				statusText.setText(CallFrameGUIActivity.this
						.getString(R.string.connecting));
			} else if (status.compareTo("connected") == 0) {
				// Refresh the link quality indicator every few updates
				qualityBar.setVisibility(View.VISIBLE);
				// The pre-increment counts this broadcast first: starting from 0, the fifth
				// "connected" broadcast makes it 5, refreshes the quality and resets to 0, so the
				// first four pass without a refresh.
				if (++sampleCount >= maxSamples) {
					updateLinkQuality();
					sampleCount = 0;
				}
			} else if (status.compareTo("ringing") == 0) {
				statusText.setText(CallFrameGUIActivity.this
						.getString(R.string.ringing));
			} else if (status.compareTo("failed") == 0) {

				// With or without the server extra, the failure text is shown and finish runs
				// about one second later, giving the user time to read it.
				if (stoppedByServer == null)
				{
					statusText.setText(CallFrameGUIActivity.this
							.getString(R.string.call_failed));
					handler.postDelayed(new Runnable() {
						public void run() {
							finish();
						}
					}, 1000);
				}
				else
				{
					statusText.setText(CallFrameGUIActivity.this
							.getString(R.string.call_failed));
					handler.postDelayed(new Runnable() {
						public void run() {
							finish();
						}
					}, 1000);
				}

			} else if (status.compareTo("hold") == 0) {
				// A literal rather than a string resource, so it is not translated.
				statusText.setText("Hold");
			} else if (status.compareTo("null") == 0) {
				// The status text "null" arrives as a real string and clears the label.
				statusText.setText("");
			}

		}
	};

	// Restores the label of the currently selected level to white
	private void resetLevelLabel(SeekBar bar)
	{
		// The label is found by its id name at run time through getIdentifier, using the name
		// stored by the last highlightLevelLabel call for this bar.
		String labelId;
		if (bar.getId() == R.id.in_control) {
			labelId = inControlId;
		} else {
			labelId = outControlId;
		}
		if (labelId != null) {
			((TextView) findViewById(getResources().getIdentifier(labelId, "id", getPackageName())))
					.setTextColor(Color.WHITE);
		}
	}

	// Marks the label of the given level as selected
	private void highlightLevelLabel(SeekBar bar, int level)
	{
		// The label name is built from the level. For example, the in-control bar at level 3 gives
		// "in_control_3", which is stored so the next reset whitens it. Every reachable level
		// needs a TextView with that id name in the layout.
		String labelId;
		if (bar.getId() == R.id.in_control) {
			labelId = "in_control_" + level;
			inControlId = labelId;
		} else {
			labelId = "out_control_" + level;
			outControlId = labelId;
		}
		((TextView) findViewById(getResources().getIdentifier(labelId, "id", getPackageName())))
				.setTextColor(Color.GREEN);
	}

	/**
	 * Only sends the command; the mute button's checked state is the only record the activity
	 * keeps of it.
	 */
	private void setMute(boolean mute)
	{
		if (mute) {
			sendDialerCommand("from_call", "start_mute");
		} else {
			sendDialerCommand("from_call", "stop_mute");
		}
	}
	
	/**
	 * Sends one extra keyed by command with data as its value. The action string must match the
	 * filter the service registers, and local broadcasts reach only receivers in this process.
	 */
	final void sendDialerCommand(String command, String data)
	{
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(command, data);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * When starting there are three paths. With no adapter, it shows a toast and unchecks. With
	 * the adapter disabled, it asks the system to enable it, and the answer returns to
	 * onActivityResult under request code 100. With it enabled, it opens the headset proxy on
	 * Honeycomb and later, or sends start_bluetooth directly on older SDKs. Unchecking the button
	 * fires BluetoothCheckListener again with false, which reaches the stop branch.
	 */
	final void toggleBluetooth(boolean tryStart)
	{
		if (tryStart)
		{
			if (bluetoothAdapter == null) {
				Toast.makeText(CallFrameGUIActivity.this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
				bluetoothButton.setChecked(false);
			}
			else if (!bluetoothAdapter.isEnabled()) { 
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE); 
				startActivityForResult(enableBtIntent, 100); 
			} 
			else
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Closes any earlier proxy so only one headset proxy is held before a new one
					// is requested.
					if (bluetoothHeadset != null) {
						bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
					}
					serviceListener = new BluetoothProfileListener();
					// getProfileProxy answers asynchronously; the result arrives in
					// BluetoothProfileListener.onServiceConnected.
					bluetoothAdapter.getProfileProxy(CallFrameGUIActivity.this, serviceListener, BluetoothProfile.HEADSET);
				} else {
					Toast.makeText(CallFrameGUIActivity.this, getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
					sendDialerCommand("from_call", "start_bluetooth");
				}
			}
		}
		else
		{
			Toast.makeText(CallFrameGUIActivity.this, getString(R.string.bluetooth_off), Toast.LENGTH_SHORT).show();
			sendDialerCommand("from_call", "stop_bluetooth");
		}
	}
	
	/**
	 * Sends start_bluetooth only when a headset is connected and its audio link is up; otherwise
	 * it unchecks the button.
	 */
	private class BluetoothProfileListener implements BluetoothProfile.ServiceListener {

		@Override
		public void onServiceDisconnected(int profile) {
			// Check the headset again when the activity comes back
			bluetoothRestorePending = true;
		}

		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
		    if (profile == BluetoothProfile.HEADSET) {
		        bluetoothHeadset = (BluetoothHeadset) proxy;
		    }

		    if(bluetoothHeadset == null)
		    {
		        Log.d("MobileDialer", "CallFrameGUIActivity / ProfileListener / onServiceConnected / bluetoothHeadset is null / returning");
		    	return;
		    }
		    // Asks for devices in both connected and disconnected states, then the loop below
		    // keeps the first one reported as connected.
		    List <BluetoothDevice> devices = bluetoothHeadset.getDevicesMatchingConnectionStates(
		    		 new int[] {BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTED});
		    
		    if(devices == null)
		    {
		    	Log.d("MobileDialer", "CallFrameGUIActivity / ProfileListener / onServiceConnected / devices is null" );
		    	return;
		    }
		    
		    for (BluetoothDevice dev : devices)
		    { 
		    	if (bluetoothHeadset.getConnectionState(dev) == BluetoothProfile.STATE_CONNECTED)
		    	{
		    		bluetoothDevice = dev;
		    		break;
		    	}
		    }
		    
		    if (bluetoothDevice == null)
		    {
		    	Toast.makeText(CallFrameGUIActivity.this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
		    	bluetoothButton.setChecked(false);
		    } 
		    else
		    {
				// A connected headset is not enough; the audio connection must be up before the
				// route is switched.
				if (bluetoothHeadset.isAudioConnected(bluetoothDevice)) {
					Toast.makeText(CallFrameGUIActivity.this, getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
					sendDialerCommand("from_call", "start_bluetooth");
				} else {
					Toast.makeText(CallFrameGUIActivity.this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
					// Releases the proxy and forgets the device before unchecking, so a later
					// attempt starts from a fresh proxy.
					bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
					bluetoothDevice = null;
					bluetoothButton.setChecked(false);
				}
		    }
		}
	}
	
	/**
	 * Used after resume only to re-check the headset. It never sends start_bluetooth; it only
	 * unchecks the button when no connected device remains.
	 */
	private class ResumeBluetoothListener implements BluetoothProfile.ServiceListener {

		@Override
		public void onServiceDisconnected(int profile) {
		
		}

		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
		    if (profile == BluetoothProfile.HEADSET) {
		        bluetoothHeadset = (BluetoothHeadset) proxy;
		    }

		    if(bluetoothHeadset == null)
		    {
		        Log.d("MobileDialer", "CallFrameGUIActivity / ResumeBluetoothListener / onServiceConnected / bluetoothHeadset is null / returning");
		    	return;
		    }
		    List <BluetoothDevice> devices = bluetoothHeadset.getDevicesMatchingConnectionStates(
		    		 new int[] {BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTED});
		    
		    if(devices == null)
		    {
		    	Log.d("MobileDialer", "CallFrameGUIActivity / ResumeBluetoothListener / devices is null" );
		    	return;
		    }
		    
		    // Cleared first so a device found before the pause does not count as still connected.
		    bluetoothDevice = null;
		    for (BluetoothDevice dev : devices)
		    { 
		    	if (bluetoothHeadset.getConnectionState(dev) == BluetoothProfile.STATE_CONNECTED)
		    	{
		    		bluetoothDevice = dev;
		    		break;
		    	}
		    }
		    
		    if (bluetoothDevice == null)
		    {
		    	bluetoothButton.setChecked(false);
		    } 
		}
	}

	/**
	 * Also called from onCreate when the call was already answered elsewhere, and from the
	 * hardware call key.
	 */
	private void acceptCall() {
		
		sendDialerCommand("from_call", "accept");
		showEndCallButton();

	}

	/**
	 * Does not finish the activity itself; finish comes from dialerReceiver on call_finish or on a
	 * failed status.
	 */
	private void rejectCall() {
		
		sendDialerCommand("from_call", "reject");

		hideQualityBar();
	}

	/**
	 * The static flag is updated right after the command, so readers see the state that was last
	 * requested.
	 */
	private void setSpeaker(boolean on) {
		if (on) {
			sendDialerCommand("from_call", "start_speaker");
			speakerOn = true;
		} else {
			sendDialerCommand("from_call", "stop_speaker");
			speakerOn = false;
		}
	}

	/**
	 * Volume keys now adjust the voice call stream. INVISIBLE keeps the accept/decline area's
	 * space in the layout, and the views are looked up by id rather than through the fields.
	 */
	final void showEndCallButton() {
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		findViewById(R.id.accept_decline_button_space).setVisibility(View.INVISIBLE);
		findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
	}

	/**
	 * The sense is inverted: a checked sound button means sound off, so it sends stop_sound.
	 */
	private void setSoundOff(boolean off) {
		if (off) {
			sendDialerCommand("from_call", "stop_sound");
		} else {
			sendDialerCommand("from_call", "start_sound");
		}
	}

	// Shows the link quality derived from the share of missing packets
	private void updateLinkQuality() {
		// With no packets received since the last reset, it shows the network error state. The
		// counters are not reset on this path, so the next refresh covers the longer period.
		if (PacketStatistics.getReceivedCount() == 0) {
			linkQualityText.setText(getString(R.string.quality_network_error));
			linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
		} else {
			// Integer division by 5 gives the percentage value compared below. For example, 60
			// missing gives 12, which is good; 150 gives 30, which is medium; and 250 gives 50,
			// which is poor.
			int missingPercent = PacketStatistics.getMissingCount() / 5;
			// Both counters are reset, so each reading covers only the packets since the previous
			// refresh.
			PacketStatistics.resetMissingCount();
			PacketStatistics.resetReceivedCount();
			Log.i("jdoe", "missing % is " + missingPercent);
			if (missingPercent <= 20) {
				linkQualityText.setText(getString(R.string.quality_good));
				linkQualityImage.setBackgroundResource(android.R.drawable.presence_online);
			} else if (missingPercent <= 40) {
				linkQualityText.setText(getString(R.string.quality_medium));
				linkQualityImage.setBackgroundResource(android.R.drawable.presence_away);
			} else {
				linkQualityText.setText(getString(R.string.quality_poor));
				linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  // 100 is the request code toggleBluetooth passes when it asks the system to enable the
		  // adapter.
		  if (requestCode == 100) { 
		         if (resultCode == RESULT_OK) 
		         { 
		        	 // The adapter is now enabled, so the retry goes on to the headset proxy path.
		        	 toggleBluetooth(true);
		         } 
		         else
		         {
		        	 // The user declined; unchecking fires the listener with false, which sends
		        	 // stop_bluetooth.
		        	 bluetoothButton.setChecked(false);
		         }                
		   } 
	}

	/**
	 * Dispatches by view id. The end-call and decline buttons both reject, and the sound control
	 * and close buttons share one toggle of the panel.
	 */
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {

		case R.id.endcall_button: {
			rejectCall();
			break;
		}
		case R.id.accept_button: {
			acceptCall();
			break;
		}
		case R.id.decline_button: {
			rejectCall();
			break;
		}
		case R.id.sound_control_button:
		case R.id.close_button:
		{
			
			if (!soundPanelOpen)
			{
				soundControlButton.setImageResource(R.drawable.gain_on);
				soundControlPanel.setVisibility(View.VISIBLE);
			}
			else
			{
				soundControlButton.setImageResource(R.drawable.gain_off);
				soundControlPanel.setVisibility(View.GONE);
			}
			
			soundPanelOpen = !soundPanelOpen;
			break;
		}
		/* Dialpad Buttons */
		case R.id.cp_one: {
			// Each dialpad key does the same three things: it sends the digit to the service as
			// DTMF, appends it to the entered-number text, and plays the local tone. Star and hash
			// pass 10 and 11 as their tone index.
			sendDialerCommand("send_dtmf", "1");
			enterNumberText.setText(enterNumberText.getText().toString() + "1");
			//tone Generate
			dtmfPlayer.playTone(1);
			break;
		}

		case R.id.cp_two: {
			sendDialerCommand("send_dtmf", "2");
			enterNumberText.setText(enterNumberText.getText().toString() + "2");
			//tone Generate
			dtmfPlayer.playTone(2);
			break;
		}

		case R.id.cp_three: {
			sendDialerCommand("send_dtmf", "3");
			enterNumberText.setText(enterNumberText.getText().toString() + "3");
			//tone Generate
			dtmfPlayer.playTone(3);
			break;
		}

		case R.id.cp_four: {
			sendDialerCommand("send_dtmf", "4");
			enterNumberText.setText(enterNumberText.getText().toString() + "4");
			//tone Generate
			dtmfPlayer.playTone(4);
			break;
		}

		case R.id.cp_five: {
			sendDialerCommand("send_dtmf", "5");
			enterNumberText.setText(enterNumberText.getText().toString() + "5");
			//tone Generate
			dtmfPlayer.playTone(5);
			break;
		}

		case R.id.cp_six: {
			sendDialerCommand("send_dtmf", "6");
			enterNumberText.setText(enterNumberText.getText().toString() + "6");
			//tone Generate
			dtmfPlayer.playTone(6);
			break;
		}

		case R.id.cp_seven: {
			sendDialerCommand("send_dtmf", "7");
			enterNumberText.setText(enterNumberText.getText().toString() + "7");
			//tone Generate
			dtmfPlayer.playTone(7);
			break;
		}

		case R.id.cp_eight: {
			sendDialerCommand("send_dtmf", "8");
			enterNumberText.setText(enterNumberText.getText().toString() + "8");
			//tone Generate
			dtmfPlayer.playTone(8);
			break;
		}

		case R.id.cp_nine: {
			sendDialerCommand("send_dtmf", "9");
			enterNumberText.setText(enterNumberText.getText().toString() + "9");
			//tone Generate
			dtmfPlayer.playTone(9);
			break;
		}

		case R.id.cp_star: {
			sendDialerCommand("send_dtmf", "*");
			enterNumberText.setText(enterNumberText.getText().toString() + "*");
			//tone Generate
			dtmfPlayer.playTone(10);
			break;
		}

		case R.id.cp_zero: {
			sendDialerCommand("send_dtmf", "0");
			enterNumberText.setText(enterNumberText.getText().toString() + "0");
			//tone Generate
			dtmfPlayer.playTone(0);
			break;
		}

		case R.id.cp_hash: {
			sendDialerCommand("send_dtmf", "#");
			enterNumberText.setText(enterNumberText.getText().toString() + "#");
			//tone Generate
			dtmfPlayer.playTone(11);
			break;
		}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// These statics outlive any one activity, so they are reset before each new call screen is
		// built.
		speakerOn = false;
		sampleCount = 0;
		MediaCallState.count = 0;
		MediaSessionState.count = 0;
		
		previousVolumeStream = getVolumeControlStream();

		setContentView(R.layout.callframe);
		
		// Created on the main thread; it runs the delayed finish, the hide task and the proximity
		// sensor callbacks.
		handler = new Handler();
		
		qualityBar = (LinearLayout)findViewById(R.id.quality_bar);
		qualityBar.setVisibility(View.INVISIBLE);
		linkQualityText = (TextView)findViewById(R.id.link_quality);
		linkQualityImage = (ImageView)findViewById(R.id.link_quality_image);

		soundControlButton = (ImageView)findViewById(R.id.sound_control_button);
		soundControlPanel = (LinearLayout)findViewById(R.id.sound_control_panel);

		dialpadDrawer = (MultiDirectionSlidingDrawer)findViewById(R.id.dialpad_drawer);
		handleImage = (ImageView) findViewById(R.id.handle);

		dialpadDrawer.setOnDrawerOpenListener(new DrawerOpenListener());
		dialpadDrawer.setOnDrawerCloseListener(new DrawerCloseListener());
		
		endCallButtonSpace = (LinearLayout) findViewById(R.id.endcall_button_space);
		acceptDeclineButtonSpace = (LinearLayout) findViewById(R.id.accept_decline_button_space);
		statusText = (TextView) findViewById(R.id.statustview);
		timerText = (TextView) findViewById(R.id.timertview);
		numberText = (TextView) findViewById(R.id.numtview);
		nameText = (TextView) findViewById(R.id.nametview);
		enterNumberText = (TextView) findViewById(R.id.enternumber);
		contactImage = (ImageView) findViewById(R.id.contact_image);
		muteButton = (ToggleButton) findViewById(R.id.mute_button);
		muteButton.setOnCheckedChangeListener(new MuteCheckListener());
		bluetoothButton = (ToggleButton) findViewById(R.id.bluetooth_button);
		bluetoothButton.setOnCheckedChangeListener(new BluetoothCheckListener());
		speakerButton = (ToggleButton) findViewById(R.id.speaker_button);
		speakerButton.setOnCheckedChangeListener(new SpeakerCheckListener());
		soundButton = (ToggleButton) findViewById(R.id.sound_button);
		soundButton.setOnCheckedChangeListener(new SoundCheckListener());
		
		muteButtonBack = (LinearLayout) findViewById(R.id.mute_button_back);
		bluetoothButtonBack = (LinearLayout) findViewById(R.id.bluetooth_button_back);
		speakerButtonBack = (LinearLayout) findViewById(R.id.speaker_button_back);
		soundButtonBack = (LinearLayout) findViewById(R.id.sound_button_back);

		inControlBar = (SeekBar) findViewById(R.id.in_control);
		inControlBar.setOnSeekBarChangeListener(new InControlSeekListener());

		outControlBar = (SeekBar) findViewById(R.id.out_control);
		outControlBar.setOnSeekBarChangeListener(new OutControlSeekListener());
		
		// Below Gingerbread only mute and sound are offered; from Gingerbread until Honeycomb,
		// mute and Bluetooth; from Honeycomb on, mute, speaker and Bluetooth.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			muteButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack.setVisibility(View.GONE);
			muteButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.GONE);
			bluetoothButton.setVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			muteButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.GONE);
			bluetoothButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.GONE);
			muteButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.GONE);
		} else {
			muteButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.VISIBLE);
			bluetoothButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.GONE);
			muteButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.VISIBLE);
			bluetoothButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.GONE);
		}
		
		dtmfPlayer = new DtmfPlayer();
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// The default is the incoming layout; the from_dialer extra below may switch it, and a
		// missing or unknown value keeps it.
		acceptDeclineButtonSpace.setVisibility(View.VISIBLE);
		endCallButtonSpace.setVisibility(View.GONE);

		LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
		

		// Receive Intent from Dialer
		String open = getIntent().getStringExtra("from_dialer");
		if (open != null) {
			if (open.compareTo("incoming") == 0) {
				statusText.setText(getString(R.string.incoming_call));
				// During an incoming call the volume keys adjust the ringer until acceptCall
				// switches to the voice call stream.
				setVolumeControlStream(AudioManager.STREAM_RING);
				findViewById(R.id.endcall_button_space).setVisibility(View.INVISIBLE);
				findViewById(R.id.accept_decline_button_space).setVisibility(View.VISIBLE);
			} else if (open.compareTo("outgoing") == 0) {
				statusText.setText(getString(R.string.calling));
				showEndCallButton();
			}
		}

		String number = getIntent().getStringExtra("number");
		numberText.setText(number);

		// Falls back to the localized unknown label when the number matches no contact.
		String name = ContactUtils.getContactName(this, number);
		if (name == null) {
			name = getString(R.string.unknown);
		}
		nameText.setText(name);

		// A contact bitmap is preferred, then a photo URI. With neither, the image keeps whatever
		// the layout gives it.
		Bitmap bm = ContactUtils.getContactPhoto(this, number);
		if (bm == null) {
			Uri uri = ContactUtils.getContactPhotoUri(this, number);
			if (uri != null) {
				contactImage.setImageURI(uri);
			}
		} else {
			contactImage.setImageBitmap(bm);
		}

		// PowerManager aquires wakelock
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Failures are swallowed and wakeLock stays null, which the acquire and release sites
		// check.
		try {
			wakeLock = pm.newWakeLock(
					PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.SCREEN_DIM_WAKE_LOCK,
					"MobileDialer");
		} catch (Exception e) {
		}

		// Proximity sensor
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		boolean fromDialogue = getIntent().getBooleanExtra("fromDialogue",
				false);

		// The call was already answered before this screen opened, so it is accepted at once.
		if (fromDialogue) {
			acceptCall();
		}
		
		// Passing handler delivers sensor events on the main thread, where onSensorChanged may
		// touch views.
		sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
		
		if (wakeLock != null) {
			wakeLock.acquire();
		}

		// Lets the call screen show over the lock screen, turn the display on and keep it on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Holds Wi-Fi fully active for the call; any failure is only logged.
		try {
			WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MobileDialer");
			wifiLock.acquire();
		}
		catch(Exception e) {
			Log.e("MobileDialer", "WifiLock: ",e);
		}
	}

	@Override
	protected void onDestroy() {
		
		// The receiver is removed before the stop commands, so no status update reaches a screen
		// being torn down.
		setVolumeControlStream(previousVolumeStream);
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
		
		// Switches off any route still on when the screen closes.
		if (speakerButton.isChecked()) {
			sendDialerCommand("from_call", "stop_speaker");
		}
		if (muteButton.isChecked()) {
			sendDialerCommand("from_call", "stop_mute");
		}
		if (bluetoothButton.isChecked()) {
			sendDialerCommand("from_call", "stop_bluetooth");
		}
		if (bluetoothHeadset != null) {
			bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
		}
		sensorManager.unregisterListener(this);
		if (wakeLock != null) {
			// Releasing a reference-counted wake lock that is not held throws, hence the isHeld
			// check.
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
		
		if (wifiLock != null)
		{
			if (wifiLock.isHeld())
			{
				wifiLock.release();
			}
		}
		
		super.onDestroy();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Dialpad characters and delete are consumed with no action. The call and end-call keys
        // accept or reject. Any other key returns false so the system handles it as usual.
        KeyCharacterMap characterMap = KeyCharacterMap.load(event.getDeviceId());
        char c = characterMap.getNumber(keyCode);

        if(c >= '0' && c <= '9' || c == '#' || c == '*') {
        }
        else if (keyCode == KeyEvent.KEYCODE_DEL) {}
        else if (keyCode == KeyEvent.KEYCODE_CALL)
        {
        	acceptCall();
        }
        else if (keyCode == KeyEvent.KEYCODE_ENDCALL)
        {
        	rejectCall();
        }
        else {
            return false;
        }
        return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		ActivityTracker.onActivityResumed();
		
		// Re-checks the headset after the proxy dropped: with the adapter on (Honeycomb and
		// later), it opens a fresh proxy with ResumeBluetoothListener; with it off, it unchecks
		// the button.
		if(bluetoothRestorePending && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && bluetoothAdapter.isEnabled())
		{
			if (bluetoothHeadset != null) {
				bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
			}
			serviceListener = new ResumeBluetoothListener();
			bluetoothAdapter.getProfileProxy(CallFrameGUIActivity.this, serviceListener, BluetoothProfile.HEADSET);
		}
		else if (bluetoothRestorePending && !bluetoothAdapter.isEnabled())
		{
			bluetoothButton.setChecked(false);
		}
		
		// Cleared on every resume, so one disconnect triggers at most one re-check.
		bluetoothRestorePending = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Window mWindow = CallFrameGUIActivity.this.getWindow();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		ViewGroup contentView = (ViewGroup)mWindow.getDecorView().findViewById(android.R.id.content);
		View v = contentView.getChildAt(0);

				// A reading above zero shows the content and leaves fullscreen. Zero hides the
				// content and goes fullscreen, which blanks the screen while the phone is at the
				// ear.
				if (event.values[0] > 0) {
					lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					v.setVisibility(View.VISIBLE);
				}

				else {
					lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					v.setVisibility(View.INVISIBLE);
				}
		mWindow.setAttributes(lp);
	}

	private class DrawerOpenListener implements
			MultiDirectionSlidingDrawer.OnDrawerOpenListener {
		public void onDrawerOpened() {
		}
	}

	private class DrawerCloseListener implements
			MultiDirectionSlidingDrawer.OnDrawerCloseListener {
		public void onDrawerClosed() {
		}
	}

	/**
	 * Each toggle listener forwards the new checked state; it fires for user taps and for
	 * programmatic setChecked changes alike.
	 */
	private class MuteCheckListener implements
			CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			setMute(isChecked);
		}
	}

	private class BluetoothCheckListener implements
			CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			toggleBluetooth(isChecked);
		}
	}

	private class SpeakerCheckListener implements
			CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			setSpeaker(isChecked);
		}
	}

	private class SoundCheckListener implements
			CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			setSoundOff(isChecked);
		}
	}

	/**
	 * Progress 0 maps to level 1, so label "in_control_1" matches the initial inControlId.
	 */
	private class InControlSeekListener implements
			SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			resetLevelLabel(seekBar);
			highlightLevelLabel(seekBar, progress + 1);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
	}

	/**
	 * Same mapping for the out bar; progress 0 highlights "out_control_1".
	 */
	private class OutControlSeekListener implements
			SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			resetLevelLabel(seekBar);
			highlightLevelLabel(seekBar, progress + 1);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
	}
}
