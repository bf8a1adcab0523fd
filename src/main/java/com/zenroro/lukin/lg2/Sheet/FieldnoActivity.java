package com.zenroro.lukin.lg2.Sheet;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenroro.lukin.lg2.R;
import com.zenroro.lukin.lg2.Utils.Base;

import java.util.ArrayList;

/**
 * Lists one count per entry under Activity_quantity for the field in Base.field. FieldnoAdapter
 * finishes this screen through the static activity reference.
 */
public class FieldnoActivity extends AppCompatActivity {


    /**
     * Set in onCreate so FieldnoAdapter can finish this screen after it opens TimeActivity.
     */
    public static Activity activity;
    private RecyclerView mRecyclerView;
    /**
     * The adapter holds this same list. Each data change replaces it with one entry per child, in
     * the children's order, so row n is activity n.
     */
    private ArrayList<String> number=new ArrayList<String>();
    /**
     * Activity_quantity of the field this screen shows, and the listener on it, removed when this
     * screen is destroyed.
     */
    private DatabaseReference quantities;
    private ValueEventListener quantity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_taipei);

        // This listener stays attached until onDestroy. It fires once now and again on every later
        // change under this path.
        quantities = FirebaseDatabase.getInstance().getReference().child("Activity_quantity").child(Base.field);
        quantity = quantities.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                number.clear();
                if (dataSnapshot.exists()) {
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        // Each count keeps its child's row, whenever its read returns.
                        final int row = number.size();
                        number.add("");

                        // The child's value is used as a key, so it must be non-null. Each read
                        // fetches the users for the current gender under one activity.
                        FirebaseDatabase.getInstance().getReference().child("Activity").child(Base.field).
                                child(postSnapshot.getValue().toString()).child("All_User_ID").
                                child(Base.gender).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                String sex;
                                // Any value other than exactly "Male" takes the second suffix.
                                if (Base.gender.equals("Male")){
                                    sex="男";
                                }else{
                                    sex="女";
                                }
                                // A read of an earlier change may return after the list shrank.
                                if (row >= number.size()) {
                                    return;
                                }
                                if (dataSnapshot.exists()) {
                                // For example, three user IDs give "3" followed by the suffix. A
                                // missing node gives "0" followed by the suffix.
                                number.set(row, String.valueOf(dataSnapshot.getChildrenCount())+sex);
                                }else{
                                    number.set(row, "0"+sex);
                                }
                                shownumber();
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }
                } else  {
                    Toast.makeText(getApplicationContext(),"該地區尚未有活動",Toast.LENGTH_LONG).show();
                }
                shownumber();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        // Initialize recycler view after a delay; counts that come later are announced by
        // shownumber.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView = findViewById(R.id.field_listview);

                        // Use the linear layout manager
                        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
                        manager.setOrientation(LinearLayoutManager.VERTICAL);
                        mRecyclerView.setLayoutManager(manager);

                        // Specify an adapter.
                        FieldnoAdapter mAdapter = new FieldnoAdapter(number);
                        // The adapter reads whatever the number list holds each time it binds or
                        // counts rows.
                        mRecyclerView.setAdapter(mAdapter);
                    }
                }, 1200);



    }

    /**
     * Tells the list, once it has its adapter, that the counts changed.
     */
    private void shownumber() {
        if (mRecyclerView != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        quantities.removeEventListener(quantity);
        super.onDestroy();
    }



}
