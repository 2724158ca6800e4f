package com.google.ads;

import android.webkit.WebView;

import com.google.ads.b.q;
import com.google.ads.b.r;
import com.google.ads.state.f;

import java.util.HashMap;

/**
 * This class handles "open" GMSG messages.
 */
public final class ad implements R {
  
  private b_2 a;
  
  public ad() {
    this(new b_2());
  }
  
  private ad(b_2 utils) {
    this.a = utils;
  }

  @Override
  public final void a(q adManager, HashMap paramMap, WebView webView) {
    String type = (String) paramMap.get("a");
    // A missing action is only logged, and no activity is launched.
    if (type == null) {
      f.a("Could not get the action parameter for open GMSG.");
      return;
    }

    if (type.equals("webapp")) {
      r adOpener = new r("webapp", paramMap);
      a.a(adManager, adOpener);
    } else if (type.equals("expand")) {
      r adOpener = new r("expand", paramMap);
      a.a(adManager, adOpener);
    } else {
      // Any action other than webapp or expand, including an unknown one, is launched as an
      // intent.
      r adOpener = new r("intent", paramMap);
      a.a(adManager, adOpener);
    }
  }
}
