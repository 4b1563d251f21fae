/*
 * Runs a three-stage password reset for a phone-number account. The user enters a phone number,
 * then an SMS verification code, then a new password, and each stage is posted to the same
 * change_pass endpoint along with its stage number. The step field is the state shared by the
 * button handler and the reply handler: the click handler checks the input for the current step
 * and calls sendStepRequest, and a plain "T" reply advances step and changes which input layout is
 * visible. Any other reply is shown as a toast and leaves step unchanged, so the same stage can be
 * retried. Static values held in AppConfig and activity_main are saved to the instance state and
 * read back from it.
 */
package com.raldetia.irubibox.Activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.raldetia.irubibox.R;
import com.raldetia.irubibox.activity_main;

import app.config.AppConfig;
import app.config.PersianDigits;

import java.util.HashMap;
import java.util.Map;

public class activity_forgetpass extends AppCompatActivity {

    EditText userInput, codeInput, passInput;
    LinearLayout userLayout, codeLayout, passLayout;
    Button loginButton, noSmsButton;
    /**
     * Current stage: 1 asks for the phone number, 2 for the SMS code, 3 for the new password. It
     * becomes 4 only inside the reply handler after the last success, and is set back to 1 there.
     */
    int step = 1;
    ProgressDialog progressDialog;
    /**
     * referrer and the video fields are copied from the launching intent so they can be passed on
     * to the login screen. phone, code and newPassword keep the values from the last button click
     * so the resend button can repeat step 1 with them. requestUrl is also built on that click.
     */
    String referrer, videoId, title, description, poster, what, commentText, requestUrl, phone, code, newPassword;
    TextView txtLogin, codeTitle, noSmsText;

    /**
     * Bundle keys, assigned in onCreate. onSaveInstanceState and the restore block in onCreate
     * must use the same key for each value, or restored values come back null.
     */
    private String keyUserName, keyStateAcc, keyStateDownload, keyStatePlay, keyLoginState, keyToken, keyBody, keyLanguageTitle,
            keyUf, keyUf1, keyUf2, keyUf3, keyUf4, keyUf5, keyUf6, keyMmu, keyMyIp;

