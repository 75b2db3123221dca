/*
 * Records microphone audio into a timestamped file in a Recordings folder on external storage and
 * passes its path to the host's AttachmentListener. startRecording and stopRecording share
 * recorder, outputFile and recordStartTime, so stopRecording expects a successful startRecording
 * first; if recorder is null its stop call throws and the catch only resets the time. Takes under
 * one second are deleted rather than reported. Touches on the record button go to a
 * RecordButtonTouchListener built with this fragment, and onPause stops any take still running.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AudioRecorderFragment extends Fragment {

    /**
     * Non-null only while a take is running; onPause uses this to decide whether there is anything
     * to stop.
     */
    MediaRecorder recorder = null;
    File outputFile = null;
    /**
     * Holds the start time in milliseconds while recording, then briefly the take's length inside
     * stopRecording.
     */
    long recordStartTime = 0;
    AttachmentListener listener;
    ImageView recordButton;

    public AudioRecorderFragment() {
    }

    void startRecording() {
        Log.d("SoundRecorder", "start recording");
        recordButton.setImageResource(R.drawable.ic_audiorecord_stop);
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // The name carries local time to the second, so two takes started within the same second
        // get the same name.
        String fileName = "RECORDING_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp3";
        File directory = new File(Environment.getExternalStorageDirectory() + "/Recordings");
        if (!directory.exists()) {
            directory.mkdir();
        }
        outputFile = new File(directory, fileName);
        recorder.setOutputFile(outputFile.getAbsolutePath());
        // AAC is used on releases newer than Gingerbread, AMR narrowband on older ones.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        } else {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }
        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e("SoundRecorder", "prepare() failed");
            // Nothing can be recorded: the recorder is let go and the button shows start again.
            recorder.release();
            recorder = null;
            recordButton.setImageResource(R.drawable.ic_audiorecord_start);
            return;
        }
        recorder.start();
        // The start time is taken after start() so preparation time does not count toward the
        // one-second minimum.
        recordStartTime = System.currentTimeMillis();
    }

    void stopRecording() {
        Log.d("SoundRecorder", "stop recording");
        // stop() throws a RuntimeException when no valid audio was captured. The catch below then
        // releases the recorder and removes the file, and the listener is not called.
        try {
            // Turns the start time into the elapsed time: started at 10000 ms and stopped at 10600
            // ms gives 600, under 1000, so the file is deleted.
            recordStartTime = System.currentTimeMillis() - recordStartTime;
            recordButton.setImageResource(R.drawable.ic_audiorecord_start);
            recorder.stop();
            recorder.release();
            recorder = null;
            // recordings shorter than one second are discarded
            if (recordStartTime < 1000) {
                if (outputFile != null && outputFile.exists())
                    outputFile.delete();
            } else if (listener != null) {
                listener.onAudioFileReady(outputFile.getAbsolutePath());
            }
            recordStartTime = 0;
        } catch (Exception e) {
            if (recorder != null) {
                recorder.release();
                recorder = null;
                outputFile.delete();
            }
            recordStartTime = 0;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sound_recorder, container, false);
        recordButton = view.findViewById(R.id.recordSound);
        recordButton.setOnTouchListener(new RecordButtonTouchListener(this));
        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        Log.d("SoundRecorder", "Audio recorder dialog on Pause");
        // A take still running when the fragment pauses is cancelled: the recorder is stopped and
        // released, and the file is deleted only if stop throws; otherwise it stays on disk but is
        // not passed to the listener.
        if (recorder != null) {
            Toast.makeText(getActivity(), R.string.recording_cancelled, Toast.LENGTH_SHORT).show();
            try {
                recorder.stop();
            }
            catch (RuntimeException re) {
                if (outputFile != null && outputFile.exists())
                    outputFile.delete();
                re.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement AttachmentListener, otherwise attaching
        // fails with this message.
        try {
            listener = (AttachmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AttachmentListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

}
