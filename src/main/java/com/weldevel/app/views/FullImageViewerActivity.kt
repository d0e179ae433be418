/*
 * Shows a single image from a URL passed in the launching intent, together with an optional
 * caption and a back button. Glide loads the image into the zoomImage view while a progress bar is
 * visible. The request listener hides the bar once loading ends, whether it failed or succeeded.
 */
package com.weldevel.app.views

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.weldevel.app.R

class FullImageViewerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_image_viewer)
        val imageURL = intent.getStringExtra("imageUrl")
        val title = intent.getStringExtra("title")
        // The caption view is revealed only for a non-empty title. Otherwise it keeps the
        // visibility set in the layout.
        if (!(title == null || title.isEmpty())) {
            findViewById<TextView>(R.id.image_title).visibility = View.VISIBLE
            findViewById<TextView>(R.id.image_title).text = title
        }

        // Without an imageUrl extra, nothing is loaded and the progress bar keeps the visibility
        // the layout gives it.
        if (imageURL != null) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            Glide.with(this)
                .load(imageURL)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {

                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        // Returning false lets Glide carry on with its default failure handling on
                        // the target.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {

                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        // Returning false lets Glide set the drawable into zoomImage itself.
                        // Returning true would leave the view for the listener to fill.
                        return false
                    }
                })
                .into(findViewById<ImageView>(R.id.zoomImage))
        }
        findViewById<AppCompatImageView>(R.id.back_cta).setOnClickListener {
            // The back control acts like a system back press, which finishes this activity by
            // default.
            onBackPressed()
        }
    }
}
