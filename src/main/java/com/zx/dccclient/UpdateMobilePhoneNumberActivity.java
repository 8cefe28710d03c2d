/*
 * Lets the user bind a new mobile number through an SMS code. On start, the bound number is
 * fetched by device IMEI. The send-code button checks the number and sends a code, and the submit
 * button verifies it. Three AsyncTasks make the network calls in doInBackground and update the
 * views in onPostExecute; each has a launcher that starts it only when no task of that kind is
 * still running. A 60-second TimeCount locks the number field and the send button. The send time,
 * the number and the tries left are kept in SharePreferenceManager, so a reopened screen resumes
 * the countdown. The fields verifytime and isClickVerifyButton are shared by the tasks, the timer
 * and the click listener.
 */
package com.zx.dccclient;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;
import com.zx.dccclient.api.feed.Feed;
import com.zx.dccclient.manager.SharePreferenceManager;
import com.zx.dccclient.model.BookData;
import com.zx.dccclient.utils.StringUtils;

public class UpdateMobilePhoneNumberActivity extends BaseActivity {

    /**
     * Clear button for the new number field. textWatcher hides it while the field is empty, and it
     * is also hidden while a send request runs.
     */
    private ImageView delete_et;

    private EditText newMobilePhone;

    private EditText getVerify;

    private TextView phoneNumber;

    private Button btn_checkticket_back; // 返回

    private Button btn_GetVerify; // 获取验证码

    private Button verify_submit; // 提交

    /**
     * Countdown created when a code is sent or when initData restores one. It stays null until
     * then, which onDestroy checks.
     */
    private TimeCount timeCount;

    private CheckMobileTask mCheckMobileTask;

    private VerifyVerificationCodeAsyncTask mVerifyVerificationCodeAsyncTask;

    private ObtainMobilePhoneByIMEITask moObtainMobilePhoneByIMEITask;

    /**
     * Created once in initProgressDialog and reused by all three tasks. showProgressDialog does
     * nothing while the dialog is showing, so overlapping tasks share one dialog and the first to
     * finish dismisses it.
     */
    protected ProgressDialog mProgressDialog;

    /**
     * Gates the submit button. It is set when a send is accepted or a countdown is restored. It is
     * cleared when the send fails, when the timer ends, on success, or on the last failed try.
     */
    private boolean isClickVerifyButton = false;

    // 定义错误次数
    private int verifytime;

    /**
     * Number currently bound. It comes from preferences first and is then replaced by the IMEI
     * lookup; the send button refuses a number equal to it.
     */
    private String userPhoneNumber;

