/*
 * Base activity that tints the status bar and toolbar with an organisation colour kept in
 * EncryptedPrefs. The colour is read in two steps: first the current database key, then the colour
 * stored under that key joined with "current_org_color", so each database key has its own colour.
 * Both setContentView overrides find the toolbar and recolour it once a layout exists, and
 * onCreate tries the same before any layout is set. Subclasses also get helpers for toasts and for
 * status bar colours taken from resources.
 */
package com.renrirel.knownuggetssdk.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.utils.EncryptedPrefs;

public abstract class ThemedToolbarActivity extends AppCompatActivity {

    /**
     * Set by initToolbar and onCreate; it stays null until a layout holding the toolbar id has
     * been set, and applyOrgColor looks it up again while it is null.
     */
    Toolbar toolbar;

    private void initToolbar(){
        this.toolbar = findViewById(ViewIds.toolbar);
        TextView tvToolbarTitle = findViewById(ViewIds.tvToolbarTitle);
        applyOrgColor();
    }

    protected void applyOrgColorTo(View view){
        try {
            // A colour is applied only on Lollipop and later. A null view tints just the status
            // bar, and a string that Color.parseColor rejects is caught and printed.
            String databaseKey = EncryptedPrefs.getString(this, "Knownuggets", "current_db_key", "");
            String orgColour =  EncryptedPrefs.getString(this, "Knownuggets", databaseKey + "current_org_color", "");
            if(orgColour != null && !orgColour.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!orgColour.contains("#")) {
                        orgColour = "#" + orgColour;
                    }
                    Window window = this.getWindow();
                    window.setStatusBarColor(Color.parseColor(orgColour));
                    if(view != null) {
                        view.setBackgroundColor(Color.parseColor(orgColour));
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void applyWindowStyle(Window window) {
    }

    protected void showToast(String message){
        Toast.makeText(this,message, Toast.LENGTH_SHORT).show();
    }

    protected void setStatusBarColorRes(int resId){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP  && getWindow()!= null) {
            // The window must draw system bar backgrounds for setStatusBarColor to show; below
            // Lollipop, or without a window, nothing changes.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(resId));
        }
    }
    protected void showToastRes(int resId){
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }


    protected void applyPrimaryDarkStatusBar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP  && getWindow()!= null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(ColorResources.kncolorPrimaryDark));
        }
    }

    protected void applyOrgColor(){
        try {
            // With database key "abc" the colour is read from "abccurrent_org_color", and a stored
            // "1E88E5" becomes "#1E88E5" before parsing.
            String databaseKey = EncryptedPrefs.getString(this, "Knownuggets", "current_db_key", "");
            String orgColour =  EncryptedPrefs.getString(this, "Knownuggets", databaseKey + "current_org_color", "");
            if(orgColour.isEmpty()){
               // No stored colour leaves the theme's own status bar and toolbar colours in place.
               return;
            }
            if (!orgColour.contains("#")) {
                orgColour = "#" + orgColour;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.setStatusBarColor(Color.parseColor(orgColour));
            }
            if(toolbar == null){
                toolbar = findViewById(ViewIds.toolbar);
            }
            if(toolbar != null) {
                Drawable background = toolbar.getBackground();
                // A background that is not a plain ColorDrawable counts as black, so it is
                // replaced by the org colour.
                int color = Color.BLACK;
                if (background instanceof ColorDrawable)
                    color = ((ColorDrawable) background).getColor();

                // A transparent toolbar keeps its background
                if (color != 0) {
                    toolbar.setBackgroundColor(Color.parseColor(orgColour));
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // When a subclass sets its layout after calling super.onCreate, the toolbar is not found
        // here, and initToolbar repeats the lookup once the layout is set.
        this.toolbar = findViewById(ViewIds.toolbar);
        applyOrgColor();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Recolouring here gives every layout set through either overload the org colour without
        // further calls from the subclass.
        initToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initToolbar();
    }
}
