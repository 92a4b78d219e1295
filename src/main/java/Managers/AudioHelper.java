/*
 * Plays audio through a single MediaPlayer that all callers share through one singleton.
 * playCustom and playAudioFromAssets reset and reuse that player, while the stop, pause and resume
 * calls reach it through getCorrectPlayer, which creates one when none exists yet.
 * pauseMediaPlayer saves the position that resumeMediaPlayer seeks back to, so resume is meant to
 * follow a pause.
 */
package Managers;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class AudioHelper {
    private static AudioHelper ourInstance = new AudioHelper();

    private MediaPlayer correctPlayer = null;
    /**
     * Playback position in milliseconds, set only by pauseMediaPlayer; it starts at 0, so resuming
     * without a prior pause begins from the start.
     */
    private int resumePosition;


    public static AudioHelper getInstance()
    {
        return ourInstance;
    }

    private AudioHelper()
    {

    }

    public void playCustom(Context context, String filePath){
        try {
            if(correctPlayer == null){
                correctPlayer = new MediaPlayer();
            }else{
                // reset returns the player to its idle state, which setDataSource needs before a
                // new source can be set.
                correctPlayer.reset();
            }
            File file = new File(filePath);
            Log.d("Audio Path is",filePath);
            if(file.exists()) {
                correctPlayer.setDataSource(context, Uri.parse(filePath));
                correctPlayer.prepare();
                correctPlayer.start();
            }else if(file.getName().equals("2sec.mp3")){
                playAudioFromAssets(context);
            }
        }
        catch (Exception e){

        }
    }

    public void stopMediaMediaPlayer() {
        if(getCorrectPlayer() == null) return;
        if (getCorrectPlayer().isPlaying()) {
            getCorrectPlayer().stop();
        }
    }

    public void pauseMediaPlayer() {
        // getCorrectPlayer never returns null, so calling this before any playback acts on a fresh
        // idle player.
        if (getCorrectPlayer().isPlaying()) {
            getCorrectPlayer().pause();
            resumePosition = getCorrectPlayer().getCurrentPosition();
        }
    }

    /**
     * Resumes playback from the position stored by pauseMediaPlayer().
     */
    public void resumeMediaPlayer() {
        if (!getCorrectPlayer().isPlaying()) {
            getCorrectPlayer().seekTo(resumePosition);
            getCorrectPlayer().start();
        }
    }


    public MediaPlayer getCorrectPlayer(){
        if(correctPlayer == null) correctPlayer = new MediaPlayer();
        return correctPlayer;
    }

    public void playAudioFromAssets(Context con) {

        try {
            InputStream in = con.getAssets().open("2sec.mp3");
            // The asset is copied to a fixed file in the audio directory and played from that
            // path. Each call overwrites the previous copy.
            String outputPath = ApplicationManager.getInstance().getAudioDirectory()+File.separator+"temp_audio.m4a";
            FileOutputStream out = new FileOutputStream(outputPath);
            IOUtils.copy(in,out);
            out.close();
            in.close();

            if(correctPlayer == null){
                correctPlayer = new MediaPlayer();
            }else{
                correctPlayer.reset();
            }
            correctPlayer.setDataSource(con, Uri.parse(outputPath));
            correctPlayer.prepare();
            correctPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
