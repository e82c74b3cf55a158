/*
 * Drives one ExoPlayer shared across the app for playing an audio URL, with its state kept in
 * static fields that MainActivity also uses. IntiPlayer builds the player and records in ply_rdy
 * whether that worked. play_stream builds a progressive source for the URL, prepares and starts
 * it, and swaps in a listener that forwards state changes and errors to the activity.
 * play_stop_audio handles the UI switches. The player switch toggles pause and resume through
 * file_ply_end and ply_w_rdy, and any other id stops a playing stream or starts rd_url. IntiPlayer
 * must run before the others, which all use md_player or mActvity.
 */
package solbevik.app22;

import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.Arrays;

public class glb_exoplay {
    private static String TAG = "exop_";

    static MainActivity mActvity;
    public static ExoPlayer md_player;
    /**
     * file_ply_end starts true, so the first resumePlayer prepares a stream rather than only
     * setting playWhenReady. ply_w_rdy mirrors the last playWhenReady the listener reported.
     */
    public static boolean file_ply_end = true,ply_rdy = false,ply_w_rdy;
   /**
    * file_url is the URL of the latest play_stream call, and rd_url is what a non-player switch
    * starts when nothing is playing.
    */
   public static String file_url="",rd_url = "";
    /**
     * Holds the last switch id passed to play_stop_audio.
     */
    public static int play_type;
    // The listener play_stream added last; the next play_stream removes it before adding its own.
    static Player.EventListener md_listener;
    /**
     * If building throws, ply_rdy becomes false and md_player keeps its earlier value, because the
     * assignment happens only after build succeeds.
     */
    public static void IntiPlayer(MainActivity mActvity){
        try {
            glb_exoplay.mActvity = mActvity;

            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            ExoTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
             md_player =
                    new SimpleExoPlayer.Builder(glb_exoplay.mActvity).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
            ply_rdy = true;
        }catch (Exception e){
            ply_rdy = false;
            Log.e(TAG,"IntiPlayer:" + e.toString());
        }

    }


    // Builds an extractor media source for file_url
    private static MediaSource buildMediaSource() {
        // Reads file_url, so play_stream sets that field before calling here.
        Uri mp3Uri = Uri.parse(file_url);

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(mActvity, Util.getUserAgent(mActvity, "yd_streamradio"));
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // A progressive source reads the URL as one stream, and the default extractors pick a
        // container parser from the data itself.
        MediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(mp3Uri));
        return audioSource;
    }

        /**
         * Any exception while building, preparing or attaching the listener is only logged, and
         * the flags are left as they were.
         */
        public static void play_stream(String url) {
            Log.d(TAG, "play_stream: " + url);
            file_url = url;
            try {
                MediaSource audioSource = buildMediaSource();
                // prepare replaces any source loaded before, so a second call switches streams on
                // the same player.
                md_player.prepare(audioSource);
                md_player.setPlayWhenReady(true);


                // Without this removal each call would add one more listener, and the activity
                // would get every state change once for each earlier call.
                if (md_listener != null) md_player.removeListener(md_listener);
                md_listener = new Player.EventListener() {
                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {

                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        //playbackState := .IDLE .ENDED .READY .BUFFERING
                        Log.d(TAG, "ExoPlayer onPlayerStateChanged i:" + playbackState + ",b:" + playWhenReady);
                        ply_w_rdy = playWhenReady;
                        // Marking the end makes the next resumePlayer re-prepare through
                        // play_stream instead of only setting playWhenReady.
                        if (ply_rdy&&playbackState == Player.STATE_ENDED) {//<--end
                            Log.d(TAG, "onPlayerStateChanged:  file_ply_end = true;  ply_w_rdy = false; ");
                            file_ply_end = true;
                            ply_w_rdy = false;
                        }
                        // Every state is forwarded as the player's int constant, including ENDED
                        // after the flags above are set.
                        mActvity.PlayerStateChange(playbackState);
                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {

                    }

                    @Override
                    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {

                        // Errors go to the activity without touching file_ply_end or ply_w_rdy.
                        mActvity.PlayerErr();
                        Log.e(TAG, "onPlayerError:" + error.toString() + " ");
                    }

                    @Override
                    public void onPositionDiscontinuity(int reason) {

                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }

                    @Override
                    public void onSeekProcessed() {

                    }
                };
                md_player.addListener(md_listener);
            } catch (Exception e) {
                Log.e(TAG, "" + e.toString());
            }
    }

    public static void pausePlayer(){
        md_player.setPlayWhenReady(false);
    }
    // Restarts the stream if the last one ended, otherwise resumes playback
    public static void resumePlayer(String url){

        // True at start and after STATE_ENDED. It is cleared before play_stream, so a failed
        // prepare still leaves later calls only setting playWhenReady.
        if(file_ply_end) {
            file_ply_end = false;
            play_stream(url);
        }
        else {
            md_player.setPlayWhenReady(true);
        }
    }
    /**
     * The two branches below exclude each other: nav_player pauses or resumes the current stream,
     * and any other id stops or starts rd_url.
     */
    public static void play_stop_audio(int switch_id){
        play_type = switch_id;
        Log.d(TAG,"play_stop_audio: "+ switch_id+",glb_exoplay.rd_url : "+rd_url+ ",R.id.nav_player:" + R.id.nav_player);
        if(switch_id!=R.id.nav_player) {
            Log.d(TAG,"play_stop_audio: !=nav_player ,sts= " + md_player.getPlaybackState());

            // An Integer[] is needed because Arrays.asList on an int[] gives a one-element
            // List<int[]>, for which contains would never match.
            Integer[] playingStates = {Player.STATE_READY, Player.STATE_BUFFERING};
            if(Arrays.asList(playingStates).contains(md_player.getPlaybackState())){
                md_player.stop();
                // Reports the idle state that stop() leaves the player in.
                mActvity.PlayerStateChange(Player.STATE_IDLE);
            }else{
                Log.d(TAG,"play_stop_audio: isOnline rd_url:" + rd_url );
                if(Globalvar.isOnline(mActvity)) {
                    // When online, an empty rd_url reports code 400 and any other value starts
                    // rd_url. When offline, code 500 is reported instead.
                    if(rd_url.equalsIgnoreCase(""))
                        mActvity.PlayerStateChange(400);
                    else
                        play_stream(rd_url);
                }else
                    mActvity.PlayerStateChange(500);
            }
        }
        if(switch_id== R.id.nav_player) {
            Log.d(TAG,"nav_player :" + ply_w_rdy + "," + file_ply_end);
            // A stream that ended has ply_w_rdy false from the listener, so the next tap goes to
            // resumePlayer, which re-prepares file_url through play_stream. With ply_w_rdy true
            // but the player idle or ended, nothing happens.
            if (ply_w_rdy) {
                if (md_player.getPlaybackState() == Player.STATE_READY || md_player.getPlaybackState()==Player.STATE_BUFFERING) {
                    Log.d(TAG, "pausePlayer :");
                    pausePlayer();
                }
            }else {
                Log.d(TAG, "resumePlayer :");
                resumePlayer(glb_exoplay.file_url);
            }


        }

    }
    public static void IntAdmob(){

    }
}
