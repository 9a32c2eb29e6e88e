/*
 * Parses an Alipay result string of the form resultStatus={...};memo={...};result={...} into three
 * fields, and toString rebuilds the same form. A null input leaves every field null.
 */
package cn.dordetia.android.client.pay;

import android.util.Log;

public class PayResult {
    private String resultStatus;
    private String memo;
    private String result;

    public PayResult(String rawResult) {
        Log.v("PayResult", "rawResult is " + rawResult);

        if (rawResult == null) {
            return;
        }

        // Example: "resultStatus={9000};memo={done};result={ok}" splits into three parts;
        // "resultStatus={9000}" split on "=" gives "{9000}", and dropping its first and last
        // characters yields 9000. The three parts must appear in this order.
        String[] resultParams = rawResult.split(";");

        // 依次为 resultStatus、memo、result，值包在 {} 中
        String[] code = resultParams[0].split("=");
        String[] memo = resultParams[1].split("=");
        String[] result = resultParams[2].split("=");
        this.resultStatus = code[1].substring(1, code[1].length() -1);
        this.memo = memo[1].substring(1, memo[1].length() - 1);
        this.result = result[1].substring(1, result[1].length() - 1);

        Log.v("PayResult", String.format("rawResult is %s, resultStatus is %s, memo is %s, result is %s", rawResult, resultStatus, this.memo, this.result));
    }

    @Override
    public String toString() {
        return "resultStatus={" + this.resultStatus + "};" +
                "memo={" + this.memo + "};" +
                "result={" + this.result + "}";
    }

    public String getResultStatus() {
        return this.resultStatus;
    }

    public String getMemo() {
        return this.memo;
    }
}
