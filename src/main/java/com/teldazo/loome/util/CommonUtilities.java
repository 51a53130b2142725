/*
 * Collects app-wide helpers around one shared instance: permission checks, time and text helpers,
 * starting Sinch audio or video calls, and Firestore lookups in the users collection. saveUser
 * stores the signed-in user's profile as Gson JSON under the "user" key of SharedPref, and getUser
 * reads it back. placeCall, updateAllowPushNotification, shouldRunAds and checkUserPremium all
 * start from that stored profile. Without it, placeCall sends empty headers and no chat message,
 * updateAllowPushNotification throws, and the two premium checks do nothing. Firestore reads are
 * asynchronous, so their answers arrive through the small listener interfaces declared here rather
 * than as return values.
 */
package com.teldazo.loome.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.sinch.android.rtc.calling.Call;
import com.teldazo.loome.Message.MessageActivity;
import com.teldazo.loome.R;
import com.teldazo.loome.call.AudioCallActivity;
import com.teldazo.loome.call.BaseActivity;
import com.teldazo.loome.call.VideoCallActivity;
import com.teldazo.loome.models.UserModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtilities {
    /**
     * Holds the runtime simple class name and is package-visible, so UserExistsCompleteListener
     * logs under the same tag.
     */
    final String TAG = this.getClass().getSimpleName();
    private static CommonUtilities mInstance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CommonUtilities getInstance(){
        if(mInstance == null)
            mInstance = new CommonUtilities();
        return mInstance;
    }

    /**
     * True only when the app currently holds the permission.
     */
    private boolean checkPermission(Context context, String permission){
        int result = ContextCompat.checkSelfPermission(context, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the permissions not yet granted, in input order; duplicates in the input stay
     * duplicated.
     */
    private List<String> getNeededGrantPermissionsList(Context context, String[] permissions){
        List<String> permissionsList = new ArrayList<>();
        for (String p : permissions) {
            if (!checkPermission(context, p)) {
                permissionsList.add(p);
            }
        }
        return permissionsList;
    }

    /**
     * Truncates both timestamps to whole minutes before subtracting, so the result counts minute
     * boundaries crossed rather than elapsed minutes. For example, 59,999 ms and 60,000 ms give 1,
     * while 0 ms and 59,999 ms give 0. Null on either side yields 0, and a laterDate before
     * earlierDate yields a negative value.
     */
    public static int minutesDiff(Date earlierDate, Date laterDate){
        if( earlierDate == null || laterDate == null) return 0;
        return (int)((laterDate.getTime()/MINUTE_MILLIS)-(earlierDate.getTime()/MINUTE_MILLIS));
    }

    /**
     * True when every permission is already granted, which includes an empty array; the list is
     * used only for its size.
     */
    public boolean checkGrantResults(Context context, String[] permissions) {
        List<String> permissionsList = getNeededGrantPermissionsList(context, permissions);
        if (permissionsList.size() > 0) return false;
        return true;
    }

    /**
     * Finds a "/" and, through the greedy .*, extends the match to the last "youtu.be/", "v/",
     * "u/<word char>/", "embed/" or "watch?...v=" marker. It then returns exactly the 11
     * characters after that marker and ignores anything beyond them. Returns "" when nothing
     * matches or fewer than 11 characters follow the marker.
     */
    public String getVideoId(String videoUrl) {
        String pattern = "/.*(?:youtu.be\\/|v\\/|u/\\w/|embed\\/|watch\\?.*&?v=)";

        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(videoUrl);
        if(matcher.find() && videoUrl.length() >= matcher.end() + 11){
            int end = matcher.end();
            return videoUrl.substring(end, end + 11);

        }
        return "";
    }


    /**
     * Starts an outgoing Sinch call to userId and opens the matching call screen. The stored
     * user's id, picture and name go as call headers under "user_id", "pic" and "first_name"; with
     * no stored user the headers are empty. name and pic describe the callee and travel as intent
     * extras.
     */
    public void placeCall(String userId,String name,String pic,boolean isVideoCall,BaseActivity activity) {
        Log.e("TAG","toId"+userId);
        HashMap<String,String> userHeaders = new HashMap<>();
        UserModel userModel = getUser(activity);
        if(userModel != null){
            userHeaders.put("user_id",userModel.getUserId());
            userHeaders.put("pic",userModel.getPic());
            userHeaders.put("first_name",userModel.getName());
            for(Map.Entry<String,String> entry : userHeaders.entrySet())
                Log.e("TAG",entry.getKey()+":"+entry.getValue());
        }
        Intent intent;
        Call call;
        // isVideoCall picks both the activity class and the Sinch call type, so the screen and the
        // call kind always agree.
        if(isVideoCall){
            intent = new Intent(activity, VideoCallActivity.class);
            call = activity.getSinchServiceInterface().callUserVideo(userId,userHeaders);
        }else
        {
            intent = new Intent(activity, AudioCallActivity.class);
            call = activity.getSinchServiceInterface().callUserAudio(userId,userHeaders);
        }
        // The call id is passed as "CALL_ID" so the opened screen can identify the call started
        // here.
        String callId = call.getCallId();
        intent.putExtra("CALL_ID", callId);
        intent.putExtra("first_name",name);
        intent.putExtra("pic",pic);
        activity.startActivity(intent);

        // After the screen is launched, a chat message of the form "<my name> called <their
        // name>(Video)" is sent between the two users through MessageActivity.sendMessage. This is
        // skipped when no user is stored.
        if(userModel != null){
            String message = String.format("%s called %s(%s)",userModel.getName(),name,isVideoCall ? "Video":"Audio");
            MessageActivity.sendMessage(message,null,FirebaseFirestore.getInstance(),userModel.getUserId(),userId,name,pic,userModel.getName(),userModel.getPic() ,false);
        }
    }

    public void printMyInfo(Context context){
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // Name and profile photo Url
            String name = user.getDisplayName();
            if(user.getPhotoUrl() != null){
                name += "\n";
                name += user.getPhotoUrl().toString();
            }
            name += "\n";

            String uid = user.getUid();
        }
    }

    /**
     * Copies the Firestore fields "user_name", "user_uid" and "user_image" into a UserModel and
     * stores it as JSON under "user", replacing any earlier profile. Missing fields become null in
     * the model.
     */
    public void saveUser(DocumentSnapshot documentSnapshot, Context context) {
        UserModel userModel = new UserModel();
        userModel.setName(documentSnapshot.getString("user_name"));
        userModel.setUserId(documentSnapshot.getString("user_uid"));
        userModel.setPic(documentSnapshot.getString("user_image"));

        SharedPref sharedPref = SharedPref.getInstance(context);
        Gson gson = new Gson();

        // convert java object to JSON format,
        // and returned as JSON formatted string
        String json = gson.toJson(userModel);
        sharedPref.put("user",json);


    }


    /**
     * Reverses saveUser. Returns null for a null context or when nothing, or an empty string, is
     * stored under "user"; otherwise returns a new UserModel parsed from the JSON.
     */
    public UserModel getUser(Context context) {
        if (context == null){
            return  null;
        }
        SharedPref sharedPref = SharedPref.getInstance(context);
        String spString = sharedPref.getString("user");
        if (spString == null || spString.isEmpty()){
            return null;
        }
        Gson gson = new Gson();

        // Deserialization
        return gson.fromJson(spString, UserModel.class);
    }

    /**
     * Logs every key with its value. A null value makes toString throw, and the catch then logs
     * the key with an empty value instead of stopping the loop.
     */
    public void printMap(Map map) {
        if(map != null){
            for (Object e : map.keySet()) {
                String key = e.toString();
                try {
                    String value = map.get(e).toString();
                    Log.e(TAG, "Printing " + key + " Value " + value);

                } catch (Exception exception) {
                    Log.e(TAG, "Printing " + key + " Value ");
                }
            }
        }
    }

    /**
     * Called only when the queried user document exists; a missing document or a failed read
     * produces no call.
     */
    public interface UserExistsChecker{
        void userExists();
    }

    /**
     * mapVisitUser must hold "visit_to", the visited user's id; a missing key throws before any
     * query. Once the recipient's push setting is read, the whole map is added as a new document
     * in notify/visit/notify only if push is allowed; otherwise nothing is written.
     */
    public void sendVisitNotification(final Map<String,Object> mapVisitUser) {
        arePushNotificationsAllowed(mapVisitUser.get("visit_to").toString(), new CheckPushNotificationAllowedListener() {
            @Override
            public void onNotificationAllowedCheck(boolean isAllowed,String to) {
                if(isAllowed){

                    FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                    firestore.collection("notify").document("visit").collection("notify").add(mapVisitUser);


                }
            }
        });

    }

    /**
     * Same flow as sendVisitNotification, keyed on "user_receiver" and writing into
     * notify/chats/notify.
     */
    public void sendMessageNotification(final HashMap<String,Object> hashMapCurrentUser) {
        arePushNotificationsAllowed(hashMapCurrentUser.get("user_receiver").toString(), new CheckPushNotificationAllowedListener() {
            @Override
            public void onNotificationAllowedCheck(boolean isAllowed,String to) {
                if(isAllowed){
                    FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                    firestore.collection("notify").document("chats").collection("notify").add(hashMapCurrentUser);


                }
            }
        });

    }


    /**
     * isAllowed is the recipient's push setting, and to echoes the user id that was queried.
     */
    public interface CheckPushNotificationAllowedListener{
        void onNotificationAllowedCheck(boolean isAllowed,String to);
    }

    /**
     * Reads users/{userId} and reports whether push is allowed. A missing document, a missing
     * field, a null value or a non-boolean value all count as allowed, because isAllowed starts
     * true and a failing getBoolean leaves it unchanged. A failed read makes getResult throw; the
     * outer catch logs it, so the listener is never called in that case.
     */
    public void arePushNotificationsAllowed(String userId,final CheckPushNotificationAllowedListener listener) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference docRef = db.collection("users").document(userId);
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                try {
                    if (task.getResult() != null) {
                        // push notifications are allowed unless the user turned them off
                        boolean isAllowed = true;
                        if (task.getResult().contains("user_push_allowed")) {
                            try {
                                // Unboxing a null Boolean throws here, and the inner catch absorbs
                                // it so isAllowed stays true.
                                isAllowed = task.getResult().getBoolean("user_push_allowed");
                            } catch (Exception e) {
                                Log.e(TAG, Log.getStackTraceString(e));
                            }
                        }
                        if (listener != null) {
                            listener.onNotificationAllowedCheck(isAllowed,userId);
                        }
                    }
                } catch (Exception e) {
                    Log.e("error", "" + e.getMessage());
                }
            }
        });

    }

    /**
     * Writes user_push_allowed for the stored user and throws IllegalStateException when no
     * profile is stored. update only changes an existing document, so a user without a users
     * document gets a failed task. The listener logs completion either way without checking
     * success.
     */
    public void updateAllowPushNotification(boolean push_allowed,Context context) {
        final UserModel userModel = getUser(context);
        if (userModel == null) throw new IllegalStateException("user model is null");
        String userId = userModel.getUserId();

        Log.e(TAG,"userId " + userId);

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        DocumentReference userRef = firestore.collection("users").document(userId);

        Map<String,Object> updates = new HashMap<>();
        updates.put("user_push_allowed",push_allowed);
        userRef.update(updates).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Log.e(TAG,"completion listener called");

            }
        });

    }

    /**
     * Called only when ads should be shown; no call means the user is premium or no answer
     * arrived.
     */
    public interface ShouldRunAddsListener{
        public void shouldRunAdd();
    }

    /**
     * With no stored user there is no query and no callback. Otherwise ads run unless
     * "user_premium" equals "yes" ignoring case, so a missing field, "no" or any other string
     * counts as non-premium. A non-string value makes getString throw, and the catch suppresses
     * the callback.
     */
    public void shouldRunAds(Context context,final ShouldRunAddsListener listener) {
        UserModel userModel = getUser(context);

        if(userModel != null){

            FirebaseFirestore db = FirebaseFirestore.getInstance();
            DocumentReference docRef = db.collection("users").document(userModel.getUserId());
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull final Task<DocumentSnapshot> task) {
                    try {
                        if (task.getResult() != null) {


                            String pre = task.getResult().getString("user_premium");
                            final boolean b;
                            if(pre != null && pre.equalsIgnoreCase(("yes"))){
                                b = false;
                            }else{
                                b = true;
                            }
                            // ads run only for non-premium users
                            if (listener != null && b) {
                                listener.shouldRunAdd();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("error", "" + e.getMessage());
                    }
                }
            });
        }
    }

    public interface UserPremiumChecker{
        void isUserPremium(boolean isPremium);
    }

    /**
     * Mirrors shouldRunAds but reports every successful read. The result is true only when
     * "user_premium" equals "yes" ignoring case, so "YES" gives true and a missing field gives
     * false. No stored user or a failed read gives no callback.
     */
    public void checkUserPremium(Context context,final UserPremiumChecker listener) {
        UserModel userModel = getUser(context);

        if(userModel != null){

            FirebaseFirestore db = FirebaseFirestore.getInstance();
            DocumentReference docRef = db.collection("users").document(userModel.getUserId());
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull final Task<DocumentSnapshot> task) {
                    try {
                        if (task.getResult() != null) {


                            String pre = task.getResult().getString("user_premium");
                            final boolean b;
                            if(pre != null && pre.equalsIgnoreCase(("yes"))){
                                b = true;
                            }else{
                                b = false;
                            }
                            if (listener != null) {
                                listener.isUserPremium(b);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("error", "" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Null or empty ids return at once without a callback. Otherwise result handling goes to
     * UserExistsCompleteListener, which calls the checker only when the document exists.
     */
    public void userExists(String userId,  UserExistsChecker listener) {
        if (userId == null || userId.isEmpty()) {
            return;
        }
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference docRef = db.collection("users").document(userId);
        docRef.get().addOnCompleteListener(new UserExistsCompleteListener(this, listener));

    }

    /**
     * Returns the first space-separated word with its first letter upper-cased and the rest
     * lower-cased, so "aLPHA beta" gives "Alpha". Null or empty names become the deleted-user
     * string, with a fixed English fallback when context is null.
     */
    public String getName(String name,Context context) {
        String deletedName = context == null ? "Deleted User" : context.getString(R.string.deleted_user);
        if(name != null && !name.isEmpty()){
            try {
                // A leading space makes the first piece empty, so substring throws and the catch
                // returns name unchanged; " alpha" stays " alpha".
                String[] splitted = name.split(" ");
                String firstName = splitted[0];
                name = firstName.substring(0,1).toUpperCase()+firstName.substring(1).toLowerCase();
            }catch (Exception e){

            }

        } else {
            name = deletedName;
        }
        return name;
    }

    /**
     * Fixed durations in milliseconds: a day is 24 × 3,600,000, and YEAR_MILLIS is 365 ×
     * 86,400,000 with no leap day. MINUTE_MILLIS drives minutesDiff.
     */
    public static final long DAY_MILLIS = 86400000;
    public static final long YEAR_MILLIS = 31536000000l;
    public static final long HOUR_MILLIS = 3600000;
    public static final long MINUTE_MILLIS = 60000;
    public static final long SECOND_MILLIS = 1000;

    /**
     * False for null or empty input; otherwise the whole text must match Android's
     * Patterns.EMAIL_ADDRESS, not merely contain an address.
     */
    public boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
