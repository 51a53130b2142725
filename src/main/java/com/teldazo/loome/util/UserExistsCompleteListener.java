/*
 * Handles completion of the users-document read started by CommonUtilities.userExists and calls
 * the checker only when the read succeeded and the document exists. Every other outcome is only
 * logged under the owning CommonUtilities' TAG: a missing document, a failed task or an exception.
 */
package com.teldazo.loome.util;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

class UserExistsCompleteListener implements OnCompleteListener<DocumentSnapshot> {
    final CommonUtilities commonUtilities;
    final CommonUtilities.UserExistsChecker listener;

    UserExistsCompleteListener(CommonUtilities commonUtilities, CommonUtilities.UserExistsChecker listener) {
        this.commonUtilities = commonUtilities;
        this.listener = listener;
    }

    @Override
    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
        // A failed task is logged with its exception and never reaches the checker.
        if (task.isSuccessful()) {
            try {
                //Check if user exists in database
                DocumentSnapshot snapshot = task.getResult();
                // A read of a missing document still yields a snapshot, so exists() decides; a
                // null checker just skips the callback.
                if (snapshot != null && snapshot.exists()) {
                    if (listener != null) {
                        listener.userExists();
                    }
                    Log.d(commonUtilities.TAG, "Document exists!");
                } else {
                    Log.d(commonUtilities.TAG, "Document does not exist!");
                }
            } catch (Exception e) {
                Log.e("error", "" + e.getMessage());
            }
        } else {
            Log.d(commonUtilities.TAG, "Failed with: ", task.getException());
        }
    }
}
