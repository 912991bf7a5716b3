/*
 * Turns a numeric status from a card operation into an Android string resource ID, so callers can
 * show a localized message. The method holds no state and only picks one resource per status. The
 * returned int is a resource identifier, not text, so the caller must resolve it with a Context.
 */
package com.mivitra.taxi.client.core.payment;

import com.mivitra.taxi.R;

public class ErrorCode {
    public static int getErrorAddCard(int status)
    {
        // Default for any status not listed below, including 91723 itself, which has no case of
        // its own; for example, status 12345 returns error_credit_code_91723.
        int message = R.string.error_credit_code_91723;
        switch (status)
        {
            case 2000://2000
                message = R.string.error_credit_code_2000;
                break;
            case 81703://81703
                message = R.string.error_credit_code_81703;
                break;
            case 81706://81706
                message = R.string.error_credit_code_81706;
                break;
            case 81707://81707
                message = R.string.error_credit_code_81707;
                break;
            case 81709://81709
                message = R.string.error_credit_code_81709;
                break;
            case 81710://81710
                message = R.string.error_credit_code_81710;
                break;
            // Status 2004 has no string of its own and shares the 81710 message, so both 2004 and
            // 81710 show the same text.
            case 2004://81710
                message = R.string.error_credit_code_81710;
                break;
            case 81714://81714
                message = R.string.error_credit_code_81714;
                break;
            case 81715://81715
                message = R.string.error_credit_code_81715;
                break;
            case 81716://81716
                message = R.string.error_credit_code_81716;
                break;
            case 81717://81717
                message = R.string.error_credit_code_81717;
                break;
            case 81718://81718
                message = R.string.error_credit_code_81718;
                break;
            case 81723://81723
                message = R.string.error_credit_code_81723;
                break;
            case 81809://81809
                message = R.string.error_credit_code_81809;
                break;
            case 81813://81813
                message = R.string.error_credit_code_81813;
                break;
            case 91722://91722
                message = R.string.error_credit_code_91722;
                break;
            case 91730://91730
                message = R.string.error_credit_code_91730;
                break;
            case 91734://91734
                message = R.string.error_credit_code_91734;
                break;
            case 91738://91738
                message = R.string.error_credit_code_91738;
                break;
            case 91745://91745
                message = R.string.error_credit_code_91745;
                break;
            case 91826://91826
                message = R.string.error_credit_code_91826;
                break;
            // From here on the codes map to the general error_NNN strings rather than the
            // credit-card set, so one lookup covers both kinds of failure.
            case 415://415
                message = R.string.error_415;
                break;
            case 441:
                message = R.string.error_441;
                break;
            case 442:
                message = R.string.error_442;
                break;
            case 443:
                message = R.string.error_443;
                break;
            case 445:
                message = R.string.error_445;
                break;
            case 446:
                message = R.string.error_446;
                break;
            case 447:
                message = R.string.error_447;
                break;
            case 438:
                message = R.string.error_438;
                break;
            case 439:
                message = R.string.error_439;
                break;
        }
        return message;
    }
}
