/*
 * Binds a Firestore-backed list of chat messages into a RecyclerView, drawing messages sent by the
 * signed-in user with the right-hand layout and everyone else's with the left-hand one.
 * getItemViewType compares each message's sender to the current user's UID, and onCreateViewHolder
 * inflates the matching layout and holder for that type. onBindViewHolder casts the holder back by
 * the same type and fills it. Each message shows as either an image or text, chosen by whether its
 * image field is empty, and right-hand messages also toggle a sent or seen tick. The signed-in
 * user is read once when the adapter is built and is shared by the type and bind steps.
 */
package com.teldazo.loome.Message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.squareup.picasso.Picasso;
import com.teldazo.loome.Chats.ChatsClassNew;
import com.teldazo.loome.R;

import java.text.SimpleDateFormat;

public class MessageFirestore extends FirestoreRecyclerAdapter<ChatsClassNew, RecyclerView.ViewHolder> {

    private OnItemClickListener listener;
    /**
     * Captured once at construction, so a user is expected to be signed in by then;
     * getItemViewType and onBindViewHolder both call getUid on it, which would throw a
     * NullPointerException if it were null.
     */
    final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
    /**
     * The two view types returned by getItemViewType and switched on by onCreateViewHolder and
     * onBindViewHolder; they must stay distinct.
     */
    private static final int VIEW_TYPE_LEFT = 0;
    private static final int VIEW_TYPE_RIGHT = 1;
    ChatsClassNew chatsClassNew;


