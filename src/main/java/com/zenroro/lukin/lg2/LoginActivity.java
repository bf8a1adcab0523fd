/*
 * Runs FirebaseUI sign-in with Facebook and Google as soon as the screen is created, then routes
 * the signed-in user. On a successful result the current user is stored in Base.user for the other
 * screens. A single read of ID/<uid>/Profile/Verification_Status then picks the next screen:
 * "True" goes to HomeActivity, and any other value or no value goes to EnrollActivity. In both
 * cases this activity finishes. A cancelled or failed sign-in starts nothing further and leaves
 * the screen open.
 */
package com.zenroro.lukin.lg2;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenroro.lukin.lg2.Utils.Base;
import com.zenroro.lukin.lg2.fragment.HomeActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

public class LoginActivity extends AppCompatActivity implements Executor{
    /**
     * Request code that ties the sign-in result back to this activity in onActivityResult.
     */
    private static int RC_SIGN_IN = 123;
    List<AuthUI.IdpConfig> providers= Arrays.asList(
            new AuthUI.IdpConfig.FacebookBuilder().build(),
            new AuthUI.IdpConfig.GoogleBuilder().build()
    );
    FirebaseDatabase database;

    public class EXTRA_ORIENTATION{}

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        database=FirebaseDatabase.getInstance();
        // Create and launch sign-in intent
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .setTheme(R.style.GreenTheme)
                        .setIsSmartLockEnabled(true,true)
                        .build(),
                RC_SIGN_IN);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            IdpResponse response = IdpResponse.fromResultIntent(data);

            if (resultCode == RESULT_OK) {

                // EnrollActivity and ChatroomActivity read Base.user, so it is set here before
                // either of them can start.
                FirebaseUser user=Base.user=FirebaseAuth.getInstance().getCurrentUser();
                final DatabaseReference firstlogin=database.getReference("ID").child(user.getUid()).child("Profile").child("Verification_Status");
                firstlogin.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // getValue returns null for a missing node, and the "True".equals check
                        // handles that null.
                        String first=dataSnapshot.getValue(String.class);
                        if ( dataSnapshot.exists() && "True".equals(first)){
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), HomeActivity.class);
                            startActivity(intent);
                            Log.d("tag","seq login");
                            LoginActivity.this.finish();
                        }else{
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), EnrollActivity.class);
                            startActivity(intent);
                            LoginActivity.this.finish();
                            Log.d("tag","first login:");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // When the read fails, no next screen is started and this activity stays
                        // open.
                        Toast.makeText(getApplicationContext(),"請檢查網路連線",Toast.LENGTH_SHORT).show();
                    }
                });

                // Successfully signed in
            }
        }
    }

    @Override
    public void execute(@NonNull Runnable runnable) {
    }

}
