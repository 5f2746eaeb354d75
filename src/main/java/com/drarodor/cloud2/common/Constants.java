/*
 * Groups the string codes that the app exchanges with the backend and reads from hospital
 * settings. Each enum wraps one code, and some also carry a display text. Compare with getCode()
 * or getValue() against the raw strings rather than by enum name.
 */
package com.drarodor.cloud2.common;

/**
 * Codes shared with the backend and the hospital settings.
 */
public class Constants {

    /**
     * Registration types, stored under "sign".
     */
    public enum RegisterType {
        /**
         * Codes run from "1" to "5" in declaration order; the field's own comments give the
         * Chinese labels.
         */
        APPOINMENT_REGISTRATION("1"), // 预约挂号
        DAY_REGISTRATION("2"), // 当日挂号
        REALTIME_REGISTRATION("3"), // 实时挂号
        APPOINMENT("4"), // 预约
        ELASTIC_CLINIC("5"); // 弹性门诊

        private final String code;

        RegisterType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * HOS_MUST_CARD: whether an order needs a visit card.
     */
    public enum CardRequirement {
        /**
         * There is no constant for "2": MAYBE is "3".
         */
        NO("0"), MUST("1"), MAYBE("3");

        private final String code;

        CardRequirement(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * HOS_PAYOR: whether the hospital takes the registration fee.
     */
    public enum PayorType {
        NO("0"), YES("1");

        private final String code;

        PayorType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public enum PayStateType {
        /**
         * NOT and SAVED_UN_PAY show the same text, so only their codes tell them apart.
         */
        NOT("0", "未支付"), YES("1", "已支付"), FAIL("2", "支付失败"), SAVED_UN_PAY("3", "未支付");

        private final String code;
        private final String text;

        PayStateType(String code, String text) {
            this.code = code;
            this.text = text;
        }

        public String getCode() {
            return code;
        }

        public String getText() {
            return text;
        }
    }

    public enum PayChannelType {
        /**
         * Code "1" or "2" selects which payment channel a payment goes through.
         */
        EXAM_SETTLEMENT("1"), CLOUDREPORT("2");

        private final String code;

        PayChannelType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * IF_SHOW_CLINIC_AGE
     */
    public enum ClinicAgeFlag {
        HIDE("0"), SHOW("1");

        private final String code;

        ClinicAgeFlag(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * IF_SHOW_CLINIC_CANCEL
     */
    public enum CancelPayFlag {
        HIDE("0"), SHOW("1");

        private final String code;

        CancelPayFlag(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * IF_SHOW_EXAMING
     */
    public enum ExamingDisplay {
        /**
         * Reversed against the other flags: here "0" means show and "1" means hide.
         */
        SHOW("0"), HIDE("1");

        private final String value;

        ExamingDisplay(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum CardType {
        /**
         * Only one card type has a constant.
         */
        SIN_CARD("2");

        private final String value;

        CardType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
