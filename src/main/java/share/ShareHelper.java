/*
 * Opens Android share choosers. onDemoStart sends a plain-text link. postToMain sends a JPEG
 * poster through a content URI, with the app title and the link as text. onDemoEnd starts
 * AdvertActivity. Exceptions are logged and never passed on.
 */
package share;

import android.content.Intent;
import android.net.Uri;

import com.google.ads.Utils;

import app.AdvertActivity;
import app.App;
import app.Globals;
import app.game.GameBase;
import app.util.GraphicsContext;

public final class ShareHelper extends GameBase {

  @Override
  public final void onDemoStart() {
    try {
      Intent sendIntent = new Intent();
      
      sendIntent.setAction(Intent.ACTION_SEND);
      sendIntent.putExtra(Intent.EXTRA_TEXT,
        "https://play.google.com/store/apps/details?id=com.example.trains");
      sendIntent.setType("text/plain");
      // The chooser title is read from the "share_with_frends" text resource.
      Intent chooser = Intent.createChooser(sendIntent, GraphicsContext.instance.readText("share_with_frends"));
      
      Globals.activity.startActivity(chooser);
    } catch (Exception ex) {
      Utils.log("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
      ex.printStackTrace();
    }
  }

  @Override
  public final void onDemoEnd() {
    AdvertActivity.start(App.getAppContext(), null);
  }

  @Override
  public final void postToMain(Runnable callback) {
    Uri posterUri;
    Intent sendIntent;
    Intent chooser;
    
    try {
      // The image path is fixed; nothing here checks that the file exists. PosterProvider serves it.
      posterUri = Uri.parse("content://net.rwgame.railway3.poster/win.jpg");
      
      sendIntent = new Intent();
      
      sendIntent.setAction(Intent.ACTION_SEND);
      sendIntent.putExtra(Intent.EXTRA_TEXT,
        GraphicsContext.instance.readText("app_full_title")
        + " https://play.google.com/store/apps/details?id=com.example.trains");
      sendIntent.putExtra(Intent.EXTRA_TITLE, GraphicsContext.instance.readText("app_full_title"));
      sendIntent.putExtra(Intent.EXTRA_SUBJECT, GraphicsContext.instance.readText("app_full_title"));
      sendIntent.putExtra(Intent.EXTRA_STREAM, posterUri);
      sendIntent.setType("image/jpeg");
      // Lets the app that receives the share open the content URI.
      sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      chooser = Intent.createChooser(sendIntent, GraphicsContext.instance.readText("share_with_frends"));
      
      // Set on the activity before the chooser starts. In this method only the catch below runs
      // it.
      Globals.activity.pendingAction = callback;
      Globals.activity.startActivityForResult(chooser, 9876);
    } catch (Exception ex) {
      Utils.log("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
      ex.printStackTrace();
      // On failure the callback runs at once, so the caller still continues.
      callback.run();
    }
  }
}
