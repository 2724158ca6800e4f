/*
 * Serves files of the app's files/.railway3 folder to other apps by content URI, as read-only
 * descriptors reported as JPEG. It keeps no state, and only getType and openFile return anything.
 */
package share;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the app chosen in ShareHelper.postToMain read the win poster, which
 * CanvasRenderer.saveJpeg saves under files/.railway3: content://net.rwgame.railway3.poster/win.jpg.
 * Only files of that folder are served, read-only.
 */
public final class PosterProvider extends ContentProvider {

  @Override
  public boolean onCreate() {
    // Nothing needs setting up, because each file is looked up per request, so creation always
    // reports success.
    return true;
  }

  @Override
  public String getType(Uri uri) {
    // Every URI is reported as JPEG, whatever file it names.
    return "image/jpeg";
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    // Only the final name of the last path segment is kept, so any separators in it cannot reach
    // outside the folder. A missing file makes ParcelFileDescriptor.open throw
    // FileNotFoundException.
    File file = new File(new File(getContext().getFilesDir(), ".railway3"), new File(uri.getLastPathSegment()).getName());
    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
