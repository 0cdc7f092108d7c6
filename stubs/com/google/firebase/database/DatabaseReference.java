// Stand-in for Firebase Realtime Database, which the Maven registry does not serve. The database
// is a JSON object in a local file whose path the system property firebase.database.file gives
// (by default stubs/firebase-data.json). Listeners get the value on the main thread, as Firebase
// delivers it; a file that can't be read or parsed makes them cancelled. A listener that is removed
// before its value comes gets nothing.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DatabaseReference {
    private static final String FILE_PROPERTY = "firebase.database.file";
    private static final String DEFAULT_FILE = "stubs/firebase-data.json";

    private static final Set<ValueEventListener> listening = Collections.synchronizedSet(new HashSet<>());

    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Arrays.asList(pathString.split("/")));
        return new DatabaseReference(childPath);
    }

    /** Delivers the value once: the file is not watched for changes. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        deliver(listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        deliver(listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        listening.remove(listener);
    }

    /** Each listener gets one call, unless it is removed first. */
    private void deliver(final ValueEventListener listener) {
        listening.add(listener);
        Handler mainThread = new Handler(Looper.getMainLooper());
        final Object value;
        try {
            String file = System.getProperty(FILE_PROPERTY, DEFAULT_FILE);
            Object node = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            for (String key : path) {
                node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
            }
            value = node == JSONObject.NULL ? null : node;
        } catch (IOException | JSONException e) {
            mainThread.post(() -> {
                if (listening.remove(listener)) listener.onCancelled(new DatabaseError());
            });
            return;
        }
        mainThread.post(() -> {
            // org.json yields Integer for small whole numbers, where Firebase gives Long.
            if (listening.remove(listener)) listener.onDataChange(new DataSnapshot(value));
        });
    }
}
