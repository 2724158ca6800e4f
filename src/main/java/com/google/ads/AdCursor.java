/*
 * Declares an empty subtype of Cursor that adds no members.
 */
package com.google.ads;

import app.util.Cursor;

public interface AdCursor extends Cursor {

}
