/*
 * Plays the videos stored in the app's video folder as a full-screen playlist. On creation, a
 * background task lists the folder, sorts the entries newest first by last-modified time, and then
 * starts playback at the index passed in the launching intent. Playback moves forward on
 * completion or on the controller's next and previous buttons. A flag shared between the activity
 * and its MediaController subclass keeps the toolbar and controller showing until the activity
 * itself hides them. Tapping the transparent overlay toggles those controls, and the rotate button
 * switches between portrait and landscape.
 */
package com.priveno.calendarvault.CalendarVideo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.priveno.calendarvault.PActivity;
import com.priveno.calendarvault.R;
import com.priveno.calendarvault.Utility.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CalendarVideoViewActivity extends PActivity implements View.OnClickListener {
    VideoView videoView;
    /**
     * Created in startPlayback only when at least one video was found, so it stays null for an
     * empty folder.
     */
    VideoControls mediaController;
    /**
     * Starts false, so the first tap on the rotate button requests landscape.
     */
    boolean isLandscape;
    ImageView rotateButton,backButton;
    RelativeLayout transparentOverlay,toolbar;
    ArrayList<CalendarVideoItem> videoList;
    /**
     * Index into videoList of the video now playing, after the list has been sorted newest first.
     */
    int currentIndex;
    /**
     * Read by VideoControls.hide(): while true, hide requests are turned into show() calls, so the
     * controls stay up.
     */
    boolean controlsVisible=true;
    /**
     * Posts the delayed show and hide tasks; onDestroy clears all of them.
     */
    Handler handler=new Handler();

    private void setListeners() {
        rotateButton.setOnClickListener(this);
        transparentOverlay.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void findViews() {
        videoView=findViewById(R.id.videoView);
        rotateButton = findViewById(R.id.ivVideoRotate);
        transparentOverlay=findViewById(R.id.rlTrans);
        backButton=findViewById(R.id.ivVideoBack);
        toolbar=findViewById(R.id.ivVideoToolbar);

    }

    /**
     * On Android M and newer, the status bar stops being translucent and the navigation bar is
     * painted black. Older versions instead get full-screen mode and keep-screen-on, which newer
     * versions never receive.
     */
    private void setupWindowFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//set the color of the status bar and navigationbar, which are related to the native android version, so there need compatible.
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);// setting the full screen mode
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * controlsVisible must be false before mediaController.hide() runs, otherwise the overridden
     * hide() would call show() and the controls would stay visible.
     */
    private void hideControls(){
        toolbar.setVisibility(View.GONE);
        controlsVisible=false;
        mediaController.hide();
    }

        /**
         * Runs on the background thread of LoadVideosTask and fills the list that onPreExecute
         * created. It adds every entry listFiles returns, in that order, each with View.GONE as
         * its second value. A missing or empty folder leaves the list empty.
         */
        private void loadVideoFiles() {
            File vaultCalVideos = new File(AppUtils.folderPath);
            if(vaultCalVideos.exists()){
                File[] vidArrays=vaultCalVideos.listFiles();
                if(vidArrays!=null && vidArrays.length>0){
                    for(int i=0;i<vidArrays.length;i++){
                        videoList.add(new CalendarVideoItem(vidArrays[i].getAbsolutePath(),View.GONE));
                    }
                }
            }
        }


    /**
     * Called on the UI thread after sorting. An empty list closes the activity. Otherwise it
     * starts the video at the intent's "position", then wires completion, prepare and prev/next
     * handling, and schedules the first auto-hide.
     */
    private void startPlayback() {
        if(videoList!=null && videoList.size()>0){
            mediaController = new VideoControls(CalendarVideoViewActivity.this);
            Intent intent = getIntent();
            if(intent!=null){
                currentIndex = intent.getIntExtra("position", 0);
            }else {
                currentIndex=0;
            }
            // "position" is used as an index into the sorted list, and 0 is used when the extra is
            // absent.
            videoView.setVideoPath(videoList.get(currentIndex).getPath());
            videoView.requestFocus();
            videoView.start();
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Auto-advance stops after the last video and does not wrap around. Each
                    // advance schedules another hide three seconds later.
                    if (currentIndex < videoList.size() - 1) {
                        videoView.stopPlayback();
                        videoView.setVideoPath(videoList.get(currentIndex + 1).getPath());
                        currentIndex++;
                        videoView.start();
                        try {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideControls();
                                }
                            }, 3000);
                        }catch (Exception e){

                        }
                    }
                }
            });
            // Each new path prepares again, so this runs for every video: the controller is
            // attached and then shown half a second later, which also brings back the toolbar.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.setMediaController(mediaController);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showControls();
                        }
                    }, 500);
                }
            });

            // MediaController takes the next listener first and the previous listener second.
            mediaController.setPrevNextListeners(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Handle play next video
                    playNext();
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Handle play previous video
                    playPrevious();
                }
            });
            try {
                // Three seconds after playback starts, the toolbar and controls are hidden again.
                // Only this and onDestroy clear controlsVisible automatically.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideControls();
                    }
                }, 3000);
            }catch (Exception e){

            }

        }else {
            finish();
        }

    }
    // logic to play next video
    private void playNext() {
        // At the last index nothing happens. The index is only incremented once the new path has
        // been set.
        if (currentIndex < videoList.size() - 1) {
            videoView.stopPlayback();
            videoView.setVideoPath(videoList.get(currentIndex + 1).getPath());
            currentIndex++;
            videoView.start();
        }
    }

    // logic to play previous video
    private void playPrevious() {
        // At index 0 nothing happens, so playback never moves before the first video.
        if (currentIndex > 0) {
            videoView.stopPlayback();
            videoView.setVideoPath(videoList.get(currentIndex - 1).getPath());
            currentIndex--;
            videoView.start();
        }
    }

    /**
     * Goes through the VideoControls override, so the toolbar becomes visible and controlsVisible
     * is set to true as well.
     */
    private void showControls(){
        mediaController.show();
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivVideoBack:
               onBackPressed();
                break;

            case R.id.ivVideoRotate:
                // The flag flips in step with the requested orientation and does not track
                // rotations made by the device itself.
                if (isLandscape) {
                    isLandscape = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    isLandscape = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.rlTrans:
                // Toolbar visibility is the toggle state. For example, a tap while the toolbar
                // shows hides both it and the controller, and the next tap shows them again.
                if(toolbar.getVisibility()==View.VISIBLE){
                 hideControls();
                }else {
                    showControls();
                }

                break;

        }
    }

    /**
     * Keeps the toolbar, controlsVisible and the controller window in step, and blocks
     * MediaController's own hiding while controlsVisible is true.
     */
    private class VideoControls extends MediaController {
        public VideoControls(CalendarVideoViewActivity context) {
            super(context);
            // Showing at construction sets the toolbar visible and controlsVisible to true before
            // the first video is prepared.
            show();

        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Detect the back button pressed
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                // Releasing the back key leaves the screen; the key is still passed on to
                // MediaController.
                onBackPressed();
            }
            // Handling the back release here does not consume the key, so MediaController still
            // processes it afterwards.
            return super.dispatchKeyEvent(event);
        }

        @Override
        public void hide() {
            // Override hide() method to prevent hiding the MediaController
            if (!controlsVisible) {
                // This branch is reached only after hideControls has cleared the flag.
                super.hide();
                toolbar.setVisibility(View.GONE);
                controlsVisible = false;
            }else {
                // MediaController's timed or touch-driven hide calls land here while the flag is
                // true and re-show the controls instead.
                show();
            }
        }

        @Override
        public void show() {
           // Show the toolbar together with the MediaController
            toolbar.setVisibility(View.VISIBLE);
            controlsVisible = true;
            super.show();
        }
    } @SuppressLint("StaticFieldLeak")
    private class LoadVideosTask extends AsyncTask<Void, Void, Void> {

        /**
         * Progress dialog shown from onPreExecute until loading finishes.
         */
        AlertDialog progressDialog;
        AlertDialog.Builder progressDialogBuilder;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is created on the UI thread before the background fill, so doInBackground
            // and onPostExecute always find it non-null.
            videoList=new ArrayList<>();
            progressDialogBuilder = new AlertDialog.Builder(CalendarVideoViewActivity.this,R.style.AlphaDialog);
            // Inflate the progress layout
            View progressView = getLayoutInflater().inflate(R.layout.circle_progress, null);
            progressDialogBuilder.setView(progressView);
            progressDialog = progressDialogBuilder.create();
            progressDialog.show();   }

        @Override
        protected Void doInBackground(Void... voids) {
            loadVideoFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss progress dialog after data is loaded
            try {

                // Any failure while dismissing is swallowed so that sorting and playback still go
                // ahead.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            // Sort videos by last modified time, newest first
            if(videoList!=null){
                try{
                    // Lists of zero or one entries need no sort.
                    if(videoList.size()>1) {
                        Collections.sort(videoList, new Comparator<CalendarVideoItem>() {
                            @Override
                            public int compare(CalendarVideoItem o1, CalendarVideoItem o2) {
                                File file1 = new File(o1.getPath());
                                File file2 = new File(o2.getPath());
                                // Only the sign of the difference is returned, so the long is
                                // never cast to an int. For example, if o1 was modified at 100 and
                                // o2 at 200, the difference is 100, the method returns +1, and o1
                                // is placed after the newer o2.
                                long lastModifiedDiff = file2.lastModified() - file1.lastModified();
                                if (lastModifiedDiff > 0) {
                                    return +1; // Descending order
                                } else if (lastModifiedDiff == 0) {
                                    return 0;
                                } else {
                                    return -1;
                                }
                            }
                        });
                    }
                }catch (Exception e){

                }
                // Runs after sorting, so the intent's position refers to the newest-first order.
                startPlayback();

            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        findViews();
        setupWindowFlags();
        setListeners();
        // Views, window flags and listeners are set up before the task starts, because
        // startPlayback uses videoView and toolbar when the task finishes.
        new LoadVideosTask().execute();





    }

    @Override
    protected void onDestroy() {
        // Drops the pending show/hide tasks and takes the controller window down with the screen.
        handler.removeCallbacksAndMessages(null);
        // mediaController exists only if startPlayback found videos. Hiding it takes down the
        // controller window and clears controlsVisible, so the override really hides it.
        if (mediaController != null) {
            hideControls();
        }
        super.onDestroy();
    }


}
