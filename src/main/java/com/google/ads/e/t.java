package com.google.ads.e;

import android.view.View;
import android.webkit.WebChromeClient;

import com.google.ads.Q;

/**
 * Every request to show a custom view is answered by hiding it at once, so none is ever displayed.
 */
public final class t extends l {
  public t(Q parentState) {
    super(parentState);
  }

  @Override
  public final void onShowCustomView(View view, int requestedOrientation,
      final WebChromeClient.CustomViewCallback callback) {
    // Refuse the custom view by hiding it right away.
    callback.onCustomViewHidden();
  }
}
