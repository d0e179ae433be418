/*
 * Shows a PDF from the "url" extra as a vertical list of page images. onCreate copies the document
 * into a cache file on a worker thread with fetch, then posts back to the main thread. There, show
 * opens the file with PdfRenderer and attaches PageAdapter, which renders one page per row at
 * screen width. The renderer and descriptor are set by show, read by the adapter and closed in
 * onDestroy.
 */
package com.renrirel.knownuggetssdk.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.utils.DownloadHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Shows a PDF page by page. Extras: "url" (a web URL or a local path) and "allPDFdownload" (shows
 * the download button). The file is fetched into the cache, then each page is drawn with
 * PdfRenderer as it scrolls into view.
 */
public class PdfRenderActivity extends ThemedToolbarActivity {

    private RecyclerView pages;
    private ProgressBar progressBar;
    /**
     * Null until show succeeds; PageAdapter is attached only after it is set, so the adapter reads
     * it without a check.
     */
    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_pdf_render);
        pages = (RecyclerView) findViewById(ViewIds.pdfRenderView);
        progressBar = (ProgressBar) findViewById(ViewIds.pdfProgressBar);
        View download = findViewById(ViewIds.ivDownload);
        pages.setLayoutManager(new LinearLayoutManager(this));

        final String url = getIntent().getStringExtra("url");
        if (getIntent().getBooleanExtra("allPDFdownload", false)) {
            download.setVisibility(View.VISIBLE);
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadHelper.downloadPdf(PdfRenderActivity.this, url);
                }
            });
        } else {
            download.setVisibility(View.GONE);
        }
        // With no address, the error string is shown and the screen closes before any thread
        // starts.
        if (url == null || url.isEmpty()) {
            showToastRes(StringResources.failed_to_load_pdf);
            finish();
            return;
        }
        // The same URL always maps to the same cache file, and a later open overwrites it. A
        // hashCode of 255 gives "pdf-ff.pdf"; a negative hash gives eight hex digits.
        final File target = new File(getCacheDir(), "pdf-" + Integer.toHexString(url.hashCode()) + ".pdf");
        // Network reads on the main thread throw NetworkOnMainThreadException, so the copy runs on
        // its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean fetched = fetch(url, target);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result may arrive after the user has left, so show is skipped once
                        // the activity is finishing.
                        if (!isFinishing()) {
                            show(fetched ? target : null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Copies url into target and reports success. An existing local file is read directly;
     * anything else is opened as a URL, so a malformed address throws MalformedURLException (an
     * IOException) and gives false. Errors from closing the streams are ignored.
     */
    private static boolean fetch(String url, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File local = new File(url);
            in = local.exists() ? new FileInputStream(local) : new URL(url).openStream();
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void show(File file) {
        progressBar.setVisibility(View.GONE);
        try {
            // A failed fetch goes to the same catch as an unreadable file. Both end with the
            // spinner hidden and the failure toast.
            if (file == null) throw new IOException("not fetched");
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            pages.setAdapter(new PageAdapter());
        } catch (Exception e) {
            e.printStackTrace();
            showToastRes(StringResources.failed_to_load_pdf);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (renderer != null) renderer.close();
            if (descriptor != null) descriptor.close();
        } catch (Exception ignored) {
        }
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView page = new ImageView(parent.getContext());
            page.setAdjustViewBounds(true);
            page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // PdfRenderer keeps only one page open at a time, so the page is closed right after
            // rendering, before another row opens its page.
            PdfRenderer.Page page = renderer.openPage(position);
            int width = getResources().getDisplayMetrics().widthPixels;
            // The height keeps the page's aspect ratio at screen width: a 612x792 page on a 1080
            // px screen gives 1080*792/612 = 1397 px. The Math.max calls avoid a division by zero
            // and a zero height, which createBitmap rejects.
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // A new ARGB bitmap is transparent, so it is painted white first and pages without a
            // background show white.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            ((ImageView) holder.itemView).setImageBitmap(bitmap);
        }

        @Override
        public int getItemCount() {
            return renderer.getPageCount();
        }
    }
}
