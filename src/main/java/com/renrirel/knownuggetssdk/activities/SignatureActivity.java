/*
 * Shows a drawing pad where the user signs and returns the signature to the caller as a Base64
 * string. onCreate binds the toolbar, both buttons and the SignatureView, then installs the
 * toolbar as the action bar; Clear wipes the canvas, and Save encodes the drawn bitmap through
 * ImageUtils, puts it in the "sign_str" extra with RESULT_OK and finishes. Leaving by back or the
 * up arrow sets no result, so the caller gets RESULT_CANCELED.
 */
package com.renrirel.knownuggetssdk.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.utils.ImageUtils;
import com.renrirel.knownuggetssdk.views.signature.SignatureView;

public class SignatureActivity extends ThemedToolbarActivity implements View.OnClickListener {

    private Toolbar toolbar2;
    private Button clearButton;
    private Button saveButton;
    private SignatureView signatureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowStyle(getWindow());
        setContentView(LayoutIds.activity_signature);
        // initToolbar must run before setupToolbar, which uses the toolbar2 field that initToolbar
        // assigns.
        initToolbar();
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow is handled exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initToolbar() {
        toolbar2 = findViewById(ViewIds.toolbar);
        clearButton = findViewById(ViewIds.bClear);
        saveButton = findViewById(ViewIds.bSave);
        signatureView = findViewById(ViewIds.signatureView);
        clearButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar2);
        toolbar2.setTitleTextColor(ContextCompat.getColor(this, ColorResources.kncolorPrimaryText));
        // getSupportActionBar() can return null, so the title and up arrow are set only when an
        // action bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(StringResources.signature);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    private void clearSignature() {
        if (signatureView != null) {
            signatureView.clearCanvas();
        }
    }

    private void saveSignature() {
        if (signatureView != null) {
            Bitmap signBitmap = signatureView.getSignatureBitmap();
            // The bitmap is encoded with the arguments 320 and 240, and the caller reads the
            // resulting string under the "sign_str" key.
            String signatureString = ImageUtils.bitmapToBase64(signBitmap, 320, 240);
            Intent signIntent = new Intent();
            signIntent.putExtra("sign_str", signatureString);
            setResult(RESULT_OK, signIntent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the clicked view's id picks the action; any other
        // id does nothing.
        if (v.getId() == ViewIds.bClear) {
            clearSignature();
        } else if (v.getId() == ViewIds.bSave) {
            saveSignature();
        }
    }
}
