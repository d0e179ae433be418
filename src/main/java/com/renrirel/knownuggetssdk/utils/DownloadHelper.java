/*
 * Starts background downloads of an image or a PDF through the system DownloadManager into the
 * external Downloads folder. Both methods follow the same path: check the storage write
 * permission, fetch the DownloadManager service, build a timestamped destination file, then
 * enqueue a request that shows a notification and may use Wi-Fi or mobile data, including roaming.
 * Only the PDF path stores the service in the shared static field.
 */
package com.renrirel.knownuggetssdk.utils;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.renrirel.knownuggetssdk.StringResources;

import java.io.File;

public class DownloadHelper {

  /**
   * Set only by downloadPdf, so getDownloadManager returns null until a PDF download has been
   * started.
   */
  private static DownloadManager downloadManager;

  public static DownloadManager getDownloadManager() {
    return downloadManager;
  }

  private static void setDownloadManager(DownloadManager downloadManager) {
    DownloadHelper.downloadManager = downloadManager;
  }

  public static void downloadImage(Context context, String remoteUrl) {
    int hasWriteExternalStoragePermission =
        androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    // Without the write permission the method returns silently; nothing is requested from the user
    // and no message is shown.
    if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
      return;
    }

    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

    // getSystemService can return null; the user then sees a long toast and no request is made.
    if (downloadManager == null) {
      Toast.makeText(context, context.getString(StringResources.couldnot_initiate_download), Toast.LENGTH_LONG)
          .show();
      return;
    }

    // The millisecond timestamp makes each name distinct, giving for example
    // Download/Know/image<millis>.jpg under the external storage root.
    String relativePath =
        "/" + Environment.DIRECTORY_DOWNLOADS + "/Know/image" + System.currentTimeMillis() + ".jpg";
    Uri downloadUri = Uri.parse(remoteUrl);
    File rootDir = Environment.getExternalStorageDirectory();
    File destinationFile = new File(rootDir + relativePath);

    // A file already at that path is removed so the download writes a fresh file.
    if (destinationFile.exists()) {
      destinationFile.delete();
    }

    DownloadManager.Request request = new DownloadManager.Request(downloadUri);

    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
    request.setAllowedOverRoaming(true);
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
    request.setTitle("Download Manager");
    request.setDescription(context.getString(StringResources.downloading_image));
    request.setVisibleInDownloadsUi(true);
    request.setDestinationUri(Uri.fromFile(destinationFile));
    downloadManager.enqueue(request);
  }

  public static void downloadPdf(Context context, String remoteUrl) {
    int hasWriteExternalStoragePermission =
        androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
      return;
    }

    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

    if (downloadManager == null) {
      Toast.makeText(context, context.getString(StringResources.couldnot_initiate_download), Toast.LENGTH_LONG)
          .show();
      return;
    }

    setDownloadManager(downloadManager);

    // PDFs go straight into the Downloads folder, not the Know subfolder, and no existing file is
    // deleted first.
    String relativePath =
        "/" + Environment.DIRECTORY_DOWNLOADS + "/pdf" + System.currentTimeMillis() + ".pdf";
    Uri downloadUri = Uri.parse(remoteUrl);
    File rootDir = Environment.getExternalStorageDirectory();
    File destinationFile = new File(rootDir + relativePath);

    DownloadManager.Request request = new DownloadManager.Request(downloadUri);

    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
    request.setAllowedOverRoaming(true);
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
    request.setTitle("Download Manager");
    request.setDescription(context.getString(StringResources.downloading_pdf));
    request.setVisibleInDownloadsUi(true);
    request.setDestinationUri(Uri.fromFile(destinationFile));
    downloadManager.enqueue(request);
  }
}