    /**
     * Posts one stage to url with the given stage number as text. Progress, layout and button
     * state are all handled in the callbacks, so callers only need to disable the button and show
     * progressDialog before calling.
     */
    public void sendStepRequest(final String url, final String user, final String stepValue, final String codeForget, final String newPass) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Only the exact reply "T" counts as success. Any other body is shown to the user
                // as the error text.
                if (response.equals("T")) {
                    // Pre-increment, so one reply advances exactly one stage and only one of the
                    // three branches below matches. For example, step 1 becomes 2 and runs this
                    // branch; a later reply moves 2 to 3 and runs the next one.
                    if (++step == 2) {
                        loginButton.setEnabled(true);
                        String persianPhone;
                        // The phone shown back to the user is the current text of the phone field,
                        // passed through PersianDigits.toPersianDigits.
                        persianPhone = PersianDigits.toPersianDigits(userInput.getText().toString());
                        codeTitle.setText("کد تایید برای شماره   " + persianPhone + " ارسال گردید" +
                                "\n" + "کد تایید را وارد نمایید");
                        userLayout.setVisibility(View.GONE);
                        codeLayout.setVisibility(View.VISIBLE);
                        loginButton.setText("تایید");

                        noSmsText.setVisibility(View.VISIBLE);
                        // Total 130000 ms with a tick every 1000 ms, so about 130 seconds. onTick
                        // shows t / 1000 with integer division; for example, t = 129400 shows 129.
                        new CountDownTimer(130000, 1000) {
                            public void onTick(long t) {

                                noSmsText.setText("تا " + t / 1000 + " ثانیه دیگر پیام کد تایید را دریافت خواهید کرد");
                            }

                            public void onFinish() {

                                noSmsText.setText("پیامک را دریافت نکردم");
                                // The resend button appears only if the user is still waiting for
                                // a code. If step has already moved to 3, the timer ends without
                                // showing it.
                                if (step == 2) noSmsButton.setVisibility(View.VISIBLE);
                            }
                        }.start();

                    }
                    // Reached after the server accepts the code. The resend controls are hidden so
                    // they cannot restart step 1 from the password screen.
                    if (step == 3) {
                        loginButton.setEnabled(true);
                        noSmsText.setVisibility(View.GONE);
                        noSmsButton.setVisibility(View.GONE);
                        loginButton.setText("تغییر رمز ورود");
                        codeLayout.setVisibility(View.GONE);
                        passLayout.setVisibility(View.VISIBLE);
                    }
                    // Reached after the new password is accepted. step is set back to 1 before
                    // this screen moves to login and finishes.
                    if (step == 4) {
                        Toast.makeText(activity_forgetpass.this, "رمز ورود جدید با موفقیت ثبت گردید", Toast.LENGTH_LONG).show();
                        step = 1;
                        Intent intent = new Intent(activity_forgetpass.this, activity_login.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    loginButton.setEnabled(true);
                    Toast.makeText(activity_forgetpass.this, response, Toast.LENGTH_LONG).show();
                }

                // Dismissed after both the success and the failure branches. This assumes
                // progressDialog was created before the request was sent.
                progressDialog.dismiss();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error step is not changed, so pressing the button again
                // resends the same stage.
                progressDialog.dismiss();
                loginButton.setEnabled(true);
                Toast.makeText(activity_forgetpass.this, getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                // A second toast shows Volley's own error text after the generic message.
                Toast.makeText(activity_forgetpass.this, error.toString(), Toast.LENGTH_LONG).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // All four parameters are sent at every stage. Fields the user has not reached yet
                // go as whatever the inputs held, usually empty strings. For example, step 1 sends
                // step="1" with empty code_forget and new_pass.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", user);
                params.put("step", stepValue);
                params.put("code_forget", codeForget);
                params.put("new_pass", newPass);
                return params;

            }

        };
        // Adding request to request queue
        Volley.newRequestQueue(this).add(strReq);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first. finish is then called explicitly after any forwarding.
        super.onBackPressed();
        if (referrer != null) {
            // Only the video-details referrer gets a login intent with the video extras passed on.
            // Any other referrer, or none, just closes this screen.
            if (referrer.equals("ActDetialsVideo")) {

                Intent intent = new Intent(activity_forgetpass.this, activity_login.class);
                intent.putExtra("refrens", "ActDetialsVideo");
                intent.putExtra("videoid", videoId);
                intent.putExtra("title", title);
                intent.putExtra("des", description);
                intent.putExtra("poster", poster);
                intent.putExtra("commentText", commentText);
                intent.putExtra("what", what);
                startActivity(intent);

            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpass);

        userInput = (EditText) findViewById(R.id.EditTxtUser_ActForgetPassword);
        codeInput = (EditText) findViewById(R.id.EditTxtCode_ActForgetPassword);
        passInput = (EditText) findViewById(R.id.EditTxtPass_ActForgetPassword);

        userLayout = (LinearLayout) findViewById(R.id.LinUser_ActForgetPassword);
        codeLayout = (LinearLayout) findViewById(R.id.LinCode_ActForgetPassword);
        passLayout = (LinearLayout) findViewById(R.id.LinPass_ActForgetPassword);

        loginButton = (Button) findViewById(R.id.BtnLogin_ActForgetPassword);
        noSmsButton = (Button) findViewById(R.id.BtnNoGetSms_ActForgetPassword);

        codeTitle = (TextView) findViewById(R.id.TxtTitleCode_ActForgetPassword);
        noSmsText = (TextView) findViewById(R.id.TxtNoGetSms__ActForgetPassword);
        txtLogin = (TextView) findViewById(R.id.TxtLogin__ActForgetPassword);

        RelativeLayout relBack = (RelativeLayout) findViewById(R.id.RelBackActForgetpass);


        // These key strings must stay identical to those used in onSaveInstanceState.
        keyUserName = "user_name_Config";
        keyStateAcc = "StateAcc_Config";
        keyStateDownload = "state_download_Config";
        keyStatePlay = "state_play_Config";
        keyLoginState = "LoginState";
        keyToken = "token_Config";
        keyBody = "Body";
        keyLanguageTitle = "Langueg_Title_Movies";
        keyUf = "uf";
        keyUf1 = "uf1";
        keyUf2 = "uf2";
        keyUf3 = "uf3";
        keyUf4 = "uf4";
        keyUf5 = "uf5";
        keyUf6 = "uf6";
        keyMmu = "mmu";
        keyMyIp = "Myipa";

        // Static fields are lost if the process is recreated. When the activity comes back with
        // saved state, they are refilled from the bundle before any request builds its URL from
        // activity_main.apiUrl.
        if (savedInstanceState != null) {

            AppConfig.userName = savedInstanceState.getString(keyUserName);
            AppConfig.accountState = savedInstanceState.getString(keyStateAcc);
            AppConfig.downloadState = savedInstanceState.getString(keyStateDownload);
            AppConfig.playState = savedInstanceState.getString(keyStatePlay);
            AppConfig.loginState = savedInstanceState.getString(keyLoginState);
            AppConfig.authToken = savedInstanceState.getString(keyToken);
            AppConfig.body = savedInstanceState.getString(keyBody);
            AppConfig.languageTitle = savedInstanceState.getString(keyLanguageTitle);
            activity_main.baseUrl = savedInstanceState.getString(keyUf);
            activity_main.apiUrl = savedInstanceState.getString(keyUf1);
            activity_main.mediaUrl = savedInstanceState.getString(keyUf2);
            activity_main.siteUrl = savedInstanceState.getString(keyUf3);
            activity_main.panelUrl = savedInstanceState.getString(keyUf4);
            activity_main.updateUrl = savedInstanceState.getString(keyUf5);
            activity_main.extraUrl = savedInstanceState.getString(keyUf6);
            AppConfig.mmu = savedInstanceState.getString(keyMmu);
            AppConfig.ipAddress = savedInstanceState.getString(keyMyIp);
            
        }

        Bundle extrasAll = getIntent().getExtras();
        if (extrasAll != null) {
            referrer = extrasAll.getString("refrens");
            // Video extras are read only for this referrer, matching what onBackPressed forwards.
            if (referrer.equals("ActDetialsVideo")) {
                videoId = extrasAll.getString("videoid");
                title = extrasAll.getString("title");
                description = extrasAll.getString("des");
                poster = extrasAll.getString("poster");
                what = extrasAll.getString("what");
                commentText = extrasAll.getString("commentText");
            }
        }


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String user, code, pass;
                int userLength, codeLength, passLength;

                // All three inputs are read on every click, whatever the stage, and sent together.
                // The server tells the stages apart by the step parameter.
                user = userInput.getText().toString();
                code = codeInput.getText().toString();
                pass = passInput.getText().toString();

                // EditText.length() is the number of characters in the current text.
                userLength = userInput.length();
                codeLength = codeInput.length();
                passLength = passInput.length();


                // Built on every click from activity_main.apiUrl and AppConfig.apiPath. The resend
                // button later reuses the last value.
                requestUrl = activity_main.apiUrl + AppConfig.apiPath + "change_pass";
                // Kept in fields so the resend handler uses the phone number from this click, not
                // whatever is typed later.
                phone = user;
                activity_forgetpass.this.code = code;
                newPassword = pass;
                if (step == 1) {

                    // The phone number must be exactly 11 characters. No other format check is
                    // made here.
                    if (userLength != 11) {
                        Toast.makeText(activity_forgetpass.this, "شماره موبایل را صحیح وارد نمایید", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The button is disabled at each step to stop duplicate requests; it is
                    // re-enabled when the reply arrives or the request fails.
                    loginButton.setEnabled(false);
                    progressDialog = new ProgressDialog(activity_forgetpass.this);
                    progressDialog.setMessage(
                            "در حال بررسی! لطفا شکیبا باشید");
                    progressDialog.setCancelable(true);
                    progressDialog.show();

                    // step + "" turns the stage into text, for example "1".
                    sendStepRequest(requestUrl, user, step + "", code, pass);
                    return;

                } else if (step == 2) {

                    // At step 2 the only check is that the code field is not empty. The server
                    // judges whether the code is correct.
                    if (codeLength == 0) {
                        Toast.makeText(activity_forgetpass.this, "کد تایید را وارد نمایید", Toast.LENGTH_LONG).show();
                        return;
                    }

                    loginButton.setEnabled(false);
                    progressDialog = new ProgressDialog(activity_forgetpass.this);
                    progressDialog.setMessage(
                            "در حال بررسی! لطفا شکیبا باشید");
                    progressDialog.setCancelable(true);
                    progressDialog.show();

                    sendStepRequest(requestUrl, user, step + "", code, pass);

                } else if (step == 3) {
                    // At least 6 characters, counted the same way as the phone length.
                    if (passLength < 6) {
                        Toast.makeText(activity_forgetpass.this, "رمز ورود جدید باید حداقل 6 رقم باشد", Toast.LENGTH_LONG).show();
                        return;
                    }

                    loginButton.setEnabled(false);
                    progressDialog = new ProgressDialog(activity_forgetpass.this);
                    progressDialog.setMessage(
                            "در حال بررسی! لطفا شکیبا باشید");
                    progressDialog.setCancelable(true);
                    progressDialog.show();

                    sendStepRequest(requestUrl, user, step + "", code, pass);

                }

            }
        });

        noSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden right away so it cannot be pressed twice. The timer started by the next
                // successful reply decides whether it appears again.
                noSmsButton.setVisibility(View.GONE);

                progressDialog = new ProgressDialog(activity_forgetpass.this);
                progressDialog.setMessage(
                        "در حال بررسی! لطفا شکیبا باشید");
                // Unlike the stage dialogs, this one cannot be cancelled. It closes only when the
                // reply or error arrives.
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Setting step back to 1 makes the reply's increment land on 2 again. That reruns
                // the step-2 branch, which shows the code screen and starts a fresh countdown,
                // using the phone number stored on the earlier click.
                step = 1;
                sendStepRequest(requestUrl, phone, step + "", code, newPassword);

            }
        });
        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens login without finishing this activity, so back returns here.
                Intent loginIntend = new Intent(activity_forgetpass.this, activity_login.class);
                startActivity(loginIntend);

            }
        });

        relBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the referrer forwarding also applies to the
                // on-screen back control.
                onBackPressed();

            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Writes each static value under the key that onCreate reads it back from.
        savedInstanceState.putString(keyUserName, AppConfig.userName);
        savedInstanceState.putString(keyStateAcc, AppConfig.accountState);
        savedInstanceState.putString(keyStateDownload, AppConfig.downloadState);
        savedInstanceState.putString(keyStatePlay, AppConfig.playState);
        savedInstanceState.putString(keyLoginState, AppConfig.loginState);
        savedInstanceState.putString(keyToken, AppConfig.authToken);
        savedInstanceState.putString(keyBody, AppConfig.body);
        savedInstanceState.putString(keyLanguageTitle, AppConfig.languageTitle);
        savedInstanceState.putString(keyUf, activity_main.baseUrl);
        savedInstanceState.putString(keyUf1, activity_main.apiUrl);
        savedInstanceState.putString(keyUf2, activity_main.mediaUrl);
        savedInstanceState.putString(keyUf3, activity_main.siteUrl);
        savedInstanceState.putString(keyUf4, activity_main.panelUrl);
        savedInstanceState.putString(keyUf5, activity_main.updateUrl);
        savedInstanceState.putString(keyUf6, activity_main.extraUrl);
        savedInstanceState.putString(keyMmu, AppConfig.mmu);
        savedInstanceState.putString(keyMyIp, AppConfig.ipAddress);
        
    }
}
