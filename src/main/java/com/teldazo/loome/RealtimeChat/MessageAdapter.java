/*
 * Shows a chat conversation in a RecyclerView, one row per MessageModel, using a single row layout
 * that holds both a sender card and a receiver card. onBindViewHolder compares each message's
 * sender id with the signed-in Firebase user, shows the matching card, and then shows either text
 * or an image loaded with Glide. On the receiver side, a message still marked "sent" is handed to
 * FirebaseDatabaseHelper.updateStatus together with the chat id from PreferencesManager. Tapping
 * either image view opens PhotoViewActivity with the message content in the "ImageLink" extra.
 */
package com.teldazo.loome.RealtimeChat;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.teldazo.loome.R;
import com.teldazo.loome.util.PreferencesManager;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.viewHolder> {

    /**
     * The constructor replaces this empty list with the caller's own list reference, so
     * getItemCount and onBindViewHolder read whatever that list holds at the moment they run.
     */
    ArrayList<MessageModel> messageModelArrayList = new ArrayList<>();
    Context context;
    public static final String TAG = "TAG";

    /**
     * Both helpers are assigned in onCreateViewHolder rather than in the constructor; RecyclerView
     * creates a holder before binding it, so onBindViewHolder finds them set, and each newly
     * created holder replaces both instances.
     */
    private FirebaseDatabaseHelper firebaseDatabaseHelper;
    private PreferencesManager preferencesManager;

    public MessageAdapter(ArrayList<MessageModel> messageModelArrayList, Context context) {
        this.messageModelArrayList = messageModelArrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);

        firebaseDatabaseHelper = new FirebaseDatabaseHelper(context);
        preferencesManager = new PreferencesManager(context);

        return new viewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, int position) {

        MessageModel messageModel = messageModelArrayList.get(position);


        // A null uid (no signed-in user) never equals the sender id, so in that case every message
        // falls to the receiver branch.
        if (messageModel.getSid().equals(FirebaseAuth.getInstance().getUid())){


            // Both cards are set on every bind because holders are recycled; a row that previously
            // showed the other side would otherwise keep its old visibility.
            holder.cvSender.setVisibility(View.VISIBLE);
            holder.cvReceiver.setVisibility(View.GONE);

            holder.tvSenderMessage.setText(messageModel.getMessage());
            holder.tvSenderDate.setText(messageModel.getTime());

            if (messageModel.getType().equals("text")){

                holder.ivSender.setVisibility(View.GONE);
                holder.tvSenderMessage.setVisibility(View.VISIBLE);
                holder.tvSenderMessage.setText(messageModel.getMessage());
            }else {
                // For any type other than "text", the message field is what Glide loads into the
                // image view, and the text view is hidden.
                holder.ivSender.setVisibility(View.VISIBLE);
                holder.tvSenderMessage.setVisibility(View.GONE);
                Glide.with(context).load(messageModel.message).into(holder.ivSender);
            }

            // Any status other than "seen", including "sent", gets the single check mark.
            if (messageModel.getStatus().equals("seen")){
                holder.ivMessageStatus.setImageResource(R.drawable.double_check);
            }else {
                holder.ivMessageStatus.setImageResource(R.drawable.ic_check);
            }

        }else {

            holder.cvSender.setVisibility(View.GONE);
            holder.cvReceiver.setVisibility(View.VISIBLE);

            holder.tvDate.setText(messageModel.getTime());

            if (messageModel.getType().equals("text")){

                holder.ivReceiver.setVisibility(View.GONE);
                holder.tvReceiverMessage.setVisibility(View.VISIBLE);
                holder.tvReceiverMessage.setText(messageModel.getMessage());

            }else {
                holder.ivReceiver.setVisibility(View.VISIBLE);
                holder.tvReceiverMessage.setVisibility(View.GONE);

                Glide.with(context).load(messageModel.message).into(holder.ivReceiver);
            }

            // Only incoming messages still at "sent" are reported through updateStatus.
            // Exceptions, such as a null status or a failing helper call, are logged and not
            // rethrown, so the row still finishes binding.
            try {
                if (messageModel.getStatus().equals("sent")){
                    firebaseDatabaseHelper.updateStatus(messageModel,preferencesManager.getChatId());
                }
            } catch (Exception e) {
                Log.e(TAG, "onBindViewHolder: EXC"+e.toString());
            }

        }

        // Listeners are reattached on every bind so that the captured messageModel matches the
        // row's current position after recycling. An image view set to GONE gets no taps, so only
        // the visible side can open the viewer.
        holder.ivSender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: Click Is Workinghow to");
                Intent intent = new Intent(context,PhotoViewActivity.class);
                intent.putExtra("ImageLink",messageModel.message);
                context.startActivity(intent);
            }
        });
        holder.ivReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: Click Is Workinghow to");
                Intent intent = new Intent(context,PhotoViewActivity.class);
                intent.putExtra("ImageLink",messageModel.message);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return messageModelArrayList.size();
    }

    public class viewHolder extends RecyclerView.ViewHolder {

        private ImageView ivSender;
        private ImageView ivReceiver;
        private ImageView ivMessageStatus;
        private TextView tvSenderMessage;
        private TextView tvSenderDate;
        private TextView tvSenderName;
        private TextView tvReceiverMessage;
        private TextView tvDate;
        private TextView tvReceiverName;
        private CardView cvSender;
        private CardView cvReceiver;
        public viewHolder(@NonNull View itemView) {
            super(itemView);

            ivSender = itemView.findViewById(R.id.ivSender);
            ivReceiver = itemView.findViewById(R.id.ivReceiver);
            ivMessageStatus = itemView.findViewById(R.id.ivMessageStatus);
            tvSenderMessage = itemView.findViewById(R.id.tvSenderMessage);
            tvSenderDate = itemView.findViewById(R.id.tvSenderDate);
            tvSenderName = itemView.findViewById(R.id.tvSenderName);
            tvReceiverMessage = itemView.findViewById(R.id.tvReceiverMessage);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvReceiverName = itemView.findViewById(R.id.tvReceiverName);
            cvSender = itemView.findViewById(R.id.cvSender);
            cvReceiver = itemView.findViewById(R.id.cvReceiver);

        }
    }
}
