/*
 * Collects the last questionnaire answer, stores it with setHope on the shared Base.infocard, and
 * opens SheetdoneActivity for review. An empty field only shows a short toast. SheetdoneActivity
 * finishes this screen through its static activity field, together with the earlier sheet screens.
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

public class Sheet5Activity extends AppCompatActivity {
    private Button next;
    private EditText hopeedit;
    /**
     * Holds the latest created instance, assigned in onCreate, so SheetdoneActivity.onCreate can
     * finish it.
     */
    public static Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_sheet5);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        hopeedit = findViewById(R.id.hopeedit);
        // Uses the same hopenext id as Sheet4Activity; the lookup resolves within this activity's
        // own layout.
        next = findViewById(R.id.hopenext);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty string is rejected; whitespace passes and is stored as
                // typed.
                if(!hopeedit.getText().toString().equals("")){
                    Base.infocard.setHope(hopeedit.getText().toString());
                    Intent intent = new Intent(Sheet5Activity.this,SheetdoneActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(getApplicationContext(),"請填妥資料",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
