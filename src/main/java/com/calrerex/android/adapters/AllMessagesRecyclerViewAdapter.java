/*
 * Shows conversations as rows. Each bind sets the other person's name and last message time, loads
 * their photo with Glide into a circular drawable, and attaches a click that opens
 * MessageActivity. The click passes the same four extra keys the profile screen's message button
 * uses, taking both ids, the name and the photo address from the row's item, so the chat opens
 * between that pair of users.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.calrerex.android.R;
import com.calrerex.android.activities.MessageActivity;
import com.calrerex.android.recyclerviews.AllMessagesRecyclerView;

import java.util.List;

/**
 * Binds conversations to rows with the other person's circular photo, name and last message time.
 * A row opens the chat with that person.
 */
public class AllMessagesRecyclerViewAdapter extends RecyclerView.Adapter<AllMessagesRecyclerViewAdapter.ViewHolder> {

    private final List<AllMessagesRecyclerView> allMessagesRecyclerViews;
    /**
     * Used for Glide, resources and starting the chat; it can be a non-activity context, which is
     * why the intent gets FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;

    public AllMessagesRecyclerViewAdapter(List<AllMessagesRecyclerView> allMessagesRecyclerViews, Context context) {
        this.allMessagesRecyclerViews = allMessagesRecyclerViews;
        this.context = context;
    }

    /**
     * Holds the row's views, looked up once when the holder is created and reused each time the
     * row is recycled.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout ConversationLayout;
        public ImageView ReceiverImage;
        public TextView ReceiverName, LastMessageTime;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            ConversationLayout = itemView.findViewById(R.id.conversation_layout);
            ReceiverImage = itemView.findViewById(R.id.receiver_image);
            ReceiverName = itemView.findViewById(R.id.receiver_name);
            LastMessageTime = itemView.findViewById(R.id.last_message_time);
        }
    }

    @NonNull
    @Override
    public AllMessagesRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_messages_recycler_view, parent, false);

        return new AllMessagesRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AllMessagesRecyclerViewAdapter.ViewHolder holder, int position) {
        // Final so the click listener created below can read this row's item.
        final AllMessagesRecyclerView allMessagesRecyclerView = allMessagesRecyclerViews.get(position);

        holder.ReceiverName.setText(allMessagesRecyclerView.getName());
        holder.LastMessageTime.setText(allMessagesRecyclerView.getLastmessagetime());

        // Glide is tied to the adapter's context. Loading into the same view target when a holder
        // is recycled replaces that view's earlier request, so a late photo does not land on the
        // wrong row.
        Glide.with(context)
                .load(allMessagesRecyclerView.getUri())
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(holder.ReceiverImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.ReceiverImage.setImageDrawable(circularBitmapDrawable);
                    }
                });

        holder.ConversationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Open = new Intent(context, MessageActivity.class);
                // The sender is the id stored in the item and the receiver is the other person's
                // id; MessageActivity reads these keys.
                Open.putExtra("messagers_uid", allMessagesRecyclerView.getMyuid());
                Open.putExtra("receivers_uid", allMessagesRecyclerView.getRec_uid());
                Open.putExtra("receiver_name", allMessagesRecyclerView.getName());
                Open.putExtra("receiver_uri", allMessagesRecyclerView.getUri());
                // Starting an activity from a context that is not an activity needs a new task,
                // and an application context would fail without this flag.
                Open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Open);
            }
        });
    }

    @Override
    public int getItemCount() {
        return allMessagesRecyclerViews.size();
    }
}
