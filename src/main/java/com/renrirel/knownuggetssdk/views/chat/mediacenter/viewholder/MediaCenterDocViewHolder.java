/*
 * Binds one document (PDF) row in the chat media center: it shows the timestamp, title and
 * optional size, and on tap opens the PDF renderer or, when offline, shows a no-connection toast.
 */
package com.renrirel.knownuggetssdk.views.chat.mediacenter.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.PdfRenderActivity;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;

public class MediaCenterDocViewHolder extends RecyclerView.ViewHolder {

    TextView timestampView, nameView, sizeView;
    RelativeLayout parentLayout;

    public MediaCenterDocViewHolder(@NonNull View itemView) {
        super(itemView);
        timestampView = itemView.findViewById(ViewIds.doc_timestamp);
        nameView = itemView.findViewById(ViewIds.doc_name);
        parentLayout = itemView.findViewById(ViewIds.row_doc_parent_layout);
        sizeView = itemView.findViewById(ViewIds.pdf_size);
    }

    /**
     * Binding happens only for a non-deleted message with a PDF URL; otherwise the row's views and
     * click listener are left untouched.
     */
    public void setMediaData(final ChatMessage message) {
        if (!message.getPdfURL().isEmpty() && !message.isDeleted()) {
            timestampView.setText(DateTimeUtils.formatDateMonthTime(message.getTimestamp()));
            nameView.setText(message.getPdfTitle());
            // A size of 0 hides the size label. Any other size is formatted and followed by " - "
            // so it reads as a prefix to the neighbouring text.
            if (message.getSize() == 0) {
                sizeView.setVisibility(View.GONE);
            } else {
                sizeView.setVisibility(View.VISIBLE);
                sizeView.setText(AppUtils.formatFileSize(message.getSize()) + " - ");
            }
            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Connectivity is checked at tap time, not bind time, so a row bound offline
                    // still opens once the network returns.
                    if (NetworkUtils.isNetworkAvailable(parentLayout.getContext())) {
                        if (!message.getPdfURL().isEmpty()) {
                            Intent intent = new Intent(itemView.getContext(), PdfRenderActivity.class);
                            // PdfRenderActivity receives the document URL under the "url" extra.
                            intent.putExtra("url", message.getPdfURL());
                            itemView.getContext().startActivity(intent);
                        }
                    } else {
                        Toast.makeText(parentLayout.getContext(), StringResources.no_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
