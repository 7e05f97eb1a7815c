package com.zalvovan.ffightgm.pauth;

import android.app.DialogFragment;
import android.app.FragmentManager;

import com.quarotia.ChinaPAuth;
import com.quarotia.chinapauth.ChinaPUI;
import com.quarotia.chinapauth.Request;
import com.zalvovan.ffightgm.R;

/**
 * Codes returned by show: -1 without a FragmentManager, -2 for a null request, 1 for actions 11 to
 * 17, -3 for any other action. For actions 11 to 17 it opens the screen of the action (PAuthDialog)
 * on the FragmentManager, which answers the request's callback after show has returned.
 */
public class PAuthUI implements ChinaPUI {
    private FragmentManager fragmentManager;

    private String phoneNumber;
    private String mailAddress;

    public PAuthUI(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setMailAddress(String mailAddress) {
        this.mailAddress = mailAddress;
    }

    @Override
    public int show(Request request) {

        // Checked before the request, so a missing FragmentManager wins over a null request.
        if (fragmentManager == null) {
            return -1;
        }

        if (request == null) {
            return -2;
        }

        switch (request.action) {
            case ChinaPAuth.SHOW_LOGIN: {
                open(request, R.layout.pauth_login);
                return 1;
            }

            case ChinaPAuth.SHOW_SMS_AUTH: {
                open(request, R.layout.pauth_sms_auth);
                return 1;
            }

            case ChinaPAuth.SHOW_PASSWORD_REGIST: {
                open(request, R.layout.pauth_set_password);
                return 1;
            }

            case ChinaPAuth.SHOW_PASSWORD_MODIFY: {
                open(request, R.layout.pauth_set_password);
                return 1;
            }

            case ChinaPAuth.SHOW_EMAIL_REGIST: {
                open(request, R.layout.pauth_set_email);
                return 1;
            }

            case ChinaPAuth.SHOW_PHONE_NUMBER_CHANGE_WITH_EMAIL: {
                open(request, R.layout.pauth_set_phone);
                return 1;
            }

            case ChinaPAuth.SHOW_PHONE_NUMBER_CHANGE_WITH_PHONE: {
                open(request, R.layout.pauth_set_phone);
                return 1;
            }

            default: {
                break;
            }
        }

        return -3;
    }

    /**
     * The screen starts from the request's phone number, else from the phone number and mail
     * address set here.
     */
    private void open(Request request, int layout) {
        PAuthDialog dialog = new PAuthDialog();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        dialog.request = request;
        dialog.layout = layout;
        Object phone = request.params.get("phoneNumber");
        dialog.phoneNumber = phone instanceof String ? (String) phone : phoneNumber;
        dialog.mailAddress = mailAddress;
        dialog.show(fragmentManager, "pauth");
    }
}
