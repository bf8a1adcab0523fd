/*
 * Third step of the sign-up flow. It requires a non-empty self-introduction, stores it as be in
 * the shared Base.infocard and opens Sheet4Activity; otherwise a toast asks for it.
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

public class Sheet3Activity extends AppCompatActivity {
    private EditText introedit;
    private Button next;
    /**
     * Static handle set in onCreate, like the other sheet steps.
     */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_sheet3);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        introedit = findViewById(R.id.introedit);
        next = findViewById(R.id.intronext);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only exactly empty text is rejected; spaces alone pass.
                if(!introedit.getText().toString().equals("")){
                    Base.infocard.setBe(introedit.getText().toString());
                    Intent intent = new Intent(Sheet3Activity.this, Sheet4Activity.class);
                    startActivity(intent);
                }
                else{
                    Toast.makeText(getApplicationContext(), "請填妥資料", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
