/*
 * Plays a local video with a media controller, resuming from the position saved in PlaybackState
 * and saving it again on pause. onCreate starts the file named in the intent. The controller's
 * buttons go through playAt, which moves PlaybackPosition.currentIndex round the gallery's list
 * and plays that entry from its start. Both statics are shared with other screens, so the next
 * player created resumes where this one paused.
 */
package elsadex.hdmexvideoplayer.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import elsadex.hdmexvideoplayer.PlaybackPosition;
import elsadex.hdmexvideoplayer.PlaybackState;
import elsadex.hdmexvideoplayer.R;

/**
 * Plays the file named by the extra "videofilename" from PlaybackState.currentPosition. The
 * controller's previous and next buttons step through VideoGalleryActivity.videos.
 */
public class Last_VideoView extends Activity {
    /**
     * Set in onCreate before any controller listener can fire, then read by playAt and onPause.
     */
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        videoView = findViewById(R.id.videoView);
        MediaController controller = new MediaController(this);
        // setPrevNextListeners takes the next listener first and the previous one second, which is
        // why the first adds 1 and the second subtracts 1.
        controller.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAt(PlaybackPosition.currentIndex + 1);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAt(PlaybackPosition.currentIndex - 1);
            }
        });
        videoView.setMediaController(controller);
        videoView.setVideoPath(getIntent().getStringExtra("videofilename"));
        videoView.seekTo(PlaybackState.currentPosition);
        videoView.start();
    }

    /**
     * Plays the video at that index from its start, wrapping round at either end of the list.
     */
    private void playAt(int index) {
        int count = VideoGalleryActivity.videos.size();
        // Adding count before the modulo keeps a step back from index 0 out of the negatives: with
        // 5 videos, index -1 gives 4 and index 5 gives 0.
        PlaybackPosition.currentIndex = (index + count) % count;
        videoView.setVideoPath(VideoGalleryActivity.videos.get(PlaybackPosition.currentIndex).path);
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both values are read before pause(), because after it isPlaying would report false and
        // the saved state would be lost.
        PlaybackState.currentPosition = videoView.getCurrentPosition();
        PlaybackState.isPlaying = videoView.isPlaying();
        videoView.pause();
    }
}
