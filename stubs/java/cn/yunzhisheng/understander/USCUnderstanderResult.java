// Stand-in for Unisound's cn.yunzhisheng.understander.USCUnderstanderResult: the result of speech
// understanding (the stand-in understander never delivers one).
package cn.yunzhisheng.understander;

public class USCUnderstanderResult {

    private final String stringResult;
    private final String requestText;

    public USCUnderstanderResult(String stringResult, String requestText) {
        this.stringResult = stringResult;
        this.requestText = requestText;
    }

    public String getStringResult() {
        return stringResult;
    }

    public String getRequstText() {
        return requestText;
    }
}
