/*
 * Feeds raw payment results to PayResultHandler.onPayResult and records, in order, each callback
 * it makes as one string. Type 1 gets result strings in the form alipay() builds, and type 2 gets
 * bare codes.
 */
package cn.dordetia.android.client.pay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** How PayResultHandler maps Alipay statuses and WeChat codes to success, cancel and failure. */
@RunWith(RobolectricTestRunner.class)
public class PayResultHandlerTest {

    /**
     * JUnit makes a new instance for each test, so the list starts empty.
     */
    private final List<String> outcomes = new ArrayList<>();

    private final PayResultHandler handler = new PayResultHandler() {
        @Override
        public void onSuccess(String memo, int type) {
            outcomes.add("success " + memo + " " + type);
        }

        @Override
        public void onFailure(String errMsg, int type, String tag) {
            outcomes.add("failure " + errMsg + " " + type + " " + tag);
        }

        @Override
        public void onCancel(String errMsg, int type) {
            outcomes.add("cancel " + errMsg + " " + type);
        }
    };

    private static String alipay(String status, String memo) {
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }

    @Test
    public void alipayStatusesAndWechatCodesMapToTheirOutcomes() {
        handler.onPayResult(alipay("9000", "paid"), 1, null);
        // 8000 is reported as a failure with its memo, like 4000; only 9000 counts as success.
        handler.onPayResult(alipay("8000", "processing"), 1, null);
        handler.onPayResult(alipay("6001", "cancelled"), 1, null);
        handler.onPayResult(alipay("4000", "failed"), 1, null);
        handler.onPayResult(null, 1, null);
        // Codes 0, -2 and -1 become success, cancel and failure, and the tag passed with -1
        // reaches onFailure.
        handler.onPayResult("0", 2, null);
        handler.onPayResult("-2", 2, null);
        handler.onPayResult("-1", 2, "refused");
        // Nine calls give eight outcomes: type 3 calls none of the three callbacks.
        handler.onPayResult("0", 3, null);
        assertEquals(Arrays.asList(
                "success paid 1",
                "failure processing 1 null",
                "cancel cancelled 1",
                "failure failed 1 null",
                "failure null 1 null",
                "success 0 2",
                "cancel -2 2",
                "failure -1 2 refused"), outcomes);
    }
}
