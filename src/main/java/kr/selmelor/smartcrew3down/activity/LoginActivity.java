/*
 * Runs the id and password login screen, together with a fold-out panel whose keyboard image
 * changes with a hangul tab and a special tab. The login button checks that both fields are
 * filled; getRequsetLogin then sends them and, on success, stores the id, password and auto-login
 * choice before moving to MainTabActivity. Three fields are shared between onClick and
 * foldAnimationListener: isFoldOn says whether the panel is open, keyAniType holds the chosen tab,
 * and animating makes taps be ignored while a fold plays. onResume focuses the id field and raises
 * the soft keyboard, and onDestroy hides it.
 */
package kr.selmelor.smartcrew3down.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.activity.animation.ExpandAnimation;
import kr.selmelor.smartcrew3down.base.BaseActivity;
import kr.selmelor.smartcrew3down.common.LogUtils;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.network.AbstractRequest;
import kr.selmelor.smartcrew3down.network.IResource;
import kr.selmelor.smartcrew3down.request.LoginRequest;

public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String LOG_TAG = "LoginActivity";
    private EditText idEditText;
    private EditText pwEditText;
    private Button loginButton;
    private Button signupButton;
    private CheckBox autoLoginCheckBox;
    private TextView hangulTextView;
    private TextView specialKeyTextView;
    private LinearLayout hangulKeyboardLayout;
    private LinearLayout specialKeyboardLayout;
    private LinearLayout keyboardImgLayout;
    private ImageView keyboardImg;
    private ImageView hangulWayImg;
    private ImageView specialWayImg;
    /**
     * True from onAnimationStart until onAnimationEnd; tab taps in between are ignored.
     */
    private boolean animating = false;
    /**
     * Whether the panel is open; it is flipped only at the end of each fold animation.
     */
    private boolean isFoldOn = false;
    /**
     * Starts false and is flipped on every check change, so it mirrors the box only while the box
     * starts unchecked.
     */
    private boolean autoLoginChecked;
    /**
     * Last tapped tab: 1 for hangul, 2 for special, and -1 before any tap.
     */
    private int keyAniType = -1;
    private Handler handler2;
    private boolean unusedFlag;

    public LoginActivity() {
    }

    /**
     * Sends the typed id and password while a progress dialog shows; the callback dismisses the
     * dialog before looking at the result.
     */
    public void getRequsetLogin() {
        this.showMessageProgressDialog("네트워크요청중");
        LoginRequest request = new LoginRequest(this.idEditText.getText().toString(), this.pwEditText.getText().toString());
        request.request(new AbstractRequest.Callback() {
            public void onResult(IResource resource) {
                LoginActivity.this.dismissMessageProgressDialog();
                if(resource.isSuccessed()) {
                    LoginRequest request = (LoginRequest)resource;
                    Intent i;
                    // Result code "0000" is the only one that leaves the screen. Codes 0101 and
                    // 0102 show their messages and put the cursor at the end of the id or password
                    // field, and any other code shows the error_0205 message.
                    if(request.result.equals("0000")) {
                        i = new Intent(LoginActivity.this, MainTabActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        Prefs.put("id", LoginActivity.this.idEditText.getText().toString());
                        // The saved id is the typed text, while the saved password is the
                        // request's mPw rather than the field's text.
                        Prefs.put("pw", request.mPw);
                        Prefs.put("is_going_to_login","Y");
                        Log.d(LoginActivity.LOG_TAG, "Constants.IS_GOING_TO_LOGIN: Y");
                        // The auto-login choice is read again from the box here, so a successful
                        // login records the box's state at that moment.
                        Prefs.put("autologin", LoginActivity.this.autoLoginCheckBox.isChecked());
                        LoginActivity.this.startActivity(i);
                        LoginActivity.this.finish();
                    } else if(request.result.equals("0101")) {
                        LoginActivity.this.getAlertDialog(LoginActivity.this.getResources().getString(R.string.error_0101), "확인", false, null).show();
                        LoginActivity.this.idEditText.requestFocus();
                        LoginActivity.this.idEditText.setSelection(LoginActivity.this.idEditText.getText().toString().length());
                    } else if(request.result.equals("0102")) {
                        LoginActivity.this.getAlertDialog(LoginActivity.this.getResources().getString(R.string.error_0102), "확인", false, null).show();
                        LoginActivity.this.pwEditText.requestFocus();
                        LoginActivity.this.pwEditText.setSelection(LoginActivity.this.pwEditText.getText().toString().length());
                    } else {
                        LoginActivity.this.getAlertDialog(LoginActivity.this.getResources().getString(R.string.error_0205), "확인", false, null).show();
                    }
                } else {

                    // An unsuccessful resource gives only a toast and keeps the screen and its
                    // input.
                    Toast.makeText(LoginActivity.this, "네트워크 연결 실패", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }
    /**
     * Binds views and listeners; it must run after setContentView, as onCreate does, since every
     * lookup searches the inflated layout.
     */
    public void localResource() {
        this.setLeftText(this.getResources().getString(R.string.setting));
        this.setRightVisibility(View.INVISIBLE);
        // Hands this activity to the base class as a click listener; onClick's left_btn_layout
        // case opens SettingActivity.
        this.setOnClickListener(this);
        this.idEditText = findViewById(R.id.edit_id);
        this.pwEditText =findViewById(R.id.edit_pw);
        this.loginButton =findViewById(R.id.login_btn);
        this.hangulWayImg =findViewById(R.id.hangul_way_img);
        this.specialWayImg =findViewById(R.id.special_way_img);
        this.keyboardImg =findViewById(R.id.keyboard_img);
        this.hangulKeyboardLayout =findViewById(R.id.layout_hangulkeyboard);
        this.specialKeyboardLayout =findViewById(R.id.layout_specialkeyboard);
        this.keyboardImgLayout =findViewById(R.id.keyborad_img_layout);
        this.hangulKeyboardLayout.setOnClickListener(this);
        this.specialKeyboardLayout.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);
        this.hangulTextView =findViewById(R.id.hangul_text);
        this.specialKeyTextView =findViewById(R.id.specialkey_text);
        this.signupButton =findViewById(R.id.signup);
        this.signupButton.setOnClickListener(this);
        this.autoLoginCheckBox =findViewById(R.id.auto_login);
        this.autoLoginCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * Back only finishes this screen; no other screen is started.
     */
    public void onBackPressed() {
        this.finish();
    }

    /**
     * The stored preference follows the toggled field, not isChecked. setChecked with the value
     * the box already has does not call this listener again, so there is no loop.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView.getId() == R.id.auto_login) {
            this.autoLoginChecked = !this.autoLoginChecked;
            Prefs.put("autologin", this.autoLoginChecked);
            this.autoLoginCheckBox.setChecked(this.autoLoginChecked);
        }

    }

    public void onClick(View v) {
        // Read once for the background calls: below JELLY_BEAN only setBackgroundDrawable exists,
        // since setBackground arrived at that API level.
        int sdk = Build.VERSION.SDK_INT;
        switch(v.getId()) {
            case R.id.left_btn_layout:
                Intent i = new Intent(this, SettingActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.startActivity(i);
                return;
            case R.id.layout_hangulkeyboard:
                // Taps while the fold animation plays are dropped, and keyAniType is left as it
                // was.
                if(this.animating) {
                    return;
                }

                LogUtils.vv("DEBUG12", "layout_hangulkeyboard isFoldOn : " + this.isFoldOn + ", keyAniType : " + this.keyAniType);
                // With the panel open and the special tab chosen, the images and label colors
                // switch to hangul at once without animation. In every other case (closed, or
                // hangul tapped again while open) the panel folds or unfolds.
                if(this.isFoldOn) {
                    if(this.keyAniType == 2) {
                        if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
                            this.specialWayImg.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.icon_keyboard_view));
                            this.keyboardImg.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.icon_keyboard01));
                            this.hangulWayImg.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.icon_keyboard_view2));
                        } else {
                            this.specialWayImg.setBackground(this.getResources().getDrawable(R.drawable.icon_keyboard_view));
                            this.keyboardImg.setBackground(this.getResources().getDrawable(R.drawable.icon_keyboard01));
                            this.hangulWayImg.setBackground(this.getResources().getDrawable(R.drawable.icon_keyboard_view2));
                        }

                        this.specialKeyTextView.setTextColor(Color.parseColor("#929292"));
                        this.hangulTextView.setTextColor(Color.parseColor("#4ec0e8"));
                    } else {
                        this.startFoldAnimation();
                    }
                } else {
                    this.startFoldAnimation();
                }

                // Set after startFoldAnimation returns but before the animation ends, so
                // onAnimationEnd already sees the tab just tapped.
                this.keyAniType = 1;
                return;
            case R.id.layout_specialkeyboard:
                if(this.animating) {
                    return;
                }

                LogUtils.vv("layout_specialkeyboard DEBUG12", "isFoldOn : " + this.isFoldOn + ", keyAniType : " + this.keyAniType);
                // Mirrors the hangul case: when open with hangul chosen, the panel switches to
                // special in place, and otherwise it toggles. For example, open on hangul, tap
                // special: swap and keyAniType 2; tap special again: the panel closes.
                if(this.isFoldOn) {
                    if(this.keyAniType == 1) {
                        if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
                            this.hangulWayImg.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.icon_keyboard_view));
                            this.keyboardImg.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.icon_keyboard02));
                            this.specialWayImg.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.icon_keyboard_view2));
                        } else {
                            this.hangulWayImg.setBackground(this.getResources().getDrawable(R.drawable.icon_keyboard_view));
                            this.keyboardImg.setBackground(this.getResources().getDrawable(R.drawable.icon_keyboard02));
                            this.specialWayImg.setBackground(this.getResources().getDrawable(R.drawable.icon_keyboard_view2));
                        }

                        this.specialKeyTextView.setTextColor(Color.parseColor("#4ec0e8"));
                        this.hangulTextView.setTextColor(Color.parseColor("#929292"));
                    } else {
                        this.startFoldAnimation();
                    }
                } else {
                    this.startFoldAnimation();
                }

                this.keyAniType = 2;
                return;
            case R.id.login_btn:
                String errorMsg = "";
                // The id is checked before the password, so with both empty only the id message
                // appears.
                if(TextUtils.isEmpty(this.idEditText.getText().toString())) {
                    errorMsg = "아이디를 입력해주세요";
                } else if(TextUtils.isEmpty(this.pwEditText.getText().toString())) {
                    errorMsg = "비밀번호를 입력해주세요";
                } else {
                    this.getRequsetLogin();
                    // Leaves the switch, skipping the alert below that serves the two empty-field
                    // cases.
                    break;
                }

                this.getAlertDialog(errorMsg, "확인", false, null).show();
                return;
            case R.id.signup:
                // Opens the sign-up page with a VIEW intent in whichever app handles web links.
                Uri uri = Uri.parse("http://m.filehost.example/member/join.html");
                this.startActivity(new Intent("android.intent.action.VIEW", uri));
                return;
            default:
        }
    }

    /**
     * Each call toggles the keyboard image layout through ExpandAnimation; the listener below
     * flips isFoldOn when the animation ends.
     */
    private void startFoldAnimation() {
        ExpandAnimation expandAni = new ExpandAnimation(this.keyboardImgLayout, 250);
        expandAni.setAnimationListener(this.foldAnimationListener);
        this.keyboardImgLayout.startAnimation(expandAni);
    }

    private Animation.AnimationListener foldAnimationListener = new Animation.AnimationListener() {
        // Flips isFoldOn, then paints the tab given by keyAniType. When the panel is now open,
        // that tab's arrow takes icon_keyboard_view2, its label turns #4ec0e8 and the other label
        // turns #929292; when it is now closed, the arrow returns to icon_keyboard_view. Trace:
        // panel closed with keyAniType -1, tap hangul, which sets keyAniType 1; at the end
        // isFoldOn is true and keyboard01 and the hangul arrow are set.
        public void onAnimationEnd(Animation animation) {
            int sdk = Build.VERSION.SDK_INT;
            LoginActivity.this.animating = false;
            LoginActivity.this.isFoldOn = !LoginActivity.this.isFoldOn;
            LogUtils.vv("DEBUG12", "mFoldAniListener isFoldOn : " + LoginActivity.this.isFoldOn + ",keyAniType :" + LoginActivity.this.keyAniType);
            // Any keyAniType other than 1 paints the special tab.
            if(LoginActivity.this.isFoldOn) {
                if(LoginActivity.this.keyAniType == 1) {
                    if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
                        LoginActivity.this.keyboardImg.setBackgroundDrawable(LoginActivity.this.getResources().getDrawable(R.drawable.icon_keyboard01));
                        LoginActivity.this.hangulWayImg.setBackgroundDrawable(LoginActivity.this.getResources().getDrawable(R.drawable.icon_keyboard_view2));
                    } else {
                        LoginActivity.this.keyboardImg.setBackground(LoginActivity.this.getResources().getDrawable(R.drawable.icon_keyboard01));
                        LoginActivity.this.hangulWayImg.setBackground(LoginActivity.this.getResources().getDrawable(R.drawable.icon_keyboard_view2));
                    }

                    LoginActivity.this.specialKeyTextView.setTextColor(Color.parseColor("#929292"));
                    LoginActivity.this.hangulTextView.setTextColor(Color.parseColor("#4ec0e8"));
                } else {
                    if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
                        LoginActivity.this.keyboardImg.setBackgroundDrawable(LoginActivity.this.getResources().getDrawable(R.drawable.icon_keyboard02));
                        LoginActivity.this.specialWayImg.setBackgroundDrawable(LoginActivity.this.getResources().getDrawable(R.drawable.icon_keyboard_view2));
                    } else {
                        LoginActivity.this.keyboardImg.setBackground(LoginActivity.this.getResources().getDrawable(R.drawable.icon_keyboard02));
                        LoginActivity.this.specialWayImg.setBackground(LoginActivity.this.getResources().getDrawable(R.drawable.icon_keyboard_view2));
                    }

                    LoginActivity.this.specialKeyTextView.setTextColor(Color.parseColor("#4ec0e8"));
                    LoginActivity.this.hangulTextView.setTextColor(Color.parseColor("#929292"));
                }
            } else if(LoginActivity.this.keyAniType == 1) {
                if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    LoginActivity.this.keyboardImg.setBackgroundDrawable(LoginActivity.this.getResources().getDrawable(R.drawable.icon_keyboard01));
                    LoginActivity.this.hangulWayImg.setBackgroundDrawable(LoginActivity.this.getResources().getDrawable(R.drawable.icon_keyboard_view));
                } else {
                    LoginActivity.this.keyboardImg.setBackground(LoginActivity.this.getResources().getDrawable(R.drawable.icon_keyboard01));
                    LoginActivity.this.hangulWayImg.setBackground(LoginActivity.this.getResources().getDrawable(R.drawable.icon_keyboard_view));
                }

                LoginActivity.this.specialKeyTextView.setTextColor(Color.parseColor("#929292"));
                LoginActivity.this.hangulTextView.setTextColor(Color.parseColor("#4ec0e8"));
            } else {
                if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    LoginActivity.this.keyboardImg.setBackgroundDrawable(LoginActivity.this.getResources().getDrawable(R.drawable.icon_keyboard02));
                    LoginActivity.this.specialWayImg.setBackgroundDrawable(LoginActivity.this.getResources().getDrawable(R.drawable.icon_keyboard_view));
                } else {
                    LoginActivity.this.keyboardImg.setBackground(LoginActivity.this.getResources().getDrawable(R.drawable.icon_keyboard02));
                    LoginActivity.this.specialWayImg.setBackground(LoginActivity.this.getResources().getDrawable(R.drawable.icon_keyboard_view));
                }

                LoginActivity.this.specialKeyTextView.setTextColor(Color.parseColor("#4ec0e8"));
                LoginActivity.this.hangulTextView.setTextColor(Color.parseColor("#929292"));
            }

        }

        public void onAnimationRepeat(Animation animation) {
        }

        // Set when the animation actually starts, not when it is requested in startFoldAnimation.
        public void onAnimationStart(Animation animation) {
            LoginActivity.this.animating = true;
        }
    };


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);
        this.localResource();
    }

    protected void onDestroy() {
        super.onDestroy();
        if(this.idEditText != null) {
            // "input_method" is the value of Context.INPUT_METHOD_SERVICE; the id field's window
            // token names the window whose keyboard is hidden.
            InputMethodManager imm = (InputMethodManager)this.getSystemService("input_method");
            imm.hideSoftInputFromWindow(this.idEditText.getWindowToken(), 0);
        }

    }

    protected void onResume() {
        super.onResume();
        if(this.idEditText != null) {
            this.idEditText.requestFocus();
            // Focus is requested first and the keyboard call is posted 100 ms later on the field's
            // queue, since showSoftInput acts on a focused view.
            this.idEditText.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager imm = (InputMethodManager)LoginActivity.this.getSystemService("input_method");
                    imm.showSoftInput(LoginActivity.this.idEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100L);
        }

    }
}
