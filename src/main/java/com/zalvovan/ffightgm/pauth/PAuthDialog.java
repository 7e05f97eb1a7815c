package com.zalvovan.ffightgm.pauth;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quarotia.ChinaPAuth;
import com.quarotia.chinapauth.Callback;
import com.quarotia.chinapauth.Request;
import com.quarotia.chinapauth.Response;
import com.quarotia.util.Utils;
import com.zalvovan.ffightgm.R;

import java.util.Collections;
import java.util.Map;

/**
 * The phone account screen PAuthUI opens for a request (actions 11 to 17). Its layout's steps, the
 * *_layout groups, show one at a time; each does its work through ChinaPAuth.execute (actions 31
 * to 39) and shows an action's error on the step's error text. The request's callback is answered
 * once: 0 with the finishing action's resultData, or 4 when the player backs out or closes.
 */
public class PAuthDialog extends DialogFragment implements View.OnClickListener {
    /**
     * The steps that check a phone by a texted code: send button, phone text, code edit, next
     * button, error text.
     */
    private static final int[][] SMS_STEPS = {
            {R.id.join_send_sms_button, R.id.join_phone_text, R.id.join_code_edit, R.id.join_signin_button, R.id.join_error_text},
            {R.id.signin_phone_send_sms_button, R.id.signin_phone_phone_text, R.id.signin_phone_code_edit, R.id.signin_phone_signin_button, R.id.signin_phone_error_text},
            {R.id.sms_send_sms_button, R.id.sms_phone_text, R.id.sms_code_edit, R.id.sms_next_button, R.id.sms_error_text},
            {R.id.old_sms_send_sms_button, R.id.old_sms_phone_text, R.id.old_sms_code_edit, R.id.old_sms_next_button, R.id.old_sms_error_text}};

