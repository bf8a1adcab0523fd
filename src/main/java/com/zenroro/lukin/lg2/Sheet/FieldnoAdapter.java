/*
 * Shows one row for each string in the list it is given, in list order. Row n shows string n and,
 * for the first ten rows, a numbered image. A tap stores the row's 1-based number in Base.fieldno
 * and then reads the user's Carding entries once. If the first entry allows it, the tap opens
 * TimeActivity and finishes the screen held in FieldnoActivity.activity; otherwise it shows a
 * toast. The click handler uses the context captured when a row view is created.
 */
package com.zenroro.lukin.lg2.Sheet;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenroro.lukin.lg2.R;
import com.zenroro.lukin.lg2.TimeActivity;
import com.zenroro.lukin.lg2.Utils.Base;

import java.util.List;

public class FieldnoAdapter extends RecyclerView.Adapter<FieldnoAdapter.ViewHolder>{

    /**
     * Set from the parent each time a row view is created, which always happens before any row can
     * be bound or tapped.
     */
    private Context context;


    // Our data set.
    private List<String> mData;

    /**
     * Keeps the caller's list itself, so the caller's later edits show up here once it notifies
     * the adapter.
     */
    public FieldnoAdapter(List<String> data) {
        mData = data;

    }

    // Provide a reference to the views for each data item.
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public ImageView fieldimg;
        public ImageView fieldgo;

        /**
         * Looks up the three child views once per holder, so binding a row does not search the
         * layout again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.fieldtext);
            fieldimg = itemView.findViewById(R.id.fieldimg);
            fieldgo = itemView.findViewById(R.id.fieldgo);


        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_field, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        context = parent.getContext();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.mTextView.setText(mData.get(position));

        // Matches on the 1-based row number as text: position 0 gives "1" and one_05, and position
        // 9 gives "10" and ten_05. From position 10 on, no case matches and the image is not set
        // here.
        switch(String.valueOf(position +1)){
            case "1":
                holder.fieldimg.setImageResource(R.drawable.one_05);
                break;
            case "2":
                holder.fieldimg.setImageResource(R.drawable.two_05);
                break;
            case "3":
                holder.fieldimg.setImageResource(R.drawable.three_05);
                break;
            case "4":
                holder.fieldimg.setImageResource(R.drawable.four_05);
                break;
            case "5":
                holder.fieldimg.setImageResource(R.drawable.five_05);
                break;
            case "6":
                holder.fieldimg.setImageResource(R.drawable.six_05);
                break;
            case "7":
                holder.fieldimg.setImageResource(R.drawable.seven_05);
                break;
            case "8":
                holder.fieldimg.setImageResource(R.drawable.eight_05);
                break;
            case "9":
                holder.fieldimg.setImageResource(R.drawable.nine_05);
                break;
            case "10":
                holder.fieldimg.setImageResource(R.drawable.ten_05);
                break;
        }


        // Set the click listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before the read starts because the check below compares against it. The
                // position is the one captured when this row was bound, so the third row stores
                // "3".
                Base.fieldno=String.valueOf(position +1);

                // Reads the user's Carding entries once; the listener is not kept after it fires.
                // If there are no entries, the loop never runs and the tap does nothing.
                FirebaseDatabase.getInstance().getReference().child("ID").child(Base.user.getUid()).child("Profile").child("Carding").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        // Only the first entry is checked.
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            // An entry whose key and value are both "x" opens the time screen.
                            if (postSnapshot.getKey().equals("x") && postSnapshot.getValue().toString().equals("x")) {
                                Intent intent = new Intent();
                                intent.setClass(context,TimeActivity.class);
                                context.startActivity(intent);
                                // Finishes the screen through its static field, so the list is not
                                // left behind the time screen.
                                FieldnoActivity.activity.finish();
                                break;
                            } else if (postSnapshot.getKey().equals(Base.field) && postSnapshot.getValue().toString().equals(Base.fieldno)) {
                                Intent intent = new Intent();
                                intent.setClass(context,TimeActivity.class);
                                context.startActivity(intent);
                                FieldnoActivity.activity.finish();
                                break;
                            } else  {
                                // Any other entry keeps the user on this list.
                                Toast.makeText(context, "你已報名其他場活動", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });


            }
        });
        // Set the long click listener.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {


                // Returning true consumes the long press, so it does not also fire the tap
                // handler.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        // Uses the list's size at call time, so rows added by the caller appear only after it
        // notifies the adapter.
        return mData.size();
    }

}
