/* Stand-in for the Cashfree SDK's checkout colours (the stand-in shows no checkout screen). */
package com.cashfree.pg.core.api.webcheckout;

public class CFWebCheckoutTheme {

    public static class CFWebCheckoutThemeBuilder {
        public CFWebCheckoutThemeBuilder setNavigationBarBackgroundColor(String color) {
            return this;
        }

        public CFWebCheckoutThemeBuilder setNavigationBarTextColor(String color) {
            return this;
        }

        public CFWebCheckoutTheme build() {
            return new CFWebCheckoutTheme();
        }
    }
}
