/*
 * First step of a card sign-up flow. It collects school, department, height and age, and only when
 * all four are non-empty copies them into the shared Base.infocard and opens Sheet2Activity. Later
 * steps add to the same Base.infocard, so these values are written before moving on.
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

public class Sheet1Activity extends AppCompatActivity {
    private EditText schooledit, classedit, heightedit, ageedit;
    private Button next;
    /**
     * Static handle to the running instance, set in onCreate and reachable from other classes.
     */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_sheet1);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setupedit();
        next = findViewById(R.id.sheet2next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkfill()){
                    // Copying happens only after checkfill passes, so Base.infocard never receives
                    // a partly empty step.
                    readedit();
                    Intent intent = new Intent(Sheet1Activity.this, Sheet2Activity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void setupedit(){
        schooledit = findViewById(R.id.schooledit);
        classedit = findViewById(R.id.classedit);
        heightedit = findViewById(R.id.heightedit);
        ageedit = findViewById(R.id.ageedit);
    }

    private void readedit(){
        Base.infocard.setSchool(schooledit.getText().toString());
        Base.infocard.setDepartment(classedit.getText().toString());
        Base.infocard.setHeight(heightedit.getText().toString());
        Base.infocard.setAge(ageedit.getText().toString());
    }

    /**
     * Checks in order school, department, height, age. The first exactly empty field gets a toast
     * and focus, and the method returns false.
     */
    private boolean checkfill(){
        if(schooledit.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(), "請填妥資料", Toast.LENGTH_SHORT).show();
            schooledit.requestFocus();
            return false;
        }
        else if(classedit.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(), "請填妥資料", Toast.LENGTH_SHORT).show();
            classedit.requestFocus();
            return false;
        }
        else if(heightedit.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(), "請填妥資料", Toast.LENGTH_SHORT).show();
            heightedit.requestFocus();
            return false;
        }
        else if(ageedit.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(), "請填妥資料", Toast.LENGTH_SHORT).show();
            ageedit.requestFocus();
            return false;
        }
        else{
            return true;
        }
    }
}
