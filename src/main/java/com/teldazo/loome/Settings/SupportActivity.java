/*
 * Lets the signed-in user send support messages and see the ones sent before. onCreate reads the
 * user's uid and the optional name and image extras, sets up the list, and calls loadSupport.
 * sendSupport validates the text and adds a SupportClass holding the uid, name, image, device
 * description, text and current date to "support". After each successful send, loadSupport runs
 * again. loadSupport refills arrayListSupport with the user's messages, newest first, and
 * SupportAdapter reads that same list to draw the rows.
 */
package com.teldazo.loome.Settings;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.teldazo.loome.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Sends a support message as a SupportClass entry in the "support" collection and lists the
 * user's own earlier messages, newest first. Extras user_name and user_image may be null.
 */
public class SupportActivity extends AppCompatActivity {

    /**
     * Filled when the activity object is constructed. onCreate calls getUid on it directly, so a
     * signed-in user is required before this screen opens.
     */
    FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
    FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
    String currentUser, user_name, user_image;

    Toolbar toolbarSupport;
    EditText editTextSupportMessage;
    Button buttonSupportSend;
    TextView textViewSupportEarlier;
    RecyclerView recyclerViewSupport;
    /**
     * Owned by the activity, written only by loadSupport and read by SupportAdapter. It is cleared
     * and refilled in place, so the adapter never needs a new list reference.
     */
    ArrayList<SupportClass> arrayListSupport = new ArrayList<>();
    SupportAdapter supportAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_activity);

        currentUser = firebaseUser.getUid();
        user_name = getIntent().getStringExtra("user_name");
        user_image = getIntent().getStringExtra("user_image");

        toolbarSupport = findViewById(R.id.toolbarSupport);
        editTextSupportMessage = findViewById(R.id.editTextSupportMessage);
        buttonSupportSend = findViewById(R.id.buttonSupportSend);
        textViewSupportEarlier = findViewById(R.id.textViewSupportEarlier);
        recyclerViewSupport = findViewById(R.id.recyclerViewSupport);

        setSupportActionBar(toolbarSupport);
        getSupportActionBar().setTitle(R.string.toolbar_title_support);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarSupport.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        supportAdapter = new SupportAdapter();
        recyclerViewSupport.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewSupport.setAdapter(supportAdapter);

        buttonSupportSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSupport();
            }
        });

        // The first load. Until it returns, the adapter has zero rows.
        loadSupport();
    }

    private void sendSupport() {
        String support_texts = editTextSupportMessage.getText().toString().trim();
        // The text is trimmed first, so a message of only spaces is rejected here.
        if (support_texts.isEmpty()) {
            Toast.makeText(this, R.string.please_type_message_to_send, Toast.LENGTH_SHORT).show();
            return;
        }

        // support_info carries the device the message was sent from.
        String support_info = Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
        // new Date() uses the device clock, and loadSupport sorts by support_date, so the order of
        // messages follows the clocks of the devices that sent them. support_info has the form
        // "<manufacturer> <model>, Android <release>".
        SupportClass supportClass = new SupportClass(currentUser, user_name, user_image, support_info, support_texts, new Date());

        // Disabled until the write finishes so repeated taps cannot add the same message twice.
        buttonSupportSend.setEnabled(false);
        firebaseFirestore.collection("support").add(supportClass).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {
                buttonSupportSend.setEnabled(true);
                editTextSupportMessage.setText("");
                Toast.makeText(SupportActivity.this, R.string.support_sent, Toast.LENGTH_SHORT).show();
                // Reloads so the message just sent appears at the top, since it carries the newest
                // support_date.
                loadSupport();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                buttonSupportSend.setEnabled(true);
                // The typed text is left in place on failure, so tapping Send again resends it.
                Toast.makeText(SupportActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadSupport() {
        // An equality filter on support_user combined with orderBy on support_date needs a
        // Firestore composite index. Without one, the get fails, and no failure listener is
        // attached here.
        firebaseFirestore.collection("support")
                .whereEqualTo("support_user", currentUser)
                .orderBy("support_date", Query.Direction.DESCENDING)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // Cleared before refilling so a reload replaces the rows instead of adding
                        // duplicates of messages already shown.
                        arrayListSupport.clear();
                        for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                            arrayListSupport.add(documentSnapshot.toObject(SupportClass.class));
                        }
                        supportAdapter.notifyDataSetChanged();
                        // The "earlier" heading shows only when at least one earlier message
                        // exists.
                        textViewSupportEarlier.setVisibility(arrayListSupport.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                });
    }

    /**
     * A non-static inner class, so it reads the activity's arrayListSupport directly instead of
     * holding its own copy.
     */
    class SupportAdapter extends RecyclerView.Adapter<SupportAdapter.SupportHolder> {

        @Override
        public SupportHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            return new SupportHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.support_item, parent, false));
        }

        @Override
        public void onBindViewHolder(SupportHolder holder, int position) {
            SupportClass supportClass = arrayListSupport.get(position);
            holder.textViewSupportItemTexts.setText(supportClass.getSupport_texts());
            // The pattern gives a short weekday, the day number, a short month name, the year and
            // 24-hour time. Locale.ENGLISH keeps the names in English whatever the device
            // language.
            holder.textViewSupportItemDate.setText(new SimpleDateFormat("EEE, d MMM yyyy, HH:mm", Locale.ENGLISH).format(supportClass.getSupport_date()));
        }

        @Override
        public int getItemCount() {
            // The count is the list size, so each position given to onBindViewHolder is a valid
            // index into arrayListSupport.
            return arrayListSupport.size();
        }

        class SupportHolder extends RecyclerView.ViewHolder {
            TextView textViewSupportItemTexts, textViewSupportItemDate;

            SupportHolder(View itemView) {
                super(itemView);
                textViewSupportItemTexts = itemView.findViewById(R.id.textViewSupportItemTexts);
                textViewSupportItemDate = itemView.findViewById(R.id.textViewSupportItemDate);
            }
        }
    }
}
