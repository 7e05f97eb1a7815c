package com.zalvovan.ffightgm.pauth;

import android.app.FragmentManager;

import com.quarotia.chinapauth.ChinaPUI;
import com.quarotia.chinapauth.Request;

/**
 * Codes returned by show: -1 without a FragmentManager, -2 for a null request, 1 for actions 11 to
 * 17, -3 for any other action.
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
            case 11: {
                return 1;
            }

            case 12: {
                return 1;
            }

            case 13: {
                return 1;
            }

            case 14: {
                return 1;
            }

            case 15: {
                return 1;
            }

            case 16: {
                return 1;
            }

            case 17: {
                return 1;
            }

            default: {
                break;
            }
        }

        return -3;
    }
}
