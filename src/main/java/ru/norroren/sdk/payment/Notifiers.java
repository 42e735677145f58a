/*
 * Holds two static listener slots, one for a received SMS code and one for connection changes,
 * which any class can set or call.
 */
package ru.norroren.sdk.payment;

public class Notifiers {

    public interface SmsReceiveDelegate {
        void onEvent(String smsCode);
    }

    public interface ConnectionStateChangeDelegate {
        void onEvent(boolean isConnected);
    }

    public static SmsReceiveDelegate smsReceiveDelegate;
    public static ConnectionStateChangeDelegate connectionStateChangeDelegate;
}
