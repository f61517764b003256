package com.renlelio.SecureCredential.model;

import com.renlelio.SecureCredential.CoreComponent.Component;

import java.util.Hashtable;

/**
 * A message of the old XML protocol. buildRequestXml lays out the head and the named body fields;
 * the reply's fields come back to parseResponse by name. netResult is the HTTP status of the
 * exchange (200 = ok), set by the transport.
 */
public abstract class BaseModel {

    protected Head head = new Head();
    protected Component component;
    private int businessCode = -1;
    private int netResult;

    public BaseModel(boolean testFlag) {
        head.setTestAppFlag(testFlag);
    }

    public abstract String buildRequest();

    protected String buildRequestXml(String[] names, String[] vals) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Message><Head>");
        element(xml, "TransactionID", head.transactionID);
        element(xml, "ActionCode", head.actionCode);
        element(xml, "MessageName", head.messageName);
        element(xml, "TestAppFlag", String.valueOf(head.testAppFlag));
        element(xml, "SafeKey", head.safeKey);
        xml.append("</Head><Body>");
        for (int i = 0; i < names.length; i++) {
            element(xml, names[i], vals[i]);
        }
        return xml.append("</Body></Message>").toString();
    }

    private static void element(StringBuilder xml, String name, String value) {
        String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        xml.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
    }

    /** Takes the head's Result and the BusinessCode; a missing or unreadable code stays -1. */
    public void parseResponse(Hashtable<String, String> vars) {
        head.setResult(vars.get("Result"));
        try {
            businessCode = Integer.parseInt(vars.get("BusinessCode"));
        } catch (NumberFormatException e) {
            businessCode = -1;
        }
    }

    public int getBusinessCode() {
        return businessCode;
    }

    public int getNetResult() {
        return netResult;
    }

    public void setNetResult(int netResult) {
        this.netResult = netResult;
    }

    /** The head's result as a number, 0 = ok; -1 when there is none. */
    public int getResultCode() {
        try {
            return Integer.parseInt(head.getResult());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static class Head {
        private String transactionID;
        private String actionCode;
        private String messageName;
        private boolean testAppFlag;
        private String safeKey;
        private String result;

        public void setTransactionID(String transactionID) {
            this.transactionID = transactionID;
        }

        public void setActionCode(String actionCode) {
            this.actionCode = actionCode;
        }

        public void setMessageName(String messageName) {
            this.messageName = messageName;
        }

        public void setTestAppFlag(boolean testAppFlag) {
            this.testAppFlag = testAppFlag;
        }

        public void setSafeKey(String safeKey) {
            this.safeKey = safeKey;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }
}
