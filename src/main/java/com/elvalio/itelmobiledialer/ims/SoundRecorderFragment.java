/*
 * Records microphone audio into a timestamped 3GPP file and hands the finished file's path to the
 * host activity. A RecordTouchListener on the record button drives the static startRecording and
 * stopRecording helpers, which share the fragment's recorder, outputFile and recordStartTime
 * fields; a non-null recorder means a recording is under way. Recordings shorter than a second are
 * deleted, and pausing the fragment stops and releases an active recording without reporting it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.mobiledialer.future_technologies.future.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class SoundRecorderFragment extends Fragment {
    ImageView recordButton;
    MediaRecorder recorder = null;
    OnFragmentInteractionListener listener;

    File outputFile = null;
    // Holds the start time while recording, then the recorded duration
    long recordStartTime = 0;

    static void startRecording(SoundRecorderFragment fragment) {
        Log.d("Jdoe", "start recording");
        fragment.recordButton.setImageResource(R.drawable.ic_audiorecord_stop);
        fragment.recorder = new MediaRecorder();
        // The calls follow MediaRecorder's required order: audio source, then output format, then
        // output file and encoder, then prepare and start; calling them out of order throws
        // IllegalStateException.
        fragment.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        fragment.recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        try {
            fragment.outputFile = createOutputFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        fragment.recorder.setOutputFile(fragment.outputFile.getAbsolutePath());
        fragment.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // If prepare fails the recorder is released and cleared, and recordStartTime keeps its
        // previous value.
        try {
            fragment.recorder.prepare();
        } catch (IOException e) {
            Log.e("Jdoe", "prepare() failed");
            fragment.recorder.release();
            fragment.recorder = null;
            return;
        }
        fragment.recorder.start();
        // The start time is taken only after start() returns, so setup time is not counted in the
        // duration.
        fragment.recordStartTime = System.currentTimeMillis();
    }

    private static File createOutputFile() throws IOException {
        // The name only resolves to the second, as in RECORDING_yyyyMMdd_HHmmss.3gp. Two
        // recordings started within the same second get the same path.
        String fileName = "RECORDING_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".3gp";
        // Recordings go into a Recordings folder at the root of external storage; mkdir creates
        // only that last folder level.
        File directory = new File(Environment.getExternalStorageDirectory() + "/Recordings");
        if (!directory.exists()) {
            directory.mkdir();
        }
        return new File(directory, fileName);
    }

    static void stopRecording(SoundRecorderFragment fragment) {
        Log.d("Jdoe", "stop recording");
        try {
            // Turns the stored start time into the elapsed duration. Example: started at 10,000 ms
            // and stopped at 10,600 ms gives 600, under 1000, so the file is deleted and the
            // listener is not called; stopped at 12,500 ms gives 2,500 and the path is reported.
            fragment.recordStartTime = System.currentTimeMillis() - fragment.recordStartTime;
            fragment.recordButton.setImageResource(R.drawable.ic_audiorecord_start);
            fragment.recorder.stop();
            fragment.recorder.release();
            fragment.recorder = null;
            // Recordings shorter than a second are discarded
            if (fragment.recordStartTime < 1000L) {
                if (fragment.outputFile != null && fragment.outputFile.exists()) {
                    fragment.outputFile.delete();
                }
            } else if (fragment.listener != null) {
                fragment.listener.onRecordingFinished(fragment.outputFile.getAbsolutePath());
            }
            // Resetting to 0 on both the normal and the failure path leaves the field ready to
            // hold a fresh start time for the next recording.
            fragment.recordStartTime = 0L;
        } catch (Exception e) {
            // stop() throws when no valid audio was captured; the recorder and the partial file go.
            Log.e("Jdoe", "stop() failed", e);
            if (fragment.recorder != null) {
                fragment.recorder.release();
                fragment.recorder = null;
                fragment.outputFile.delete();
            }
            fragment.recordStartTime = 0L;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sound_recorder, container, false);

        recordButton = (ImageView) view.findViewById(R.id.recordSound);
        recordButton.setOnTouchListener(new RecordTouchListener(this));

        return view;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; otherwise attaching
            // fails with a ClassCastException naming the activity.
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Clearing the listener on detach keeps a later stopRecording from calling into an
        // activity the fragment has left.
        listener = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();

        Log.d("Jdoe", "Audio recorder dialog on Pause");
        // A non-null recorder here is an unfinished recording: it is stopped and released without
        // notifying the listener, and if stop() throws because nothing valid was captured, the
        // partial file is removed.
        if (recorder != null) {
            Toast.makeText(getActivity(), R.string.recording_cancelled, Toast.LENGTH_SHORT).show();
            try {
                recorder.stop();
            } catch (RuntimeException stopException) {
                if (outputFile != null && outputFile.exists()) {
                    outputFile.delete();
                }
                stopException.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }
}
