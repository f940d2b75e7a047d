package stubserver;

import com.google.gson.JsonObject;

/** What the school server has recorded, and a paid Cashfree order: test code only. */
public final class ServerState {
    private ServerState() {
    }

    public static JsonObject payment(SchoolServer server, String onlinePaymentId) {
        synchronized (server) {
            return server.payments.get(onlinePaymentId);
        }
    }

    /** The status the server holds for the payment, or null when it has none by that id. */
    public static String status(SchoolServer server, String onlinePaymentId) {
        JsonObject payment = payment(server, onlinePaymentId);
        return payment == null ? null : payment.get("TransactionStatus").getAsString();
    }

    public static int loanApplications(SchoolServer server, String applicationId) {
        synchronized (server) {
            return (int) server.loanApplications.stream()
                    .filter(a -> applicationId.equals(a.get("application_id").getAsString())).count();
        }
    }

    /** As Cashfree would, once the customer has paid the order. */
    public static void markPaid(SchoolServer server, String orderId) {
        synchronized (server) {
            server.orders.get(orderId).addProperty("order_status", "PAID");
        }
    }
}
