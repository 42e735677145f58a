package ru.norroren.sdk.api;

public class PaymentResponse {
    public boolean result;
    public int state;
    public String redirect; // URL для перехода на платежную страницу
    /**
     * In 3-D Secure, MD is returned unchanged by the ACS along with the result.
     */
    public String MD;
    public String paReq; // contains the request to be sent to the shop server by card owner's web browser
    public String termUrl; // return address for ACS
    public String acsUrl; // ACS URL to redirect card owner's web browser
    public String error_text; // Текст ошибки
}
