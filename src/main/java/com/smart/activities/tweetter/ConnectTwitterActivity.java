/*
 * Authorizes the user with Twitter and then opens the tweet composer prefilled with a message and
 * a link. Callers build the launch intent with newInstance. onCreate stores both extras and starts
 * authorization at once, without setting a layout of its own. The authorization result comes back
 * through onActivityResult and must be forwarded to the same TwitterAuthClient for its callback to
 * run. On success post starts the composer and this activity finishes; on failure it only
 * finishes.
 */
package com.smart.activities.tweetter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

public class ConnectTwitterActivity extends Activity {

  /**
   * Kept as a field because onActivityResult must reach the instance that started authorization.
   */
  TwitterAuthClient client;
  String mStoreMessage;
  String mStoreUrl;
  
  public static final String MESSAGE_SHARE_KEY = "MESSAGE_SHARE_KEY";
  public static final String URL_SHARE_KEY = "URL_SHARE_KEY";
  
  /**
   * Either value may be null; post then builds the composer text as described on it.
   */
  public static Intent newInstance(Context ctx, String message, String url) {
	  Intent intent = new Intent(ctx, ConnectTwitterActivity.class);
	  intent.putExtra(MESSAGE_SHARE_KEY, message);
	  intent.putExtra(URL_SHARE_KEY, url);
	  return intent;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    mStoreMessage = getIntent().getStringExtra(MESSAGE_SHARE_KEY);
    mStoreUrl = getIntent().getStringExtra(URL_SHARE_KEY);
    
    client = new TwitterAuthClient();
    client.authorize(this, new Callback<TwitterSession>() {

      @Override
      public void success(Result<TwitterSession> twitterSessionResult) {        
    	post(mStoreMessage, mStoreUrl);
        finish();
      }

      @Override
      public void failure(TwitterException e) {
        finish();
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    client.onActivityResult(requestCode, resultCode, data);
  }
  
  /**
   * The composer uses the session the authorization just made active. Its text is the message
   * followed by the link, and stays empty when the message is null.
   */
  protected void post(String message, String link) {

      TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();

      ComposerActivity.Builder builder = new ComposerActivity.Builder(this)
              .session(session);
      
      if(message != null)
    	  builder.text(link != null ? message + " " + link : message);
      
      Intent intent = builder.createIntent();
      
      // Started before the callback's finish(), so the composer remains on screen after this
      // activity closes.
      startActivity(intent);
    }
}
