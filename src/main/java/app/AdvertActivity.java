/*
 * Full-screen activity that receives an AdCursor from start, builds the stored interstitial object
 * from a string resource, registers itself as its listener and sends it a new d_2. The two
 * no-argument callbacks and a back press each finish the activity and drop the cursor. The
 * callback with a sender calls interstitial.a() only for the activity's own object, and only while
 * the activity is not finishing.
 */
package app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.ads.c_2;
import com.google.ads.d_2;

import net.rwgame.railway3.R;

public class AdvertActivity extends Activity implements c_2 {
  private static com.google.ads.AdCursor pendingAd;
  private com.google.ads.j interstitial;
  private com.google.ads.AdCursor ad;
  public static void start(Context context, com.google.ads.AdCursor ad) {
    // The cursor is handed over through a static slot; onCreate takes and clears it, and a second
    // start before then overwrites it.
    AdvertActivity.pendingAd = ad;
    Intent intent = new Intent(App.instance.getApplicationContext(), AdvertActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
  @Override
  public final void a() {
    finish();
    ad = null;
  }
  @Override
  public final void a(com.google.ads.a_2 sender) {
    if(!isFinishing() && sender == this.interstitial) {
      this.interstitial.a();
    }
  }
  @Override
  public final void b() {
    finish();
    ad = null;
  }
  @Override
  public void onBackPressed() {
    finish();
    ad = null;
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    this.ad = pendingAd;
    pendingAd = null;
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.advert_view);
    this.interstitial = new com.google.ads.j(this, this.getString(R.string.admob_interstitial_id));
    this.interstitial.a(this);
    d_2 interstitialReq = new d_2();
    {
      this.interstitial.a(interstitialReq);
    }
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
