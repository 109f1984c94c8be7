/*
 * A static bridge that the game code calls for audio, opening links, persisted settings and daily
 * play-time tracking. Audio calls pass straight to one ecMusic and one ecSound held in static
 * fields. Settings live in separate SharedPreferences files, read and written through
 * ew5Activity's context. isNextDay resets the stored play time whenever the current day, counted
 * in whole UTC days since the epoch, passes the stored day.
 */
package com.lanmerix.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lanmerix.ew5.ew5Activity;

import java.util.Date;

public class ecNative {
    private static ecMusic backgroundMusicPlayer;
    private static ecSound soundPlayer;
    /**
     * Must run before any static audio call, since those calls read the static fields this fills.
     * A second instance replaces both players without ending the old ones.
     */
    public  ecNative() {
        backgroundMusicPlayer = new ecMusic();
        soundPlayer = new ecSound();
    }

    public static void preloadBackgroundMusic(String path) {
        backgroundMusicPlayer.preloadBackgroundMusic(path);
    }

    public static void playBackgroundMusic(boolean isLoop) {
        backgroundMusicPlayer.playBackgroundMusic(isLoop);
    }

    public static void stopBackgroundMusic() {
        backgroundMusicPlayer.stopBackgroundMusic();
    }

    public static void pauseBackgroundMusic() {
        backgroundMusicPlayer.pauseBackgroundMusic();
    }

    public static void resumeBackgroundMusic() {
        backgroundMusicPlayer.resumeBackgroundMusic();
    }

    public static float getBackgroundMusicVolume() {
        return backgroundMusicPlayer.getBackgroundVolume();
    }

    public static void setBackgroundMusicVolume(float volume) {
        backgroundMusicPlayer.setBackgroundVolume(volume);
    }

    public static int playEffect(String path, boolean isLoop) {
        return soundPlayer.playEffect(path, isLoop);
    }

    public static float getEffectsVolume() {
        return soundPlayer.getEffectsVolume();
    }

    public static void setEffectsVolume(float volume) {
        soundPlayer.setEffectsVolume(volume);
    }

    public static void preloadEffect(String path) {
        soundPlayer.preloadEffect(path);
    }

    public static void unloadEffect(String path) {
        soundPlayer.unloadEffect(path);
    }

    public static void stopAllEffects() {
        soundPlayer.stopAllEffects();
    }

    public static void pauseAllEffects() {
        soundPlayer.pauseAllEffects();
    }

    public static void resumeAllEffects() {
        soundPlayer.resumeAllEffects();
    }

    public static void end() {
        backgroundMusicPlayer.end();
        soundPlayer.end();
    }

    public static void JavaExit()
    {
        // Ends the process at once; nothing here calls end beforehand.
        System.exit(0);
    }

    public static void showWebsite(String url)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            // Failures, such as no installed app being able to open the URL, are only printed.
            ew5Activity.GetActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onEnterBackground()
    {
        backgroundMusicPlayer.onEnterBackground();
        soundPlayer.onEnterBackground();
    }

    public static void onEnterForeground()
    {
        backgroundMusicPlayer.onEnterForeground();
        soundPlayer.onEnterForeground();
    }

    public static boolean GetAgreementStatus()
    {
        // Reads false until SetAgreementStatus stores a value.
        return ew5Activity.GetContext().getSharedPreferences("agreement", Context.MODE_PRIVATE).getBoolean("agree", false);
    }

    public static void SetAgreementStatus(boolean agreement)
    {
        SharedPreferences.Editor editor = ew5Activity.GetContext().getSharedPreferences("agreement", Context.MODE_PRIVATE).edit();
        editor.putBoolean("agree", agreement);
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new value, so an immediate GetAgreementStatus sees it.
        editor.apply();
    }

    public static  int GetIdentityStatus()
    {
        // Reads 0 when nothing is stored.
        return ew5Activity.GetContext().getSharedPreferences("Identity", Context.MODE_PRIVATE).getInt("Identity", 0);
    }

    public static Long GetPlayDay() {
        // Holds the day number computed in isNextDay, or 0 if it was never set.
        return ew5Activity.GetContext().getSharedPreferences("playDay", Context.MODE_PRIVATE).getLong("playDay", 0);
    }

    public static void SetPlayDay(Long date) {
        SharedPreferences.Editor editor = ew5Activity.GetContext().getSharedPreferences("playDay", Context.MODE_PRIVATE).edit();
        editor.putLong("playDay", date);
        editor.apply();
    }

    public static int  GetPlayTime() {
        return ew5Activity.GetContext().getSharedPreferences("playTime", Context.MODE_PRIVATE).getInt("playTime", 0);
    }

    public static void SetPlayTime(int second) {
        SharedPreferences.Editor editor = ew5Activity.GetContext().getSharedPreferences("playTime", Context.MODE_PRIVATE).edit();
        editor.putInt("playTime", second);
        editor.apply();
    }

    public void CheckInit() {

    }

    public static void isNextDay() {
        Date date = new Date();
        // Integer division turns milliseconds into whole days since the epoch; for example,
        // 86,400,000 ms gives day 1. The day therefore changes at UTC midnight, not at local
        // midnight.
        long playday = date.getTime()/1000/60/60/24;
        // Because the stored default is 0, the first call ever always resets the play time.
        if (playday > GetPlayDay()) {
            SetPlayDay(playday);
            SetPlayTime(0);
        }
    }
}
