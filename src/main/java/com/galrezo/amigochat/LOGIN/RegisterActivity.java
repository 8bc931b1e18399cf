/*
 * Builds the sign-up screen, validates the entered email, password, username, age, city, sex and
 * policy consent, and then creates a Firebase Auth account. Clicking the create button copies the
 * inputs into static fields, runs the checks in a fixed order and calls signUpNewUsers. After a
 * three-second timer delay, signUpNewUsers writes the profile under Users/<uid>, reads it back and
 * files the user into a search index keyed by city, sex and age range. It then opens MainActivity
 * and closes this screen. The progress bar is shown before validation, so every rejection or
 * failure path hides it again.
 */
package com.galrezo.amigochat.LOGIN;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galrezo.amigochat.FIREBASE.FirebaseMethods;
import com.galrezo.amigochat.MAIN.MainActivity;
import com.galrezo.amigochat.MODELS.User;
import com.galrezo.amigochat.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Supplies the shared FirebaseAuth instance and the Users and search references; it is passed
     * into signUpNewUsers rather than read there as a field.
     */
    private FirebaseMethods methods;
    EditText edtInputEmail, edtInputPwd,edtInputUsername,edtAge;
    Button btnCreateAcnt;
    /**
     * Static, so these values are shared by every instance of this activity and overwritten on
     * each click of the create button.
     */
    public static String email,password,username,age,country,sex;
    /**
     * One Timer is created per activity and reused to delay the profile write after each
     * successful account creation.
     */
    private Timer timer;
    private ProgressBar pbRegister;
    private CheckBox cbPolicy;
    private TextView tvlaws;
    private String idUser;
    /**
     * String flag, "true" or "false": each click resets it to "true", and checkifUsernameExist
     * sets it to "false" when it finds a matching username.
     */
    private String isNotMatch;

    //firebase
    private DatabaseReference database;
    RadioButton rbtnMen;
    Spinner spCountry ;
    private DatabaseReference datarefPAYMENT;

    /**
     * Finds the views, fills the city spinner and attaches the click handlers; tapping the policy
     * text opens PolicyActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        datarefPAYMENT=FirebaseDatabase.getInstance().getReference().child("PaymentSTATE");

        cbPolicy = findViewById(R.id.cbPolicy);
        tvlaws=findViewById(R.id.tvlaws);
        tvlaws.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent wv=new Intent(RegisterActivity.this, PolicyActivity.class);
                startActivity(wv);
            }
        });
        pbRegister = findViewById(R.id.pbRegister);
        methods = new FirebaseMethods();
        timer = new Timer();
        rbtnMen=findViewById(R.id.rMen);
        edtInputEmail =findViewById(R.id.edtemailSignup);
        edtInputPwd =findViewById(R.id.edtPasswordSignUp);
        edtInputUsername=findViewById(R.id.edtUsernameSingUp);
        edtAge=findViewById(R.id.edtAge);
        spCountry=findViewById(R.id.spCountry);
        btnCreateAcnt =findViewById(R.id.btnCreateAcount);
        // The spinner must have its adapter before any click, since the handler reads the selected
        // position.
        remplirSpinnerCountry();

        btnCreateAcnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reset before any check, so a "false" left by an earlier username lookup does not
                // carry over to this attempt.
                isNotMatch = "true";

                password = edtInputPwd.getText().toString();
                email = edtInputEmail.getText().toString();
                username = edtInputUsername.getText().toString();
                age = edtAge.getText().toString();
                // Maps the spinner position to a fixed city name, so this mapping depends on the
                // entries in R.array.countries keeping their order; for example, position 2 gives
                // "Valencia".
                int countryPos = spCountry.getSelectedItemPosition();
                if (countryPos == 0) {
                    country = "Madrid";
                } else if (countryPos == 1) {
                    country = "Barcelona";
                } else if (countryPos == 2) {
                    country = "Valencia";
                } else if (countryPos == 3) {
                    country = "Seville";
                } else if (countryPos == 4) {
                    country = "Bilbao";
                } else if (countryPos == 5) {
                    country = "Málaga";
                } else if (countryPos == 6) {
                    country = "Oviedo–Gijón–Avilés";
                } else if (countryPos == 7) {
                    country = "Alicante–Elche";
                } else if (countryPos == 8) {
                    country = "Las Palmas";
                } else if (countryPos == 9) {
                    country = "Zaragoza";
                } else if (countryPos == 10) {
                    country = "Murcia–Orihuela";
                } else if (countryPos == 11) {
                    country = "Tenerife";
                } else if (countryPos == 12) {
                    country = "Granada";
                } else if (countryPos == 13) {
                    country = "Palma";
                } else if (countryPos == 14) {
                    country = "Vigo";
                } else if (countryPos == 15) {
                    country = "Cartagena";
                } else if (countryPos == 16) {
                    country = "Cádiz";
                } else if (countryPos == 17) {
                    country = "San Sebastián";
                } else if (countryPos == 18) {
                    country = "Coruña–Oleiros";
                } else if (countryPos == 19) {
                    country = "Valladolid";
                }

                // Sets the static sex field from the radio button before the values are passed to
                // signUpNewUsers.
                selectionSex();
                // Shown before validation, so each early return below hides it again.
                pbRegister.setVisibility(View.VISIBLE);

                // TextUtils.isEmpty treats only a zero-length string as empty, so a field holding
                // only spaces passes this check and is judged by the later rules.
                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(age)) {

                    // username without digits
                    if (checkNumbers(edtInputUsername.getText().toString())){

                        Toast.makeText(RegisterActivity.this, getString(R.string.check_username_digi), Toast.LENGTH_SHORT).show();

                        pbRegister.setVisibility(View.INVISIBLE);
                        return;
                    }
                    //username without special characters
                    if (checkSpecialCharacters(edtInputUsername.getText().toString())) {
                        Toast.makeText(RegisterActivity.this, getString(R.string.check_dymbol_username), Toast.LENGTH_SHORT).show();
                        pbRegister.setVisibility(View.INVISIBLE);
                        return;
                    }
                    // Only ages 18 to 70 inclusive pass these two checks; for example, 17 and 71
                    // are rejected with different messages.
                    if(Integer.parseInt(edtAge.getText().toString())<18){
                        Toast.makeText(RegisterActivity.this, getString(R.string.underage), Toast.LENGTH_SHORT).show();
                        pbRegister.setVisibility(View.INVISIBLE);
                        return;
                    }
                    if(Integer.parseInt(edtAge.getText().toString())>70){
                        Toast.makeText(RegisterActivity.this, getString(R.string.plus70), Toast.LENGTH_SHORT).show();
                        pbRegister.setVisibility(View.INVISIBLE);
                        return;
                    }


                    // Six characters is also the minimum Firebase Auth enforces for email/password
                    // accounts, so this check rejects short passwords before the network call.
                    if (password.length() < 6) {
                        Toast.makeText(RegisterActivity.this, R.string.help_passwordShould, Toast.LENGTH_SHORT).show();
                        pbRegister.setVisibility(View.INVISIBLE);
                        return;
                    }


                    //username need more than 6 characters
                    if (edtInputUsername.getText().toString().trim().length() < 6) {
                        Toast.makeText(RegisterActivity.this, getString(R.string.username_sixcharacteres), Toast.LENGTH_SHORT).show();
                        pbRegister.setVisibility(View.INVISIBLE);
                        return;
                    }

                    if (Integer.parseInt(age) <13) {
                        Toast.makeText(RegisterActivity.this, getString(R.string.age13), Toast.LENGTH_SHORT).show();
                        pbRegister.setVisibility(View.INVISIBLE);
                        return;
                    }

                    // Consent is checked last, after all field rules have passed.
                    if (!cbPolicy.isChecked()) {
                        Toast.makeText(RegisterActivity.this, getString(R.string.need_acceplt), Toast.LENGTH_SHORT).show();
                        pbRegister.setVisibility(View.INVISIBLE);
                        return;
                    }


                    // Passes copies of the current values, so the asynchronous callbacks keep this
                    // click's data even if the static fields change later.
                    signUpNewUsers(RegisterActivity.this, timer, methods, email, password,username,age,sex,country);

                } else {
                    Toast.makeText(RegisterActivity.this, R.string.help_isEmpty, Toast.LENGTH_SHORT).show();
                    pbRegister.setVisibility(View.INVISIBLE);
                }
            }
        });


    }//end of onCreate



    /**
     * Returns true when any character of the class appears anywhere in s; for example, "john doe"
     * matches on the space, while "john_doe" does not match because underscore is not in the
     * class.
     */
    private boolean checkSpecialCharacters(String s) {
        boolean isFound=true;
        // The hyphen is the last character in the brackets, so it is matched literally; the
        // doubled escaping puts a single backslash into the class.
        Pattern pattern = Pattern.compile("[ $&+,:;=\\\\?@#|/'<>.^*()%!-]");
        Matcher matcher = pattern.matcher(s);
        isFound=matcher.find();
        if (isFound) {
            Log.d("checkSpecialCharacters", "SPECIAL CHARS FOUND");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true as soon as one digit from 0 to 9 is found, so "amigo7" is rejected and "amigo"
     * passes.
     */
    private boolean checkNumbers(String s) {
        boolean isFound=true;
        Pattern pattern=Pattern.compile("[0123456789]");
        Matcher matcher=pattern.matcher(s);
        isFound=matcher.find();
        if (isFound){
            Log.d("checkSpecialCharacters","Numbers FOUND");
            return true;
        }else {
            return false;

        }

    }

    private void onChangeText() {
    }

    /**
     * Any state other than the men radio button checked, including neither button checked, gives
     * "Female".
     */
    private void selectionSex() {
        if (rbtnMen.isChecked()) {
            sex = "Man";
        } else {
            sex = "Female";
        }
    }

    /**
     * Loads the city names from resources into the spinner using the custom spinner_item row
     * layout.
     */
    private void remplirSpinnerCountry() {

        CharSequence[] countries = getResources().getTextArray(R.array.countries);
        spCountry.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, countries));

    }


    public void inputUserInSearch(final FirebaseMethods methods, final String sex) {
    }


    /**
     * Runs a chain of asynchronous steps: account creation, a delayed profile write, a single
     * read-back, a search index write and a timestamp write, whose success opens MainActivity. A
     * failure in the first two steps shows the exception message and hides the progress bar.
     */
    public void signUpNewUsers(final Context context, final Timer timer, final FirebaseMethods methods, final String email,
                               final String password, final String username, final String age, final String sex, final String country) {

        methods.getmAuth().createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {

                if (task.isSuccessful()) {
                    // After a successful createUserWithEmailAndPassword the new user is signed in,
                    // so getUid returns the new account's id.
                    final String idUser = methods.getmAuth().getUid();
                    // The profile write runs on the Timer's background thread 3000 ms later, and
                    // the database listeners below report back through their own callbacks.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            //adding user info to database; the password stays with the account alone

                            final DatabaseReference userRef = FirebaseDatabase.getInstance().getReference().
                                    child("Users").child(idUser);
                            // The keys come from string resources, so the database field names
                            // follow those resource values; both image fields start as the
                            // placeholder "imageDefault".
                            final HashMap<String, String> userSata = new HashMap<>();
                            userSata.put(context.getString(R.string.fb_username), username);
                            userSata.put(context.getString(R.string.fb_email), email);
                            userSata.put(context.getString(R.string.fb_age), age);
                            userSata.put(context.getString(R.string.fb_country), country);
                            userSata.put(context.getString(R.string.fb_sex), sex);
                            userSata.put(context.getString(R.string.fb_image), "imageDefault");
                            userSata.put(context.getString(R.string.fb_thumb_image), "imageDefault");
                            // Stored as the strings "false", not as booleans, so any code reading
                            // these fields compares strings.
                            userSata.put("purchase", "false");
                            userSata.put("StateRemoveADS", "false");
                            userSata.put("rateApp", "false");
                            // setValue replaces everything under Users/<uid> with this map.
                            userRef.setValue(userSata).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {


                                    if (task.isSuccessful()) {

                                        Toast.makeText(context, R.string.weqccept, Toast.LENGTH_SHORT).show();
                                        // Reads the saved record back once, so the search index is
                                        // built from what was actually stored rather than from the
                                        // local arguments.
                                        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                // Any exception in the block below, such as from a
                                                // null user or a non-numeric age, is caught and ends
                                                // the handler without opening MainActivity.
                                                User user = dataSnapshot.getValue(User.class);
                                                try {


                                                    String age = user.getAge();
                                                    String country = user.getCountry();
                                                    String sex = user.getSex();

                                                    int ageNumber = Integer.parseInt(age);
                                                    String ageRange = "";
                                                    String sexSearch;

                                                    // Buckets the stored age; for example, 30 gives
                                                    // "25-35" and 50 gives "47-". Ages under 18 never
                                                    // reach here because of the earlier validation.
                                                    if (ageNumber <= 24) {
                                                        ageRange = "18-24";
                                                    } else if (ageNumber <= 35) {
                                                        ageRange = "25-35";
                                                    } else if (ageNumber <= 46) {
                                                        ageRange = "36-46";
                                                    } else {
                                                        ageRange = "47-";
                                                    }


                                                    // Only the exact value "Man" selects the men branch;
                                                    // every other stored value goes to "Female".
                                                    if (sex.equals("Man")) {
                                                        sexSearch = "Man";
                                                    } else {
                                                        sexSearch = "Female";
                                                    }

                                                    // Writes the negated current time in milliseconds
                                                    // under search/<city>/<sex>/<ageRange>/<uid>/number,
                                                    // so ordering that path ascending by number lists
                                                    // the most recent sign-ups first.
                                                    methods.getDataSearch()
                                                            .child(country)
                                                            .child(sexSearch)
                                                            .child(ageRange)
                                                            .child(idUser)
                                                            .child("number")
                                                            .setValue((System.currentTimeMillis() * (-1)))
                                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                }
                                                            });


                                                    // The same negated timestamp is written on the
                                                    // user's own record, and only this write's success
                                                    // leads on to MainActivity.
                                                    userRef.child("number")
                                                            .setValue((System.currentTimeMillis() * (-1)))
                                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                    Toast.makeText(context, R.string.signup_sucess, Toast.LENGTH_SHORT).show();
                                                                    Intent intent = new Intent(context, MainActivity.class);
                                                                    context.startActivity(intent);
                                                                    // Closing the registration screen keeps the back
                                                                    // button from returning to it after sign-up.
                                                                    finish();

                                                                }
                                                            });


                                                } catch (Exception e) {
                                                }


                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                            }
                                        });


                                    } else {
                                        // The profile write failed; the Auth account already
                                        // exists at this point, and only the message is shown.
                                        pbRegister.setVisibility(View.INVISIBLE);
                                        Toast.makeText(context, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        }
                    }, 3000);
                } else {
                    // Account creation failed, for example because the email is already in use;
                    // Firebase's own message is shown.
                    pbRegister.setVisibility(View.INVISIBLE);
                    Toast.makeText(context, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    //check if username already exist
    private void checkifUsernameExist() {
        // addValueEventListener stays attached, so this loop runs again on every later change
        // under Users and not just once.
        methods.getDataUsers().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // here we will break to get out of loop, as soon as we find username is already exist.
                label:
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    // String.valueOf turns a missing username into "null", so a record without
                    // that field never equals a real input except the literal text "null".
                    if (String.valueOf(child.child("username").getValue(String.class)).
                            equals(edtInputUsername.getText().toString())) {

                        try {
                            Snackbar snackbar = Snackbar.make(btnCreateAcnt, getResources().
                                    getString(R.string.username_already_exist), Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(ContextCompat.getColor(RegisterActivity.this,
                                    R.color.colorWhite));
                            View sbView = snackbar.getView();
                            TextView textView = sbView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(Color.WHITE);
                            sbView.setBackgroundColor(ContextCompat.getColor(RegisterActivity.this,
                                    R.color.colorWistiria));
                            snackbar.show();
                            pbRegister.setVisibility(View.INVISIBLE);
                        }catch (Exception e){}
                        // The labelled break stops the scan at the first matching user, so the
                        // snackbar is shown only once per data change.
                        isNotMatch = "false";
                        break label;

                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}//end of class