    public MessageFirestore(FirestoreRecyclerOptions<ChatsClassNew> options){
        super(options);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, int position, @NonNull ChatsClassNew model) {
        chatsClassNew = model;
        if (holder.getItemViewType() == VIEW_TYPE_RIGHT) {

            MessageHolderRight messageHolderRight = (MessageHolderRight) holder;

            // A non-null, non-empty image URL selects image mode, and null or an empty string
            // falls back to the text bubble. Both layouts are set on every bind because holders
            // are recycled and may still show the other mode from an earlier message.
            if(model.getChat_image() != null && !model.getChat_image().equals("")){
                messageHolderRight.linearLayoutChatText.setVisibility(View.GONE);
                messageHolderRight.linearLayoutChatImage.setVisibility(View.VISIBLE);
                Picasso.get().load(model.getChat_image()).into(messageHolderRight.textViewChatImage);

                // The pattern gives an unpadded day and month, a two-digit year and a 12-hour
                // clock, so day 5 of month 3 at 14:07 renders as 5-3-yy 2:07 with the locale's PM
                // marker appended.
                String date = new SimpleDateFormat("d-M-yy h:mm a").format(model.getChat_datesent().getTime());
                messageHolderRight.textViewChatImageDate.setText(date);

                // Only the exact string "no" counts as unseen, and any other value shows the seen
                // tick. The sender check repeats the condition that chose this view type, and each
                // branch sets both icons so a recycled holder never shows both at once.
                if(model.getChat_seenchat().equals("no")) {
                    if(model.getChat_sender().equals(firebaseUser.getUid())) {
                        messageHolderRight.imageViewChatImageSent.setVisibility(View.VISIBLE);
                        messageHolderRight.imageViewChatImageSeen.setVisibility(View.GONE);
                    }
                }else{
                    if(model.getChat_sender().equals(firebaseUser.getUid())) {
                        messageHolderRight.imageViewChatImageSeen.setVisibility(View.VISIBLE);
                        messageHolderRight.imageViewChatImageSent.setVisibility(View.GONE);
                    }
                }

            }else {
                messageHolderRight.textViewChatText.setText(model.getChat_message());
                messageHolderRight.linearLayoutChatText.setVisibility(View.VISIBLE);
                messageHolderRight.linearLayoutChatImage.setVisibility(View.GONE);

                String date = new SimpleDateFormat("d-M-yy h:mm a").format(model.getChat_datesent().getTime());
                messageHolderRight.textViewChatDate.setText(date);

                if(model.getChat_seenchat().equals("no")) {
                    if(model.getChat_sender().equals(firebaseUser.getUid())) {
                        messageHolderRight.imageViewChatSent.setVisibility(View.VISIBLE);
                        messageHolderRight.imageViewChatSeen.setVisibility(View.GONE);
                    }
                }else{
                    if(model.getChat_sender().equals(firebaseUser.getUid())) {
                        messageHolderRight.imageViewChatSeen.setVisibility(View.VISIBLE);
                        messageHolderRight.imageViewChatSent.setVisibility(View.GONE);
                    }
                }

            }

            // Only adapter position 0 gets the extra spacer; every other position hides it
            // explicitly, so a recycled holder that once sat at position 0 does not keep it.
            if(position == 0){
                messageHolderRight.viewChatSpace.setVisibility(View.VISIBLE);
            }else{
                messageHolderRight.viewChatSpace.setVisibility(View.GONE);
            }

        }
        else if (holder.getItemViewType() == VIEW_TYPE_LEFT) {

            MessageHolderLeft messageHolderLeft = (MessageHolderLeft) holder;

            // The left-hand branch sets only content, date and spacer; no sent or seen tick is
            // changed for other users' messages.
            if(model.getChat_image() != null && !model.getChat_image().equals("")){
                messageHolderLeft.linearLayoutChatText.setVisibility(View.GONE);
                messageHolderLeft.linearLayoutChatImage.setVisibility(View.VISIBLE);
                Picasso.get().load(model.getChat_image()).into(messageHolderLeft.textViewChatImage);

                String date = new SimpleDateFormat("d-M-yy h:mm a").format(model.getChat_datesent().getTime());
                messageHolderLeft.textViewChatImageDate.setText(date);

            }else {
                messageHolderLeft.linearLayoutChatText.setVisibility(View.VISIBLE);
                messageHolderLeft.linearLayoutChatImage.setVisibility(View.GONE);
                messageHolderLeft.textViewChatText.setText(model.getChat_message());

                String date = new SimpleDateFormat("d-M-yy h:mm a").format(model.getChat_datesent().getTime());
                messageHolderLeft.textViewChatDate.setText(date);

            }

            if(position == 0){
                messageHolderLeft.viewChatSpace.setVisibility(View.VISIBLE);
            }else{
                messageHolderLeft.viewChatSpace.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public int getItemViewType(int position) {
        // getItem returns the snapshot at this position already converted to ChatsClassNew; a
        // sender equal to the signed-in UID goes right, and every other sender goes left.
        ChatsClassNew chat = getItem(position);
        if(chat.getChat_sender().equals(firebaseUser.getUid())){
            return VIEW_TYPE_RIGHT;
        }else{
            return VIEW_TYPE_LEFT;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType other than VIEW_TYPE_RIGHT falls through to the left layout; attachToRoot
        // is false because RecyclerView attaches the item view itself.
        if (viewType == VIEW_TYPE_RIGHT) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.message_item_right, parent, false);
            return new MessageHolderRight(v);

        }
        else {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.message_item_left, parent, false);
            return new MessageHolderLeft(v);

        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback contract receiving the clicked item's DocumentSnapshot and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(DocumentSnapshot documentSnapshot, int position);
    }


    /**
     * Looks up the views of message_item_right once by ID, so binding does no repeated
     * findViewById calls; it carries separate tick icons for the text bubble and the image bubble.
     */
    class MessageHolderRight extends RecyclerView.ViewHolder {

        TextView textViewChatText, textViewChatDate, textViewChatImageDate;
        ImageView imageViewChatSent, imageViewChatSeen, textViewChatImage, imageViewChatImageSent, imageViewChatImageSeen;
        View viewChatSpace;
        LinearLayout linearLayoutChatText, linearLayoutChatImage;

        public MessageHolderRight(View view) {
            super(view);

            textViewChatText = view.findViewById(R.id.textViewChatText);
            textViewChatDate = view.findViewById(R.id.textViewChatDate);
            imageViewChatSent = view.findViewById(R.id.imageViewChatSent);
            imageViewChatSeen = view.findViewById(R.id.imageViewChatSeen);
            viewChatSpace = view.findViewById(R.id.viewChatSpace);
            linearLayoutChatText = view.findViewById(R.id.linearLayoutChatText);
            linearLayoutChatImage = view.findViewById(R.id.linearLayoutChatImage);
            textViewChatImage = view.findViewById(R.id.textViewChatImage);
            imageViewChatImageSent = view.findViewById(R.id.imageViewChatImageSent);
            imageViewChatImageSeen = view.findViewById(R.id.imageViewChatImageSeen);
            textViewChatImageDate = view.findViewById(R.id.textViewChatImageDate);
        }
    }

    /**
     * Holds the views of message_item_left that the left branch of onBindViewHolder sets.
     */
    class MessageHolderLeft extends RecyclerView.ViewHolder {

        TextView textViewChatText, textViewChatDate, textViewChatImageDate;
        ImageView textViewChatImage, imageViewChatImageSent, imageViewChatImageSeen;
        View viewChatSpace;
        LinearLayout linearLayoutChatText, linearLayoutChatImage;

        public MessageHolderLeft(View view) {
            super(view);

            textViewChatText = view.findViewById(R.id.textViewChatText);
            textViewChatDate = view.findViewById(R.id.textViewChatDate);
            viewChatSpace = view.findViewById(R.id.viewChatSpace);
            linearLayoutChatText = view.findViewById(R.id.linearLayoutChatText);
            linearLayoutChatImage = view.findViewById(R.id.linearLayoutChatImage);
            textViewChatImage = view.findViewById(R.id.textViewChatImage);
            textViewChatImageDate = view.findViewById(R.id.textViewChatImageDate);

        }
    }

}
