/*
 * Shows the item being reported and stores a report for it in Firestore. onCreate reads
 * report_type from the launching intent, picks the matching text and image extras, shows them, and
 * wires the Send button to sendReport. sendReport checks that a reason was typed, then builds one
 * map from every intent extra plus the reporter's uid, the reason and a server-ready Timestamp,
 * and adds it to "reports". The screen closes only after the write succeeds. On failure the button
 * is enabled again so the same report can be retried.
 */
package com.teldazo.loome.Settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;
import com.teldazo.loome.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Report form for a user, a post or a comment (extra report_type). Shows what is reported, takes a
 * reason and stores one document in the "reports" collection.
 */
public class ReportActivity extends AppCompatActivity {

    /**
     * Both fields are filled when the activity object is constructed. sendReport calls getUid on
     * firebaseUser without a null check, so this screen expects a signed-in user.
     */
    FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
    FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

    Toolbar toolbarReport;
    ImageView imageViewReportImage;
    TextView textViewReportTexts;
    EditText editTextReportReason;
    Button buttonReportSend;
    /**
     * report_texts and report_image stay null when the caller did not send the matching extras;
     * the image check in onCreate handles a null image.
     */
    String report_type, report_texts, report_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity);

        toolbarReport = findViewById(R.id.toolbarReport);
        imageViewReportImage = findViewById(R.id.imageViewReportImage);
        textViewReportTexts = findViewById(R.id.textViewReportTexts);
        editTextReportReason = findViewById(R.id.editTextReportReason);
        buttonReportSend = findViewById(R.id.buttonReportSend);

        setSupportActionBar(toolbarReport);
        getSupportActionBar().setTitle(R.string.toolbar_title_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarReport.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each caller sends the reported text and image under keys named after its report type.
        report_type = getIntent().getStringExtra("report_type");
        // Comparing from the literal side means a missing report_type (null) does not throw and
        // falls through to the user branch.
        if ("report_post".equals(report_type)) {
            report_texts = getIntent().getStringExtra("post_texts");
            report_image = getIntent().getStringExtra("post_image");
        } else if ("report_comment".equals(report_type)) {
            report_texts = getIntent().getStringExtra("comment_texts");
            report_image = getIntent().getStringExtra("comment_image");
        } else {
            report_texts = getIntent().getStringExtra("user_texts");
            report_image = getIntent().getStringExtra("user_image");
        }

        textViewReportTexts.setText(report_texts);
        // "image" is the placeholder value for no picture.
        if (report_image == null || report_image.equals("image")) {
            imageViewReportImage.setVisibility(View.GONE);
        } else {
            // Picasso loads the image asynchronously, so the view may stay empty for a moment
            // after the screen appears.
            Picasso.get().load(report_image).into(imageViewReportImage);
        }

        buttonReportSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport();
            }
        });
    }

    private void sendReport() {
        String report_reason = editTextReportReason.getText().toString().trim();
        // Because the text is trimmed first, a reason made only of spaces counts as empty and
        // nothing is sent.
        if (report_reason.isEmpty()) {
            Toast.makeText(this, R.string.please_enter_report_reason, Toast.LENGTH_SHORT).show();
            return;
        }

        // The report keeps every extra the caller sent, plus who reported, why and when.
        Map<String, Object> report = new HashMap<>();
        // Extras are copied as they are, so the stored report also holds report_type and the
        // type-specific text and image keys. The three puts below come after the loop, so if the
        // caller sent an extra named report_from, report_reason or report_date, it is overwritten.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                report.put(key, extras.get(key));
            }
        }
        report.put("report_from", firebaseUser.getUid());
        report.put("report_reason", report_reason);
        report.put("report_date", Timestamp.now());

        // Disabled before the asynchronous add so a second tap cannot store a duplicate report
        // while the first write is pending.
        buttonReportSend.setEnabled(false);
        firebaseFirestore.collection("reports").add(report).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {
                Toast.makeText(ReportActivity.this, R.string.report_sent, Toast.LENGTH_SHORT).show();
                finish();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only the failure path re-enables the button; the typed reason stays in the
                // field, so the user can tap Send again.
                buttonReportSend.setEnabled(true);
                Toast.makeText(ReportActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