    /**
     * Order matters: the dialog must exist before initData starts the IMEI task that shows it, and
     * the views must be found before initData fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_mobilephone_number);
        initProgressDialog();
        initView();
        initData();
    }

    private void initView() {
        delete_et = (ImageView) findViewById(R.id.delete_et);
        delete_et.setOnClickListener(mOnClickListener);
        newMobilePhone = (EditText) findViewById(R.id.newmobilephone);
        newMobilePhone.addTextChangedListener(textWatcher);
        getVerify = (EditText) findViewById(R.id.getverify);
        phoneNumber = (TextView) findViewById(R.id.phonenumber);
        btn_GetVerify = (Button) findViewById(R.id.btn_getverify);
        btn_checkticket_back = (Button) findViewById(R.id.btn_checkticket_back);
        verify_submit = (Button) findViewById(R.id.verify_submit);
        btn_GetVerify.setOnClickListener(mOnClickListener);
        btn_checkticket_back.setOnClickListener(mOnClickListener);
        verify_submit.setOnClickListener(mOnClickListener);
    }

    // 初始化数据
    private void initData() {
        // The stored send time decides whether an earlier code is still inside its 60000 ms
        // window. Example: a code sent 15000 ms ago gives interval 15000, so the timer runs 60100
        // - 15000 = 45100 ms and the first tick shows 45.
        int surplusVerifyTime = SharePreferenceManager.getUserVerifyTime(UpdateMobilePhoneNumberActivity.this);
        long entryTime = SharePreferenceManager.getVerificationCodeCurrentTime(UpdateMobilePhoneNumberActivity.this);
        long interval = System.currentTimeMillis() - entryTime;
        if (interval <= 60000) {
            isClickVerifyButton = true;
            verifytime = surplusVerifyTime;
            timeCount = new TimeCount(60100 - interval, 1000);
            // Restores the number the code was sent to, then locks the field so the code is
            // submitted for that number.
            newMobilePhone.setText(SharePreferenceManager.getUserVerifyMobilePhoneNumber(UpdateMobilePhoneNumberActivity.this));
            timeCount.start();
            btn_GetVerify.setBackgroundResource(R.drawable.dcc_btn_none_bg);
            btn_GetVerify.setClickable(false);
            newMobilePhone.setFocusableInTouchMode(false);
            newMobilePhone.setFocusable(false);
        }
        // Preferences give a first display. The IMEI task, started in both branches, may overwrite
        // it with the server's number.
        userPhoneNumber = SharePreferenceManager.getUserBindingMobilePhoneNumber(this);
        if (!"".equals(userPhoneNumber)) {
            phoneNumber.setText("已绑定：" + userPhoneNumber);
            // 请求接口
            GetObtainMobilePhoneByIMEITask();
        } else {
            phoneNumber.setText(R.string.unbound);
            // 请求接口
            GetObtainMobilePhoneByIMEITask();
        }
    }

    /********** 校验验证码部分 **************/
    private void GetVerifyVerificationCode() {
        if (!checkNetWork()) {
            return;
        }
        // A new task starts only when none exists or the previous one finished, so repeated taps
        // do not send two verifications at once.
        if (mVerifyVerificationCodeAsyncTask == null || mVerifyVerificationCodeAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            mVerifyVerificationCodeAsyncTask = new VerifyVerificationCodeAsyncTask();
            mVerifyVerificationCodeAsyncTask.execute();
        }
    }

