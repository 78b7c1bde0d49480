/*
 * Splash screen that logs the SHA-1 signature hashes of a named package, plays a sound when first
 * created, and waits about two seconds on a background thread. It then opens MainActivity if a
 * non-empty userToken is stored in preferences, or LoginActivity otherwise. The activo flag is
 * shared between the UI and the waiting thread.
 */
package com.dornenor.guardas.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.dornenor.guardas.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LauncherActivity extends Activity {
  private boolean activo = true;
  /**
   * The wait runs in 100 ms steps, so 2000 gives 20 checks of activo.
   */
  private int esperar = 2000;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_launcher);

    //SHA1 KEYS
    try{
      // Each signature's SHA-1 digest is logged in Base64. A missing package or algorithm is
      // ignored.
      PackageInfo info = getPackageManager().getPackageInfo("com.dornenor.guardaspp", PackageManager.GET_SIGNATURES);
      for(Signature signature:info.signatures){
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());
        Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
      }
    }catch(PackageManager.NameNotFoundException | NoSuchAlgorithmException e){

    }

    // A splash recreated on rotation does not play the sound again. The player is released
    // once the sound ends.
    if (savedInstanceState == null) {
      final MediaPlayer audio = MediaPlayer.create(this, R.raw.sonido);
      audio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          mp.release();
        }
      });
      audio.start();
    }

    Thread thread = new Thread(){
      @Override
      public void run(){
        try{
          int tiempo = 0;
          while(activo && tiempo < esperar){
            sleep(100);
            if(activo)tiempo += 100;
          }
        }
        catch(Exception e){}
        finally{
          activo = false;
          // A splash destroyed meanwhile (recreated on rotation) leaves the next screen to the
          // new one.
          if(!isDestroyed())salir();
          activo = false;
        }
      }
    };
    thread.start();
  }

  private void salir(){
    Intent intent;
    if(existeLogin()){
      intent = new Intent(this, MainActivity.class);
    }
    else{
      intent = new Intent(this, LoginActivity.class);
    }
    startActivity(intent);
    finish();
  }

  private boolean existeLogin(){
    SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    // A userToken stored with an empty value counts as no login.
    return prefs.contains("userToken") && prefs.getString("userToken", "").length() > 0;
  }

  /**
   * Back does nothing, so the splash stays until it opens the next screen.
   */
  @Override
  public void onBackPressed(){

  }
}
