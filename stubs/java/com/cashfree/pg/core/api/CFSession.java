/* Stand-in for the Cashfree SDK's checkout session: an order and its payment session id. */
package com.cashfree.pg.core.api;

import com.cashfree.pg.core.api.exception.CFException;

/**
 * Unlike the Cashfree SDK, which uses the environment to choose between its sandbox and production
 * services, setEnvironment here ignores its argument.
 */
public class CFSession {
    public enum Environment { SANDBOX, PRODUCTION }

    private final String orderId;

    private CFSession(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public static class CFSessionBuilder {
        private String paymentSessionId;
        private String orderId;

        public CFSessionBuilder setEnvironment(Environment environment) {
            return this;
        }

        public CFSessionBuilder setPaymentSessionID(String paymentSessionId) {
            this.paymentSessionId = paymentSessionId;
            return this;
        }

        public CFSessionBuilder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public CFSession build() throws CFException {
            if (paymentSessionId == null || paymentSessionId.isEmpty() || orderId == null || orderId.isEmpty()) {
                throw new CFException("An order id and a payment session id are required");
            }
            return new CFSession(orderId);
        }
    }
}
