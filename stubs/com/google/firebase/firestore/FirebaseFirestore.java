// Stand-in for com.google.firebase.firestore.FirebaseFirestore of the Firebase SDK (not served here): an
// in-memory Firestore, one per FirebaseApp and so one per process. It holds the documents of every
// collection and subcollection, and tells the snapshot listeners of each change on the main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.Timestamp;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Keeps every collection's documents in maps for the life of the instance and reruns each
 * registered watch after each write. getInstance starts an empty store whenever
 * FirebaseApp.getInstance() returns another app, so data lasts only as long as one instance,
 * unlike the SDK's server-backed data.
 */
public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final FirebaseApp app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    /** Collection path ("users", "users/{uid}/chats" …) to its documents by id. */
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Watch> watches = new ArrayList<>();

    private FirebaseFirestore(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseFirestore getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseFirestore(app);
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized Map<String, Object> read(String collectionPath, String id) {
        TreeMap<String, Map<String, Object>> documents = collections.get(collectionPath);
        return documents == null ? null : documents.get(id);
    }

    synchronized List<QueryDocumentSnapshot> run(Query query) {
        TreeMap<String, Map<String, Object>> documents = collections.get(query.path);
        return query.select(documents == null ? new TreeMap<String, Map<String, Object>>() : documents);
    }

    /** Stores the document (or deletes it when data is null), then lets every listener look again. */
    synchronized void write(String collectionPath, String id, Map<String, Object> data) {
        TreeMap<String, Map<String, Object>> documents = collections.get(collectionPath);
        if (documents == null) {
            documents = new TreeMap<>();
            collections.put(collectionPath, documents);
        }
        if (data == null) {
            documents.remove(id);
        } else {
            documents.put(id, data);
        }
        for (Watch watch : new ArrayList<>(watches)) {
            watch.refresh();
        }
    }

    synchronized String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    synchronized ListenerRegistration watch(Watch watch) {
        watch.owner = this;
        watches.add(watch);
        watch.refresh();
        return watch;
    }

    private synchronized void unwatch(Watch watch) {
        watches.remove(watch);
    }

    /** Values as Firestore keeps them: whole numbers as Long, decimals as Double, dates as Timestamp. */
    static Object encode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double || value instanceof Timestamp) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Date) {
            return new Timestamp((Date) value);
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), encode(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(encode(element));
            }
            return list;
        }
        if (value.getClass().getName().startsWith("java.")) {
            throw new IllegalArgumentException("Invalid data. Unsupported type: " + value.getClass().getName());
        }
        // Any other object is a bean: each public getter getX or isX gives the property x.
        Map<String, Object> map = new HashMap<>();
        // Only public getters are read here, while the SDK also serializes public fields. The SDK
        // also rejects arrays, which reach this point as beans and give an empty map.
        for (Method method : value.getClass().getMethods()) {
            String name = method.getName();
            int start = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (start > 0 && name.length() > start && method.getParameterTypes().length == 0
                    && method.getDeclaringClass() != Object.class && !Modifier.isStatic(method.getModifiers())) {
                try {
                    map.put(Character.toLowerCase(name.charAt(start)) + name.substring(start + 1), encode(method.invoke(value)));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return map;
    }

    /** One snapshot listener: refresh() runs after each write and posts an event when its result changed. */
    abstract static class Watch implements ListenerRegistration {
        private FirebaseFirestore owner;
        private volatile boolean active = true;

        abstract void refresh();

        void deliver(final Runnable event) {
            owner.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        event.run();
                    }
                }
            });
        }

        @Override
        public void remove() {
            active = false;
            owner.unwatch(this);
        }
    }
}