    Request request;
    int layout;
    /** The account's phone number and mail address, as the screen knows them. */
    String phoneNumber;
    String mailAddress;
    private String newPhoneNumber;
    /** The code that proves the account: its phone's (or, for action 16, its mail's). */
    private String authorizationCode;
    /** The finishing action's resultData, answered when the player confirms the finish step. */
    private Map<String, Object> resultData;
    private boolean answered;
    private View root;
    private int step;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(layout, container, false);
        listen(root);
        String[] titles = getResources().getStringArray(Utils.getResourceId(getActivity(), "array", "pauth_titles"));
        text(R.id.title_text, titles[request.action - ChinaPAuth.SHOW_LOGIN]);
        fill();
        switch (request.action) {
            case ChinaPAuth.SHOW_LOGIN:
                step(R.id.get_user_layout);
                break;
            case ChinaPAuth.SHOW_SMS_AUTH:
                step(R.id.sms_layout);
                break;
            case ChinaPAuth.SHOW_EMAIL_REGIST:
                step(R.id.email_input_layout);
                break;
            default:
                // The other screens work on the signed-in account, whose profile gives its phone
                // number and mail address.
                step(request.action == ChinaPAuth.SHOW_PHONE_NUMBER_CHANGE_WITH_EMAIL ? R.id.email_send_layout
                        : request.action == ChinaPAuth.SHOW_PHONE_NUMBER_CHANGE_WITH_PHONE ? R.id.old_sms_layout : R.id.sms_layout);
                execute(ChinaPAuth.GET_PROFILE, request.action == ChinaPAuth.SHOW_PHONE_NUMBER_CHANGE_WITH_EMAIL ? R.id.email_send_error_text
                        : request.action == ChinaPAuth.SHOW_PHONE_NUMBER_CHANGE_WITH_PHONE ? R.id.old_sms_error_text : R.id.sms_error_text);
        }
        return root;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        answer(ChinaPAuth.CANCELED, null);
    }

    @Override
    public void onClick(View v) {
        for (int[] sms : SMS_STEPS) {
            if (v.getId() == sms[0]) {
                execute(ChinaPAuth.SEND_SMS, sms[4], "phoneNumber", text(sms[1]), "smsType", request.action - 10);
            } else if (v.getId() == sms[3]) {
                execute(ChinaPAuth.VERIFY_SMS, sms[4], "phoneNumber", text(sms[1]), "code", text(sms[2]));
            }
        }
        switch (v.getId()) {
            case R.id.get_user_next_button:
                phoneNumber = text(R.id.get_user_nation_edit) + "-" + text(R.id.get_user_phone_edit);
                execute(ChinaPAuth.GET_USER, R.id.get_user_error_text, "phoneNumber", phoneNumber);
                break;
            case R.id.join_policy_check:
                root.findViewById(R.id.join_signin_button).setEnabled(((CheckBox) v).isChecked());
                break;
            case R.id.join_policy_button:
                String policy = (String) ChinaPAuth.getValues(Collections.singleton("chinaPolicyUrl")).get("chinaPolicyUrl");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(policy)));
                break;
            case R.id.signin_phone_radio:
            case R.id.signin_password_radio:
                root.findViewById(R.id.signin_phone_layout).setVisibility(v.getId() == R.id.signin_phone_radio ? View.VISIBLE : View.GONE);
                root.findViewById(R.id.signin_password_layout).setVisibility(v.getId() == R.id.signin_password_radio ? View.VISIBLE : View.GONE);
                break;
            case R.id.signin_password_signin_button:
                execute(ChinaPAuth.SIGN_IN, R.id.signin_password_error_text, "phoneNumber", phoneNumber, "requestType", 2,
                        "password", text(R.id.signin_password_password_edit));
                break;
            case R.id.password_confirm_button:
                execute(ChinaPAuth.SET_PROFILE, R.id.password_error_text, "password", text(R.id.password_input_edit), "authorizationCode", authorizationCode);
                break;
            case R.id.email_input_confirm_button:
                mailAddress = text(R.id.email_input_email_edit);
                execute(ChinaPAuth.SEND_EMAIL, R.id.email_input_error_text, "mailAddress", mailAddress, "mailType", 1);
                break;
            case R.id.email_send_confirm_button:
                execute(ChinaPAuth.SEND_EMAIL, R.id.email_send_error_text, "mailAddress", mailAddress, "mailType", 2);
                break;
            case R.id.email_wait_resend_button:
                execute(ChinaPAuth.SEND_EMAIL, R.id.email_wait_error_text, "mailAddress", mailAddress,
                        "mailType", request.action == ChinaPAuth.SHOW_EMAIL_REGIST ? 1 : 2);
                break;
            case R.id.email_wait_confirm_button:
                execute(ChinaPAuth.GET_EMAIL_STATUS, R.id.email_wait_error_text, "mailAddress", mailAddress);
                break;
            case R.id.phone_input_next_button:
                newPhoneNumber = text(R.id.phone_input_nation_edit) + "-" + text(R.id.phone_input_phone_edit);
                text(R.id.sms_phone_text, newPhoneNumber);
                step(R.id.sms_layout);
                break;
            case R.id.finish_confirm_button:
                answer(0, resultData);
                break;
        }
    }

    /** Goes on from an action's success. */
    private void onSuccess(int action, Map<String, Object> data) {
        switch (action) {
            case ChinaPAuth.GET_USER:
                // A new phone joins; a known one signs in.
                fill();
                step((boolean) data.get("isExist") ? R.id.signin_layout : R.id.join_layout);
                break;
            case ChinaPAuth.JOIN:
                // Joining leaves no token: the new account signs in with the same code.
                execute(ChinaPAuth.SIGN_IN, R.id.join_error_text, "phoneNumber", phoneNumber, "requestType", 1, "authorizationCode", authorizationCode);
                break;
            case ChinaPAuth.SIGN_IN:
                answer(0, data);
                break;
            case ChinaPAuth.VERIFY_SMS:
                String code = (String) data.get("authorizationCode");
                if (request.action == ChinaPAuth.SHOW_SMS_AUTH) {
                    answer(0, data);
                } else if (step == R.id.join_layout) {
                    authorizationCode = code;
                    execute(ChinaPAuth.JOIN, R.id.join_error_text, "phoneNumber", phoneNumber, "authorizationCode", code);
                } else if (step == R.id.signin_layout) {
                    execute(ChinaPAuth.SIGN_IN, R.id.signin_phone_error_text, "phoneNumber", phoneNumber, "requestType", 1, "authorizationCode", code);
                } else if (step == R.id.sms_layout && request.action >= ChinaPAuth.SHOW_PHONE_NUMBER_CHANGE_WITH_EMAIL) {
                    execute(ChinaPAuth.SET_PROFILE, R.id.sms_error_text,
                            "authorizationType", request.action == ChinaPAuth.SHOW_PHONE_NUMBER_CHANGE_WITH_PHONE ? 1 : 2,
                            "authorizationCode", authorizationCode, "newPhoneNumber", newPhoneNumber, "newAuthorizationCode", code);
                } else {
                    // The account's phone is proved: on to the password, or to the new phone.
                    authorizationCode = code;
                    step(request.action == ChinaPAuth.SHOW_PHONE_NUMBER_CHANGE_WITH_PHONE ? R.id.phone_input_layout : R.id.password_layout);
                }
                break;
            case ChinaPAuth.SEND_EMAIL:
                fill();
                step(R.id.email_wait_layout);
                break;
            case ChinaPAuth.GET_EMAIL_STATUS:
                if (!ChinaPAuth.DONE.equals(data.get("authorizationStatus"))) {
                    text(R.id.email_wait_error_text, (String) data.get("authorizationStatus"));
                } else if (request.action == ChinaPAuth.SHOW_EMAIL_REGIST) {
                    finish(data);
                } else {
                    authorizationCode = (String) data.get("authorizationCode");
                    step(R.id.phone_input_layout);
                }
                break;
            case ChinaPAuth.GET_PROFILE:
                phoneNumber = (String) data.get("phoneNumber");
                mailAddress = (String) data.get("mailAddress");
                fill();
                break;
            case ChinaPAuth.SET_PROFILE:
                if (newPhoneNumber != null) {
                    phoneNumber = newPhoneNumber;
                }
                finish(data);
                break;
        }
    }

    /**
     * Runs a phone account action; its success goes on in onSuccess, its error shows on the error
     * text. Params are given as key, value, key, value...
     */
    private void execute(final int action, final int errorText, Object... params) {
        Request request = new Request();
        request.action = action;
        for (int i = 0; i < params.length; i += 2) {
            request.params.put((String) params[i], params[i + 1]);
        }
        request.callback = new Callback() {
            @Override
            public void onReceived(Response response) {
                if (response.resultCode == 0) {
                    text(errorText, "");
                    onSuccess(action, response.resultData);
                } else {
                    text(errorText, response.resultMessage + " (" + response.resultCode + ")");
                }
            }
        };
        ChinaPAuth.execute(request);
    }

    /** The finish step, which shows the account as it now is. */
    private void finish(Map<String, Object> data) {
        resultData = data;
        fill();
        step(R.id.finish_layout);
    }

    /** Answers the request, once. */
    private void answer(int resultCode, Map<String, Object> data) {
        if (answered) {
            return;
        }
        answered = true;
        Response response = new Response();
        response.resultCode = resultCode;
        response.resultMessage = resultCode == 0 ? "success" : "user canceled";
        if (data != null) {
            response.resultData = data;
        }
        request.callback.onReceived(response);
        if (resultCode == 0) {
            dismiss();
        }
    }

    /** Shows this step of the layout and hides the others. */
    private void step(int id) {
        step = id;
        ViewGroup steps = (ViewGroup) root.findViewById(id).getParent();
        for (int i = 0; i < steps.getChildCount(); i++) {
            steps.getChildAt(i).setVisibility(steps.getChildAt(i).getId() == id ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the phone number and mail address on the layout's views that show them. */
    private void fill() {
        for (int id : new int[] {R.id.join_phone_text, R.id.signin_phone_phone_text, R.id.sms_phone_text, R.id.old_sms_phone_text, R.id.finish_phone_text}) {
            text(id, phoneNumber);
        }
        for (int id : new int[] {R.id.email_input_email_edit, R.id.email_send_email_text, R.id.email_wait_email_text, R.id.finish_email_text}) {
            text(id, mailAddress);
        }
    }

    /** Every button of the layout (check boxes and radio buttons too) is heard by onClick. */
    private void listen(View view) {
        if (view instanceof Button) {
            view.setOnClickListener(this);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            listen(((ViewGroup) view).getChildAt(i));
        }
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Sets the text of the view of this id, when the layout has one. */
    private void text(int id, String text) {
        TextView view = (TextView) root.findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }
}
