/*
 * Continuation that puts the loaded users onto task images by index and then fills the
 * TaskImagesGridView; its images and gridView fields must be set before the task completes.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.modelClasses.TaskImage;
import com.renrirel.knownuggetssdk.modelClasses.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ImageUsersCallback implements Continuation<List<User>, Void> {
    ArrayList images;
    TaskImagesGridView gridView;

    @Override
    public Void then(Task<List<User>> task) {
        // User i goes onto image i.
        for (int i = 0; i < images.size(); i++) {
            ((TaskImage)images.get(i)).setUser(task.getResult().get(i));
        }
        gridView.progressContainer.setVisibility(View.GONE);
        if (images.size() > 0) {
            // Reversing flips the list order before it reaches the adapter.
            Collections.reverse(images);
            gridView.showImages();
            gridView.imagesAdapter.setImages(images);
            gridView.imagesAdapter.notifyDataSetChanged();
        } else {
            gridView.showNoImages();
        }
        return null;
    }
}
