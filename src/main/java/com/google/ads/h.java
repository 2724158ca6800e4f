package com.google.ads;

import android.widget.RelativeLayout;

import com.google.ads.b.c;
import com.google.ads.b.q;

/**
 * A RelativeLayout implementing a_2 that shows the loading view from q.h(), when present, before
 * measuring.
 */
public final class h extends RelativeLayout implements a_2 {
  
  protected h() {
    super(null);
  }

  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    c adLoadingView = ((q) null).h();
    if (adLoadingView != null) {
      adLoadingView.setVisibility(VISIBLE);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

}
