/*
 * Reads model-related files from the app's assets or from the file system, chosen by a boolean
 * flag on each call. mapModelFile returns a read-only memory map of a whole file or of an asset's
 * region. readFileBytes and readLines read a whole file as bytes or as text lines, and fileExists
 * tests whether a file is present. readFileBytes and readLines open their input through
 * openInputStream.
 */
package com.google.firebase.ml.vision.automl;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.text.TextUtils;

import com.google.android.gms.common.internal.v;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

final class ModelFileUtils {

  public static MappedByteBuffer mapModelFile(
          Context context, String filePath, boolean isAsset) throws IOException {
    v.a(context, "Context can not be null");
    v.a(!TextUtils.isEmpty(filePath), "filePath can not be empty");

    // A plain file is mapped from offset 0 to its full size; the mapping stays usable after
    // try-with-resources closes the file.
    if (!isAsset) {
      try (RandomAccessFile randomAccessFile = new RandomAccessFile(filePath, "r")) {
        FileChannel fileChannel = randomAccessFile.getChannel();
        long size = fileChannel.size();
        return fileChannel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
      }
    } else {
      AssetFileDescriptor fd = null;
      try {
        fd = context.getAssets().openFd(filePath);
        FileInputStream inputStream = new FileInputStream(fd.getFileDescriptor());
        FileChannel fileChannel = inputStream.getChannel();
        // An asset can lie inside a larger file, so only the region from the descriptor's start
        // offset for its declared length is mapped.
        long startOffset = fd.getStartOffset();
        long declaredLength = fd.getDeclaredLength();
        return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
      } finally {
        if (fd != null) {
          fd.close();
        }
      }
    }
  }

  public static byte[] readFileBytes(Context context, String filePath, boolean fromAssets) throws IOException {
    // An empty path gives an empty array without opening anything.
    if (filePath.isEmpty()) {
      return new byte[0];
    } else {
      try (InputStream fs = openInputStream(context, filePath, fromAssets)) {
        // available() only sizes the initial buffer; the loop reads in 4096-byte chunks until the
        // end of the stream.
        int size = fs.available();
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(size, 0));
        byte[] buffer = new byte[4096];
        int n;
        while ((n = fs.read(buffer, 0, buffer.length)) != -1) {
          out.write(buffer, 0, n);
        }
        return out.toByteArray();
      }
    }
  }

  public static List<String> readLines(Context context, String filePath, boolean fromAssets) throws IOException {
    List<String> lines = new ArrayList<>();

    // An empty path gives an empty list without opening anything.
    if (filePath.isEmpty()) {
      return lines;
    }

    InputStream inputStream = openInputStream(context, filePath, fromAssets);
    try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
      String line;
      while ((line = br.readLine()) != null) {
        lines.add(line);
      }
    }

    return lines;
  }

  public static boolean fileExists(Context context, String filePath, boolean fromAssets) {
    if (fromAssets) {
      try {
        // An asset counts as present when it can be opened; any IOException means it is absent.
        InputStream is = context.getAssets().open(filePath);
        if (is != null) {
          is.close();
        }
        return true;
      } catch (IOException e) {
        return false;
      }
    } else {
      return new File(filePath).exists();
    }
  }

  private static InputStream openInputStream(Context context, String filePath,
                                             boolean fromAssets) throws IOException {
    if (fromAssets) {
      return context.getAssets().open(filePath);
    } else {
      return new FileInputStream(new File(filePath));
    }
  }
}
