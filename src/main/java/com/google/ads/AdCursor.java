package com.google.ads;

import app.util.PixelAccess;

/**
 * This interface declares no members of its own; everything comes from PixelAccess.
 */
public interface AdCursor extends PixelAccess {

}
