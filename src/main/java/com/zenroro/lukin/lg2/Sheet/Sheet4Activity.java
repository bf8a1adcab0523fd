/*
 * Collects one free-text answer, stores it on the shared card in Base.infocard through setLike,
 * and then opens Sheet5Activity. An empty field only shows a short toast and keeps the user on
 * this screen. The static activity field lets SheetdoneActivity close this screen once the
 * questionnaire is reviewed.
 */
package com.zenroro.lukin.lg2.Sheet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenroro.lukin.lg2.R;
import com.zenroro.lukin.lg2.Utils.Base;

public class Sheet4Activity extends AppCompatActivity {
    private Button next;
    private EditText habitedit;
    /**
     * Assigned in onCreate, so it refers to the most recently created instance;
     * SheetdoneActivity.onCreate calls finish on it.
     */
    public static Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_sheet4);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        habitedit = findViewById(R.id.habitedit);
        next = findViewById(R.id.hopenext);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty string is rejected; text made of spaces passes and is
                // stored as typed.
                if(!habitedit.getText().toString().equals("")){
                    Base.infocard.setLike(habitedit.getText().toString());
                    Intent intent = new Intent(Sheet4Activity.this,Sheet5Activity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(getApplicationContext(),"請填妥資料",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