    private class VerifyVerificationCodeAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            showProgressDialog(getResources().getString(R.string.verifying));
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Both fields are read on the background thread when the task runs, not when submit
            // was tapped.
            String verifyMobile = newMobilePhone.getText().toString().trim();
            String code = getVerify.getText().toString().trim();
            String verifyFlag = "1";
            return ApiManager.getInstance().GetVerifyVerificationCode(verifyMobile, code, getSystemIMEI(), verifyFlag);
        }

        @Override
        protected void onPostExecute(String result) {
            // Only "success" and "fail" are handled as answers; any other result, null included,
            // is shown as a network error.
            if ("success".equals(result)) {
                delete_et.setVisibility(View.VISIBLE);
                showToast("绑定成功");
                String updateMobile = newMobilePhone.getText().toString().trim();
                // On success the new number becomes the bound one, the timer stops, and the screen
                // is reset so another change can start.
                userPhoneNumber = updateMobile;
                timeCount.cancel();
                btn_GetVerify.setBackgroundResource(R.drawable.talk_ok_bg);
                btn_GetVerify.setClickable(true);
                btn_GetVerify.setText("获取验证码");
                isClickVerifyButton = false;
                newMobilePhone.setFocusableInTouchMode(true);
                newMobilePhone.setFocusable(true);
                newMobilePhone.setText("");
                getVerify.setText("");
                phoneNumber.setText(userPhoneNumber);
                // Moves the stored send time back by 60000 ms, so initData sees an interval over
                // 60000 and does not restore the countdown for a code already used.
                String endTime = Long.toString(SharePreferenceManager.getVerificationCodeCurrentTime(UpdateMobilePhoneNumberActivity.this) - 60000);
                SharePreferenceManager.setVerificationCodeCurrentTime(UpdateMobilePhoneNumberActivity.this, endTime);
                SharePreferenceManager.setUserBindingMobilePhoneNumber(UpdateMobilePhoneNumberActivity.this, updateMobile);
            } else if ("fail".equals(result)) {
                // Example: with 5 tries, the first rejection leaves 4 and shows the toast. The
                // fifth leaves 0, which shows no toast, resets the tries to 5 and unlocks the send
                // button so a new code must be requested.
                verifytime--;
                if (verifytime == 0) {
                    delete_et.setVisibility(View.VISIBLE);
                    verifytime = 5;
                    timeCount.cancel();
                    // Moves the stored send time back as on success, so a reopened screen does not
                    // restore the used-up code.
                    String endTime = Long.toString(SharePreferenceManager.getVerificationCodeCurrentTime(UpdateMobilePhoneNumberActivity.this) - 60000);
                    SharePreferenceManager.setVerificationCodeCurrentTime(UpdateMobilePhoneNumberActivity.this, endTime);
                    btn_GetVerify.setBackgroundResource(R.drawable.talk_ok_bg);
                    btn_GetVerify.setText("获取验证码");
                    btn_GetVerify.setClickable(true);
                    isClickVerifyButton = false;
                    newMobilePhone.setFocusableInTouchMode(true);
                    newMobilePhone.setFocusable(true);
                } else {
                    showToast("验证码错误，您还有" + verifytime + "次机会");
                }
            } else {
                showToast(getResources().getString(R.string.net_error));
            }
            dismissProgressDialog();
            super.onPostExecute(result);
        }
    }

    /********** 获取验证码部分 **************/
    private void checkMobile() {
        if (!checkNetWork()) {
            return;
        }
        // Same single-run guard as the verify launcher, so a second tap during a check is ignored.
        if (mCheckMobileTask == null || mCheckMobileTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            mCheckMobileTask = new CheckMobileTask();
            mCheckMobileTask.execute();
        }
    }

    private class CheckMobileTask extends AsyncTask<Void, Void, Feed> {

        // The number checked and the answer of the send request made for it in the background.
        private String mobile, sendResult;

        @Override
        protected void onPreExecute() {
            showProgressDialog(getString(R.string.text_check_mobile));
            super.onPreExecute();
        }

        @Override
        protected Feed doInBackground(Void... params) {
            // The task keeps the number it read, so onPostExecute stores the exact number the code
            // was sent to.
            mobile = newMobilePhone.getText().toString().trim();
            // 请求接口
            Feed result = ApiManager.getInstance().getMobileNumber(mobile);
            // An accepted number (see onPostExecute) gets its code sent here, off the UI thread.
            if (result != null && result.getError() != null && (result.getError().code == null || result.getError().result == null)
                    && result.getObj() != null) {
                String flag = "0";
                // 请求发送短信接口,返回结果
                sendResult = ApiManager.getInstance().GetVerificationCode(mobile, flag);
            }
            // sendResult stays null unless the number was accepted, and onPostExecute reads it
            // only in that case.
            return result;
        }

        @Override
        protected void onPostExecute(Feed result) {
            // A feed whose error has both code and result means the number was rejected. Otherwise
            // a non-null obj means it was accepted. No feed, or one without an error record, is a
            // network error.
            if (result != null && result.getError() != null) {
                if (result.getError().code != null && result.getError().result != null) {
                    Toast.makeText(UpdateMobilePhoneNumberActivity.this, getString(R.string.mobile_num_fail), 2000).show();
                } else if (result.getObj() != null) {
                    // 请求成功
                    isClickVerifyButton = true;
                    // Locks the send button and the number field. The else branch below unlocks
                    // them if sending failed.
                    btn_GetVerify.setBackgroundResource(R.drawable.dcc_btn_none_bg);
                    btn_GetVerify.setClickable(false);
                    newMobilePhone.setFocusableInTouchMode(false);
                    newMobilePhone.setFocusable(false);
                    // Stores the number and send time so initData can restore the lock and
                    // countdown after a restart. The tries are reset to 5 for the new code.
                    if ("success".equals(sendResult)) {
                        showToast(getResources().getString(R.string.send_success));
                        // 发送验证码成功，记录发送手机号与时间
                        String currentTime = Long.toString(System.currentTimeMillis());
                        SharePreferenceManager.setUserVerifyMobilePhoneNumber(UpdateMobilePhoneNumberActivity.this, mobile);
                        SharePreferenceManager.setVerificationCodeCurrentTime(UpdateMobilePhoneNumberActivity.this, currentTime);
                        verifytime = 5;
                        // 60100 ms with 1000 ms ticks: the button counts down from 60, and
                        // onFinish unlocks it.
                        timeCount = new TimeCount(60100, 1000);
                        timeCount.start();
                    } else {
                        // A failed send undoes the lock set just above, so the user can try again
                        // at once.
                        btn_GetVerify.setBackgroundResource(R.drawable.talk_ok_bg);
                        btn_GetVerify.setText("获取验证码");
                        btn_GetVerify.setClickable(true);
                        isClickVerifyButton = false;// 用于判断是否可以提交验证码
                        newMobilePhone.setFocusableInTouchMode(true);
                        newMobilePhone.setFocusable(true);
                        showToast(getResources().getString(R.string.send_failed));
                    }
                } else {
                    showToast(getResources().getString(R.string.net_error));
                }
            } else {
                showToast(getResources().getString(R.string.net_error));
            }
            dismissProgressDialog();
            super.onPostExecute(result);
        }
    }

    /********** 根据IMEI获取手机号码部分 **************/
    private void GetObtainMobilePhoneByIMEITask() {
        if (!checkNetWork()) {
            return;
        }
        // Same single-run guard; initData is the only caller, so the lookup runs once per
        // creation.
        if (moObtainMobilePhoneByIMEITask == null || moObtainMobilePhoneByIMEITask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            moObtainMobilePhoneByIMEITask = new ObtainMobilePhoneByIMEITask();
            moObtainMobilePhoneByIMEITask.execute();
        }
    }

    private class ObtainMobilePhoneByIMEITask extends AsyncTask<Void, Void, BookData> {

        @Override
        protected void onPreExecute() {
            showProgressDialog(getResources().getString(R.string.obtain_phone));
            super.onPreExecute();
        }

        @Override
        protected BookData doInBackground(Void... params) {
            String flag = "4";
            return ApiManager.getInstance().GetMobilePhoneAndAddressByIMEI(getSystemIMEI(), flag);
        }

        @Override
        protected void onPostExecute(BookData result) {
            if (result != null) {
                // The server value replaces the one from preferences, so later duplicate checks
                // compare against it.
                userPhoneNumber = result.phonemunber;
                if ("".equals(userPhoneNumber)) {
                    phoneNumber.setText(R.string.unbound);
                } else {
                    phoneNumber.setText("已绑定：" + userPhoneNumber);
                }
            } else {
                // On failure the number shown by initData from preferences stays on screen.
                showToast(getResources().getString(R.string.net_error));
            }
            dismissProgressDialog();
            super.onPostExecute(result);
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if ("".equals(newMobilePhone.getText().toString().trim())) {
                delete_et.setVisibility(View.GONE);
            } else {
                delete_et.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 点击事件
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delete_et:
                    // Clearing fires textWatcher, which hides the clear button again.
                    newMobilePhone.setText("");
                    break;
                case R.id.btn_checkticket_back:
                    // Saves the tries left before leaving, so initData can restore them if the
                    // code is still live.
                    SharePreferenceManager.setUserVerifyTime(UpdateMobilePhoneNumberActivity.this, verifytime + "");
                    finish();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    break;
                case R.id.verify_submit:
                    // Submit needs a live code and at least four characters before the verify task
                    // runs.
                    if (!isClickVerifyButton) {
                        showToast(getResources().getString(R.string.no_validation));
                    } else {
                        if (getVerify.getText().toString().trim().length() < 4) {
                            showToast(getResources().getString(R.string.verification_code_defects_4));
                            return;
                        }
                        GetVerifyVerificationCode();
                    }
                    break;
                case R.id.btn_getverify:
                    String newMobile = newMobilePhone.getText().toString().trim();
                    // The checks run in order: empty, blank, mobile format, then equal to the
                    // bound number. Only a new, valid number reaches checkMobile.
                    if ("".equals(newMobile)) {
                        showToast(getResources().getString(R.string.phone_cannot_be_empty));
                    } else {
                        if (StringUtils.isNotBlank(newMobile)) {
                            if (StringUtils.checkMobile(newMobile)) {
                                // Compares the entered number with the bound number.
                                if (newMobile.equals(userPhoneNumber)) {
                                    showToast(getString(R.string.numbers_have_been_bound));
                                } else {
                                    // Hides the clear button while the number is checked. The
                                    // verify task or the timer's end shows it again.
                                    delete_et.setVisibility(View.GONE);
                                    checkMobile();
                                }
                            } else {
                                showToast(getResources().getString(R.string.validate_mobile));
                            }
                        } else {
                            showToast(getResources().getString(R.string.validate_mobile));
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    // 弹出框
    public void showProgressDialog(String message) {
        // Only a hidden dialog gets the new message and is shown. Errors while showing are
        // ignored.
        try {
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.setMessage(message);
                // Each show makes the dialog cancelable, replacing the false set in
                // initProgressDialog.
                mProgressDialog.setCancelable(true);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called once from onCreate; the null check keeps a second call from making another dialog.
     */
    private void initProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
    }

    protected void dismissProgressDialog() {
        try {
            // Dismisses only a showing dialog, so calls from several tasks finishing in turn are
            // harmless.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Inner class, so its callbacks change the activity's views and flags directly.
     */
    class TimeCount extends CountDownTimer {

        /**
         * @param millisInFuture    总时长
         * @param countDownInterval 时间间隔
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the window ends, the code can no longer be submitted, the tries go back to 5,
            // and the number field and send button unlock.
            btn_GetVerify.setBackgroundResource(R.drawable.talk_ok_bg);
            btn_GetVerify.setClickable(true);
            isClickVerifyButton = false;
            newMobilePhone.setFocusableInTouchMode(true);
            newMobilePhone.setFocusable(true);
            verifytime = 5;
            btn_GetVerify.setText("获取验证码");
            delete_et.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Shows whole seconds left, e.g. 45100 ms shows 45.
            btn_GetVerify.setText(millisUntilFinished / 1000 + "");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same save as the on-screen back button, for the hardware back key.
            SharePreferenceManager.setUserVerifyTime(UpdateMobilePhoneNumberActivity.this, verifytime + "");
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // cancel(true) makes a task call onCancelled instead of onPostExecute, so no result
        // touches the views after destroy. The countdown stops too; a reopened screen restores it.
        if (timeCount != null) {
            timeCount.cancel();
        }
        if (mCheckMobileTask != null) {
            mCheckMobileTask.cancel(true);
            mCheckMobileTask = null;
        }
        if (mVerifyVerificationCodeAsyncTask != null) {
            mVerifyVerificationCodeAsyncTask.cancel(true);
            mVerifyVerificationCodeAsyncTask = null;
        }
        if (moObtainMobilePhoneByIMEITask != null) {
            moObtainMobilePhoneByIMEITask.cancel(true);
            moObtainMobilePhoneByIMEITask = null;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and session resume are reported for analytics, paired with the calls in
        // onPause.
        MobclickAgent.onPageStart("绑定手机号"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("绑定手机号");
        MobclickAgent.onPause(this); // onPageEnd 在 onPause 之前调用
    }
}
