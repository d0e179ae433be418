/*
 * A form for entering a task remark: a percent seek bar, remark text and, for "tasklist_shared"
 * nuggets only, image attachments. The host Activity must implement TaskRemarkAddListener, carry
 * "nugget" and "index" extras, and forward onActivityResult and onBackPressed to this view. Images
 * come from the gallery or camera, and camera shots pass through ImageAnnotationActivity. Each
 * kept image is recorded in cameraUris or galleryUris, and its JPEG thumbnail goes into
 * thumbnailMap, whose bytes are what get uploaded. On save, shared nuggets upload images or save
 * through NuggetUploader; other nuggets run a chain of Bolts continuations that picks either an
 * offline save or Helper.addRemark.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.ConfigIds;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.bus.events.TaskRemarkAddEvent;
import com.renrirel.knownuggetssdk.data.tasks.NuggetUploader;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.images.CapturedImageAdapter;
import com.renrirel.knownuggetssdk.utils.ImageUtils;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.MediaFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles its own save and attachment clicks, and learns from CapturedImageAdapter when the user
 * removes a thumbnail.
 */
public class TaskRemarkAddView extends RelativeLayout implements View.OnClickListener,
        CapturedImageAdapter.RemovalListener {

  /**
   * The host Activity is cast to this type in init; onSaveBtnClicked is called both before the
   * non-shared save chain starts and after a save completes.
   */
  public interface TaskRemarkAddListener {

    void onSaveBtnClicked();

    void onCancelBtnClicked();
  }

  private Toolbar toolbar;
  private TextView saveView;
  private TextView percentText;
  /**
   * Package-private so that RemarkLoadContinuation can fill these views directly.
   */
  SeekBar percentSeekBar;
  EditText remarkEdit;
  FrameLayout progressLayout;
  private RecyclerView imagesRecycler;
  private LinearLayout attachmentLayout;
  private CapturedImageAdapter imageAdapter;

  /**
   * Both are read from the Activity's intent extras and passed to every Helper and NuggetUploader
   * call to pick the task being remarked.
   */
  private Nugget nugget;
  private int index;

  private TaskRemarkAddListener listener;

  /**
   * Target file the camera writes into; it is created just before the capture intent is launched.
   */
  private File imageFile;
  /**
   * Output file for the annotated copy; it is created before ImageAnnotationActivity starts, so a
   * 115 or 112 result knows where the edit went.
   */
  private File editedImageFile;
  private Uri pendingImageUri;
  /**
   * Maps each attached image URI to its compressed JPEG bytes; the values become the upload
   * payload in submitRemark.
   */
  private HashMap<Uri, byte[]> thumbnailMap = new HashMap<>();
  /**
   * Files this view created itself, deleted from disk when the remark is submitted.
   */
  private ArrayList<Uri> cameraUris = new ArrayList<>();
  /**
   * Snap size for taps on the seek bar; see onStopTrackingTouch for a worked example.
   */
  private int progressStep = 5;
  private ArrayList<Uri> galleryUris = new ArrayList<>();
  /**
   * Set by the Bolts callbacks in fetchProgressId and fetchRemarkAndSave, and cleared to null
   * again after addRemark finishes.
   */
  private String progressId;
  private String remarkId;

  public TaskRemarkAddView(Context context) {
    super(context);
    init(context, null);
  }

  public TaskRemarkAddView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public TaskRemarkAddView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  @SuppressLint("RestrictedApi")
  private void init(Context context, AttributeSet attrs) {

    // Failing fast here means every later cast of the context to Activity or AppCompatActivity can
    // assume a listener-implementing host.
    if (context instanceof TaskRemarkAddListener) {
      listener = (TaskRemarkAddListener) context;
    } else {
      throw new RuntimeException(getContext().toString()
              + " must implement TaskRemarkAddListener");
    }

    // Without extras the method returns before inflating, so no child views are bound and nugget
    // stays null; later calls such as onBackPressed then hit null views.
    Bundle extras = ((Activity) context).getIntent().getExtras();

    if (extras == null) {
      return;
    }

    View view = LayoutInflater.from(getContext()).inflate(LayoutIds.view_task_remark_add, this, true);
    bindViews(view);
    setupToolbar();

    // getInt yields 0 when "index" is absent, so a missing index silently targets the first task.
    nugget = (Nugget) extras.getSerializable("nugget");
    index = extras.getInt("index");

    setupSeekBar();

    // Attachments are offered only for shared task lists; submitRemark branches on the same type
    // string.
    if (nugget.getType().equals("tasklist_shared")) {
      imagesRecycler.setVisibility(View.VISIBLE);
      attachmentLayout.setVisibility(View.VISIBLE);
    } else {
      imagesRecycler.setVisibility(View.GONE);
      attachmentLayout.setVisibility(View.GONE);
    }

  }

  @Override
  public Parcelable onSaveInstanceState() {
    // The parent's state is nested under "super_state" so that onRestoreInstanceState can unwrap
    // it; the lists and map are Serializable, which is how they fit in the Bundle.
    Bundle bundle = new Bundle();
    bundle.putParcelable("super_state", super.onSaveInstanceState());
    bundle.putSerializable("editedImageFile", editedImageFile);
    bundle.putSerializable("imageFile", imageFile);
    bundle.putSerializable("cameraUris", cameraUris);
    bundle.putSerializable("galleryUris", galleryUris);
    bundle.putSerializable("mediaMap", thumbnailMap);
    return bundle;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    Log.d("TaskRemarkView", "OnRestore");
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      // imageFile is restored so a pending camera result still finds its target file.
      imageFile = (File) bundle.getSerializable("imageFile");
      editedImageFile = (File) bundle.getSerializable("editedImageFile");
      thumbnailMap = (HashMap<Uri, byte[]>) bundle.getSerializable("mediaMap");
      // restoreCameraUris clears thumbnailMap and both restore helpers rebuild it from their own
      // lists, so the map just read from the bundle is replaced.
      restoreCameraUris(bundle);
      restoreGalleryUris(bundle);
      // super must receive its own state, not the wrapping Bundle, so the nested parcel is
      // unwrapped before the call.
      state = bundle.getParcelable("super_state");
    }
    super.onRestoreInstanceState(state);
  }

  private void setupToolbar() {
    try {
      // Any failure here, such as a context that is not an AppCompatActivity, is only printed, and
      // the screen stays without an action bar.
      getAppCompatActivity().setSupportActionBar(toolbar);
      if (getAppCompatActivity().getSupportActionBar() != null) {
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getAppCompatActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
      }
      if (getAppCompatActivity().getWindow() != null) {
        // ADJUST_PAN makes the keyboard pan the window instead of resizing the layout under the
        // remark field.
        getAppCompatActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_PAN);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void bindViews(View view) {
    toolbar = (Toolbar) view.findViewById(ViewIds.toolbar);
    saveView = (TextView) view.findViewById(ViewIds.tvSave);
    percentText = (TextView) view.findViewById(ViewIds.tvPercent);
    percentSeekBar = (SeekBar) view.findViewById(ViewIds.sbPercent);
    remarkEdit = (EditText) view.findViewById(ViewIds.etRemark);
    progressLayout = (FrameLayout) view.findViewById(ViewIds.flProgress);
    imagesRecycler = (RecyclerView) view.findViewById(ViewIds.rvImages);
    attachmentLayout = (LinearLayout) view.findViewById(ViewIds.llAttachment);

    // submitRemark sends a percent only when percentText is VISIBLE, and the seek bar listener is
    // what makes it VISIBLE once the user moves the bar.
    percentText.setText(String.format(" %s", getContext().getString(StringResources.na)));

    saveView.setOnClickListener(this);
    attachmentLayout.setOnClickListener(this);

  }

  private void setupSeekBar() {
    // A one-element array lets the anonymous listener change the counter; it counts the progress
    // changes since the last touch began.
    final int[] tapCounter = {0};
    percentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        tapCounter[0]++;
        // The first change of a touch is skipped here, so a single tap updates the label only in
        // onStopTrackingTouch; from the second change on, a drag updates it live.
        if (tapCounter[0] > 1) {
          seekBar.setProgress(progress);
          percentText.setText(" " + progress + "%");
          percentText.setVisibility(VISIBLE);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        tapCounter[0] = 0;
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = 0;
        // a single change while tracking is a tap: snap it to the step
        if (tapCounter[0] == 1) {
          // The division is between ints, so it floors before rounding: a tap landing on 47 gives
          // 47/5 = 9, then 9*5 = 45; 49 also gives 45, and 50 stays 50.
          progress = Math.round(seekBar.getProgress() / progressStep) * progressStep;
          seekBar.setProgress(progress);
          percentText.setText(" " + progress + "%");
        } else {
          progress = seekBar.getProgress();
          seekBar.setProgress(progress);
          percentText.setText(" " + progress + "%");
        }
        percentText.setVisibility(VISIBLE);
      }
    });
  }

  private void hideKeyboard(IBinder windowToken, int hideFlag) {
    try {
      InputMethodManager inputManager = (InputMethodManager) getAppCompatActivity().
              getSystemService(Context.INPUT_METHOD_SERVICE);
      if (inputManager != null) {
        inputManager.hideSoftInputFromWindow(windowToken, hideFlag);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Request codes: 10 is a gallery pick, 100 a camera capture, 115 the annotation of a camera shot
   * and 112 an edited gallery image. Any other code is ignored.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 10:
        handleGalleryResult(resultCode, data);
        break;
      case 100:
        handleCameraResult(resultCode, data);
        break;
      case 115:
        handleEditedCameraResult(resultCode, data);
        break;
      case 112:
        handleEditedGalleryResult(resultCode, data);
        break;
    }
  }

  /**
   * A camera capture is not recorded here. The URI is added and then removed around the launch, so
   * cameraUris ends unchanged, and the image is kept only when the 115 result arrives. A null
   * imageFile, as after a restore that had none, ends the handling silently.
   */
  private void handleCameraResult(int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      if (imageFile == null) {
        return;
      }
      scanFile(imageFile);
      cameraUris.add(Uri.fromFile(imageFile));
      Intent imageAnnotationIntent = new Intent(getContext(), ImageAnnotationActivity.class);
      imageAnnotationIntent.putExtra("image_path",
              Uri.fromFile(imageFile).getPath());
      // The edited file must exist before the annotation screen starts, because its path is handed
      // over as the place to write the result.
      editedImageFile = MediaFileUtils.
              createEditedImageFile("Shared Task Progress");
      imageAnnotationIntent.putExtra("edited_image_path", Uri.fromFile(editedImageFile).
              getPath());
      getAppCompatActivity().startActivityForResult(imageAnnotationIntent, 115);
      cameraUris.remove(Uri.fromFile(imageFile));
    }
  }

  /**
   * Records the unedited capture: it rescans the file, stores a downscaled and compressed
   * thumbnail under the file's URI, appends the URI to cameraUris and shows it in the strip.
   */
  private void handleCameraImage() {
    scanFile(imageFile);
    Bitmap bitmap = ImageUtils.decodeScaled(imageFile.getPath(), 3);
    if (thumbnailMap == null) {
      thumbnailMap = new HashMap<>();
    }
    thumbnailMap.put(Uri.fromFile(imageFile), ImageUtils.
            compressToJpeg(bitmap, 60));
    if (cameraUris == null) {
      cameraUris = new ArrayList<>();
    }
    cameraUris.add(Uri.fromFile(imageFile));
    setImageUriInAdapter(Uri.fromFile(imageFile));
  }

  /**
   * The adapter and its horizontal layout manager are built lazily on the first image, which goes
   * in through addImage; every later image uses appendImage.
   */
  private void setImageUriInAdapter(Uri uri) {
    if (imageAdapter == null) {
      imageAdapter = new CapturedImageAdapter();
      imageAdapter.setRemovalListener(this);
      imageAdapter.addImage(uri);
      LinearLayoutManager manager = new LinearLayoutManager(getContext(),
              LinearLayoutManager.HORIZONTAL, false);
      imagesRecycler.setLayoutManager(manager);
      imagesRecycler.setAdapter(imageAdapter);
    } else {
      imageAdapter.appendImage(uri);
    }
  }

  /**
   * An OK result with "is_edited" true keeps the annotated copy; OK without the flag, or any
   * non-OK result such as backing out of annotation, keeps the original capture. An OK result with
   * null data keeps nothing.
   */
  private void handleEditedCameraResult(int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      if (data == null)
        return;
      if (!data.getBooleanExtra("is_edited", false)) {
        handleCameraImage();
      } else {
        // The annotated copy is tracked in cameraUris, so it is deleted on submit like the
        // original.
        scanFile(editedImageFile);
        Bitmap bitmap = ImageUtils.decodeScaled(editedImageFile.getPath(), 3);
        if (thumbnailMap == null) {
          thumbnailMap = new HashMap<>();
        }
        thumbnailMap.put(Uri.fromFile(editedImageFile), ImageUtils.
                compressToJpeg(bitmap, 60));
        if (cameraUris == null) {
          cameraUris = new ArrayList<>();
        }
        cameraUris.add(Uri.fromFile(editedImageFile));
        setImageUriInAdapter(Uri.fromFile(editedImageFile));
      }
    } else {
      handleCameraImage();
    }
  }

  /**
   * A single pick arrives in getData and a multi-select arrives in ClipData. The preview is added
   * before decoding, so it shows even when decoding fails, but then no thumbnail is stored and the
   * image is not uploaded. The URI is still appended to galleryUris.
   */
  private void handleGalleryResult(int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      if (data == null) {
        return;
      }
      Uri uri = null;
      Bitmap bitmap = null;
      if (data.getData() != null) {
        uri = data.getData();
        setImageUriInAdapter(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        bitmap = null;
        try (InputStream in = getContext().
                getContentResolver().openInputStream(uri)) {
          // The full image is decoded from the content stream; the thumbnail is produced by
          // compressToJpeg afterwards.
          bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
          e.printStackTrace();
        }
        if (bitmap != null) {
          if (thumbnailMap == null) {
            thumbnailMap = new HashMap<>();
          }
          thumbnailMap.put(uri, ImageUtils.
                  compressToJpeg(bitmap, 60));
        }
        if (galleryUris == null) {
          galleryUris = new ArrayList<>();
        }
        galleryUris.add(uri);
      } else if (data.getClipData() != null && data.getClipData().
              getItemCount() > 0) {
        // Only the first item of a multi-selection is used; the rest are dropped.
        uri = data.getClipData().getItemAt(0).getUri();
        setImageUriInAdapter(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        bitmap = null;
        try (InputStream in = getContext().
                getContentResolver().openInputStream(uri)) {
          bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
          e.printStackTrace();
        }
        if (bitmap != null) {
          if (thumbnailMap == null) {
            thumbnailMap = new HashMap<>();
          }
          thumbnailMap.put(uri, ImageUtils.
                  compressToJpeg(bitmap, 60));
        }
        if (galleryUris == null) {
          galleryUris = new ArrayList<>();
        }
        galleryUris.add(uri);
      }
    }
  }

  /**
   * Records pendingImageUri as a gallery attachment the same way handleGalleryResult does, and
   * does nothing when it is null.
   */
  private void handleGalleryImage() {
    if (pendingImageUri != null) {
      setImageUriInAdapter(pendingImageUri);
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      Bitmap bitmap = null;
      try {
        bitmap = BitmapFactory.
                decodeStream(getContext().getContentResolver().openInputStream(pendingImageUri));
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
      if (bitmap != null) {
        if (thumbnailMap == null) {
          thumbnailMap = new HashMap<>();
        }
        thumbnailMap.put(pendingImageUri, ImageUtils.
                compressToJpeg(bitmap, 60));
      }
      if (galleryUris == null) {
        galleryUris = new ArrayList<>();
      }
      galleryUris.add(pendingImageUri);
    }
  }

  /**
   * This mirrors handleEditedCameraResult for gallery images. The annotated copy is read back from
   * editedImageFile and tracked in galleryUris, which is what lets submitRemark recognise it as a
   * copy to delete.
   */
  private void handleEditedGalleryResult(int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      if (data == null) {
        return;
      }
      if (!data.getBooleanExtra("is_edited", false)) {
        handleGalleryImage();
      } else {
        setImageUriInAdapter(Uri.fromFile(editedImageFile));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        try (InputStream in = getContext().
                getContentResolver().openInputStream(Uri.fromFile(editedImageFile))) {
          bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
          e.printStackTrace();
        }
        if (bitmap != null) {
          if (thumbnailMap == null) {
            thumbnailMap = new HashMap<>();
          }
          thumbnailMap.put(Uri.fromFile(editedImageFile), ImageUtils.
                  compressToJpeg(bitmap, 60));
        }
        if (galleryUris == null) {
          galleryUris = new ArrayList<>();
        }
        galleryUris.add(Uri.fromFile(editedImageFile));
      }
    } else {
      handleGalleryImage();
    }
  }

  /**
   * This runs before restoreGalleryUris because it clears thumbnailMap. The gallery step then only
   * adds to the map, so each surviving camera and gallery entry is decoded once. The list is
   * replaced by the saved one, which may be null, in which case nothing is rebuilt.
   */
  private void restoreCameraUris(Bundle bundle) {
    if (cameraUris == null) {
      cameraUris = new ArrayList<>();
    }
    cameraUris.clear();
    cameraUris = (ArrayList<Uri>) bundle.getSerializable("cameraUris");
    if (thumbnailMap == null) {
      thumbnailMap = new HashMap<>();
    }
    thumbnailMap.clear();
    if (cameraUris != null) {
      for (Uri uri : cameraUris) {
        // Each restored thumbnail is decoded from its own file.
        Bitmap bitmap = ImageUtils.decodeScaled(uri.getPath(),
                3);
        // The containsKey check makes a URI that appears twice in the list keep its first
        // thumbnail.
        if (!thumbnailMap.containsKey(uri)) {
          thumbnailMap.put(uri, ImageUtils.compressToJpeg(bitmap, 60));
        }
      }
    }

    // Each URI is re-added to the adapter, which is rebuilt lazily if the restore happens on a
    // fresh view.
    if (cameraUris != null) {
      for (Uri uri : cameraUris) {
        setImageUriInAdapter(uri);
      }
    }
  }

  /**
   * Gallery thumbnails are re-read through the content resolver, and a URI that can no longer be
   * opened keeps its strip entry but gets no thumbnail.
   */
  private void restoreGalleryUris(Bundle bundle) {
    if (galleryUris == null) {
      galleryUris = new ArrayList<>();
    }
    galleryUris.clear();
    galleryUris = (ArrayList<Uri>) bundle.getSerializable("galleryUris");
    if (thumbnailMap == null) {
      thumbnailMap = new HashMap<>();
    }
    if (galleryUris != null) {
      for (Uri uri : galleryUris) {
        Bitmap bitmap = null;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
          bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
          e.printStackTrace();
        }
        if (bitmap != null && !thumbnailMap.containsKey(uri)) {
          thumbnailMap.put(uri, ImageUtils.compressToJpeg(bitmap, 60));
        }
      }
    }

    if (galleryUris != null) {
      for (Uri uri : galleryUris) {
        setImageUriInAdapter(uri);
      }
    }
  }

  /**
   * Registers the file with the media scanner so it becomes visible to gallery apps; a null file
   * is only logged.
   */
  private void scanFile(File file) {
    if (file != null) {
      MediaScannerConnection.scanFile(getContext(),
              new String[]{file.getAbsolutePath()}, null, null);
    } else {
      Logger.logError("TaskRemarkAddView", "scanFile() failed because file is null");
    }
  }

  /**
   * The picker appears only when both camera and storage permissions are held. Otherwise exactly
   * one explanatory dialog is shown, combined, camera-only or storage-only, and the user must tap
   * the attachment again once permissions are granted.
   */
  private void requestImageSource() {

    if (!PermissionDialogHelper.checkCameraPermission(getContext())
            && !PermissionDialogHelper.checkStoragePermission(getContext())) {
      PermissionDialogHelper.PermissionDialogBuilder permissionDialogBuilder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
      permissionDialogBuilder.withCamera(true);
      permissionDialogBuilder.withStorage(true);
      PermissionDialogHelper permissionHelper = permissionDialogBuilder.build();
      permissionHelper.showPermissionAlertDialog(getContext(), getContext().getString(
              StringResources.camera_storage_permission_message));
      return;
    }
    if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
      PermissionDialogHelper.PermissionDialogBuilder permissionDialogBuilder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
      permissionDialogBuilder.withCamera(true);
      PermissionDialogHelper permissionHelper = permissionDialogBuilder.build();
      permissionHelper.showPermissionAlertDialog(getContext(), getContext().
              getString(StringResources.task_remark_camera_permission_message));
      return;
    }
    if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
      PermissionDialogHelper.PermissionDialogBuilder permissionDialogBuilder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
      permissionDialogBuilder.withStorage(true);
      PermissionDialogHelper permissionHelper = permissionDialogBuilder.build();
      permissionHelper.showPermissionAlertDialog(getContext(), getContext().
              getString(StringResources.task_remark_storage_permission_message));
      return;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getAppCompatActivity());
    // Item 0 of the photo_picker array opens the gallery and item 1 the camera; any other index
    // closes without action.
    builder.setItems(getContext().getResources().
                    getStringArray(ConfigIds.photo_picker),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                FragmentActivity activity2;
                int code = 100;
                switch (which) {
                  case 0:
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    activity2 = getAppCompatActivity();
                    intent = Intent.createChooser(intent,
                            getContext().getString(StringResources.select_image));
                    code = 10;
                    break;
                  case 1:
                    // The file is created before the intent so its path survives in imageFile for
                    // the 100 result. EXTRA_OUTPUT points the camera at it through the
                    // FileProvider authority "<package>.provider", which the manifest must
                    // declare.
                    imageFile = MediaFileUtils.createImageFile("Shared Task Progress");
                    if (imageFile != null) {
                      intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                      intent.
                              putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(),
                                      getContext().getApplicationContext().
                                              getPackageName() + ".provider", imageFile));
                      activity2 = getAppCompatActivity();
                    } else {
                      showToast(getContext().getString(StringResources.cannot_create_file));
                      return;
                    }
                    break;
                  default:
                    return;
                }
                // The request is started on the Activity, so the result reaches the Activity's
                // onActivityResult, which has to pass it back here.
                activity2.startActivityForResult(intent, code);
              }
            });

    builder.show();
  }

  private void showToast(String message) {
    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
  }

  private AppCompatActivity getAppCompatActivity() {
    return (AppCompatActivity)
            getContext();
  }

  /**
   * Both actions hide the keyboard first, so the dialogs that may follow are not covered by it.
   */
  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == ViewIds.tvSave) {
      hideKeyboard(remarkEdit.getWindowToken(), 0);
      submitRemark();
    } else if (id == ViewIds.llAttachment) {
      hideKeyboard(remarkEdit.getWindowToken(), 0);
      requestImageSource();
    }
  }

  /**
   * A three-way exit prompt: discard and finish, submit, or cancel and keep editing. The dialog
   * cannot be dismissed by tapping outside or pressing back.
   */
  private void showSubmitDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    View view = LayoutInflater.from(getContext()).inflate(LayoutIds.remark_submit_dialog,
            null);

    TextView doNotSubmitView = (TextView) view.findViewById(ViewIds.tvDoNotSubmit);
    TextView submitView = (TextView) view.findViewById(ViewIds.tvSubmit);
    TextView cancelView = (TextView) view.findViewById(ViewIds.tvCancel);

    builder.setView(view);

    final AlertDialog dialog = builder.create();
    // If the dialog or its window is null, the method returns without showing anything, and back
    // then appears to do nothing.
    if (dialog != null && dialog.getWindow() != null) {
      dialog.setCancelable(false);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
      dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    } else {
      return;
    }

    doNotSubmitView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        finishActivity();
      }
    });
    submitView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        submitRemark();
      }
    });
    cancelView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  private void finishActivity() {
    if (getAppCompatActivity() != null) {
      getAppCompatActivity().finish();
    }
  }

  /**
   * The host must call this from its own back handling. Non-blank text triggers the submit prompt,
   * blank text finishes, and any exception, such as views left unbound by an early return in init,
   * also finishes.
   */
  public void onBackPressed() {
    try {
      if (!remarkEdit.getText().toString().trim().isEmpty()) {
        showSubmitDialog();
      } else {
        finishActivity();
      }
    } catch (Exception ex) {
      finishActivity();
    }
  }

  /**
   * Called by CapturedImageAdapter when a thumbnail is removed in the strip.
   */
  @Override
  public void onRemoved(Uri uri) {
    // Only the thumbnail is dropped. The URI stays in cameraUris or galleryUris, so a camera file
    // is still deleted on submit.
    if (!thumbnailMap.isEmpty()) {
      thumbnailMap.remove(uri);
    }
  }

  /**
   * Percent is null unless the user moved the seek bar. Non-shared nuggets require text, notify
   * the listener and then start the async chain. Shared nuggets require text and either upload the
   * thumbnails or save text and percent directly. Camera files and an edited gallery copy are
   * deleted at the end on every path that passes the text check.
   */
  private void submitRemark() {
    String percent = null;
    String remark = null;
    if (percentText.getVisibility() == VISIBLE) {
      percent = String.valueOf(percentSeekBar.getProgress());
    }
    remark = remarkEdit.getText().toString().trim();
    if (!nugget.getType().equals("tasklist_shared")) {
      if (remark.isEmpty()) {
        showToast(getContext().getString(StringResources.enter_remarks));
        return;
      }
      progressLayout.setVisibility(VISIBLE);
      // The overlay is made INVISIBLE right after being shown, so it ends up hidden.
      progressLayout.setVisibility(INVISIBLE
      );

      if (listener != null) {
        listener.onSaveBtnClicked();
      }
      final String finalPercent = percent;
      final String finalRemark = remark;
      Helper.isRemarkHistoryAvailable(getContext(), nugget, index).
              continueWith(new Continuation<Boolean, Object>() {
                @Override
                public Object then(Task<Boolean> task) {
                  // True means a remark history exists, so the offline add-and-update path is
                  // taken; otherwise the progress and remark ids are looked up first.
                  if (task.getResult()) {
                    addRemarkOffline(finalPercent, finalRemark);
                  } else {
                    fetchProgressId();
                  }
                  return null;
                }
              });
    } else {
      if (remark.isEmpty()) {
        showToast(getContext().getString(StringResources.enter_remarks));
        return;
      }
      if (thumbnailMap != null && !thumbnailMap.isEmpty()) {
        // The thumbnail bytes are the upload payload, so images removed through onRemoved are left
        // out. uploadImages finishes the Activity without waiting for the upload.
        uploadImages(percent, remark, new ArrayList<>(thumbnailMap.values()));
        if (cameraUris != null && cameraUris.size() > 0) {
          try {
            // deleteFiles skips files that no longer exist, so the second pass over cameraUris
            // further down does nothing for files removed here.
            deleteFiles(cameraUris);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      } else {
        // The overlay stays up until onRemarkSaved hides it.
        progressLayout.setVisibility(VISIBLE);
        saveRemarkWithProgress(percent, remark);
      }
    }
    if (cameraUris != null && !cameraUris.isEmpty()) {
      deleteFiles(cameraUris);
    }
    // Picked gallery files belong to the user, so only an edited copy made here is deleted.
    if (galleryUris != null && editedImageFile != null
            && galleryUris.contains(Uri.fromFile(editedImageFile))) {
      // A single-item list lets the copy go through the same deleteFiles loop.
      ArrayList<Uri> editedUris = new ArrayList<>();
      editedUris.add(Uri.fromFile(editedImageFile));
      deleteFiles(editedUris);
    }
  }

  /**
   * Used for the camera list and for an edited copy. Failures are logged, and deletion stops at
   * the first exception.
   */
  private void deleteFiles(ArrayList<Uri> cameraUris) {
    try {
      for (Uri uri : cameraUris) {
        String uriPath = uri.getPath();
        if (uriPath != null) {
          File file = new File(uriPath);
          if (file.exists()) {
            file.delete();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Uploads the percent on its own and then runs the shared completion step.
   */
  private void saveRemark(String percent) {
    NuggetUploader.uploadRemark(getContext(), nugget, index, percent);
    onRemarkSaved();
  }

  /**
   * onRemarkSaved runs exactly once either way. With percent "40", the remark and "40" are
   * uploaded, then "40" is uploaded again through saveRemark, which calls onRemarkSaved; with a
   * null percent, only the first upload is made.
   */
  private void saveRemarkWithProgress(String percent, String remark) {
    NuggetUploader.uploadRemarkWithProgress(getContext(), nugget, index, percent, remark);
    if (percent == null) {
      onRemarkSaved();
    } else {
      saveRemark(percent);
    }
  }

  /**
   * Hides the overlay, shows a toast and notifies the listener. A TaskRemarkAddEvent is posted on
   * the default EventBus only when a listener exists and the nugget is not a shared task list.
   */
  private void onRemarkSaved() {
    progressLayout.setVisibility(GONE);
    showToast(getContext().getString(StringResources.remark_added));
    if (listener != null) {
      listener.onSaveBtnClicked();
      if (!nugget.getType().equals("tasklist_shared")) {
        EventBus.getDefault().post(new TaskRemarkAddEvent());
      }
    }
  }

  /**
   * Hands the text, percent and every thumbnail's bytes to Helper with a null last argument, then
   * closes the screen immediately.
   */
  private void uploadImages(String percent, String remark, List<byte[]> data) {
    showToast(getContext().getString(StringResources.remark_image_uploading_background));
    Helper.uploadSharedTaskRemarkImages(getContext(), nugget, index, percent, remark, data, null);
    finishActivity();
  }

  /**
   * The offline add is always followed by the offline update with the same values.
   */
  private void addRemarkOffline(String percent, String remark) {
    Helper.addRemarkWithoutInternet(getContext(), nugget, index, percent, remark);
    updateRemarkOffline(percent, remark);
  }

  /**
   * The event is posted only together with the listener callback, so without a listener other
   * screens are not told about the new remark.
   */
  private void updateRemarkOffline(String percent, String remark) {
    Helper.updateRemarkWithoutInternet(getContext(), nugget, index, percent, remark);
    if (listener != null) {
      listener.onSaveBtnClicked();
      EventBus.getDefault().post(new TaskRemarkAddEvent());
    }

  }

  /**
   * progressId is stored before fetchRemarkAndSave starts, because that method's callback reads it
   * to choose between the offline and online paths.
   */
  private void fetchProgressId() {
    Helper.isTaskProgressAvailable(getContext(), nugget, index).continueWith(new Continuation<String, Object>() {
      @Override
      public Object then(Task<String> task) {
        progressId = task.getResult();
        fetchRemarkAndSave();
        return null;
      }
    });
  }

  private void fetchRemarkAndSave() {
    Helper.isTaskRemarkAvailable(getContext(), nugget, index).continueWith(new Continuation<String, Object>() {
      @Override
      public Object then(Task<String> task) {
        remarkId = task.getResult();
        // With both ids null the remark goes straight to the offline path. Otherwise addRemark is
        // called, and a null or empty remark id is replaced by "No Remarks"; for example
        // progressId "p1" with remarkId "" leads to addRemark("p1", "No Remarks").
        if (progressId == null && remarkId == null) {
          // Reads the percent and trimmed text at callback time the same way submitRemark does.
          String percent = percentText.getVisibility() == VISIBLE
                  ? String.valueOf(percentSeekBar.getProgress()) : null;
          addRemarkOffline(percent, remarkEdit.getText().toString().trim());
        } else {
          if (remarkId != null && !remarkId.isEmpty()) {
            addRemark(progressId, remarkId);
          } else {
            remarkId = "No Remarks";
            addRemark(progressId, remarkId);
          }
        }
        return null;
      }
    });
  }

  /**
   * Shows a toast only when the Helper task reports true, resets both ids so the next submit looks
   * them up again, and in every case then stores the remark offline.
   */
  private void addRemark(String progress, String remarkStr) {
    Helper.addRemark(getContext(), nugget, index, progress, remarkStr).continueWith(new Continuation<Boolean, Object>() {
      @Override
      public Object then(Task<Boolean> task) {
        if (task.getResult()) {
          showToast(getContext().getString(StringResources.remark_added));
        }
        progressId = null;
        remarkId = null;
        // Unlike submitRemark, the percent here is always the seek bar value, even if the bar was
        // never touched, and the text is passed untrimmed.
        addRemarkOffline(String.valueOf(percentSeekBar.getProgress()), remarkEdit.getText().toString());
        return null;
      }
    });
  }

}
