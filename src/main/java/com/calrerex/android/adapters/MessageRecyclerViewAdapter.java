/*
 * Binds chat messages to rows: the writer's name, the text and the date-time string are set as
 * given, and the writer's photo is loaded by Glide from its URI. Glide decodes the photo as a
 * bitmap and center-crops it, and a custom target wraps it in a circular RoundedBitmapDrawable
 * before it is shown. The adapter only reads the list handed to it.
 */
package com.calrerex.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.calrerex.android.R;
import com.calrerex.android.recyclerviews.MessageRecyclerView;

import java.util.List;

/**
 * Binds chat messages to rows with the writer's circular photo and name, the text and its local
 * date and time.
 */
public class MessageRecyclerViewAdapter extends RecyclerView.Adapter<MessageRecyclerViewAdapter.ViewHolder> {

    /**
     * The reference is final but the contents belong to the caller, who must notify the adapter
     * after changing them.
     */
    private final List<MessageRecyclerView> messageRecyclerViews;
    private Context context;

    public MessageRecyclerViewAdapter(List<MessageRecyclerView> messageRecyclerViews, Context context) {
        this.messageRecyclerViews = messageRecyclerViews;
        this.context = context;
    }

    /**
     * Finds the photo, name, text and time views once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView MessagerImage;
        public TextView MessagerName, Message, DateTime;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            MessagerImage = itemView.findViewById(R.id.messager_image);
            MessagerName = itemView.findViewById(R.id.messager_name);
            Message = itemView.findViewById(R.id.message);
            DateTime = itemView.findViewById(R.id.message_time);
        }
    }

    @NonNull
    @Override
    public MessageRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_recycler_view, parent, false);

        return new MessageRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageRecyclerViewAdapter.ViewHolder holder, int position) {
        final MessageRecyclerView messageRecyclerView = messageRecyclerViews.get(position);

        holder.MessagerName.setText(messageRecyclerView.getMessagersName());
        holder.Message.setText(messageRecyclerView.getMessage());
        // Shown as stored; no formatting or time-zone change happens here.
        holder.DateTime.setText(messageRecyclerView.getDateTime());

        // asBitmap is needed so the target receives a Bitmap that RoundedBitmapDrawableFactory can
        // wrap.
        Glide.with(context)
                .load(messageRecyclerView.getMessagersURI())
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(holder.MessagerImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.MessagerImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return messageRecyclerViews.size();
    }
}
