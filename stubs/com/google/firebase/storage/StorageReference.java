/*
 * Part of the Firebase Storage stand-in: a path to upload a file to and to fetch its URL from.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import standin.StorageServer;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String path) {
        return new StorageReference(storage, this.path.isEmpty() ? path : this.path + "/" + path);
    }

    /**
     * Keeps the file's bytes under this path; the task fails when the file can't be read.
     */
    public Task<UploadTask.TaskSnapshot> putFile(Uri file) {
        TaskCompletionSource<UploadTask.TaskSnapshot> upload = new TaskCompletionSource<>();
        try {
            storage.objects.put(path, Files.readAllBytes(new File(file.getPath()).toPath()));
            upload.setResult(new UploadTask.TaskSnapshot());
        } catch (Exception e) {
            upload.setException(e);
        }
        return upload.getTask();
    }

    /**
     * The https URL that serves what was uploaded here; the task fails where nothing was.
     */
    public Task<Uri> getDownloadUrl() {
        if (!storage.objects.containsKey(path)) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location " + path));
        }
        return Tasks.forResult(Uri.parse("https://firebasestorage.googleapis.com" + StorageServer.BUCKET
                + Uri.encode(path) + "?alt=media"));
    }
}
