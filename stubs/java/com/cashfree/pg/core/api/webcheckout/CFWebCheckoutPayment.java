/* Stand-in for the Cashfree SDK's web checkout request: a session and its colours. */
package com.cashfree.pg.core.api.webcheckout;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.exception.CFException;

/**
 * Unlike the Cashfree SDK, which applies the theme's colours to its checkout screen,
 * setCFWebCheckoutUITheme here ignores its argument.
 */
public class CFWebCheckoutPayment {
    private final CFSession session;

    private CFWebCheckoutPayment(CFSession session) {
        this.session = session;
    }

    public CFSession getSession() {
        return session;
    }

    public static class CFWebCheckoutPaymentBuilder {
        private CFSession session;

        public CFWebCheckoutPaymentBuilder setSession(CFSession session) {
            this.session = session;
            return this;
        }

        public CFWebCheckoutPaymentBuilder setCFWebCheckoutUITheme(CFWebCheckoutTheme theme) {
            return this;
        }

        public CFWebCheckoutPayment build() throws CFException {
            if (session == null) {
                throw new CFException("A session is required");
            }
            return new CFWebCheckoutPayment(session);
        }
    }
}
